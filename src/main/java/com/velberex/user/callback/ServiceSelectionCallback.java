package com.velberex.user.callback;

import com.velberex.user.model.ServiceProvider;

/**
 * Passes the selected provider along with its position, so the receiver needs no list lookup.
 */
public interface ServiceSelectionCallback {
    void onServiceProviderSelected(int position, ServiceProvider serviceProvider);
}
