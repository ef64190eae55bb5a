/*
 * Lists booked services, each row showing a service count and a category. Holders are built with
 * the BookServiceCallback, so clicks are handled inside BookServiceHolder.
 */
package com.velberex.user.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velberex.user.R;
import com.velberex.user.callback.BookServiceCallback;
import com.velberex.user.holder.BookServiceHolder;
import com.velberex.user.model.BookService;

import java.util.List;

public class BookServiceAdapter extends RecyclerView.Adapter<BookServiceHolder> {

    private List<BookService> mBookServiceList;
    private BookServiceCallback mCallback;

    public BookServiceAdapter(List<BookService> bookServiceList,
                      BookServiceCallback callback) {
        mBookServiceList = bookServiceList;
        mCallback = callback;
    }

    @NonNull
    @Override
    public BookServiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout params are applied.
        return new BookServiceHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_book_service, parent, false), mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull BookServiceHolder holder, int position) {

        BookService bookService = mBookServiceList.get(position);

        // The value from getServiceCount is passed to setText as it is, with no formatting here.
        holder.mTextViewServiceCount.setText(bookService.getServiceCount());
        holder.mTextViewServiceCategory.setText(bookService.getServiceCategory());
    }

    @Override
    public int getItemCount() {
        return mBookServiceList.size();
    }
}
