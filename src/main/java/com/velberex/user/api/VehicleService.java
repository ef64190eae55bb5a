/*
 * Retrofit endpoints for vehicles: listing vehicle types and creating, listing, updating and
 * deleting the user's own vehicles. Each call sends the caller's Authorization header.
 */
package com.velberex.user.api;

import com.velberex.user.model.AddVehicle;
import com.velberex.user.model.MyVehicle;
import com.velberex.user.model.UpdateVehicle;
import com.velberex.user.model.VehicleType;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface VehicleService {
    @GET("vehicles/app/list/vehicle-type/")
    Call<List<VehicleType>> getVehicleTypes(@Header("Authorization") String token);

    /**
     * One path serves both creation (POST with an AddVehicle body) and listing (GET in
     * getMyVehicles).
     */
    @POST("vehicles/list/create/my-vehicles/")
    Call<MyVehicle> createVehicle(@Header("Authorization") String token, @Body AddVehicle data);

    @GET("vehicles/list/create/my-vehicles/")
    Call<List<MyVehicle>> getMyVehicles(@Header("Authorization") String token);

    @DELETE("vehicles/delete/my-vehicle/{id}/")
    Call<Void> deleteVehicle(@Header("Authorization") String token, @Path("id") int id);

    /**
     * Sends an UpdateVehicle body to the vehicle's id path and reads back a MyVehicle.
     */
    @PUT("vehicles/update/my-vehicle/{id}/")
    Call<MyVehicle> updateVehicle(@Header("Authorization") String token, @Path("id") int id,
                                  @Body UpdateVehicle vehicle);
}
