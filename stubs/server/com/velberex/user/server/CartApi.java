package com.velberex.user.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the backend's cart endpoints (api.CartService, all but add-to-cart): the lines of
 * the user's cart in Core.carts, quantity changes within the stock, and deleting a line. A cart
 * line's id is its vendor-product id, since a product sits in the cart once.
 */
public final class CartApi implements Routes.Area {
    private final Core c;

    CartApi(Core core) {
        c = core;
    }

    @Override
    public void register(Routes r) {
        r.get("cart/list/my-cart/", this::myCart);
        r.put("cart/update/cart/", this::updateCart);
        r.delete("cart/delete/cart-item/{id}/", this::deleteItem);
    }

    private Map<Integer, Integer> cart(User user) {
        return c.carts.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
    }

    /** Each line: id, quantity, product (a VendorProduct whose count is the stock, the cap for "+"). */
    private Reply myCart(Req req) {
        User user = c.user(req);
        JsonArray lines = new JsonArray();
        cart(user).forEach((id, quantity) -> {
            JsonObject vendorProduct = c.vendorProducts.get(id);
            JsonObject product = c.vendorProductJson(vendorProduct, user);
            product.addProperty("count", vendorProduct.get("stock").getAsInt());
            JsonObject line = new JsonObject();
            line.addProperty("id", id);
            line.addProperty("quantity", quantity);
            line.add("product", product);
            lines.add(line);
        });
        return Reply.json(lines);
    }

    /** Checks one quantity against the stock; 400 with the reason. */
    static void checkStock(Core c, int id, int quantity) {
        JsonObject vendorProduct = c.vendorProducts.get(id);
        int stock = vendorProduct.get("stock").getAsInt();
        String name = Core.str(c.products.get(vendorProduct.get("product_id").getAsInt()), "name");
        if (quantity < 1) throw Reply.nonField("Quantity of " + name + " must be at least 1.");
        if (quantity > stock) throw Reply.nonField("Only " + stock + " of " + name + " left in stock.");
    }

    /** {"cart_items":[{"pk","quantity"}...]}: every line is checked before any is changed. */
    private Reply updateCart(Req req) {
        Map<Integer, Integer> cart = cart(c.user(req));
        JsonElement items = req.json().get("cart_items");
        if (items == null || !items.isJsonArray()) throw Reply.fieldError("cart_items", "This field is required.");
        Map<Integer, Integer> changes = new LinkedHashMap<>();
        for (JsonElement e : items.getAsJsonArray()) {
            int id = e.getAsJsonObject().get("pk").getAsInt();
            int quantity = e.getAsJsonObject().get("quantity").getAsInt();
            if (!cart.containsKey(id)) throw Reply.nonField("Item " + id + " is not in your cart.");
            checkStock(c, id, quantity);
            changes.put(id, quantity);
        }
        cart.putAll(changes);
        return Reply.data("Cart updated successfully");
    }

    private Reply deleteItem(Req req) {
        if (cart(c.user(req)).remove(req.intParam("id")) == null) throw Reply.detail(404, "Not found.");
        return Reply.noContent();
    }
}
