/*
 * Collects name, phone, email, password and an optional referral code in a dialog, checks them
 * locally and posts them as a User through the Retrofit auth service. A submit click clears old
 * field errors and runs processSignUp. That method validates the form, then either asks for
 * READ_SMS once or shows the progress row and calls registerUser. The permission result re-enters
 * processSignUp with mReadSmsAnswered set, so the second pass goes straight to the request. A
 * successful response, or a 406 whose body parses, stores the returned username as the phone
 * preference, opens the OTP dialog through the host's AuthCallback and dismisses this one. A 400
 * puts the server's field messages on the matching input layouts, and any other status code shows
 * a toast.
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
import android.util.Patterns;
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
import com.velberex.user.model.AuthError;
import com.velberex.user.model.DisabledError;
import com.velberex.user.model.User;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Sign-up dialog: checks the form, asks for READ_SMS before the first send, then hands over to
 * the OTP dialog on success or when the server answers 406.
 */
public class SignUpDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int REQUEST_READ_SMS = 4;

    private View mRootView;
    private TextView mTextViewSignIn;

    // Inputs
    private TextInputLayout mLayoutName;
    private TextInputLayout mLayoutPhone;
    private TextInputLayout mLayoutEmail;
    private TextInputLayout mLayoutPass;
    private TextInputLayout mLayoutReferralCode;

    private TextInputEditText mEditTextName;
    private TextInputEditText mEditTextPhone;
    private TextInputEditText mEditTextEmail;
    private TextInputEditText mEditTextPass;
    private TextInputEditText mEditTextReferralCode;

    private LinearLayout mLayoutProgress;
    private Button mButtonSubmit;

    /**
     * Host activity captured in initObjects, then used for preferences, the permission check and
     * toasts, including from network callbacks after their isAdded guard.
     */
    private Context mContext;
    /**
     * Set in onAttach and cleared in onDetach, so every use is null-checked.
     */
    private AuthCallback mCallback;
    private MyPreference mPreference;
    /** Set once the user has answered the READ_SMS request, whether or not it was granted. */
    private boolean mReadSmsAnswered;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The views must exist before initObjects looks them up, and setReferCode needs the
        // mPreference that initObjects creates, so these calls keep this order.
        mRootView = inflater.inflate(R.layout.dialog_sign_up, container, false);

        initObjects();
        initCallbacks();
        setReferCode();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog span the full screen width while its height follows the content; the
        // null check covers a dialog without a window.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a WelcomeActivity host is accepted, and it is cast to AuthCallback; any other
        // context throws at attach time, before any view is created.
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
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_SMS: {
                // An empty grantResults means the request was cancelled, so sign-up is not
                // retried. Granted or denied, sign-up goes on: the OTP can be typed in.
                if (grantResults.length > 0) {
                    mReadSmsAnswered = true;
                    // Re-runs the whole flow, so the fields are validated again with what they
                    // hold now; with mReadSmsAnswered true it reaches registerUser even if the
                    // permission was denied.
                    processSignUp();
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
            // Opens sign-in through the host before dismissing this dialog; with no host attached,
            // only the dismiss happens.
            if (mCallback != null) mCallback.launchFragment(new SignInDialogFragment(), "sign-in");
            dismiss();
        } else if (view == mButtonSubmit) {
            // Clears the previous attempt's errors on four fields; the referral code layout's
            // error, which only a 400 response sets, is left as it was.
            disableErrors();
            processSignUp();
        }
    }

    private void initObjects() {
        mTextViewSignIn = mRootView.findViewById(R.id.txt_sign_in);

        mLayoutName = mRootView.findViewById(R.id.name);
        mLayoutPhone = mRootView.findViewById(R.id.phone);
        mLayoutEmail = mRootView.findViewById(R.id.email);
        mLayoutPass = mRootView.findViewById(R.id.pass);
        mLayoutReferralCode = mRootView.findViewById(R.id.referral_code);

        mEditTextName = mRootView.findViewById(R.id.input_name);
        mEditTextPhone = mRootView.findViewById(R.id.input_phone);
        mEditTextEmail = mRootView.findViewById(R.id.input_email);
        mEditTextPass = mRootView.findViewById(R.id.input_pass);
        mEditTextReferralCode = mRootView.findViewById(R.id.input_referral_code);

        mLayoutProgress = mRootView.findViewById(R.id.progress);
        mButtonSubmit = mRootView.findViewById(R.id.btn_submit);

        // Taken from getActivity() during onCreateView, so it is available to every later step.
        mContext = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewSignIn.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void setReferCode() {
        // Prefills the referral field from stored preferences; the user can still edit it before
        // submitting.
        mEditTextReferralCode.setText(mPreference.getReferralCode());
    }

    private void disableErrors() {
        mLayoutName.setErrorEnabled(false);
        mLayoutPhone.setErrorEnabled(false);
        mLayoutEmail.setErrorEnabled(false);
        mLayoutPass.setErrorEnabled(false);
    }

    private void processSignUp() {
        // All five values are trimmed, so a field holding only spaces counts as empty and the
        // password is sent without surrounding spaces.
        String name = mEditTextName.getText().toString().trim();
        String phone = mEditTextPhone.getText().toString().trim();
        String email = mEditTextEmail.getText().toString().trim();
        String pass = mEditTextPass.getText().toString().trim();
        String referCode = mEditTextReferralCode.getText().toString().trim();

        boolean valid = validateInput(name, phone, email, pass);

        if (valid) {
            // Permission is requested at most once per dialog instance: after an answer,
            // mReadSmsAnswered lets the request go ahead even when READ_SMS was denied.
            if (hasReadSmsPermission() || mReadSmsAnswered) {
                // Swapping the submit button for the progress row also blocks a second submit
                // until displayProgress(false) runs on an error or failure.
                displayProgress(true);
                User user;
                // An empty referral code is sent as null rather than as an empty string.
                if (referCode.isEmpty())
                    user = new User(name, phone, email, pass, null);
                else
                    user = new User(name, phone, email, pass, referCode);
                registerUser(user);
            } else requestReadSmsPermission();
        }
    }

    /**
     * Checks the fields in form order and stops at the first problem, setting that layout's error
     * and focusing its input, so at most one error shows per attempt. Example: name "Ann" and
     * phone "98765" fail the 10-character phone check, and email and password are not examined.
     */
    private boolean validateInput(String name, String phone, String email, String pass) {
        if (name.isEmpty()) {
            mLayoutName.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Name"));
            mEditTextName.requestFocus();
            return false;
        }

        if (phone.isEmpty()) {
            mLayoutPhone.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Phone"));
            mEditTextPhone.requestFocus();
            return false;
        }

        // Counts characters, not digits: any trimmed string of 10 or more characters passes this
        // check.
        if (phone.length() < 10) {
            mLayoutPhone.setError(String.format(Locale.getDefault(), getString(R.string.error_length), "Phone", 10, "digits"));
            mEditTextPhone.requestFocus();
            return false;
        }

        if (email.isEmpty()) {
            mLayoutEmail.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Email"));
            mEditTextEmail.requestFocus();
            return false;
        }

        // Matches the whole trimmed string against the platform's Patterns.EMAIL_ADDRESS regex.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mLayoutEmail.setError(String.format(Locale.getDefault(), getString(R.string.error_invalid), "Email"));
            mEditTextEmail.requestFocus();
            return false;
        }

        if (pass.isEmpty()) {
            mLayoutPass.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Password"));
            mEditTextPass.requestFocus();
            return false;
        }

        if (pass.length() < 6) {
            mLayoutPass.setError(getString(R.string.error_pass_length));
            mEditTextPass.requestFocus();
            return false;
        }

        return true;
    }

    private void registerUser(User user) {
        // Builds the service from the shared client on each call; enqueue runs the request
        // asynchronously and reports back through the callback below.
        Call<User> call = ApiClient.getClient().create(AuthService.class).registerUser(user);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // The fragment may have been dismissed or detached while the request ran;
                // returning early avoids touching views or calling getString on a fragment that is
                // no longer added.
                if (!isAdded()) return;
                User responseUser = response.body();
                if (response.isSuccessful()) {
                    // Stores the username from the response as the phone preference; an empty body
                    // stores null.
                    mPreference.setPhone(responseUser != null ? responseUser.getUsername() : null);
                    if (mCallback != null)
                        mCallback.launchFragment(new OtpDialogFragment(), "otp");
                    dismiss();
                } else {
                    // processError may already have dismissed the dialog in the 406 case, and
                    // hiding the progress row then has no visible effect.
                    processError(response);
                    displayProgress(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                if (!isAdded()) return;
                displayProgress(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    /**
     * Chooses by HTTP status: 400 parses an AuthError and sets each field error the server
     * returned, 406 parses a DisabledError and moves on to OTP, and any other code shows a generic
     * toast. A 400 or 406 without an error body shows nothing at all.
     */
    private void processError(Response<User> response) {
        int errorCode = response.code();

        if (errorCode == 400 && response.errorBody() != null) {
            try {
                Converter<ResponseBody, AuthError> converter = ApiClient.getClient()
                        .responseBodyConverter(AuthError.class, new Annotation[0]);
                // An OkHttp response body can be read only once, so it is converted a single time
                // here and each field is taken from the result.
                AuthError authError = converter.convert(response.errorBody());

                if (authError.getFirstName() != null)
                    mLayoutName.setError(authError.getFirstName().getMessage());

                if (authError.getUsername() != null)
                    mLayoutPhone.setError(authError.getUsername().getMessage());

                if (authError.getEmail() != null)
                    mLayoutEmail.setError(authError.getEmail().getMessage());

                if (authError.getPassword() != null)
                    mLayoutPass.setError(authError.getPassword().getMessage());

                if (authError.getReferralCode() != null)
                    mLayoutReferralCode.setError(authError.getReferralCode().getMessage());

            } catch (Exception e) {
                // A body that fails to parse is logged to Crashlytics and the user sees no
                // message; the caller still restores the submit button afterwards.
                Crashlytics.logException(e);
            }
        } else if (errorCode == 406 && response.errorBody() != null) {
            try {
                Converter<ResponseBody, DisabledError> converter = ApiClient.getClient()
                        .responseBodyConverter(DisabledError.class, new Annotation[0]);
                DisabledError error = converter.convert(response.errorBody());
                // Stores the username the same way as after a successful sign-up, before opening
                // the OTP dialog.
                mPreference.setPhone(error.getUsername());

                // Shows the server's own message rather than a local string.
                ToastBuilder.build(mContext, error.getMessage());

                if (mCallback != null) mCallback.launchFragment(new OtpDialogFragment(), "otp");
                dismiss();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        } else ToastBuilder.build(mContext, getString(R.string.error_unexpected));
    }

    private boolean hasReadSmsPermission() {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadSmsPermission() {
        // The fragment's own requestPermissions is used, so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_SMS}, REQUEST_READ_SMS);
    }

    /**
     * The progress row and the submit button are never visible together; each branch shows one and
     * hides the other.
     */
    private void displayProgress(boolean show) {
        if (show) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
