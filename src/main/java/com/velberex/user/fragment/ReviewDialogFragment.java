/*
 * Dialog where the user gives stars and a written review, prefilled from an existing Review when
 * one is passed in, and posts it through the product service. newInstance packs the id and Review
 * into arguments. onCreateView binds views and listeners before processBundle applies the prefill.
 * Submitting shows progress while createReview runs. On success the saved Review is handed to the
 * host through ReviewCallback and the dialog closes; on error it stays open so the user can retry.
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

import com.velberex.user.ProductDetailActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ReviewCallback;
import com.velberex.user.model.Review;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewDialogFragment extends DialogFragment implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {

    /**
     * Argument keys written by newInstance and read back by processBundle.
     */
    private static final String ARGUMENT_ID = "id";
    private static final String ARGUMENT_REVIEW = "review";

    private View mRootView;
    private TextView mTextViewCancel;
    private RatingBar mRatingBar;
    private TextInputLayout mLayoutReview;
    private TextInputEditText mEditTextReview;
    private LinearLayout mLayoutProgress;
    private Button mButtonSubmit;

    private Context mContext;
    /**
     * Set in onAttach and cleared in onDetach; it is only used inside isAdded checks, so it is
     * present whenever it is called.
     */
    private ReviewCallback mCallback;
    private MyPreference mPreference;

    /**
     * Id sent inside the Review; stays 0 when no arguments were set.
     */
    private int mId;

    @NonNull
    public static ReviewDialogFragment newInstance(int id, Review review) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_ID, id);
        bundle.putParcelable(ARGUMENT_REVIEW, review);
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        // initCallbacks runs before processBundle so that prefilling the rating bar fires
        // onRatingChanged and shows the review field with the old description.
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
        // Only ProductDetailActivity is accepted as host; it supplies the callback.
        // Otherwise an exception is thrown.
        if (context instanceof ProductDetailActivity) {
            mCallback = (ReviewCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ReviewCallback");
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
            Review review = bundle.getParcelable(ARGUMENT_REVIEW);

            if (review != null) {
                mRatingBar.setRating(review.getRating());
                mEditTextReview.setText(review.getDescription());
                // Moves the cursor to the end of the prefilled description.
                mEditTextReview.setSelection(review.getDescription().length());
            }
        }
    }

    /**
     * Reads the bar value and trimmed text with no checks, so a zero rating or an empty
     * description is sent unchanged. Progress hides the submit button until the reply, which
     * blocks a second submit.
     */
    private void processSubmit() {
        float rate = mRatingBar.getRating();
        String review = mEditTextReview.getText().toString().trim();

        displayProgress(true);
        createReview(new Review(mId, rate, review));
    }

    private void createReview(Review review) {
        ProductService productService = ApiClient.getClient().create(ProductService.class);
        // The first argument is built here by prefixing "Token " to the token from getToken().
        Call<Review> call = productService.createReview("Token " + mPreference.getToken(), review);
        call.enqueue(new Callback<Review>() {
            @Override
            public void onResponse(@NonNull Call<Review> call, @NonNull Response<Review> response) {
                if (isAdded()) {
                    displayProgress(false);

                    Review review = response.body();

                    if (response.isSuccessful() && review != null) {
                        // The host receives the Review returned by the server, not the one sent,
                        // before the dialog closes.
                        mCallback.onReviewSubmit(review);
                        dismiss();
                    } else {
                        // Progress was already hidden above, so the button is back for another
                        // attempt.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Review> call, @NonNull Throwable throwable) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, throwable);
                }
            }
        });
    }

    /**
     * Toggles the progress layout and the submit button so exactly one of them is visible.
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
