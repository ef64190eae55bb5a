/*
 * Looks up a single service text view and registers this holder as the row's click listener.
 * onClick forwards to ServiceCallback.onServiceClick with the row position only when the clicked
 * view is mTextViewService.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.callback.ServiceCallback;

public class ServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView mTextViewService;

    private ServiceCallback mCallback;

    public ServiceHolder(View itemView, ServiceCallback callback)
    {
        super(itemView);

        mTextViewService = itemView.findViewById(R.id.txt_service);

        mCallback = callback;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == mTextViewService)
        {
            mCallback.onServiceClick(getLayoutPosition());
        }
    }
}
