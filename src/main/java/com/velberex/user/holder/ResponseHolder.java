/*
 * Binds one conversation response row, with its text and creation time, and reports a tap on the
 * row to ConversationCallback.onConversationClick with the row position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ConversationCallback;

public class ResponseHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView mTextViewResponse, mTextViewCreatedAt;

    private ConversationCallback mCallback;

    public ResponseHolder(View itemView, ConversationCallback callback)
    {
        super(itemView);

        mTextViewResponse = itemView.findViewById(R.id.txt_response);
        mTextViewCreatedAt = itemView.findViewById(R.id.txt_created_at);

        mCallback = callback;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == itemView)
        {
            // getLayoutPosition reflects the last layout pass, which can differ from the adapter
            // position while updates are pending.
            mCallback.onConversationClick(getLayoutPosition());
        }
    }
}
