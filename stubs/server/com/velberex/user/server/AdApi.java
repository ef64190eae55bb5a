package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;


import static com.velberex.user.server.Core.str;

/**
 * Stands in for the backend's classified ads and ad packages (api.OlxService, and the package calls
 * of api.CheckoutService and api.BookingService): categories and sub-categories from the seed
 * ("ad_categories"), ads with their images and owner ("ads", posted by the seed's "ad_sellers"),
 * packages ("ad_packages"), Razorpay orders for a package, the payments they become and the ad
 * credits each payment gives, spent by a premium post or an upgrade.
 */
public final class AdApi implements Routes.Area {
    /** Ads on one page of a list. */
    private static final int PAGE = 5;
    private static final String BLANK = "This field may not be blank.";

    /** One ad; the owner's name and number are the ones typed in the form. */
    public static final class Ad {
        public final int id;
        public final User owner;
        public final int subCategory;
        public String title, description, name, mobileNumber, city, date;
        public float price;
        public boolean premium, sold;
        /** Paths under the server ("media/..."), first one is the thumbnail. */
        public final List<String> images = new ArrayList<>();

        Ad(int id, User owner, int subCategory) {
            this.id = id;
            this.owner = owner;
            this.subCategory = subCategory;
        }
    }

    /** A paid package: the credits (ads) it still gives. */
    public static final class Payment {
        public final int id;
        public final User user;
        public final int packageId;
        public int credits;

        Payment(int id, User user, int packageId, int credits) {
            this.id = id;
            this.user = user;
            this.packageId = packageId;
            this.credits = credits;
        }
    }

    private final Core c;
    private final SecureRandom mRandom = new SecureRandom();
    public final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    /** Sub-category id to {"id", "name", "category"}. */
    public final Map<Integer, JsonObject> subCategories = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> packages = new LinkedHashMap<>();
    public final Map<Integer, Ad> ads = new LinkedHashMap<>();
    public final Map<Integer, Payment> payments = new LinkedHashMap<>();
    /** Razorpay order id to {"user", "package", "amount" (paise), "paid"}. */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();

    AdApi(Core core) {
        c = core;
        for (JsonElement e : c.seed.getAsJsonArray("ad_sellers")) {
            JsonObject o = e.getAsJsonObject();
            User user = new User(o.get("id").getAsInt(), str(o, "username"), str(o, "password"), str(o, "first_name"), str(o, "email"));
            user.active = true;
            c.users.put(user.id, user);
        }
        for (JsonElement e : c.seed.getAsJsonArray("ad_categories")) {
            JsonObject category = e.getAsJsonObject();
            categories.put(category.get("id").getAsInt(), category);
            for (JsonElement s : category.getAsJsonArray("sub_categories")) {
                JsonObject sub = s.getAsJsonObject().deepCopy();
                sub.addProperty("category", category.get("id").getAsInt());
                subCategories.put(sub.get("id").getAsInt(), sub);
            }
        }
        for (JsonElement e : c.seed.getAsJsonArray("ad_packages"))
            packages.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : c.seed.getAsJsonArray("ads")) {
            JsonObject o = e.getAsJsonObject();
            Ad ad = newAd(o.get("id").getAsInt(), c.users.get(o.get("user").getAsInt()), o.get("sub_category").getAsInt(),
                    str(o, "title"), o.get("price").getAsFloat());
            ad.description = str(o, "description");
            ad.city = str(o, "city");
            ad.date = str(o, "date");
            ad.premium = o.get("is_premium").getAsBoolean();
            o.getAsJsonArray("images").forEach(i -> ad.images.add(i.getAsString()));
        }
    }

    @Override
    public void register(Routes r) {
        r.get("olx/categories/", req -> categoryList(req, false));
        r.get("olx/categories/cascade/", req -> categoryList(req, true));
        r.get("olx/sub-categories/", this::subCategoryList);
        r.get("olx/list/posts/", this::posts);
        r.get("olx/list/my-ads/", this::myAds);
        r.get("olx/retrieve/post/{id}/", req -> {
            c.user(req);
            return Reply.json(adJson(ad(req.intParam("id"))));
        });
        r.put("olx/mark-as-sold/{id}/", this::markAsSold);
        r.post("olx/create/post/", this::createPost);
        r.put("olx/upgrade-post/{id}/", this::upgradePost);
        r.get("packages/", this::packageList);
        r.get("packages/user/payment-status/", this::paymentStatus);
        r.get("packages/payment-gateway/{id}/", this::paymentGateway);
        r.post("packages/payment-success/", this::paymentSuccess);
    }

    /** A new ad in the state, unsold and not premium, dated today. */
    public Ad newAd(int id, User owner, int subCategory, String title, float price) {
        Ad ad = new Ad(id, owner, subCategory);
        ad.title = title;
        ad.price = price;
        ad.name = owner.firstName;
        ad.mobileNumber = owner.username;
        ad.date = LocalDate.now().toString();
        ads.put(id, ad);
        return ad;
    }

    /** The ad, or 404. */
    public Ad ad(int id) {
        Ad ad = ads.get(id);
        if (ad == null) throw Reply.detail(404, "Not found.");
        return ad;
    }

    /** The caller's payment with credits left that payment_id names (its id, or its package's id), or null. */
    public Payment credit(User user, String paymentId) {
        return payments.values().stream()
                .filter(p -> p.user == user && p.credits > 0)
                .filter(p -> String.valueOf(p.id).equals(paymentId) || String.valueOf(p.packageId).equals(paymentId))
                .findFirst().orElse(null);
    }

    /** A paid package for the user, with the package's ad credits. */
    public Payment pay(User user, int packageId) {
        Payment payment = new Payment(c.nextId(), user, packageId, packages.get(packageId).get("ad_count").getAsInt());
        payments.put(payment.id, payment);
        return payment;
    }


    private JsonObject adJson(Ad ad) {
        JsonArray images = new JsonArray();
        for (int i = 0; i < ad.images.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", i + 1);
            image.addProperty("image", c.abs(ad.images.get(i)));
            images.add(image);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", ad.id);
        o.addProperty("title", ad.title);
        o.addProperty("name", ad.name);
        o.addProperty("mobile_number", ad.mobileNumber);
        o.addProperty("city", ad.city);
        o.addProperty("price", ad.price);
        o.addProperty("date", ad.date);
        o.addProperty("description", ad.description);
        o.addProperty("sub_category", ad.subCategory);
        o.addProperty("image", ad.images.isEmpty() ? null : c.abs(ad.images.get(0)));
        o.add("images", images);
        o.add("user", c.userJson(ad.owner, null));
        o.addProperty("is_premium", ad.premium);
        o.addProperty("is_sold", ad.sold);
        return o;
    }

    private Reply categoryList(Req req, boolean cascade) {
        c.user(req);
        JsonArray list = new JsonArray();
        for (JsonObject category : categories.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", category.get("id").getAsInt());
            o.addProperty("name", str(category, "name"));
            o.addProperty("icon", c.abs(str(category, "icon")));
            if (cascade) o.add("sub_categories", category.getAsJsonArray("sub_categories"));
            list.add(o);
        }
        return Reply.json(list);
    }

    private Reply subCategoryList(Req req) {
        c.user(req);
        String category = req.query("category");
        JsonArray list = new JsonArray();
        for (JsonObject sub : subCategories.values()) {
            if (category != null && !category.equals(sub.get("category").getAsString())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", sub.get("id").getAsInt());
            o.addProperty("name", str(sub, "name"));
            list.add(o);
        }
        return Reply.json(list);
    }

    /** The unsold ads of a sub-category, premium first, then newest first. */
    private Reply posts(Req req) {
        c.user(req);
        String sub = req.query("id");
        List<JsonObject> list = ads.values().stream()
                .filter(a -> !a.sold && String.valueOf(a.subCategory).equals(sub))
                .sorted(Comparator.comparing((Ad a) -> !a.premium).thenComparing(a -> -a.id))
                .map(this::adJson).collect(Collectors.toList());
        return Reply.json(c.page(req, list, PAGE));
    }

    /** The caller's own ads, sold (is_sold=1) or still selling (0), newest first. */
    private Reply myAds(Req req) {
        User user = c.user(req);
        boolean sold = "1".equals(req.query("is_sold"));
        List<JsonObject> list = ads.values().stream()
                .filter(a -> a.owner == user && a.sold == sold)
                .sorted(Comparator.comparing((Ad a) -> -a.id))
                .map(this::adJson).collect(Collectors.toList());
        return Reply.json(c.page(req, list, PAGE));
    }

    /** Only the owner's own ads are found here. */
    private Ad ownAd(Req req, User user) {
        Ad ad = ad(req.intParam("id"));
        if (ad.owner != user) throw Reply.detail(404, "Not found.");
        return ad;
    }

    private Reply markAsSold(Req req) {
        Ad ad = ownAd(req, c.user(req));
        if (ad.sold) throw Reply.detail(400, "This ad is already sold.");
        ad.sold = true;
        return Reply.data("Ad marked as sold.");
    }

    /** Free without payment_id; premium when payment_id names a credit of the caller, which it spends. */
    private Reply createPost(Req req) {
        User user = c.user(req);
        Req.Form form = req.form();
        Map<String, String> f = form.fields;
        JsonObject errors = new JsonObject();
        for (String key : new String[]{"title", "sub_category_id", "description", "price", "name", "mobile_number", "city"})
            if (f.get(key) == null || f.get(key).trim().isEmpty()) errors.add(key, Reply.errors(key, BLANK).get(key));
        if (errors.size() > 0) throw Reply.fail(400, errors);
        JsonObject sub = subCategories.get((int) parse(f.get("sub_category_id"), "sub_category_id"));
        if (sub == null) throw Reply.fieldError("sub_category_id", "Invalid pk \"" + f.get("sub_category_id") + "\" - object does not exist.");
        float price = parse(f.get("price"), "price");
        if (price < 1) throw Reply.fieldError("price", "Ensure this value is greater than or equal to 1.");
        if (form.files.getOrDefault("images", List.of()).isEmpty()) throw Reply.fieldError("images", "No file was submitted.");
        Payment payment = null;
        if (f.get("payment_id") != null) {
            payment = credit(user, f.get("payment_id").trim());
            if (payment == null) throw Reply.fieldError("payment_id", "No ad credit left for this payment.");
        }
        Ad ad = newAd(c.nextId(), user, sub.get("id").getAsInt(), f.get("title").trim(), price);
        ad.description = f.get("description").trim();
        ad.name = f.get("name").trim();
        ad.mobileNumber = f.get("mobile_number").trim();
        ad.city = f.get("city").trim();
        for (Req.Upload upload : form.files.get("images")) ad.images.add(c.save(upload));
        if (payment != null) {
            payment.credits--;
            ad.premium = true;
        }
        return Reply.json(201, adJson(ad));
    }

    private static float parse(String value, String field) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw Reply.fieldError(field, "A valid number is required.");
        }
    }

    private Reply upgradePost(Req req) {
        User user = c.user(req);
        Ad ad = ownAd(req, user);
        if (ad.sold) throw Reply.detail(400, "A sold ad cannot be upgraded.");
        if (ad.premium) throw Reply.detail(400, "This ad is already premium.");
        Payment payment = credit(user, str(req.json(), "payment_id"));
        if (payment == null) throw Reply.fieldError("payment_id", "No ad credit left for this payment.");
        payment.credits--;
        ad.premium = true;
        return Reply.data("Post upgraded as premium.");
    }

    private Reply packageList(Req req) {
        c.user(req);
        JsonArray list = new JsonArray();
        packages.values().forEach(list::add);
        return Reply.json(list);
    }

    /** The caller's first payment with credits left, or null. */
    private Reply paymentStatus(Req req) {
        User user = c.user(req);
        JsonObject o = new JsonObject();
        o.addProperty("payment", payments.values().stream().filter(p -> p.user == user && p.credits > 0)
                .map(p -> p.id).findFirst().orElse(null));
        return Reply.json(o);
    }

    /** A Razorpay order for the package's amount, in paise. */
    private Reply paymentGateway(Req req) {
        User user = c.user(req);
        JsonObject pack = packages.get(req.intParam("id"));
        if (pack == null) throw Reply.detail(404, "Not found.");
        // The order exists only in this map. A real Razorpay order is created through Razorpay's
        // Orders API, but this id is "order_" plus 14 random base-36 characters that Razorpay
        // itself never issued.
        StringBuilder id = new StringBuilder("order_");
        for (int i = 0; i < 14; i++) id.append(Character.forDigit(mRandom.nextInt(36), 36));
        JsonObject order = new JsonObject();
        order.addProperty("user", user.id);
        order.addProperty("package", pack.get("id").getAsInt());
        order.addProperty("amount", Math.round(pack.get("amount").getAsFloat() * 100));
        order.addProperty("paid", false);
        orders.put(id.toString(), order);
        JsonObject o = new JsonObject();
        o.addProperty("amount", order.get("amount").getAsInt());
        o.addProperty("order_id", id.toString());
        return Reply.json(o);
    }

    /** Checks the signature of the caller's unpaid order; the payment then gives the package's ad credits. */
    private Reply paymentSuccess(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        String orderId = str(b, "razorpay_order_id"), paymentId = str(b, "razorpay_payment_id"), signature = str(b, "razorpay_signature");
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || order.get("user").getAsInt() != user.id) throw Reply.nonField("Unknown order.");
        if (order.get("paid").getAsBoolean()) throw Reply.nonField("This order is already paid.");
        if (paymentId == null || signature == null || !MessageDigest.isEqual(
                Core.signature(orderId, paymentId).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8)))
            throw Reply.nonField("Payment signature verification failed.");
        order.addProperty("paid", true);
        pay(user, order.get("package").getAsInt());
        return Reply.data("success");
    }
}
