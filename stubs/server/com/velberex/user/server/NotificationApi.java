package com.velberex.user.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's notification list (api.VelbeRexService.getNotification): each
 * user's notifications, newest first, paged through next_url. Seed: seed.json "notifications",
 * each with the "user" it belongs to and an image path under this server.
 */
public final class NotificationApi implements Routes.Area {
    /** Notifications per page. */
    private static final int PAGE = 10;
    /** User id to its notifications {id, title, description, image, created_on}, oldest first. */
    public final Map<Integer, List<JsonObject>> notifications = new HashMap<>();
    private final Core c;

    NotificationApi(Core core) {
        c = core;
        if (c.seed.has("notifications"))
            for (JsonElement e : c.seed.getAsJsonArray("notifications")) {
                JsonObject seed = e.getAsJsonObject();
                add(seed.get("user").getAsInt(), Core.str(seed, "title"), Core.str(seed, "description"),
                        c.abs(Core.str(seed, "image")), Core.str(seed, "created_on"));
            }
    }

    @Override
    public void register(Routes r) {
        r.get("notifications/list/", req -> {
            List<JsonObject> list = new ArrayList<>(notifications.getOrDefault(c.user(req).id, List.of()));
            Collections.reverse(list);
            return Reply.json(c.page(req, list, PAGE));
        });
    }

    /** Keeps a notification for the user, as the backend does when it pushes one. */
    public JsonObject add(int user, String title, String description, String image, String createdOn) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.nextId());
        o.addProperty("title", title);
        o.addProperty("description", description);
        o.addProperty("image", image);
        o.addProperty("created_on", createdOn);
        notifications.computeIfAbsent(user, k -> new ArrayList<>()).add(o);
        return o;
    }
}
