/*
 * Hands a submitted Review object to the listener that handles it.
 */
package com.velberex.user.callback;

import com.velberex.user.model.Review;

public interface ReviewCallback {
    void onReviewSubmit(Review review);
}
