/*
 * Passes the list position of a tapped chat user to its listener.
 */
package com.velberex.user.callback;

public interface ChatUserCallback {
    void onChatUserClick(int position);
}
