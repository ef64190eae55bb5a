/*
 * Reports short and long taps on a vehicle row, by list position.
 */
package com.velberex.user.callback;

public interface VehicleCallback {
    void onVehicleClick(int position);

    void onVehicleLongClick(int position);
}
