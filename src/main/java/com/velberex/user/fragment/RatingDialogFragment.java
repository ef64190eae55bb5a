/*
 * Dialog where the user rates a booking with stars and a review, prefilled from an existing Rating
 * when one is passed in, and sends the result to the booking service. newInstance packs the id and
 * Rating into arguments. onCreateView binds views and listeners before processBundle applies the
 * prefill. Submitting shows progress while rateBooking runs. On success the saved Rating goes to
 * the host through RateServiceCallback and the dialog closes; on error it stays open with the
 * submit button restored.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velberex.user.CompletedServiceActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.BookingService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.RateServiceCallback;
import com.velberex.user.model.Rating;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingDialogFragment extends DialogFragment implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {

    /**
     * Argument keys written by newInstance and read back by processBundle.
     */
    private static final String ARGUMENT_ID = "id";
    private static final String ARGUMENT_RATING = "rating";

    private View mRootView;
    private TextView mTextViewCancel;
    private RatingBar mRatingBar;
    private TextInputLayout mLayoutReview;
    private TextInputEditText mEditTextReview;
    private LinearLayout mLayoutProgress;
    private Button mButtonSubmit;

    private Context mContext;
    /**
     * Set in onAttach and cleared in onDetach; it is used only inside isAdded checks, so it is set
     * whenever it is called.
     */
    private RateServiceCallback mCallback;
    private MyPreference mPreference;

    /**
     * Id sent inside the Rating; stays 0 when no arguments were set.
     */
    private int mId;

    @NonNull
    public static RatingDialogFragment newInstance(int id, Rating rating) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_ID, id);
        bundle.putParcelable(ARGUMENT_RATING, rating);
        RatingDialogFragment fragment = new RatingDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initCallbacks runs before processBundle so that prefilling the rating bar fires
        // onRatingChanged and reveals the review field holding the old text.
        mRootView = inflater.inflate(R.layout.dialog_review, container, false);
        initObjects();
        initCallbacks();
        processBundle();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the shown dialog to the full screen width, with its height fitting the
        // content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only CompletedServiceActivity is accepted as host; it supplies the callback.
        // Otherwise an exception is thrown.
        if (context instanceof CompletedServiceActivity) {
            mCallback = (RateServiceCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RateServiceCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        mLayoutReview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewCancel) {
            dismiss();
        } else if (view == mButtonSubmit) {
            processSubmit();
        }
    }

    private void initObjects() {
        mTextViewCancel = (TextView) mRootView.findViewById(R.id.txt_cancel);
        mRatingBar = (RatingBar) mRootView.findViewById(R.id.rating);
        mLayoutReview = (TextInputLayout) mRootView.findViewById(R.id.review);
        mEditTextReview = (TextInputEditText) mRootView.findViewById(R.id.input_review);
        mLayoutProgress = (LinearLayout) mRootView.findViewById(R.id.progress);
        mButtonSubmit = (Button) mRootView.findViewById(R.id.btn_submit);

        mContext = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewCancel.setOnClickListener(this);
        mRatingBar.setOnRatingBarChangeListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getInt(ARGUMENT_ID);
            Rating rating = bundle.getParcelable(ARGUMENT_RATING);

            if (rating != null) {
                mRatingBar.setRating(rating.getRating());
                mEditTextReview.setText(rating.getReview());
                // Places the cursor after the prefilled review text.
                mEditTextReview.setSelection(rating.getReview().length());
            }
        }
    }

    /**
     * Sends the current bar value and trimmed text without checks, so a zero rating or an empty
     * review goes out as is. Progress replaces the submit button until the reply, which blocks a
     * second submit.
     */
    private void processSubmit() {
        float rate = mRatingBar.getRating();
        String review = mEditTextReview.getText().toString().trim();

        displayProgress(true);
        rateBooking(new Rating(mId, rate, review));
    }

    private void rateBooking(Rating rating) {
        BookingService bookingService = ApiClient.getClient().create(BookingService.class);
        // Authorised with the user token kept in preferences.
        Call<Rating> call = bookingService.rateBooking(mPreference.getUserToken(),rating);
        call.enqueue(new Callback<Rating>() {
            @Override
            public void onResponse(@NonNull Call<Rating> call, @NonNull Response<Rating> response) {
                if (isAdded()) {
                    displayProgress(false);

                    Rating rating = response.body();

                    if (response.isSuccessful() && rating != null) {
                        // The host receives the Rating returned by the server, not the one sent,
                        // before the dialog closes.
                        mCallback.onRatingSubmit(rating);
                        dismiss();
                    } else {
                        // Progress was already hidden above, so the user can edit and submit
                        // again.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Rating> call, @NonNull Throwable throwable) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, throwable);
                }
            }
        });
    }

    /**
     * Swaps the progress layout and the submit button so only one of them is visible.
     */
    private void displayProgress(boolean isShow) {
        if (isShow) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
