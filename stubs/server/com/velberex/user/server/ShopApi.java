/*
 * Serves shop browsing from the seed's categories, vendors and reviews, together with Core's
 * product, vendor-product, cart and wishlist maps, which it changes in place. Each product in a
 * list is shown through its first vendor product, and lists are paged four at a time by Core.page.
 * The details view adds star buckets, the caller's own review and up to four related products,
 * taken first from the same sub-category and then from any category holding it. Each user has one
 * review per vendor product, so writing again replaces the earlier review. rate then sets the
 * vendor product's rating to the mean of its reviews, which the constructor also does for every
 * seeded vendor product. Adding to the cart refuses a repeat, an empty stock, or a quantity
 * outside 1 to stock.
 */
package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's shop browsing endpoints (api.ProductService, api.CartService's
 * add-to-cart): categories and sub-categories (seed.json "shop"), pages of products per
 * sub-category, product details with vendors, reviews and related products, the wishlist toggle
 * and list, reviews, and adding to the cart (Core.carts: user id to vendor-product id to quantity).
 */
public final class ShopApi implements Routes.Area {
    /** Products per page of a sub-category's list. */
    static final int PAGE = 4;
    /** How many related products the details list. */
    private static final int RELATED = 4;
    private final Core c;
    /** Category id to {"id", "name", "sub_categories": [{"id", "name"}]}. */
    private final Map<Integer, JsonObject> mCategories = new LinkedHashMap<>();
    /** Store name to its rating. */
    private final Map<String, Float> mVendors = new LinkedHashMap<>();

    /** One review: a user's single review of a vendor product. */
    public static final class Review {
        public final int product;
        public final int userId;
        public final String firstName;
        public float rating;
        public String description;
        public String createdOn;

        Review(int product, int userId, String firstName, float rating, String description, String createdOn) {
            this.product = product;
            this.userId = userId;
            this.firstName = firstName;
            this.rating = rating;
            this.description = description;
            this.createdOn = createdOn;
        }
    }

    /** All reviews, in the order written. */
    public final List<Review> reviews = new ArrayList<>();

    ShopApi(Core core) {
        c = core;
        JsonObject shop = c.seed.getAsJsonObject("shop");
        for (JsonElement e : shop.getAsJsonArray("categories"))
            mCategories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : shop.getAsJsonArray("vendors"))
            mVendors.put(Core.str(e.getAsJsonObject(), "name"), e.getAsJsonObject().get("rating").getAsFloat());
        for (JsonElement e : shop.getAsJsonArray("reviews")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject user = o.getAsJsonObject("user");
            reviews.add(new Review(o.get("product").getAsInt(), user.get("id").getAsInt(), Core.str(user, "first_name"),
                    o.get("rating").getAsFloat(), Core.str(o, "description"), Core.str(o, "created_on")));
        }
        c.vendorProducts.keySet().forEach(this::rate);
    }

    @Override
    public void register(Routes r) {
        r.get("products/list/category/", this::categories);
        r.get("products/list/sub-categories/{id}", this::subCategories);
        r.get("products/list/products/{id}/", this::products);
        r.get("products/retrieve/product-details/{id}/", this::details);
        r.get("products/list/vendors/{product_id}/{id}", this::vendors);
        r.post("wishlist/create/destroy/wishlist/{id}/", this::toggleWish);
        r.get("wishlist/list/my-wishlist/", this::wishList);
        r.post("reviews/create/product-review/", this::createReview);
        r.post("cart/add-to-cart/", this::addToCart);
    }

    // ---- catalogue ----

    private List<Integer> subCategoryIds(JsonObject category) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : category.getAsJsonArray("sub_categories")) ids.add(e.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    /** The products of the sub-categories, in seed order. */
    private List<JsonObject> productsIn(List<Integer> subCategories) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject product : c.products.values())
            if (product.has("sub_category") && subCategories.contains(product.get("sub_category").getAsInt())) list.add(product);
        return list;
    }

    /** The offer a list shows for a product: its first vendor product. */
    private JsonObject firstOffer(JsonObject product) {
        return product.getAsJsonArray("vendor_products").get(0).getAsJsonObject();
    }

    private JsonObject vendorProduct(int id) {
        JsonObject vendorProduct = c.vendorProducts.get(id);
        if (vendorProduct == null) throw Reply.detail(404, "Not found.");
        return vendorProduct;
    }

    private Reply categories(Req req) {
        c.user(req);
        JsonArray list = new JsonArray();
        for (JsonObject category : mCategories.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", category.get("id").getAsInt());
            o.addProperty("name", Core.str(category, "name"));
            o.addProperty("count", productsIn(subCategoryIds(category)).size());
            list.add(o);
        }
        return Reply.json(list);
    }

    /** A filter on the category: an unknown category has no sub-categories. */
    private Reply subCategories(Req req) {
        c.user(req);
        JsonObject category = mCategories.get(req.intParam("id"));
        return Reply.json(category == null ? new JsonArray() : category.getAsJsonArray("sub_categories"));
    }

    private Reply products(Req req) {
        User user = c.user(req);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject product : productsIn(List.of(req.intParam("id"))))
            items.add(c.vendorProductJson(firstOffer(product), user));
        return Reply.json(c.page(req, items, PAGE));
    }

    private Reply details(Req req) {
        User user = c.user(req);
        JsonObject vendorProduct = vendorProduct(req.intParam("id"));
        int id = vendorProduct.get("id").getAsInt();
        JsonObject product = c.products.get(vendorProduct.get("product_id").getAsInt());
        JsonObject o = c.vendorProductJson(vendorProduct, user);
        o.addProperty("vendors_count", product.getAsJsonArray("vendor_products").size() - 1);
        o.addProperty("company_rating", mVendors.getOrDefault(Core.str(vendorProduct, "vendor"), 0f));
        o.addProperty("store_name", Core.str(vendorProduct, "vendor"));
        for (String key : new String[]{"features", "additional_info", "guarantee", "description", "specification"})
            o.addProperty(key, Core.str(product, key));
        o.addProperty("in_cart", c.carts.getOrDefault(user.id, Map.of()).containsKey(id));
        o.addProperty("quantity", vendorProduct.get("stock").getAsInt());
        JsonArray images = new JsonArray();
        JsonArray paths = vendorProduct.getAsJsonArray("images");
        for (int i = 0; i < paths.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", i + 1);
            image.addProperty("image", c.abs(paths.get(i).getAsString()));
            images.add(image);
        }
        o.add("images", images);
        int[] buckets = new int[6];
        JsonArray list = new JsonArray();
        Review mine = null;
        for (Review review : reviews) {
            if (review.product != id) continue;
            buckets[bucket(review.rating)]++;
            list.add(reviewJson(review));
            if (review.userId == user.id) mine = review;
        }
        JsonObject details = new JsonObject();
        for (int star = 1; star <= 5; star++) details.addProperty(String.valueOf(star), buckets[star]);
        o.add("rating_details", details);
        o.add("reviews", list);
        o.add("my_review", mine == null ? null : reviewJson(mine));
        o.addProperty("is_reviewed", mine != null);
        // Related: the rest of the sub-category first, then of the category.
        int sub = product.get("sub_category").getAsInt();
        List<JsonObject> others = productsIn(List.of(sub));
        for (JsonObject category : mCategories.values())
            if (subCategoryIds(category).contains(sub)) others.addAll(productsIn(subCategoryIds(category)));
        JsonArray related = new JsonArray();
        others.stream().filter(p -> p != product).distinct().limit(RELATED).forEach(p -> related.add(relatedJson(p)));
        o.add("related_product", related);
        return Reply.json(o);
    }

    private JsonObject relatedJson(JsonObject product) {
        JsonObject offer = firstOffer(product);
        JsonObject inner = new JsonObject();
        inner.addProperty("id", product.get("id").getAsInt());
        inner.addProperty("name", Core.str(product, "name"));
        JsonArray images = offer.getAsJsonArray("images");
        JsonObject o = new JsonObject();
        o.addProperty("id", offer.get("id").getAsInt());
        o.addProperty("image", images.size() == 0 ? null : c.abs(images.get(0).getAsString()));
        o.add("product", inner);
        return o;
    }

    /** The other vendors' offers of the product, besides the one on show. */
    private Reply vendors(Req req) {
        c.user(req);
        JsonObject product = c.products.get(req.intParam("product_id"));
        if (product == null) throw Reply.detail(404, "Not found.");
        int id = req.intParam("id");
        JsonArray list = new JsonArray();
        for (JsonElement e : product.getAsJsonArray("vendor_products")) {
            JsonObject offer = e.getAsJsonObject();
            if (offer.get("id").getAsInt() == id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", offer.get("id").getAsInt());
            o.addProperty("company_rating", mVendors.getOrDefault(Core.str(offer, "vendor"), 0f));
            o.addProperty("actual_price", offer.get("actual_price").getAsFloat());
            o.addProperty("store_name", Core.str(offer, "vendor"));
            list.add(o);
        }
        return Reply.json(list);
    }

    // ---- wishlist ----

    private Reply toggleWish(Req req) {
        User user = c.user(req);
        int id = vendorProduct(req.intParam("id")).get("id").getAsInt();
        Set<Integer> wishes = c.wishlists.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
        boolean wished = !wishes.remove(id);
        if (wished) wishes.add(id);
        JsonObject o = new JsonObject();
        o.addProperty("in_wishlist", wished);
        return Reply.json(o);
    }

    /** The entries carry the vendor-product id as their own id (Core keeps the wishlist as a set). */
    private Reply wishList(Req req) {
        User user = c.user(req);
        JsonArray list = new JsonArray();
        for (int id : c.wishlists.getOrDefault(user.id, Set.of())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("user", user.id);
            o.add("product", c.vendorProductJson(c.vendorProducts.get(id), user));
            list.add(o);
        }
        return Reply.json(list);
    }

    // ---- reviews ----

    /** Stars to a bucket 1..5, halves going up (as the app counts them). */
    private static int bucket(float rating) {
        return Math.max(1, Math.min(5, Math.round(rating)));
    }

    private JsonObject reviewJson(Review review) {
        User user = c.users.get(review.userId);
        JsonObject userJson;
        if (user != null) userJson = c.userJson(user, null);
        else {
            userJson = new JsonObject();
            userJson.addProperty("id", review.userId);
            userJson.addProperty("first_name", review.firstName);
        }
        JsonObject o = new JsonObject();
        o.addProperty("product", review.product);
        o.addProperty("rating", review.rating);
        o.addProperty("description", review.description);
        o.addProperty("created_on", review.createdOn);
        o.add("user", userJson);
        return o;
    }

    /** Keeps the vendor product's "rating" the mean of its reviews (the seed's value while it has none). */
    private void rate(int vendorProductId) {
        double mean = reviews.stream().filter(r -> r.product == vendorProductId).mapToDouble(r -> r.rating).average().orElse(-1);
        if (mean >= 0) c.vendorProducts.get(vendorProductId).addProperty("rating", (float) mean);
    }

    /** Creates the user's review of the vendor product, or replaces the one they wrote before. */
    private Reply createReview(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        if (!b.has("product") || !c.vendorProducts.containsKey(b.get("product").getAsInt()))
            throw Reply.fieldError("product", "Invalid pk - object does not exist.");
        if (!b.has("rating") || b.get("rating").getAsFloat() < 0 || b.get("rating").getAsFloat() > 5)
            throw Reply.fieldError("rating", "Ensure this value is between 0 and 5.");
        int product = b.get("product").getAsInt();
        String description = Core.str(b, "description") == null ? "" : Core.str(b, "description");
        Review review = reviews.stream().filter(r -> r.product == product && r.userId == user.id).findFirst().orElse(null);
        if (review == null) {
            review = new Review(product, user.id, user.firstName, 0, null, null);
            reviews.add(review);
        }
        review.rating = b.get("rating").getAsFloat();
        review.description = description;
        review.createdOn = LocalDate.now().toString();
        rate(product);
        return Reply.json(201, reviewJson(review));
    }

    // ---- cart ----

    private Reply addToCart(Req req) {
        User user = c.user(req);
        JsonObject b = req.json();
        JsonObject vendorProduct = b.has("product") ? c.vendorProducts.get(b.get("product").getAsInt()) : null;
        if (vendorProduct == null) throw Reply.nonField("Invalid product.");
        int id = vendorProduct.get("id").getAsInt();
        int quantity = b.has("quantity") ? b.get("quantity").getAsInt() : 1;
        int stock = vendorProduct.get("stock").getAsInt();
        Map<Integer, Integer> cart = c.carts.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        if (cart.containsKey(id)) throw Reply.nonField("This product is already in your cart.");
        if (stock == 0) throw Reply.nonField("This product is out of stock.");
        if (quantity < 1 || quantity > stock) throw Reply.nonField("Only " + stock + " left in stock.");
        cart.put(id, quantity);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("product", id);
        o.addProperty("quantity", quantity);
        return Reply.json(201, o);
    }
}
