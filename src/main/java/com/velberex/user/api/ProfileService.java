/*
 * Retrofit endpoints for the signed-in user's profile: changing the password, uploading a profile
 * picture and fetching the profile. Each call uses the caller's Authorization header.
 */
package com.velberex.user.api;

import com.velberex.user.model.ChangePass;
import com.velberex.user.model.Data;
import com.velberex.user.model.User;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;

public interface ProfileService {

    @POST("oauth/change-password/")
    Call<Data> changePass(@Header("Authorization") String token, @Body ChangePass data);

    @Multipart
    @PUT("oauth/update/my-profile/")
    Call<User> updateProfilePic
            (@Header("Authorization") String token,
             @Part MultipartBody.Part imagePath);

    @GET("oauth/retrieve/userprofile/")
    Call<User> getUserProfile(@Header("Authorization") String token);
}
