/*
 * Hands a submitted Rating object to the listener that handles it.
 */
package com.velberex.user.callback;

import com.velberex.user.model.Rating;

public interface RateServiceCallback {
    void onRatingSubmit(Rating rating);
}
