/*
 * Shows a chat conversation in which each message takes one of two bubble layouts, depending on
 * whether the signed-in user sent it. The user id is read once from MyPreference in the
 * constructor and compared in getItemViewType: messages from that id use the response layout and
 * all others use the message layout. Own messages without an id are drawn in grey with a sending
 * icon; once they carry an id and are rebound, they get primary text color and a sent icon.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ConversationCallback;
import com.velberex.user.holder.MessageHolder;
import com.velberex.user.holder.ResponseHolder;
import com.velberex.user.model.Chat;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_RESPONSE = 2;

    private List<Chat> mChatList;

    private ConversationCallback mCallback;

    /**
     * Read once at construction, so the comparison always uses the user who was signed in when the
     * adapter was made.
     */
    private int mUserId;
    /**
     * Resolved once here so that binding does not look colors up for every row.
     */
    private int mColorGrey, mColorPrimaryText;

    public ConversationAdapter(@NonNull Context context, List<Chat> chatList, ConversationCallback callback) {

        mChatList = chatList;

        mCallback = callback;

        mUserId = new MyPreference(context).getId();

        mColorGrey = ContextCompat.getColor(context, R.color.grey);
        mColorPrimaryText = ContextCompat.getColor(context, R.color.primary_txt);
    }

    @Override
    @SuppressWarnings({"NullableProblems", "ConstantConditions"})
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is one of the two constants returned by getItemViewType.
        switch (viewType) {

            case TYPE_MESSAGE:
                return new MessageHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false),
                        mCallback);

            case TYPE_RESPONSE:
                return new ResponseHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_response, parent, false),
                        mCallback);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case TYPE_MESSAGE:
                bindMessageViewHolder((MessageHolder) holder, position);
                break;

            case TYPE_RESPONSE:
                bindResponseViewHolder((ResponseHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        Chat chat = mChatList.get(position);

        // A message whose sender matches the stored user id is the user's own and uses the
        // response layout.
        if (chat.getUser() == mUserId)
            return TYPE_RESPONSE;

        return TYPE_MESSAGE;
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    private void bindMessageViewHolder(@NonNull MessageHolder holder, int position) {

        Chat chat = mChatList.get(position);

        holder.mTextViewMessage.setText(chat.getMessage());
        holder.mTextViewCreatedAt.setText(chat.getCreatedOn());
    }

    private void bindResponseViewHolder(@NonNull ResponseHolder holder, int position) {

        Chat chat = mChatList.get(position);

        holder.mTextViewResponse.setText(chat.getMessage());
        holder.mTextViewCreatedAt.setText(chat.getCreatedOn());
        // A null id sets the sending icon at the end of the timestamp and grey text, and an id
        // sets the sent icon and primary text color. Both values are set on every bind so that a
        // recycled row does not keep an older message's state.
        holder.mTextViewCreatedAt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                chat.getId() == null ? R.drawable.ic_sending : R.drawable.ic_sent, 0);
        holder.mTextViewResponse.setTextColor(chat.getId() == null ? mColorGrey : mColorPrimaryText);
    }
}
