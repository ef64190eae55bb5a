/*
 * Retrofit endpoints for the shop: dashboard, product result pages, product details and vendors,
 * categories and subcategories, shop orders and cancelling one, reviews, and the wishlist. Every
 * call takes the Authorization header value from the caller.
 */
package com.velberex.user.api;

import com.velberex.user.model.Cancelorder;
import com.velberex.user.model.Category;
import com.velberex.user.model.Dashboard;
import com.velberex.user.model.Order;
import com.velberex.user.model.ProductDetail;
import com.velberex.user.model.ProductResult;
import com.velberex.user.model.ProductVendor;
import com.velberex.user.model.ProductWishList;
import com.velberex.user.model.Review;
import com.velberex.user.model.SubCategory;
import com.velberex.user.model.WishList;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ProductService {
    /**
     * The caller supplies the full URL, so paging and filter parameters are built outside this
     * interface.
     */
    @GET
    Call<ProductResult> getProductResults(
            @Url String url,
            @Header("Authorization") String token);

    /**
     * Uses an explicit JSON content type with a free-form string map as the body. The map's keys
     * are not fixed here, while the order is identified by the path id.
     */
    @PUT("orders/cancel/{id}/")
    @Headers({"Content-Type: application/json"})
    Call<Cancelorder> cancelorder(@Header("Authorization") String token,
                                  @Path("id") int id,
                                  @Body Map<String, String> body);

    @GET("products/dashboard/")
    Call<Dashboard> getDashboard(@Header("Authorization") String token);

    @GET("products/retrieve/product-details/{id}/")
    Call<ProductDetail> getProductDetail(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Two path values fill the template. For example, productId 5 and id 2 give
     * products/list/vendors/5/2, with no trailing slash, unlike most paths in this interface.
     */
    @GET("products/list/vendors/{product_id}/{id}")
    Call<List<ProductVendor>> getVendors(
            @Header("Authorization") String token,
            @Path("product_id") int productId,
            @Path("id") int id);

    @GET("orders/shop-orders/")
    Call<Order> getOrders(@Header("Authorization") String token);

    /**
     * No body is sent; the product is identified only by the path id.
     */
    @POST("wishlist/create/destroy/wishlist/{id}/")
    Call<WishList> updateWishList(@Header("Authorization") String token, @Path("id") int id);

    @POST("reviews/create/product-review/")
    Call<Review> createReview(@Header("Authorization") String token, @Body Review data);

    @GET("wishlist/list/my-wishlist/")
    Call<List<ProductWishList>> getMyWishList(@Header("Authorization") String token);

    @GET("products/list/category/")
    Call<List<Category>> getCategories(@Header("Authorization") String token);

    /**
     * Has no trailing slash after the id, like getVendors.
     */
    @GET("products/list/sub-categories/{id}")
    Call<List<SubCategory>> getSubCategories(@Header("Authorization") String token, @Path("id") int id);
}
