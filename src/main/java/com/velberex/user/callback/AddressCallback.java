/*
 * Reports which address row was tapped by passing its list position.
 */
package com.velberex.user.callback;

public interface AddressCallback {
    void onAddressClick(int position);
}
