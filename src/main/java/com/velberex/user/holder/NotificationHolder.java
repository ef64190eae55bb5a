/*
 * Caches the circular image, title, description and date of one notification row, which has two
 * click sources. A tap on the row is reported as onNotificationClick and a tap on the image as
 * onImageClick, both with the row's layout position.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.NotificationCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CircleImageView mImageViewNotification;
    public TextView mTextViewTitle, mTextViewDesc, mTextViewDate;
    private NotificationCallback mCallback;

    public NotificationHolder(View itemView, NotificationCallback callback) {
        super(itemView);
        mImageViewNotification = itemView.findViewById(R.id.img_notification);
        mTextViewTitle = itemView.findViewById(R.id.txt_title);
        mTextViewDesc = itemView.findViewById(R.id.txt_desc);
        mTextViewDate = itemView.findViewById(R.id.txt_date);
        mCallback = callback;
        itemView.setOnClickListener(this);
        // The image has its own listener, so a tap on it is consumed there and reaches only
        // onImageClick, not the row handler.
        mImageViewNotification.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            mCallback.onNotificationClick(getLayoutPosition());
        } else if (v == mImageViewNotification) {
            mCallback.onImageClick(getLayoutPosition());
        }
    }
}
