/*
 * Dialog that collects an OTP code, checks it locally, and sends it with the stored phone number
 * and Utils.getMacAddress() to activate the account; it can also ask the server to send the code
 * again. Both server calls run through Retrofit and swap a button or link for a progress view
 * until their callback arrives. A successful verification copies the returned user's fields into
 * MyPreference, opens MainActivity with the back stack cleared and dismisses the dialog; a 400
 * reply puts the server's message on the OTP field.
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
import android.widget.TextView;

import com.velberex.user.MainActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.AuthService;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.helper.Utils;
import com.velberex.user.model.ActivateAccount;
import com.velberex.user.model.ForgotPass;
import com.velberex.user.model.NonFieldError;
import com.velberex.user.model.User;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpDialogFragment extends DialogFragment implements View.OnClickListener {

    private Context mContext;
    private MyPreference mPreference;
    private View mRootView;

    private Button mButtonSubmit;
    private LinearLayout mLayoutProgressResend, mLayoutProgressVerify;
    private TextInputEditText mEditTextOtp;
    private TextInputLayout mLayoutOtp;
    private TextView mTextViewResendOtp;

    public OtpDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_otp, container, false);
        initObjects();
        initCallbacks();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by the time onStart runs after super.onStart; its window is widened to
        // full width while its height follows the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so only the resend link and the submit button trigger
        // work here.
        if (view == mTextViewResendOtp) {
            displayProgressResend(true);
            resendOtp();
        }
        if (view == mButtonSubmit) {
            // The old error is cleared first so only the current attempt's error remains on the
            // field.
            disableErrors();
            processOtp();
        }
    }

    private void initObjects() {
        mTextViewResendOtp = mRootView.findViewById(R.id.txt_resend_otp);
        mLayoutOtp = mRootView.findViewById(R.id.otp);
        mEditTextOtp = mRootView.findViewById(R.id.input_otp);
        mLayoutProgressResend = mRootView.findViewById(R.id.progress_resend);
        mLayoutProgressVerify = mRootView.findViewById(R.id.progress_verify);
        mButtonSubmit = mRootView.findViewById(R.id.btn_submit);
        mContext = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewResendOtp.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void disableErrors() {
        mLayoutOtp.setErrorEnabled(false);
    }

    private void processOtp() {
        // Surrounding spaces are trimmed before validation and before the code is sent.
        String otp = mEditTextOtp.getText().toString().trim();
        boolean isValid = validateInput(otp);
        if (isValid) {
            displayProgressVerify(true);
            // The phone comes from preferences, so it must have been stored before this dialog is
            // used; 5 is passed unchanged in the request.
            verifyOtp(new ActivateAccount(5,
                    mPreference.getPhone(),
                    otp,
                    Utils.getMacAddress()));
        }
    }

    /**
     * Returns false and focuses the field on the first failed rule: "" fails as empty, "1234"
     * fails as shorter than 6, "123456" and longer codes pass; the characters themselves are not
     * checked.
     */
    private boolean validateInput(String otp) {
        if (otp.isEmpty()) {
            mLayoutOtp.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_empty),
                    "OTP Code"));
            mEditTextOtp.requestFocus();
            return false;
        }

        if (otp.length() < 6) {
            mLayoutOtp.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_length),
                    "OTP Code",
                    6,
                    "digits"));
            mEditTextOtp.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Requests a new code for the stored phone number, passing the same 5 as verification.
     */
    private void resendOtp() {
        ApiClient.getClient()
                .create(AuthService.class)
                .forgotPass(new ForgotPass(5,mPreference.getPhone()))
                .enqueue(new Callback<ForgotPass>() {
                    @Override
                    public void onResponse(@NonNull Call<ForgotPass> call,
                                           @NonNull Response<ForgotPass> response) {
                        // Every path that reaches this code restores the resend link; only a
                        // successful reply also tells the user where the code went.
                        if (isAdded()) {
                            if (response.isSuccessful()) {
                                displayProgressResend(false);
                                ToastBuilder.build(mContext, "OTP Code sent to " + mPreference.getPhone());
                            } else {
                                displayProgressResend(false);
                            }
                            }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ForgotPass> call,
                                          @NonNull Throwable throwable) {
                        if (isAdded()) {
                            displayProgressResend(false);
                            FailureHandler.processFailure(mContext, throwable);
                        }
                    }
                });
    }

    /**
     * The progress view stays up on success because the dialog is dismissed and the stack
     * replaced.
     */
    private void verifyOtp(ActivateAccount activateAccount) {
        ApiClient.getClient()
                .create(AuthService.class)
                .activateAccount(activateAccount)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(@NonNull Call<User> call,
                                           @NonNull Response<User> response) {
                        if (isAdded()) {
                            User user = response.body();
                            if (response.isSuccessful() && user != null) {
                                ToastBuilder.build(mContext, "Welcome, " + user.getFirstName());
                                mPreference.setId(user.getId());
                                mPreference.setName(user.getFirstName());
                                mPreference.setPhone(user.getUsername());
                                mPreference.setEmail(user.getEmail());
                                mPreference.setToken(user.getToken());
                                // getUserProfile() is assumed present on a successful reply.
                                mPreference.setProfilePic(user.getUserProfile().getProfilePic());


                                // Launching before dismiss keeps the context used for the launch
                                // valid.
                                MyActivity.launchClearStack(mContext, MainActivity.class);
                                dismiss();
                            } else {
                                // The button comes back only on failure, so the user can retry.
                                processError(response);
                                displayProgressVerify(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<User> call,
                                          @NonNull Throwable throwable) {
                        if (isAdded()) {
                            displayProgressVerify(false);
                            FailureHandler.processFailure(mContext, throwable);
                        }
                    }
                });
    }

    /**
     * Only a 400 with a body is decoded, using Retrofit's converter for NonFieldError, and its
     * message is shown on the OTP field; any other status, or a 400 with no body, shows the
     * generic unexpected-error toast.
     */
    private void processError(Response<User> response) {
        if (response.code() == 400 && response.errorBody() != null) {
            try {
                NonFieldError error = (NonFieldError) ApiClient.getClient()
                        .responseBodyConverter(NonFieldError.class, new Annotation[0])
                        .convert(response.errorBody());
                if (error != null) {
                    mLayoutOtp.setError(error.getMessage());
                }
            } catch (Exception e) {
                // A body that cannot be converted is reported to Crashlytics and no message is
                // shown.
                Crashlytics.logException(e);
            }
        } else {
            ToastBuilder.build(mContext, getString(R.string.error_unexpected));
        }
    }

    /**
     * While a request runs, the trigger is hidden so it cannot be tapped again until the callback
     * restores it.
     */
    private void displayProgressResend(boolean isProgress) {
        if (isProgress) {
            mLayoutProgressResend.setVisibility(View.VISIBLE);
            mTextViewResendOtp.setVisibility(View.GONE);
        } else {
            mLayoutProgressResend.setVisibility(View.GONE);
            mTextViewResendOtp.setVisibility(View.VISIBLE);
        }
    }

    private void displayProgressVerify(boolean isProgress) {
        if (isProgress) {
            mLayoutProgressVerify.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgressVerify.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
