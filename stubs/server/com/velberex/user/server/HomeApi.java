/*
 * Builds the dashboard from seed category counts, in-stock vendor products, the caller's cart size
 * and the six best sellers, and stores the caller's FCM token from the device-token post.
 */
package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Map;

/**
 * Stands in for the backend's home endpoints: products/dashboard/ (api.ProductService) computed
 * from the catalogue and the caller's state, and oauth/update/device-token/ (api.AuthService).
 */
public final class HomeApi implements Routes.Area {
    /** How many best-selling products the dashboard lists. */
    private static final int BEST_SELLING = 6;
    private final Core c;

    HomeApi(Core core) {
        c = core;
    }

    @Override
    public void register(Routes r) {
        r.get("products/dashboard/", this::dashboard);
        r.post("oauth/update/device-token/", this::updateDeviceToken);
    }

    /** Service categories of a type (1 emergency, 2 general, 3 clean and wash) in the seed's "service_categories". */
    private int services(int type) {
        int count = 0;
        if (c.seed.has("service_categories"))
            for (JsonElement e : c.seed.getAsJsonArray("service_categories"))
                if (e.getAsJsonObject().get("type").getAsInt() == type) count++;
        return count;
    }

    private Reply dashboard(Req req) {
        User user = c.user(req);
        JsonObject o = new JsonObject();
        o.addProperty("emergency_service", services(1));
        o.addProperty("general_service", services(2));
        o.addProperty("clean_wash", services(3));
        o.addProperty("shop_now", (int) c.vendorProducts.values().stream().filter(v -> v.get("stock").getAsInt() > 0).count());
        o.addProperty("cart_count", c.carts.getOrDefault(user.id, Map.of()).size());
        JsonArray best = new JsonArray();
        c.vendorProducts.values().stream()
                .sorted(Comparator.comparingInt((JsonObject v) -> v.get("sold").getAsInt()).reversed())
                .limit(BEST_SELLING)
                .forEach(v -> best.add(c.vendorProductJson(v, user)));
        o.add("best_selling", best);
        // The app loads a promotion's title as its banner image (adapter/PromotionAdapter).
        JsonArray promotions = new JsonArray();
        for (JsonElement e : c.seed.getAsJsonArray("promotions")) {
            JsonObject promotion = new JsonObject();
            promotion.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
            promotion.addProperty("title", c.abs(Core.str(e.getAsJsonObject(), "image")));
            promotions.add(promotion);
        }
        o.add("promotions", promotions);
        return Reply.json(o);
    }

    private Reply updateDeviceToken(Req req) {
        User user = c.user(req);
        String token = Core.str(req.json(), "fcm_token");
        if (token == null) throw Reply.fieldError("fcm_token", "This field may not be blank.");
        c.fcmTokens.put(user.id, token);
        return Reply.noContent();
    }
}
