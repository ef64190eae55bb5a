/*
 * A dialog that lets a signed-in user change their password. When the user taps submit, old errors
 * are cleared and both fields are trimmed. The fields are then checked locally, and a change
 * request is sent with the stored user token only if every check passes. While the request runs, a
 * progress panel takes the submit button's place. On success the server's message is toasted and
 * the dialog closes; on a 400 the parsed server message appears under the old-password field, and
 * other outcomes toast a generic error or go to the shared failure handler.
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

import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProfileService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.model.ChangePass;
import com.velberex.user.model.Data;
import com.velberex.user.model.NonFieldError;
import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Change Password.
 */

public class ChangePassDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Activity context taken in initObjects; network callbacks use it later for toasts and failure
     * handling.
     */
    private Context mContext;

    private View mRootView;

    private Button mButtonSubmit;
    private TextInputLayout mLayoutOldPass;
    private TextInputLayout mLayoutNewPass;
    private TextInputEditText mEditTextOldPass;
    private TextInputEditText mEditTextNewPass;
    private LinearLayout mLayoutProgress;

    /**
     * Supplies the user token sent with the change request.
     */
    private MyPreference mPreference;

    public ChangePassDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initObjects reads views from mRootView, so inflation must come first.
        mRootView = inflater.inflate(R.layout.dialog_change_pass, container, false);

        // initObjects must run before initCallbacks, because the listener goes on the button found
        // there.
        initObjects();
        initCallbacks();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists only from onStart on; here it is stretched to full width, with
        // height following the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonSubmit) {
            // Clears errors left by an earlier attempt, so only the current validation or server
            // error shows.
            disableErrors();
            processChangePass();
        }
    }

    private void initObjects() {
        mLayoutOldPass = mRootView.findViewById(R.id.old_pass);
        mLayoutNewPass = mRootView.findViewById(R.id.new_pass);
        mEditTextOldPass = mRootView.findViewById(R.id.input_old_pass);
        mEditTextNewPass = mRootView.findViewById(R.id.input_new_pass);
        mLayoutProgress = mRootView.findViewById(R.id.progress);
        mButtonSubmit = mRootView.findViewById(R.id.btn_submit);

        mContext = getActivity();

        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mButtonSubmit.setOnClickListener(this);
    }

    private void disableErrors() {
        mLayoutOldPass.setErrorEnabled(false);
        mLayoutNewPass.setErrorEnabled(false);
    }

    private void processChangePass() {
        // Trimmed values are both validated and sent, so " abc123 " counts as six characters and
        // is sent as "abc123".
        final String oldPass = mEditTextOldPass.getText().toString().trim();
        final String newPass = mEditTextNewPass.getText().toString().trim();

        if (validateInput(oldPass, newPass)) {
            displayProgress(true);
            changePass(new ChangePass(oldPass, newPass));
        }
    }

    /**
     * Checks run in order and stop at the first failure: old empty, old under 6 characters, new
     * empty, new under 6 characters. Only one field gets an error and focus; e.g. old "abc" with
     * new "" shows only the old field's length error.
     */
    private boolean validateInput(String oldPass, String newPass) {
        if (oldPass.isEmpty()) {
            // error_empty is a format string filled with the field label.
            mLayoutOldPass.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "Old Password"));
            mEditTextOldPass.requestFocus();
            return false;
        }

        if (oldPass.length() < 6) {
            mLayoutOldPass.setError(getString(R.string.error_pass_length));
            mEditTextOldPass.requestFocus();
            return false;
        }

        if (newPass.isEmpty()) {
            mLayoutNewPass.setError(String.format(Locale.getDefault(), getString(R.string.error_empty), "New Password"));
            mEditTextNewPass.requestFocus();
            return false;
        } else if (newPass.length() < 6) {
            mLayoutNewPass.setError(getString(R.string.error_pass_length));
            mEditTextNewPass.requestFocus();
            return false;
        }

        return true;
    }

    private void changePass(ChangePass changePass) {
        // A new service is built on each call, and the preference token is passed beside the
        // request body.
        Call<Data> call = ApiClient.getClient()
                .create(ProfileService.class)
                .changePass(mPreference.getUserToken(), changePass);
        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                // The reply can arrive after the dialog is gone; without isAdded, view updates and
                // getString would run on a detached fragment.
                if (isAdded()) {
                    Data data = response.body();
                    // Needs both a success code and a body, so a 200 with an empty body takes the
                    // else path, where processError toasts the generic error because the code is
                    // not 400.
                    if (response.isSuccessful() && data != null) {
                        ToastBuilder.build(mContext, data.getData());
                        // Progress is not hidden here, because the dialog closes.
                        dismiss();
                    } else {
                        processError(response);
                        // Brings the button back so the user can retry.
                        displayProgress(false);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void processError(Response<Data> response) {
        // Only a 400 that has a body is parsed; any other code, or a 400 without a body, gives the
        // generic toast.
        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST && response.errorBody() != null) {
            try {
                // Uses the shared Retrofit instance's converter to turn the raw error body into a
                // NonFieldError.
                Converter<ResponseBody, NonFieldError> converter = ApiClient.getClient()
                        .responseBodyConverter(NonFieldError.class, new Annotation[0]);
                NonFieldError error;

                error = converter.convert(response.errorBody());
                if (error != null)
                    mLayoutOldPass.setError(error.getMessage());
            } catch (Exception exception) {
                // If parsing fails, the exception is only logged, with no message to the user; the
                // caller still restores the button.
                Crashlytics.logException(exception);
            }
        } else {
            ToastBuilder.build(mContext, getString(R.string.error_unexpected));
        }
    }

    /**
     * The progress panel and button are never visible together, so the button cannot be tapped
     * again while a request is running.
     */
    private void displayProgress(boolean visible) {
        if (visible) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }

}
