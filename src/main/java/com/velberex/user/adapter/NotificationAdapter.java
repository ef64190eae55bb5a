/*
 * Shows notifications with an image, title, description and date, and shows each row in full or
 * truncated according to the model's expand flag. Each holder receives the NotificationCallback.
 * The adapter only reads isExpand, so changing that flag and rebinding the row is what switches
 * its layout.
 */
package com.velberex.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.velberex.user.callback.NotificationCallback;
import com.velberex.user.holder.NotificationHolder;
import com.velberex.user.model.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationHolder> {

    private Context mContext;
    private List<Notification> mNotificationList;
    private NotificationCallback mCallback;

    public NotificationAdapter(@NonNull Context context, List<Notification> notificationList, NotificationCallback callback) {

        mContext = context;
        mNotificationList = notificationList;
        mCallback = callback;
    }

    @Override
    @NonNull
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new NotificationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {

        Notification notification = mNotificationList.get(position);

        Glide.with(mContext)
                .load(notification.getImage())
                .into(holder.mImageViewNotification);

        holder.mTextViewTitle.setText(notification.getTitle());

        // Expanded rows lift the line limit and stop ellipsizing. Collapsed rows cap the title at
        // 2 lines and the description at 3, ending each with an ellipsis. All four properties are
        // set in each branch so that a recycled row does not keep another notification's state.
        if(notification.isExpand()) {
            holder.mTextViewTitle.setMaxLines(Integer.MAX_VALUE);
            holder.mTextViewDesc.setMaxLines(Integer.MAX_VALUE);
            holder.mTextViewTitle.setEllipsize(null);
            holder.mTextViewDesc.setEllipsize(null);
        }
        else  {
            holder.mTextViewTitle.setMaxLines(2);
            holder.mTextViewDesc.setMaxLines(3);
            holder.mTextViewTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.mTextViewDesc.setEllipsize(TextUtils.TruncateAt.END);
        }

        holder.mTextViewDesc.setText(notification.getDescription());

        holder.mTextViewDate.setText(notification.getCreatedOn());
    }

    @Override
    public int getItemCount() {

        return mNotificationList.size();
    }
}
