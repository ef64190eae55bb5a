/*
 * Resets the password for the phone number stored in preferences, using an OTP code and a new
 * password typed into a dialog. Submit checks the input locally and then sends the reset request.
 * On success the returned user details are saved to preferences and MainActivity opens with the
 * back stack cleared. Resend asks the server for a new code. While either request runs, its button
 * or link is swapped for a progress layout, and the controls come back when a failure reply
 * arrives.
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
import com.velberex.user.model.ForgotPass;
import com.velberex.user.model.NonFieldError;
import com.velberex.user.model.ResetPass;
import com.velberex.user.model.User;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class SetPassDialogFragment extends DialogFragment implements View.OnClickListener {

    private MyPreference mPreference;

    private View mRootView;
    private TextView mTextViewResendOtp;
    private TextInputLayout mLayoutOtp;
    private TextInputLayout mLayoutNewPass;
    private TextInputEditText mEditTextOtp;
    private TextInputEditText mEditTextNewPass;
    private LinearLayout mLayoutProgressResend;
    private LinearLayout mLayoutProgressVerify;
    private Button mButtonSubmit;

    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_set_pass, container, false);

        initObjects();
        initCallbacks();

        return mRootView;
    }

    /**
     * Once the dialog has started, its window is stretched to the screen width.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewResendOtp) {
            // The resend link stays hidden until a reply or failure comes back, so it cannot be
            // tapped again while a request is running.
            displayProgressResend(true);
            resendOtp();
        } else if (view == mButtonSubmit) {
            // Clearing old errors first means only the failures from this attempt are shown.
            disableErrors();
            processSetPass();
        }
    }

    private void initObjects() {
        mTextViewResendOtp = mRootView.findViewById(R.id.txt_resend_otp);
        mLayoutOtp = mRootView.findViewById(R.id.otp);
        mLayoutNewPass = mRootView.findViewById(R.id.new_pass);
        mEditTextOtp = mRootView.findViewById(R.id.input_otp);
        mEditTextNewPass = mRootView.findViewById(R.id.input_new_pass);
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
        mLayoutNewPass.setErrorEnabled(false);
    }

    private void processSetPass() {
        // Both inputs are trimmed, so a value made only of spaces counts as empty.
        String otp = mEditTextOtp.getText().toString().trim();
        String newPass = mEditTextNewPass.getText().toString().trim();


        if (validateInput(otp, newPass)) {
            displayProgressVerify(true);
            // The phone number comes from preferences rather than the dialog, so it must already
            // be stored before this dialog opens.
            resetPass(new ResetPass(5, mPreference.getPhone(), newPass, otp, Utils.getMacAddress()));
        }
    }

    /**
     * The OTP is checked before the password, and checking stops at the first failure, which gets
     * the error and the focus. An OTP such as "12345" fails the length check, while six or more
     * characters pass. The same six-character minimum applies to the trimmed password.
     */
    private boolean validateInput(String otp, String newPass) {
        if (otp.isEmpty()) {
            mLayoutOtp.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "OTP Code"));
            mEditTextOtp.requestFocus();
            return false;
        } else if (otp.length() < 6) {
            mLayoutOtp.setError(String.format(Locale.getDefault(), getString(R.string.error_length),
                    "OTP Code", 6, "digits"));
            mEditTextOtp.requestFocus();
            return false;
        }

        if (newPass.isEmpty()) {
            mLayoutNewPass.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Password"));
            mEditTextNewPass.requestFocus();
            return false;
        } else if (newPass.length() < 6) {
            mLayoutNewPass.setError(getString(R.string.error_pass_length));
            mEditTextNewPass.requestFocus();
            return false;
        }

        return true;
    }

    private void resendOtp() {
        AuthService authService = ApiClient.getClient().create(AuthService.class);
        // The new code is requested for the same stored phone number that the reset request uses.
        Call<ForgotPass> call = authService.forgotPass(new ForgotPass(5, mPreference.getPhone()));
        call.enqueue(new Callback<ForgotPass>() {
            @Override
            public void onResponse(@NonNull Call<ForgotPass> call, @NonNull Response<ForgotPass> response) {
                if (!isAdded()) return;

                // Both branches restore the resend link. Only a successful reply shows a toast; a
                // failed reply shows no message.
                if (response.isSuccessful()) {
                    displayProgressResend(false);
                    ToastBuilder.build(mContext, "OTP Code sent to " + mPreference.getPhone());
                } else {
                    displayProgressResend(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ForgotPass> call, @NonNull Throwable t) {
                if (!isAdded()) return;

                displayProgressResend(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void resetPass(ResetPass resetPass) {
        AuthService authService = ApiClient.getClient().create(AuthService.class);
        Call<User> call = authService.resetPass(resetPass);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (!isAdded()) return;

                User user = response.body();
                if (response.isSuccessful() && user != null) {
                    ToastBuilder.build(mContext, "Welcome, " + user.getFirstName());

                    // The user's phone preference is filled from the returned username.
                    mPreference.setId(user.getId());
                    mPreference.setName(user.getFirstName());
                    mPreference.setPhone(user.getUsername());
                    mPreference.setEmail(user.getEmail());
                    mPreference.setToken(user.getToken());
                    mPreference.setProfilePic(user.getUserProfile().getProfilePic());

                    // The stack is cleared and MainActivity opened before the dialog is dismissed,
                    // while mContext is still attached.
                    MyActivity.launchClearStack(mContext, MainActivity.class);
                    dismiss();
                } else {
                    // After the error is shown, the submit button returns so the user can correct
                    // the input and try again.
                    processError(response);
                    displayProgressVerify(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                if (!isAdded()) return;

                displayProgressVerify(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void processError(Response<User> response) {
        // Only a 400 reply with a body is read as a NonFieldError, and its message is shown under
        // the OTP field. Any other failure code shows a generic toast.
        if (response.code() == 400 && response.errorBody() != null) {
            try {
                // The converter comes from the same Retrofit client the API calls use, so the
                // error body is parsed the same way as normal replies.
                Converter<ResponseBody, NonFieldError> converter =
                        ApiClient.getClient().responseBodyConverter(NonFieldError.class, new Annotation[0]);
                NonFieldError error = converter.convert(response.errorBody());
                if (error != null) mLayoutOtp.setError(error.getMessage());
            } catch (Exception e) {
                // If the error body cannot be parsed, the exception is logged to Crashlytics and
                // the user sees no message.
                Crashlytics.logException(e);
            }
        } else {
            ToastBuilder.build(mContext, getString(R.string.error_unexpected));
        }
    }

    /**
     * The progress layout and the resend link always have opposite visibility.
     */
    private void displayProgressResend(boolean isDisplay) {
        if (isDisplay) {
            mLayoutProgressResend.setVisibility(View.VISIBLE);
            mTextViewResendOtp.setVisibility(View.GONE);
        } else {
            mLayoutProgressResend.setVisibility(View.GONE);
            mTextViewResendOtp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same swap as for resend, applied to the submit button.
     */
    private void displayProgressVerify(boolean isDisplay) {
        if (isDisplay) {
            mLayoutProgressVerify.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgressVerify.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }


}
