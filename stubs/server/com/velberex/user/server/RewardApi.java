package com.velberex.user.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's rewards endpoint, oauth/my-rewards/ (api.VelbeRexService): the
 * user's points, the points a referral earns and the user's referral code. A sign-up with a
 * referral code (AuthApi keeps it as User.referredBy) earns the referral points, once the account
 * is activated, for both the code's owner and the new user. Points spent on a payment are taken
 * off with spend().
 */
public final class RewardApi implements Routes.Area {
    /** Points each side of a referral earns. */
    public static final int REFERRAL_POINT = 50;
    /** User id to points earned or spent otherwise (seed.json "rewards"; added to the referral points). */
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

    /** The user's points: their own balance plus the referral points earned so far. */
    public int amount(User user) {
        long referred = c.users.values().stream()
                .filter(u -> u.active && Integer.valueOf(user.id).equals(u.referredBy)).count();
        boolean wasReferred = user.active && user.referredBy != null;
        return points.getOrDefault(user.id, 0) + (int) (referred + (wasReferred ? 1 : 0)) * REFERRAL_POINT;
    }

    /** Takes up to amount points off the user's balance and answers what was taken. */
    public int spend(User user, int amount) {
        int spent = Math.max(0, Math.min(amount, amount(user)));
        points.put(user.id, points.getOrDefault(user.id, 0) - spent);
        return spent;
    }

    private Reply myRewards(Req req) {
        User user = c.user(req);
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount(user));
        o.addProperty("referral_point", REFERRAL_POINT);
        o.addProperty("referral_code", user.referralCode);
        return Reply.json(o);
    }
}
