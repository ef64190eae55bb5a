/*
 * Reports a pay-now tap with a boolean apply flag chosen by the caller.
 */
package com.velberex.user.callback;

public interface RewardCallback {
    void onPayNowClick(boolean apply);
}
