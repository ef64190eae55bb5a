/*
 * Retrofit endpoints for checkout: saving and listing delivery addresses, getting a
 * payment-gateway order for an e-commerce purchase, and reporting payment success. It also holds
 * two ad-package payment calls that send untyped string maps. Each call takes the Authorization
 * header value from the caller.
 */
package com.velberex.user.api;

import com.velberex.user.model.AdPaymentResponse;
import com.velberex.user.model.Address;
import com.velberex.user.model.Data;
import com.velberex.user.model.PaymentGateway;
import com.velberex.user.model.PaymentSuccess;
import com.velberex.user.model.RazorpayGateway;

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

public interface CheckoutService {
    /**
     * The same path serves both creation (this POST) and listing (the GET in getAddresses).
     */
    @POST("orders/list/create/delivery-address/")
    Call<Address> addAddress(@Header("Authorization") String token, @Body Address data);

    @POST("orders/e-commerce/payment-gateway/")
    Call<RazorpayGateway> paymentGateway(@Header("Authorization") String token, @Body PaymentGateway data);

    @GET("orders/list/create/delivery-address/")
    Call<List<Address>> getAddresses(@Header("Authorization") String token);


    /**
     * Sends a PUT to the ad's upgrade path with a free-form string map as the body. The keys the
     * server expects are not fixed by this interface.
     */
    @PUT("olx/upgrade-post/{id}/")
    Call<AdPaymentResponse> getPremimumResponse(@Header("Authorization") String token,
                                                @Path("id") int id,
                                                @Body Map<String, String> value);

    @POST("orders/e-commerce/payment-success/")
    Call<Data> paymentSuccess(@Header("Authorization") String token, @Body PaymentSuccess data);

    /**
     * Declares the JSON content type explicitly. The same path is also posted by the ads
     * interface's paymentSuccess, which uses a typed body and a Data response.
     */
    @POST("packages/payment-success/")
    @Headers({"Content-Type: application/json"})
    Call<AdPaymentResponse> adPaymentResponse(@Header("Authorization") String token,
                                              @Body Map<String, String> body);
}
