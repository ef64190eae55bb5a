/*
 * Holds the message text and created-at text of one conversation entry and reports a tap on the
 * entry to ConversationCallback as its layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ConversationCallback;

public class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView mTextViewMessage,mTextViewCreatedAt;
    private ConversationCallback mCallback;

    public MessageHolder(View itemView, ConversationCallback callback) {
        super(itemView);
        mTextViewMessage = itemView.findViewById(R.id.txt_message);
        mTextViewCreatedAt = itemView.findViewById(R.id.txt_created_at);
        mCallback = callback;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // Only the position is passed, so the callback has to map it back to its own list of
            // messages.
            mCallback.onConversationClick(getLayoutPosition());
        }
    }
}
