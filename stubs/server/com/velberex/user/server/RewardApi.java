package com.velberex.user.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's rewards endpoint oauth/my-rewards/ (api.VelbeRexService.getReward):
 * the user's reward points (seed.json "rewards"), the points earned by referrals and the user's
 * referral code. Points spent on an online payment are taken off with spend().
 */
public final class RewardApi implements Routes.Area {
    /** Points given to a user for each account signed up with their referral code. */
    public static final int REFERRAL_POINTS = 50;
    /** User id to reward points (key "amount" in the reply). */
    public final Map<Integer, Integer> points = new HashMap<>();
    private final Core c;

    RewardApi(Core core) {
        c = core;
        if (core.seed.has("rewards"))
            for (JsonElement e : core.seed.getAsJsonArray("rewards"))
                points.put(e.getAsJsonObject().get("user").getAsInt(), e.getAsJsonObject().get("points").getAsInt());
    }

    @Override
    public void register(Routes r) {
        r.get("oauth/my-rewards/", this::myRewards);
    }

    /** Takes the points off the user's balance (never below 0) and answers what was taken. */
    public int spend(User user, int amount) {
        int spent = Math.min(amount, points.getOrDefault(user.id, 0));
        points.put(user.id, points.getOrDefault(user.id, 0) - spent);
        return spent;
    }

    private Reply myRewards(Req req) {
        User user = c.user(req);
        long referred = c.users.values().stream().filter(u -> Integer.valueOf(user.id).equals(u.referredBy)).count();
        JsonObject o = new JsonObject();
        o.addProperty("amount", points.getOrDefault(user.id, 0));
        o.addProperty("referral_point", referred * REFERRAL_POINTS);
        o.addProperty("referral_code", user.referralCode);
        return Reply.json(o);
    }
}
