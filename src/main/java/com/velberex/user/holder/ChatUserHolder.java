/*
 * Caches the circular profile image and the name, date and last-message texts of one chat-partner
 * row. A tap on the row is sent to ChatUserCallback as the row's layout position. Views are looked
 * up once in the constructor and left in public fields for binding code.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ChatUserCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CircleImageView mImageViewProfile;
    public TextView mTextViewName, mTextViewDate, mTextViewMessage;
    private ChatUserCallback mCallback;

    public ChatUserHolder(View itemView, ChatUserCallback callback) {
        super(itemView);
        mImageViewProfile = itemView.findViewById(R.id.img_profile);
        mTextViewName = itemView.findViewById(R.id.txt_name);
        mTextViewDate = itemView.findViewById(R.id.txt_date);
        mTextViewMessage = itemView.findViewById(R.id.txt_message);
        mCallback = callback;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onChatUserClick(getLayoutPosition());
        }
    }
}
