/*
 * Hands a MyVehicle object to the listener once it is added or updated.
 */
package com.velberex.user.callback;

import com.velberex.user.model.MyVehicle;

public interface UpdateVehicleCallback {
    void onVehicleAdded(MyVehicle myVehicle);

    void onVehicleUpdated(MyVehicle myVehicle);
}
