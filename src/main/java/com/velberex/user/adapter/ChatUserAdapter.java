/*
 * Renders chat conversations, each row showing the other user's profile picture, first name, date
 * and message text. Holders get the ChatUserCallback, so taps are handled in ChatUserHolder.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.ChatUserCallback;
import com.velberex.user.holder.ChatUserHolder;
import com.velberex.user.model.ChatUser;

import java.util.List;

public class ChatUserAdapter extends RecyclerView.Adapter<ChatUserHolder> {

    private Context mContext;

    private List<ChatUser> mChatUserList;
    private ChatUserCallback mCallback;

    public ChatUserAdapter(Context context, List<ChatUser> chatUserList,
                           ChatUserCallback callback) {
        mContext = context;
        mChatUserList = chatUserList;
        mCallback = callback;
    }

    @Override
    public ChatUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatUserHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_user, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(ChatUserHolder holder, int position) {

        ChatUser chatUser = mChatUserList.get(position);

        // The picture URL is read through the user's profile, and Glide loads it into the holder
        // in the background.
        Glide.with(mContext)
                .load(chatUser.getUser().getUserProfile().getProfilePic())
                .into(holder.mImageViewProfile);

        // Only the first name is shown; the last name is not used here.
        holder.mTextViewName.setText(chatUser.getUser().getFirstName());
        holder.mTextViewDate.setText(chatUser.getDate());
        holder.mTextViewMessage.setText(chatUser.getMessage());
    }

    @Override
    public int getItemCount() {
        return mChatUserList.size();
    }
}
