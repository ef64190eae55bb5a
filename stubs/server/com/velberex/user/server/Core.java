package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the backend's data layer: the state in memory, the seed catalogue read from
 * seed.json, and the helpers every area uses (token check, paging, ids, uploaded files, the user
 * and vendor-product JSON). It also serves uploaded files back at "media/{name}", and a small
 * picture for each "media/..." path the seed names.
 */
public final class Core implements Routes.Area {
    /** The one data file, relative to the project base dir (surefire's working dir). */
    public static final String SEED = "stubs/server/com/velberex/user/server/seed.json";
    /** Razorpay's key secret on this side: payment signatures are HMAC-SHA256 with it. */
    public static final String RAZORPAY_SECRET = "stand-in-razorpay-secret";

    public final JsonObject seed = readSeed();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Token key to its user; a user may hold several (one per sign-in). */
    public final Map<String, User> tokens = new HashMap<>();
    /** Mobile number to the last OTP "sent" by SMS to it. */
    public final Map<String, String> otps = new HashMap<>();
    /** User id to the FCM token the device registered last. */
    public final Map<Integer, String> fcmTokens = new HashMap<>();
    /** User id to the cart: vendor-product id to quantity, in the order added. */
    public final Map<Integer, Map<Integer, Integer>> carts = new HashMap<>();
    /** User id to the vendor-product ids on the wishlist. */
    public final Map<Integer, Set<Integer>> wishlists = new HashMap<>();
    /** Catalogue indexes over the seed: products by id, vendor products by id (each with "product_id"). */
    public final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> vendorProducts = new LinkedHashMap<>();
    /** Uploaded files by their name under media/. */
    public final Map<String, Req.Upload> files = new HashMap<>();

    private final SecureRandom mRandom = new SecureRandom();
    private final String mUrl;
    private int mLastId = 1000;

    Core(String url) {
        mUrl = url;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            products.put(product.get("id").getAsInt(), product);
            for (JsonElement v : product.getAsJsonArray("vendor_products")) {
                JsonObject vendorProduct = v.getAsJsonObject();
                vendorProduct.addProperty("product_id", product.get("id").getAsInt());
                vendorProducts.put(vendorProduct.get("id").getAsInt(), vendorProduct);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User user = new User(o.get("id").getAsInt(), str(o, "username"), str(o, "password"), str(o, "first_name"), str(o, "email"));
            user.active = true;
            users.put(user.id, user);
        }
    }

    /** HMAC-SHA256 of "order_id|payment_id" with RAZORPAY_SECRET, in hex, as Razorpay signs a payment. */
    public static String signature(String orderId, String paymentId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(RAZORPAY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((orderId + "|" + paymentId).getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject readSeed() {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found at " + SEED + " (run from the project base dir)", e);
        }
    }

    @Override
    public void register(Routes routes) {
        routes.get("media/{name}", req -> {
            Req.Upload upload = files.get(req.param("name"));
            // A picture the seed names but nobody uploaded: a small PNG in a colour of its own.
            if (upload == null && seed.toString().contains("\"media/" + req.param("name") + "\""))
                return Reply.bytes("image/png", seedImage(req.param("name")));
            if (upload == null) throw Reply.detail(404, "Not found.");
            String type = URLConnection.guessContentTypeFromName(upload.filename);
            return Reply.bytes(type != null ? type : "application/octet-stream", upload.data);
        });
    }

    private static byte[] seedImage(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A new id, unique across all kinds of objects made at run time (seed ids stay below 1000). */
    public int nextId() {
        return ++mLastId;
    }

    /** The absolute URL of a path under this server, or null for null. */
    public String abs(String path) {
        return path == null ? null : mUrl + path;
    }

    /** A trimmed string value, or null when the key is missing, null or blank. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    // ---- accounts ----

    /** The key of "Authorization: Token <key>" (a bare key is taken too), or null. */
    public static String tokenOf(Req req) {
        String header = req.header("Authorization");
        return header == null ? null : header.replaceFirst("^Token\\s+", "").trim();
    }

    /** The signed-in user; 401 {"detail"} when the token is missing or unknown. */
    public User user(Req req) {
        String key = tokenOf(req);
        if (key == null || key.isEmpty()) throw Reply.detail(401, "Authentication credentials were not provided.");
        User user = tokens.get(key);
        if (user == null) throw Reply.detail(401, "Invalid token.");
        return user;
    }

    public String issueToken(User user) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 40; i++) key.append(Character.forDigit(mRandom.nextInt(16), 16));
        tokens.put(key.toString(), user);
        return key.toString();
    }

    /** Makes a new 6-digit OTP for the number: what would go out by SMS. */
    public String sendOtp(String phone) {
        String otp = String.format("%06d", mRandom.nextInt(1_000_000));
        otps.put(phone, otp);
        return otp;
    }

    public User byPhone(String phone) {
        return users.values().stream().filter(u -> u.username.equals(phone)).findFirst().orElse(null);
    }

    public User byEmail(String email) {
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    public User byReferralCode(String code) {
        return users.values().stream().filter(u -> u.referralCode.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    /** The app's User: id, first_name, username, email, referral_code, user_profile{profile_pic}, and token when given. */
    public JsonObject userJson(User user, String token) {
        JsonObject profile = new JsonObject();
        profile.addProperty("profile_pic", abs(user.profilePic));
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("first_name", user.firstName);
        o.addProperty("username", user.username);
        o.addProperty("email", user.email);
        o.addProperty("referral_code", user.referralCode);
        o.add("user_profile", profile);
        if (token != null) o.addProperty("token", token);
        return o;
    }

    // ---- files ----

    /** Keeps an uploaded file and answers its path under this server ("media/<name>"). */
    public String save(Req.Upload upload) {
        String name = nextId() + "-" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload);
        return "media/" + name;
    }

    // ---- paging ----

    /**
     * One page of the list as {"count", "next_url", "next", "previous", "results"}: the page is the
     * "page" query parameter (from 1), the links are absolute on this server and keep the other
     * query parameters; the app reads "next_url" and stops at null.
     */
    public JsonObject page(Req req, List<? extends JsonElement> items, int size) {
        int page;
        try {
            page = req.query("page") == null ? 1 : Integer.parseInt(req.query("page"));
        } catch (NumberFormatException e) {
            throw Reply.detail(404, "Invalid page.");
        }
        int from = (page - 1) * size;
        if (page < 1 || (from >= items.size() && page > 1)) throw Reply.detail(404, "Invalid page.");
        JsonArray results = new JsonArray();
        items.subList(from, Math.min(from + size, items.size())).forEach(results::add);
        String next = from + size < items.size() ? pageUrl(req, page + 1) : null;
        JsonObject o = new JsonObject();
        o.addProperty("count", items.size());
        o.addProperty("next_url", next);
        o.addProperty("next", next);
        o.addProperty("previous", page > 1 ? pageUrl(req, page - 1) : null);
        o.add("results", results);
        return o;
    }

    private static String pageUrl(Req req, int page) {
        Map<String, String> query = new LinkedHashMap<>(req.query);
        query.put("page", String.valueOf(page));
        StringBuilder url = new StringBuilder(req.path);
        query.forEach((k, v) -> url.append(url.indexOf("?") < 0 ? '?' : '&')
                .append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return req.url(url.toString());
    }

    // ---- catalogue ----

    /** The app's VendorProduct: id, count (sold), rating, prices, first image, in_wishlist for the user, product{id, name}. */
    public JsonObject vendorProductJson(JsonObject vendorProduct, User user) {
        int id = vendorProduct.get("id").getAsInt();
        JsonObject product = products.get(vendorProduct.get("product_id").getAsInt());
        JsonObject inner = new JsonObject();
        inner.addProperty("id", product.get("id").getAsInt());
        inner.addProperty("name", str(product, "name"));
        JsonArray images = vendorProduct.getAsJsonArray("images");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("count", vendorProduct.get("sold").getAsInt());
        o.addProperty("rating", vendorProduct.get("rating").getAsFloat());
        o.addProperty("apparent_price", vendorProduct.get("apparent_price").getAsFloat());
        o.addProperty("actual_price", vendorProduct.get("actual_price").getAsFloat());
        o.addProperty("image", images.size() == 0 ? null : abs(images.get(0).getAsString()));
        o.addProperty("in_wishlist", wishlists.getOrDefault(user.id, Set.of()).contains(id));
        o.add("product", inner);
        return o;
    }
}
