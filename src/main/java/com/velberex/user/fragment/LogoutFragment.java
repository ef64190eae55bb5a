/*
 * Confirms logout in a dialog that can be swiped away. Tapping logout hides both buttons behind a
 * progress view and sends a logout call with the stored token. On success it clears the stored
 * user and saved payment data, opens the welcome screen on a cleared back stack, shows a toast and
 * dismisses the dialog. On an error status or a network failure it shows the buttons again and
 * passes the problem to the error or failure handler. onCreateView runs initObjects before
 * initCallbacks because the listeners go on the buttons that initObjects finds.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velberex.user.R;
import com.velberex.user.WelcomeActivity;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.AuthService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.labo.kaji.swipeawaydialog.support.v4.SwipeAwayDialogFragment;
import com.razorpay.Checkout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutFragment extends SwipeAwayDialogFragment implements View.OnClickListener {

    private View mRootView;

    private Button mButtonCancel;
    private Button mButtonLogout;
    private LinearLayout mLayoutProgress;

    private Context        mContext;
    private MyPreference   mPreference;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_logout, container, false);

        initObjects();
        initCallbacks();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window is only sized here in onStart; it is stretched to full width, and
        // its height follows the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons, so the clicked view is matched by reference.
        if (view == mButtonCancel) {
            dismiss();

        } else if (view == mButtonLogout) {
            // The progress view replaces both buttons before the request is sent, so neither
            // button can be tapped again while it is pending.
            displayProgress(true);
            logout();
        }
    }

    private void initObjects() {
        mLayoutProgress = mRootView.findViewById(R.id.progress);
        mButtonCancel   = mRootView.findViewById(R.id.btn_cancel);
        mButtonLogout   = mRootView.findViewById(R.id.btn_logout);

        // The activity is kept as the context for the preference and for the callbacks that run
        // after the request returns.
        mContext    = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mButtonCancel.setOnClickListener(this);
        mButtonLogout.setOnClickListener(this);
    }

    private void logout() {
    	// The stored token is sent with the prefix "Token ", so a token abc123 goes out as "Token
    	// abc123".
    	ApiClient.getClient().create(AuthService.class)
                .logoutUser("Token " + mPreference.getToken())
    		.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call,
                                       @NonNull Response<Void> response) {
                    // The response can arrive after the dialog has been dismissed or detached;
                    // isAdded guards the calls to getString and dismiss, which need an attached
                    // fragment. A status outside 2xx makes isSuccessful false and takes the error
                    // branch.
                    if (isAdded() && response.isSuccessful()) {
                        // Delete User preference and start Welcome Activity
                        mPreference.clearUser();
                        // Clear saved payment token
                        Checkout.clearUserData(mContext);
                        MyActivity.launchClearStack(mContext, WelcomeActivity.class);
                        ToastBuilder.build(mContext, getString(R.string.alert_logged_out));
                        dismiss();
                    } else if (isAdded()) {
                        // An error status brings the buttons back and says why.
                        displayProgress(false);
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable throwable) {
                    // A network error or an unusable response lands here; as in onResponse,
                    // nothing is done once the fragment is detached.
                    if (isAdded()) {
                        displayProgress(false);
                        FailureHandler.processFailure(mContext, throwable);
                    }
                }
            });
    }

    /**
     * The progress view is shown exactly when both buttons are gone, and hidden when they are
     * back.
     */
    private void displayProgress(boolean display) {
        if (display) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonCancel.setVisibility(View.GONE);
            mButtonLogout.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonCancel.setVisibility(View.VISIBLE);
            mButtonLogout.setVisibility(View.VISIBLE);
        }
    }

}
