/*
 * Retrofit endpoints for the signed-in user's cart: adding an item, listing the cart, updating an
 * item and deleting one by id. Each call sends the caller's Authorization header.
 */
package com.velberex.user.api;

import com.velberex.user.model.Cart;
import com.velberex.user.model.CartItem;
import com.velberex.user.model.CreateCart;
import com.velberex.user.model.Data;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CartService {

    @POST("cart/add-to-cart/")
    Call<CreateCart> createCart(@Header("Authorization") String token, @Body CreateCart data);

    @GET("cart/list/my-cart/")
    Call<List<Cart>> getCart(@Header("Authorization") String token);

    /**
     * Takes a CartItem but reports back only a generic Data object.
     */
    @PUT("cart/update/cart/")
    Call<Data> updateCart(@Header("Authorization") String token, @Body CartItem data);

    /**
     * The response is Void, so only the HTTP status shows whether the item was removed.
     */
    @DELETE("cart/delete/cart-item/{id}/")
    Call<Void> deleteCartItem(@Header("Authorization") String token, @Path("id") int id);
}
