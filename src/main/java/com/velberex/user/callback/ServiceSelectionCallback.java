package com.velberex.user.callback;

import com.velberex.user.model.ServiceProvider;

/**
 * Passes the selected provider along with the booking type of its tab, so the receiver needs no
 * list lookup.
 */
public interface ServiceSelectionCallback {
    void onServiceProviderSelected(int bookingType, ServiceProvider serviceProvider);
}
