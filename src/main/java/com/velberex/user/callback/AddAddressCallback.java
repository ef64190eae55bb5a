/*
 * Hands a newly added Address object to the listener waiting for it.
 */
package com.velberex.user.callback;

import com.velberex.user.model.Address;

public interface AddAddressCallback {
    void onAddressAdded(Address address);
}
