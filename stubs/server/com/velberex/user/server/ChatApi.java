/*
 * Keeps chat rooms in memory, one per ad and buyer, and serves four routes: creating or reusing a
 * room (201 when a room was made, 200 when it already existed), listing an ad's buyers for its
 * owner, paging a room's messages newest first, and appending a message. A room is open only to
 * its buyer and to the ad's owner, and anyone else gets 404.
 */
package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's chat between a buyer and an ad's seller (the chat calls of
 * api.OlxService): one room per ad and buyer, its messages newest first; only the two sides of a
 * room can read or write it.
 */
public final class ChatApi implements Routes.Area {
    private static final int PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static final class Room {
        public final int id;
        public final AdApi.Ad ad;
        public final User buyer;
        public final String createdOn;
        /** Oldest first. */
        public final List<Message> messages = new ArrayList<>();

        Room(int id, AdApi.Ad ad, User buyer, String createdOn) {
            this.id = id;
            this.ad = ad;
            this.buyer = buyer;
            this.createdOn = createdOn;
        }
    }

    public static final class Message {
        public final int id;
        public final User user;
        public final long clientId;
        public final String message, createdOn;

        Message(int id, User user, long clientId, String message, String createdOn) {
            this.id = id;
            this.user = user;
            this.clientId = clientId;
            this.message = message;
            this.createdOn = createdOn;
        }
    }

    private final Core c;
    private final AdApi mAds;
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();

    ChatApi(Core core, AdApi ads) {
        c = core;
        mAds = ads;
    }

    @Override
    public void register(Routes r) {
        r.post("chat/create/chat-room/", this::createRoom);
        r.get("chat/list/chat-users/{id}/", this::chatUsers);
        r.get("chat/list/{id}/", this::messages);
        r.post("chat/send-message/", this::sendMessage);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private JsonObject roomJson(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("post", room.ad.id);
        o.addProperty("created_on", room.createdOn);
        return o;
    }

    private JsonObject messageJson(Room room, Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("chat_room", room.id);
        o.addProperty("user", m.user.id);
        o.addProperty("client_id", m.clientId);
        o.addProperty("message", m.message);
        o.addProperty("created_on", m.createdOn);
        return o;
    }

    /** The room for this ad and the caller as buyer, made on the first call. */
    private Reply createRoom(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        AdApi.Ad ad = b.has("post") && !b.get("post").isJsonNull() ? mAds.ads.get(b.get("post").getAsInt()) : null;
        if (ad == null) throw Reply.fieldError("post", "Invalid pk - object does not exist.");
        if (ad.owner == user) throw Reply.nonField("You cannot chat with yourself about your own ad.");
        int count = rooms.size();
        Room room = room(ad, user);
        return Reply.json(rooms.size() > count ? 201 : 200, roomJson(room));
    }

    /** The room of the ad and buyer, made when there is none yet. */
    public Room room(AdApi.Ad ad, User buyer) {
        for (Room room : rooms.values())
            if (room.ad == ad && room.buyer == buyer) return room;
        Room room = new Room(c.nextId(), ad, buyer, now());
        rooms.put(room.id, room);
        return room;
    }

    /** For the ad's owner: the buyers who wrote about it, with their room's last message, latest first. */
    private Reply chatUsers(Req req) {
        User user = c.user(req);
        AdApi.Ad ad = mAds.ad(req.intParam("id"));
        if (ad.owner != user) throw Reply.detail(404, "Not found.");
        List<Room> list = rooms.values().stream()
                .filter(r -> r.ad == ad && !r.messages.isEmpty())
                .sorted(Comparator.comparing((Room r) -> -r.messages.get(r.messages.size() - 1).id))
                .collect(Collectors.toList());
        JsonArray array = new JsonArray();
        for (Room room : list) {
            Message last = room.messages.get(room.messages.size() - 1);
            JsonObject o = new JsonObject();
            o.addProperty("id", room.id);
            o.add("user", c.userJson(room.buyer, null));
            o.addProperty("date", last.createdOn.substring(0, 10));
            o.addProperty("message", last.message);
            array.add(o);
        }
        return Reply.json(array);
    }

    /** The room, when the caller is its buyer or the ad's owner; 404 for anyone else. */
    private Room room(User user, Integer id) {
        Room room = id == null ? null : rooms.get(id);
        if (room == null || (room.buyer != user && room.ad.owner != user)) throw Reply.detail(404, "Not found.");
        return room;
    }

    private Reply messages(Req req) {
        Room room = room(c.user(req), req.intParam("id"));
        List<JsonObject> list = new ArrayList<>();
        for (int i = room.messages.size() - 1; i >= 0; i--) list.add(messageJson(room, room.messages.get(i)));
        return Reply.json(c.page(req, list, PAGE));
    }

    /** Saves the caller's message with the server's id and time, echoing the client_id. */
    private Reply sendMessage(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        Room room = room(user, b.has("chat_room") && !b.get("chat_room").isJsonNull() ? b.get("chat_room").getAsInt() : null);
        String text = str(b, "message");
        if (text == null) throw Reply.fieldError("message", "This field may not be blank.");
        long clientId = b.has("client_id") ? b.get("client_id").getAsLong() : 0;
        Message message = new Message(c.nextId(), user, clientId, text, now());
        room.messages.add(message);
        return Reply.json(201, messageJson(room, message));
    }
}
