/*
 * Dialog that signs a user in with an email or phone and a password. Submit clears old errors,
 * checks the trimmed input, shows progress and sends a Login with the constant 5 and the device
 * MAC from Utils through AuthService. A successful reply stores the user's fields and token in
 * MyPreference, greets the user and starts MainActivity on a cleared stack. A 400 shows the
 * server's message under the username field. A 406 stores the returned username, then opens the
 * OTP dialog through the host's AuthCallback and closes this one. Other codes get a generic toast.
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
import com.velberex.user.WelcomeActivity;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.AuthService;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.AuthCallback;
import com.velberex.user.helper.Utils;
import com.velberex.user.model.DisabledError;
import com.velberex.user.model.Login;
import com.velberex.user.model.NonFieldError;
import com.velberex.user.model.User;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so every use checks for null first.
     */
    private AuthCallback mCallback;
    private MyPreference mPreference;
    private View mRootView;
    private Context mContext;

    private TextView mTextViewForgotPass;
    private TextInputLayout mLayoutUsername, mLayoutPass;
    private TextInputEditText mEditTextUsername,mEditTextPass;
    private LinearLayout mLayoutProgress;
    private Button mButtonSubmit;

    public SignInDialogFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_sign_in, container, false);
        initObjects();
        initCallbacks();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so the full-width, wrap-height size is applied
        // here.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a WelcomeActivity host is accepted, and it is cast to AuthCallback; any other host
        // makes attach throw.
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
    public void onClick(View view) {
        if (view == mTextViewForgotPass) {
            if (mCallback != null) {
                mCallback.launchFragment(new ForgotPassDialogFragment(), "forgot-pass");
            }
            // The dialog is dismissed even when no callback is attached and no forgot-password
            // dialog opens.
            dismiss();
        } else if (view == mButtonSubmit) {
            // Old errors are cleared first, so only the failure from this attempt is shown.
            disableErrors();
            processSignIn();
        }
    }

    private void initObjects() {
        mTextViewForgotPass = (TextView) mRootView.findViewById(R.id.txt_forgot_pass);
        mLayoutUsername = (TextInputLayout) mRootView.findViewById(R.id.username);
        mLayoutPass = (TextInputLayout) mRootView.findViewById(R.id.pass);
        mEditTextUsername = (TextInputEditText) mRootView.findViewById(R.id.input_username);
        mEditTextPass = (TextInputEditText) mRootView.findViewById(R.id.input_pass);
        mLayoutProgress = (LinearLayout) mRootView.findViewById(R.id.progress);
        mButtonSubmit = (Button) mRootView.findViewById(R.id.btn_submit);

        mContext = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewForgotPass.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void disableErrors() {
        mLayoutUsername.setErrorEnabled(false);
        mLayoutPass.setErrorEnabled(false);
    }

    private void processSignIn() {
        // Both values are trimmed, so input of only spaces counts as empty.
        String username = mEditTextUsername.getText().toString().trim();
        String pass = mEditTextPass.getText().toString().trim();

        if (validateInput(username, pass)) {
            displayProgress(true);
            Login login = new Login(5,username, pass,Utils.getMacAddress());
            loginUser(login);
        }
    }

    /**
     * Checks stop at the first failure, which sets its error and focuses its field; for example,
     * username "a" with password "12345" passes the first two checks and fails on length 5 < 6.
     */
    private boolean validateInput(String username, String pass) {
        if (username.isEmpty()) {
            mLayoutUsername.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Email or Phone Number"));
            mEditTextUsername.requestFocus();
            return false;
        } else if (pass.isEmpty()) {
            mLayoutPass.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Password"));
            mEditTextPass.requestFocus();
            return false;
        } else if (pass.length() < 6) {
            mLayoutPass.setError(getString(R.string.error_pass_length));
            mEditTextPass.requestFocus();
            return false;
        }

        return true;
    }

    private void loginUser(Login login) {
        AuthService service = ApiClient.getClient().create(AuthService.class);
        final Call<User> userResponse = service.loginUser(login);
        userResponse.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                if (isAdded()) {
                    User user = response.body();
                    // Every user field is stored before MainActivity starts, so the new screen can
                    // read it from preferences.
                    if (response.isSuccessful() && user != null) {
                        mPreference.setId(user.getId());
                        mPreference.setName(user.getFirstName());
                        mPreference.setPhone(user.getUsername());
                        mPreference.setEmail(user.getEmail());
                        mPreference.setToken(user.getToken());
                        mPreference.setProfilePic(user.getUserProfile().getProfilePic());
                        ToastBuilder.build(mContext, "Welcome, " + user.getFirstName());
                        // The dismiss comes after the launch, while the context is still valid for
                        // it.
                        MyActivity.launchClearStack(mContext, MainActivity.class);
                        dismiss();
                    } else {
                        // The error is handled before progress is hidden; on a 406 the dialog is
                        // already dismissed by then.
                        processError(response);
                        displayProgress(false);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void processError(Response<User> response) {
        int code = response.code();
        // The error body is turned into a NonFieldError by the Retrofit converter, and any
        // conversion exception is only logged to Crashlytics without a message to the user.
        if (code == 400 && response.errorBody() != null) {
            try {
                NonFieldError error = (NonFieldError) ApiClient.getClient()
                        .responseBodyConverter(NonFieldError.class, new Annotation[0])
                        .convert(response.errorBody());
                if (error != null) {
                    mLayoutUsername.setError(error.getMessage());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else if (code == 406 && response.errorBody() != null) {
            try {
                DisabledError error = (DisabledError)ApiClient.getClient()
                        .responseBodyConverter(DisabledError.class, new Annotation[0])
                        .convert(response.errorBody());
                mPreference.setPhone(error.getUsername());
                ToastBuilder.build(mContext,  error.getMessage());
                if (mCallback != null) {
                    mCallback.launchFragment(new OtpDialogFragment(), "otp");
                }
                dismiss();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            // Also reached for a 400 or 406 that comes with no error body.
            ToastBuilder.build(mContext, getString(R.string.error_unexpected));
        }
    }

    /**
     * Progress and the submit button swap visibility, so submit cannot be pressed again while a
     * request is running.
     */
    private void displayProgress(boolean status) {
        if (status) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
