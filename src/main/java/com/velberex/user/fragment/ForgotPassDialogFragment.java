/*
 * Asks for a phone number, requests a password-reset code for it, then hands over to
 * SetPassDialogFragment through the host's AuthCallback. A submit first validates the number;
 * unless READ_SMS is granted or has already been answered, it only asks for that permission, and
 * the answer re-runs the same submit. The number is stored in MyPreference before the call, and
 * resendOtp reads it back from there, so that order must hold. Server rejections with code 400
 * show their message on the phone field, other errors show a toast, and network failures go to
 * FailureHandler.
 */
package com.velberex.user.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.WelcomeActivity;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.AuthService;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.AuthCallback;
import com.velberex.user.model.ForgotPass;
import com.velberex.user.model.NonFieldError;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ForgotPassDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Request code that routes the permission answer to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_SMS = 4;

    private Context mContext;

    private View mRootView;

    private TextView mTextViewSignIn;
    private Button mButtonSubmit;
    private LinearLayout mLayoutProgress;
    private TextInputLayout mLayoutPhone;
    private TextInputEditText mEditTextPhone;

    /**
     * Host activity, set in onAttach and cleared in onDetach so late responses skip it.
     */
    private AuthCallback mCallback;

    private MyPreference mPreference;
    /** Set once the user has answered the READ_SMS request, whether or not it was granted. */
    private boolean mReadSmsAnswered;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_forgot_pass, container, false);
        initObjects();
        initCallbacks();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only WelcomeActivity is accepted as host and is cast to AuthCallback; any other host
        // throws at attach time.
        if (context instanceof WelcomeActivity) {
            mCallback = (AuthCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AuthCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Any answer retries the submit, as the code can be typed in without READ_SMS.
            case REQUEST_READ_SMS: {
                // An empty result array means the request was interrupted; then nothing is sent
                // and the user has to submit again.
                if (grantResults.length > 0) {
                    mReadSmsAnswered = true;
                    processForgotPass();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewSignIn) {
            // The sign-in dialog is launched only while a host is attached, but this dialog closes
            // either way.
            if (mCallback != null)
                mCallback.launchFragment(new SignInDialogFragment(), "sign-in");
            dismiss();
        } else if (view == mButtonSubmit) {
            // Clears any earlier error on the phone field before the input is checked again.
            disableErrors();
            processForgotPass();
        }
    }

    private void initObjects() {
        mTextViewSignIn = (TextView) mRootView.findViewById(R.id.txt_sign_in);
        mLayoutPhone = (TextInputLayout) mRootView.findViewById(R.id.phone);
        mEditTextPhone = (TextInputEditText) mRootView.findViewById(R.id.input_phone);
        mLayoutProgress = (LinearLayout) mRootView.findViewById(R.id.progress);
        mButtonSubmit = (Button) mRootView.findViewById(R.id.btn_submit);

        mContext = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewSignIn.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void disableErrors() {
        mLayoutPhone.setErrorEnabled(false);
    }

    private void processForgotPass() {
        String mobile = mEditTextPhone.getText().toString().trim();
        if (validateInput(mobile)) {
            // The code is requested once READ_SMS is granted or the user has answered its request;
            // before that a submit only asks for the permission.
            if (hasReadSmsPermission() || mReadSmsAnswered) {
                displayProgress(true);
                // The number is stored first because resendOtp and the success toast read it back
                // from the preferences.
                mPreference.setPhone(mobile);
                resendOtp();
            } else {
                requestReadSmsPermission();
            }
        }
    }

    private boolean validateInput(String mobile) {
        // Only emptiness is checked, so any non-empty trimmed text is sent as is; the error text
        // is the error_empty string with "Phone Number" filled in.
        if (mobile.isEmpty()) {
            mLayoutPhone.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Phone Number"));
            mEditTextPhone.requestFocus();
            return false;
        }
        return true;
    }

    private void resendOtp() {
        AuthService service = ApiClient.getClient().create(AuthService.class);
        // Builds the request from the stored phone; the call runs in the background and reports
        // back through the callback below.
        Call<ForgotPass> call = service.forgotPass(new ForgotPass(5, mPreference.getPhone()));
        call.enqueue(new Callback<ForgotPass>() {
            @Override
            public void onResponse(@NonNull Call<ForgotPass> call, @NonNull Response<ForgotPass> response) {
                // Skips all work once the fragment is no longer added, since its views and context
                // may not be usable.
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        displayProgress(false);
                        // On success the user is told where the code went, the host opens the
                        // set-password dialog and this one closes.
                        ToastBuilder.build(mContext, "OTP Code sent to " + mPreference.getPhone());
                        if (mCallback != null)
                            mCallback.launchFragment(new SetPassDialogFragment(), "set-pass");
                        dismiss();
                    } else {
                        processError(response);
                        displayProgress(false);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ForgotPass> call, @NonNull Throwable t) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void processError(Response<ForgotPass> response) {
        // Only a 400 with an error body is parsed, using the Retrofit instance's own converter
        // into NonFieldError, and its message is shown under the phone field. Every other failed
        // status gets the generic unexpected-error toast.
        if (response.code() == 400 && response.errorBody() != null) {
            try {
                Converter<ResponseBody, NonFieldError> converter =
                        ApiClient.getClient().responseBodyConverter(NonFieldError.class, new Annotation[0]);
                NonFieldError nonFieldError = converter.convert(response.errorBody());
                if (nonFieldError != null) {
                    mLayoutPhone.setError(nonFieldError.getMessage());
                }
            } catch (Exception e) {
                // A body that cannot be parsed is logged to Crashlytics, and nothing is shown to
                // the user.
                Crashlytics.logException(e);
            }
        } else {
            ToastBuilder.build(mContext, getString(R.string.error_unexpected));
        }
    }

    private boolean hasReadSmsPermission() {
        // True only while READ_SMS is granted to the app.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadSmsPermission() {
        // Calls the fragment's requestPermissions so the answer comes back to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_SMS}, REQUEST_READ_SMS);
    }

    private void displayProgress(boolean show) {
        // Swaps the submit button for the progress layout while a request runs, so the request
        // cannot be sent twice.
        if (show) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
