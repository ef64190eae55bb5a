/*
 * Retrofit endpoints for service bookings: getting a payment-gateway order for a booking,
 * confirming payment, listing bookings, rating them, and looking up a package payment gateway.
 * Every call carries the Authorization header value that the caller supplies.
 */
package com.velberex.user.api;

import com.velberex.user.model.Data;
import com.velberex.user.model.PackageOrder;
import com.velberex.user.model.Rating;
import com.velberex.user.model.RazorpayGateway;
import com.velberex.user.model.ServiceOrder;
import com.velberex.user.model.ServicePaymentSuccess;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BookingService {
    @POST("orders/service/payment-success/")
    Call<Data> paymentSuccess(@Header("Authorization") String token, @Body ServicePaymentSuccess data);

    /**
     * The id fills the path and fromWallet becomes an int query parameter. For example, id 12 and
     * fromWallet 1 request orders/service/payment-gateway/12/?from_wallet=1.
     */
    @GET("orders/service/payment-gateway/{id}/")
    Call<RazorpayGateway> paymentGateway(@Header("Authorization") String token, @Path("id") int id, @Query("from_wallet") int fromWallet);

    /**
     * Both filters are always sent as int query parameters, so the caller must pass a value for
     * each.
     */
    @GET("orders/list/my-services/")
    Call<List<ServiceOrder>> getOrders(@Header("Authorization") String token, @Query("type") int type, @Query("status") int status);

    @POST("orders/rate-booking/")
    Call<Rating> rateBooking(@Header("Authorization") String token, @Body Rating rating);


    /**
     * This is the same path as the ads interface's paymentGateway, but here the response is read
     * as PackageOrder instead of the gateway model.
     */
    @GET("packages/payment-gateway/{id}/")
    Call<PackageOrder> getPackagesPaymentGateway(@Header("Authorization") String token, @Path("id") int id);

}
