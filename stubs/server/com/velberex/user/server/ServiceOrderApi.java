/*
 * Keeps bookings in memory as JSON objects copied from the seed, and looks each one up through
 * own, which answers 404 unless the booking belongs to the calling user. The payment routes rely
 * on the order of status changes that advance makes. paymentGateway needs status 3 with payment
 * enabled. It then either spends reward points when they cover the whole cost, or records a
 * Razorpay order with the rest in paise. For example, a cost of 250.5 with 300 points takes 250
 * points and leaves 50 paise. paymentSuccess checks that order's booking, its unpaid flag and the
 * signature before spending the recorded points.
 */
package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's follow-up of service bookings (api.BookingService and
 * api.VelbeRexService): the user's bookings by category and status, cancel, photos, payment with
 * reward points and Razorpay, rating.
 *
 * A booking is kept in the JSON shape of model/ServiceOrder (id, otp, created_on, status, cost,
 * latitude, longitude, address, description, service_guy, vehicle, is_paid, payment_enabled,
 * tagged_object, rating, images) plus two keys of its own: "customer" (the booking user's id) and
 * "type" (1 emergency, 2 general, 3 clean and wash). Status: 1 pending, 2 accepted, 3 ongoing,
 * 4 cancelled, 5 completed. Seed: seed.json "service_orders"; reward points are RewardApi's.
 */
public final class ServiceOrderApi implements Routes.Area {

    /** Bookings by id. */
    public final Map<Integer, JsonObject> serviceOrders = new LinkedHashMap<>();
    /** Razorpay order id to {"booking", "amount" (paise), "points" (taken on success), "paid"}. */
    public final Map<String, JsonObject> razorpayOrders = new LinkedHashMap<>();

    private final SecureRandom mRandom = new SecureRandom();
    private final Core c;

    private final RewardApi mRewards;

    ServiceOrderApi(Core core, RewardApi rewards) {
        c = core;
        mRewards = rewards;
        if (c.seed.has("service_orders"))
            for (JsonElement e : c.seed.getAsJsonArray("service_orders"))
                serviceOrders.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().deepCopy());
    }

    @Override
    public void register(Routes r) {
        r.get("orders/list/my-services/", this::list);
        r.get("services/cancel-booking/{id}/", this::cancel);
        r.post("services/upload-photos/{id}/", this::uploadPhotos);
        r.get("orders/service/payment-gateway/{id}/", this::paymentGateway);
        r.post("orders/service/payment-success/", this::paymentSuccess);
        r.post("orders/rate-booking/", this::rate);
    }

    /** The provider's side: accept (2, with a new OTP), start (3, payment enabled), complete (5). */
    public JsonObject advance(int id) {
        JsonObject order = serviceOrders.get(id);
        int status = order.get("status").getAsInt();
        if (status == 1) order.addProperty("otp", String.format("%04d", mRandom.nextInt(10_000)));
        if (status == 2) order.addProperty("payment_enabled", true);
        order.addProperty("status", status == 3 ? 5 : status + 1);
        return order;
    }


    /** The user's own booking; 404 for another's or an unknown id. */
    private JsonObject own(User user, int id) {
        JsonObject order = serviceOrders.get(id);
        if (order == null || order.get("customer").getAsInt() != user.id) throw Reply.detail(404, "Not found.");
        return order;
    }

    private static int status(JsonObject order) {
        return order.get("status").getAsInt();
    }

    /** status=1: pending, accepted and ongoing; status=2: cancelled and completed. Newest first. */
    private Reply list(Req req) {
        User user = c.user(req);
        List<Integer> statuses = "1".equals(req.query("status")) ? List.of(1, 2, 3)
                : "2".equals(req.query("status")) ? List.of(4, 5) : null;
        if (statuses == null) throw Reply.fieldError("status", "Select a valid choice.");
        String type = req.query("type");
        JsonArray list = new JsonArray();
        serviceOrders.values().stream()
                .filter(o -> o.get("customer").getAsInt() == user.id && o.get("type").getAsString().equals(type)
                        && statuses.contains(status(o)))
                .sorted((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt())
                .forEach(list::add);
        return Reply.json(list);
    }

    private Reply cancel(Req req) {
        JsonObject order = own(c.user(req), req.intParam("id"));
        if (status(order) != 1) throw Reply.nonField("Only a pending booking can be cancelled.");
        order.addProperty("status", 4);
        return Reply.data("Booking cancelled.");
    }

    private Reply uploadPhotos(Req req) {
        JsonObject order = own(c.user(req), req.intParam("id"));
        List<Req.Upload> images = req.form().files.get("images");
        if (images == null) throw Reply.fieldError("images", "No file was submitted.");
        for (Req.Upload upload : images) {
            JsonObject image = new JsonObject();
            image.addProperty("id", c.nextId());
            image.addProperty("image", c.abs(c.save(upload)));
            order.getAsJsonArray("images").add(image);
        }
        return Reply.data("Photos uploaded.");
    }

    /** Points first when from_wallet=1; whatever is left goes to a new Razorpay order, in paise. */
    private Reply paymentGateway(Req req) {
        User user = c.user(req);
        JsonObject order = own(user, req.intParam("id"));
        if (status(order) != 3 || !order.get("payment_enabled").getAsBoolean())
            throw Reply.nonField("Payment is not enabled for this booking yet.");
        if (order.get("is_paid").getAsBoolean()) throw Reply.nonField("This booking is already paid.");
        float cost = order.get("cost").getAsFloat();
        int taken = "1".equals(req.query("from_wallet")) ? Math.min(mRewards.amount(user), (int) cost) : 0;
        int amount = Math.round((cost - taken) * 100);
        JsonObject o = new JsonObject();
        if (amount <= 0) {
            mRewards.spend(user, taken);
            order.addProperty("is_paid", true);
            o.addProperty("data", "Paid with " + taken + " reward points.");
            return Reply.json(o);
        }
        StringBuilder id = new StringBuilder("order_");
        for (int i = 0; i < 14; i++) id.append(Character.forDigit(mRandom.nextInt(36), 36));
        JsonObject razorpay = new JsonObject();
        razorpay.addProperty("booking", order.get("id").getAsInt());
        razorpay.addProperty("amount", amount);
        razorpay.addProperty("points", taken);
        razorpay.addProperty("paid", false);
        razorpayOrders.put(id.toString(), razorpay);
        o.addProperty("amount", amount);
        o.addProperty("order_id", id.toString());
        return Reply.json(o);
    }

    private Reply paymentSuccess(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        JsonObject order = own(user, b.has("booking") ? b.get("booking").getAsInt() : 0);
        String orderId = str(b, "razorpay_order_id"), paymentId = str(b, "razorpay_payment_id");
        JsonObject razorpay = orderId == null ? null : razorpayOrders.get(orderId);
        if (razorpay == null || razorpay.get("booking").getAsInt() != order.get("id").getAsInt() || razorpay.get("paid").getAsBoolean())
            throw Reply.nonField("Unknown payment order.");
        if (paymentId == null || !Core.signature(orderId, paymentId).equals(str(b, "razorpay_signature")))
            throw Reply.nonField("Payment signature verification failed.");
        razorpay.addProperty("paid", true);
        mRewards.spend(user, razorpay.get("points").getAsInt());
        order.addProperty("is_paid", true);
        return Reply.data("Payment successful.");
    }

    private Reply rate(Req req) {
        JsonObject b = req.json();
        JsonObject order = own(c.user(req), b.has("booking") ? b.get("booking").getAsInt() : 0);
        if (status(order) != 5) throw Reply.nonField("Only a completed booking can be rated.");
        float stars = b.has("rating") ? b.get("rating").getAsFloat() : -1;
        if (stars < 0 || stars > 5) throw Reply.fieldError("rating", "Ensure this value is between 0 and 5.");
        JsonObject rating = new JsonObject();
        rating.addProperty("booking", order.get("id").getAsInt());
        rating.addProperty("rating", stars);
        rating.addProperty("review", str(b, "review") == null ? "" : str(b, "review"));
        order.add("rating", rating);
        return Reply.json(rating);
    }
}
