/*
 * Holds a single progress text view for a row that takes no input, so it registers no listener and
 * needs no callback.
 */
package com.velberex.user.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.R;

public class ProgressHolder extends RecyclerView.ViewHolder
{
    public TextView mTextViewProgress;

    public ProgressHolder(View itemView)
    {
        super(itemView);

        mTextViewProgress = itemView.findViewById(R.id.txt_progress);
    }
}
