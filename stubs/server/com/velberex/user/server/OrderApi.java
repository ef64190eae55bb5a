package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's checkout and shop-order endpoints (api.CheckoutService and the
 * order calls of api.ProductService): delivery addresses, placing the cart as orders (cash or
 * card at once; online through a Razorpay order whose payment is checked by its signature), the
 * user's orders by status and cancelling a pending one. Razorpay has no gateway here: an online
 * payment stays unpaid until payment-success brings order_id, payment_id and the HMAC-SHA256 of
 * "order_id|payment_id" made with Core.RAZORPAY_SECRET.
 */
public final class OrderApi implements Routes.Area {
    /** Payment modes the checkout sends. */
    public static final int PAY_ONLINE = 1, PAY_CASH = 2, PAY_CARD = 3;
    /** Order statuses; "New" is the pending tab, and only it can be cancelled. */
    public static final int NEW = 1, PACKED = 2, SHIPPED = 3, DELIVERED = 4, CANCELLED = 6;
    private static final Map<Integer, String> STATUS = Map.of(NEW, "New", PACKED, "Packed", SHIPPED, "Shipped",
            DELIVERED, "Delivered", CANCELLED, "Cancelled");
    private static final String BLANK = "This field may not be blank.";

    /** One line of the cart turned into an order. */
    public static final class ShopOrder {
        public int id, user, vendorProduct, quantity, address, paymentMode, status;
        public float price;
        public String createdOn, paymentId;
    }

    /** An online payment asked for and not yet made: the cart lines and points it covers. */
    public static final class RazorpayOrder {
        public String id;
        public int user, address, amount, points;
        public Map<Integer, Integer> lines;
        public boolean paid;
    }

    /** User id to the delivery addresses saved. */
    public final Map<Integer, List<JsonObject>> addresses = new HashMap<>();
    public final List<ShopOrder> orders = new ArrayList<>();
    public final Map<String, RazorpayOrder> razorpayOrders = new LinkedHashMap<>();
    private final Core c;
    private final RewardApi mRewards;
    private final SecureRandom mRandom = new SecureRandom();

    OrderApi(Core core, RewardApi rewards) {
        c = core;
        mRewards = rewards;
    }

    @Override
    public void register(Routes r) {
        r.get("orders/list/create/delivery-address/", req -> {
            JsonArray list = new JsonArray();
            addresses(c.user(req)).forEach(list::add);
            return Reply.json(list);
        });
        r.post("orders/list/create/delivery-address/", this::addAddress);
        r.post("orders/e-commerce/payment-gateway/", this::paymentGateway);
        r.post("orders/e-commerce/payment-success/", this::paymentSuccess);
        r.get("orders/shop-orders/", this::shopOrders);
        r.put("orders/cancel/{id}/", this::cancel);
    }

    public List<JsonObject> addresses(User user) {
        return addresses.computeIfAbsent(user.id, k -> new ArrayList<>());
    }


    private Reply addAddress(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        JsonObject errors = new JsonObject();
        for (String key : new String[]{"name", "mobile", "email_id", "street", "city", "state", "country", "zip_code"})
            if (str(b, key) == null) errors.add(key, Reply.errors(key, BLANK).get(key));
        if (str(b, "zip_code") != null && !str(b, "zip_code").matches("\\d{6}"))
            errors.add("zip_code", Reply.errors("zip_code", "Enter a valid 6-digit PIN code.").get("zip_code"));
        if (errors.size() > 0) throw Reply.fail(400, errors);
        JsonObject address = new JsonObject();
        address.addProperty("id", c.nextId());
        for (String key : new String[]{"name", "mobile", "email_id", "street", "city", "state", "country", "zip_code", "landmark"})
            address.addProperty(key, str(b, key));
        addresses(user).add(address);
        return Reply.json(201, address);
    }

    private int addressOf(User user, JsonObject b) {
        int id = b.has("delivery_address") ? b.get("delivery_address").getAsInt() : 0;
        if (addresses(user).stream().noneMatch(a -> a.get("id").getAsInt() == id))
            throw Reply.fieldError("delivery_address", "Select a valid delivery address.");
        return id;
    }

    /** Turns the lines into new orders and takes them out of the user's cart. */
    private void place(User user, Map<Integer, Integer> lines, int address, int mode, String paymentId) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a"));
        lines.forEach((vendorProduct, quantity) -> {
            ShopOrder order = new ShopOrder();
            order.id = c.nextId();
            order.user = user.id;
            order.vendorProduct = vendorProduct;
            order.quantity = quantity;
            order.price = c.vendorProducts.get(vendorProduct).get("actual_price").getAsFloat();
            order.address = address;
            order.paymentMode = mode;
            order.paymentId = paymentId;
            order.status = NEW;
            order.createdOn = now;
            orders.add(order);
            c.carts.get(user.id).remove(vendorProduct, quantity);
        });
    }

    /**
     * {"delivery_address", "payment_mode", "from_wallet"}: cash and card place the cart at once
     * ({"data"}); online answers the Razorpay order ({"amount" in paise, "order_id", "data": null})
     * for the total less the points used, or places at once when the points cover it all.
     */
    private Reply paymentGateway(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        int address = addressOf(user, b);
        int mode = b.has("payment_mode") ? b.get("payment_mode").getAsInt() : 0;
        if (mode != PAY_ONLINE && mode != PAY_CASH && mode != PAY_CARD)
            throw Reply.fieldError("payment_mode", "\"" + mode + "\" is not a valid choice.");
        Map<Integer, Integer> lines = new LinkedHashMap<>(c.carts.getOrDefault(user.id, Map.of()));
        if (lines.isEmpty()) throw Reply.nonField("Your cart is empty.");
        float total = 0;
        for (Map.Entry<Integer, Integer> line : lines.entrySet()) {
            CartApi.checkStock(c, line.getKey(), line.getValue());
            total += line.getValue() * c.vendorProducts.get(line.getKey()).get("actual_price").getAsFloat();
        }
        if (mode != PAY_ONLINE) {
            place(user, lines, address, mode, null);
            return Reply.data("Order placed successfully");
        }
        boolean wallet = b.has("from_wallet") && b.get("from_wallet").getAsBoolean();
        int points = wallet ? Math.min(mRewards.amount(user), (int) total) : 0;
        int amount = Math.round((total - points) * 100);
        if (amount == 0) {
            mRewards.spend(user, points);
            place(user, lines, address, mode, null);
            return Reply.data("Order placed successfully");
        }
        RazorpayOrder order = new RazorpayOrder();
        order.id = "order_" + Long.toString(Math.abs(mRandom.nextLong()), 36);
        order.user = user.id;
        order.address = address;
        order.amount = amount;
        order.points = points;
        order.lines = lines;
        razorpayOrders.put(order.id, order);
        JsonObject o = new JsonObject();
        o.addProperty("data", (String) null);
        o.addProperty("amount", amount);
        o.addProperty("order_id", order.id);
        return Reply.json(o);
    }

    /** Checks the payment's signature, then places the lines the Razorpay order covered. */
    private Reply paymentSuccess(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        String orderId = str(b, "razorpay_order_id"), paymentId = str(b, "razorpay_payment_id");
        RazorpayOrder order = orderId == null ? null : razorpayOrders.get(orderId);
        if (order == null || order.user != user.id || order.paid) throw Reply.nonField("Invalid order id.");
        if (paymentId == null || !Core.signature(orderId, paymentId).equals(str(b, "razorpay_signature")))
            throw Reply.nonField("Payment signature verification failed.");
        order.paid = true;
        mRewards.spend(user, order.points);
        place(user, order.lines, order.address, PAY_ONLINE, paymentId);
        return Reply.data("Payment successful. Your order has been placed.");
    }

    private JsonObject orderJson(ShopOrder order, User user) {
        JsonObject product = c.vendorProductJson(c.vendorProducts.get(order.vendorProduct), user);
        product.addProperty("actual_price", order.price);
        JsonObject status = new JsonObject();
        status.addProperty("id", order.status);
        status.addProperty("name", STATUS.get(order.status));
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("quantity", order.quantity);
        o.addProperty("created_on", order.createdOn);
        o.add("product", product);
        o.add("status", status);
        return o;
    }

    /** The user's orders, newest first, in five lists by status. */
    private Reply shopOrders(Req req) {
        User user = c.user(req);
        Map<Integer, String> keys = Map.of(NEW, "pending", PACKED, "packed", SHIPPED, "shipped",
                DELIVERED, "delivered", CANCELLED, "cancelled");
        JsonObject o = new JsonObject();
        keys.values().forEach(key -> o.add(key, new JsonArray()));
        for (int i = orders.size() - 1; i >= 0; i--) {
            ShopOrder order = orders.get(i);
            if (order.user == user.id) o.getAsJsonArray(keys.get(order.status)).add(orderJson(order, user));
        }
        return Reply.json(o);
    }

    /** {"status":"6"} cancels one of the user's orders while it is still new. */
    private Reply cancel(Req req) {
        User user = c.user(req);
        int id = req.intParam("id");
        ShopOrder order = orders.stream().filter(o -> o.id == id && o.user == user.id).findFirst()
                .orElseThrow(() -> Reply.detail(404, "Not found."));
        if (!String.valueOf(CANCELLED).equals(str(req.json(), "status")))
            throw Reply.fieldError("status", "Only cancelling (\"6\") is allowed.");
        if (order.status != NEW) throw Reply.nonField("Only pending orders can be cancelled.");
        order.status = CANCELLED;
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("status", order.status);
        return Reply.json(o);
    }
}
