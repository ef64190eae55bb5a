/*
 * Retrofit interface for the account lifecycle: activation, registration, login, logout, password
 * recovery and push-token update, all sent as POST requests. Calls that need a session take the
 * raw Authorization header value from the caller. The others send only a body object, which the
 * Retrofit instance's converter serializes.
 */
package com.velberex.user.api;

import com.velberex.user.model.ActivateAccount;
import com.velberex.user.model.FcmToken;
import com.velberex.user.model.ForgotPass;
import com.velberex.user.model.Login;
import com.velberex.user.model.ResetPass;
import com.velberex.user.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthService {
    @POST("oauth/activate/account/")
    Call<User> activateAccount(@Body ActivateAccount data);

    @POST("oauth/user/register/")
    Call<User> registerUser(@Body User data);

    @POST("oauth/login/")
    Call<User> loginUser(@Body Login data);

    @POST("oauth/logout/")
    Call<Void> logoutUser(@Header("Authorization") String token);

    @POST("oauth/forgot-password/")
    Call<ForgotPass> forgotPass(@Body ForgotPass data);

    @POST("oauth/reset-password/")
    Call<User> resetPass(@Body ResetPass data);

    /**
     * Returns no body, so the caller learns whether the token was stored only from the HTTP
     * status.
     */
    @POST("oauth/update/device-token/")
    Call<Void> updateFcm(@Header("Authorization") String token, @Body FcmToken data);
}
