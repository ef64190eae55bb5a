/*
 * Reports which conversation row was tapped through its list position.
 */
package com.velberex.user.callback;

public interface ConversationCallback {
    void onConversationClick(int position);
}
