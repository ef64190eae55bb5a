/*
 * Retrofit endpoints for service booking and related features: service categories and
 * subcategories, nearby providers, booking with attachments, photo upload, cancelling a booking,
 * insurance purchase, notifications and rewards. Most calls take the Authorization header value
 * from the caller, but getNearbyPlaces instead passes a key query parameter.
 */
package com.velberex.user.api;

import com.velberex.user.model.BuyInsurance;
import com.velberex.user.model.Data;
import com.velberex.user.model.NearbySearch;
import com.velberex.user.model.NotificationData;
import com.velberex.user.model.Reward;
import com.velberex.user.model.ServiceCategory;
import com.velberex.user.model.ServiceProviderType;
import com.velberex.user.model.ServiceSubCategory;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface VelbeRexService {
    @GET("services/list/service-subcategories/{id}/")
    Call<List<ServiceSubCategory>> getServiceSubCategories(@Header("Authorization") String token, @Path("id") int id, @Query("type") int type);

    @GET("services/list/service-categories/{id}/")
    Call<List<ServiceCategory>> getServiceCategories(@Header("Authorization") String token, @Path("id") int id, @Query("type") int type);

    /**
     * Cancelling uses a GET with no body; only the path id identifies the booking.
     */
    @GET("services/cancel-booking/{id}/")
    Call<Data> cancelBooking(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Declares an explicit JSON content type so the string map of location fields travels as the
     * body, while id and the type query select the provider list.
     */
    @POST("services/list/service-providers/{id}/")
    @Headers("Content-Type: application/json")
    Call<ServiceProviderType> getServiceProviders(@Header("Authorization") String token, @Path("id") int id, @Query("type") int type,
                                                  @Body Map<String, String> location);

    /**
     * The id fills the path and the two types go in the query string. Map entries become named
     * text parts, and each array element is a part that must carry its own name.
     */
    @POST("services/create/services-booking/{id}/")
    @Multipart
    Call<Data> bookNow(@Header("Authorization") String token, @Path("id") int id, @Query("type") int type, @Query("service_type") int serviceType,
                       @PartMap Map<String, RequestBody> requestBodyMap,
                       @Part MultipartBody.Part[] parts);

    @POST("services/upload-photos/{id}/")
    @Multipart
    Call<Data> updatePhotos(@Header("Authorization") String token, @Path("id") int id,
                            @Part MultipartBody.Part[] photo);


    @POST("insurance/create/")
    Call<BuyInsurance> buyInsurance(@Header("Authorization") String token, @Body BuyInsurance data);
    /**
     * The caller supplies the full URL, including any query string.
     */
    @GET
    Call<NotificationData> getNotification(@Url String url, @Header("Authorization") String token);

    @GET("oauth/my-rewards/")
    Call<Reward> getReward(@Header("Authorization") String token);

    /**
     * Takes no Authorization header; location, radius, type, key and pagetoken all travel as query
     * parameters. Retrofit leaves a null pageToken out of the query, so the first page can be
     * requested with null.
     */
    @GET("place/nearbysearch/json")
    Call<NearbySearch> getNearbyPlaces(@Query("location") String location, @Query("radius") int radius, @Query("type") String type, @Query("key") String key, @Query("pagetoken") String pageToken);
}
