/*
 * Retrofit endpoints for the classified-ads section: categories and subcategories, result pages,
 * posting an ad with images, ad details, chat rooms and messages, ad packages with their payment
 * flow, and marking an ad sold. Every call takes the Authorization header value as a parameter.
 * Several paths are bound to two methods with different response types, so the server payload must
 * fit whichever model the caller chooses.
 */
package com.velberex.user.api;

import com.velberex.user.model.Ad;
import com.velberex.user.model.AdCategory;
import com.velberex.user.model.AdPackagesModel;
import com.velberex.user.model.AdResult;
import com.velberex.user.model.AdSubcategory;
import com.velberex.user.model.Chat;
import com.velberex.user.model.ChatRoom;
import com.velberex.user.model.ChatUser;
import com.velberex.user.model.Conversation;
import com.velberex.user.model.Data;
import com.velberex.user.model.OlxPackage;
import com.velberex.user.model.OlxPaymentSuccess;
import com.velberex.user.model.Payment;
import com.velberex.user.model.PaymentStatus;
import com.velberex.user.model.RazorpayGateway;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface OlxService {
    @GET("olx/categories/")
    Call<List<AdCategory>> getAdCategories(@Header("Authorization") String Token);

    @GET("olx/categories/cascade/")
    Call<List<AdCategory>> getCascadedAdCategories(@Header("Authorization") String Token);

    @GET("olx/sub-categories/")
    Call<List<AdSubcategory>> getAdSubcategories(@Header("Authorization") String Token, @Query("category") int id);

    @GET
    Call<AdResult> getAdResults(@Url String url, @Header("Authorization") String Token);

    @Multipart
    @POST("olx/create/post/")
    Call<Void> postAd(@Header("Authorization") String Token,
                      @PartMap Map<String, RequestBody> requestBodyMap,
                      @Part MultipartBody.Part[] imagePath);

    @GET("olx/retrieve/post/{id}/")
    Call<Ad> getAdDetail(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Same path as getPaymentStatus, but read here as Payment instead of PaymentStatus.
     */
    @GET("packages/user/payment-status/")
    Call<Payment> checkPaymentStatus(@Header("Authorization") String Token);

    @POST("chat/create/chat-room/")
    Call<ChatRoom> createChatRoom(@Header("Authorization") String token, @Body ChatRoom data);

    @GET("chat/list/chat-users/{id}/")
    Call<List<ChatUser>> getChatUsers(@Header("Authorization") String token, @Path("id") int id);

    /**
     * As with getAdResults, the caller supplies the full URL.
     */
    @GET
    Call<Conversation> getConversation(@Url String url, @Header("Authorization") String token);

    @POST("chat/send-message/")
    Call<Chat> sendMessage(@Header("Authorization") String token, @Body Chat data);

    /**
     * Same packages/ path as getPackageList, but mapped to a different model.
     */
    @GET("packages/")
    Call<List<OlxPackage>> olxPackages(@Header("Authorization") String Token);

    /**
     * This path is also bound in BookingService.getPackagesPaymentGateway, which has a
     * PackageOrder response.
     */
    @GET("packages/payment-gateway/{id}/")
    Call<RazorpayGateway> paymentGateway(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Same path as CheckoutService.adPaymentResponse, here with a typed body and a Data response.
     */
    @POST("packages/payment-success/")
    Call<Data> paymentSuccess(@Header("Authorization") String token, @Body OlxPaymentSuccess data);

    /**
     * A PUT with no body; only the path id identifies the ad.
     */
    @PUT("olx/mark-as-sold/{id}/")
    Call<Data> markAsSold(@Header("Authorization") String token, @Path("id") int id);


    @GET("packages/")
    Call<List<AdPackagesModel>> getPackageList(@Header("Authorization") String token);

    @GET("packages/user/payment-status/")
    Call<PaymentStatus> getPaymentStatus(@Header("Authorization") String token);
}
