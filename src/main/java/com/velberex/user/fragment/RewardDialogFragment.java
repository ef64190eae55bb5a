/*
 * Shows the user's reward points in a dialog and lets them choose whether to put those points
 * toward a price given when the dialog is created. onCreateView finds the views, reads the price
 * from the arguments and then requests the points from the server. Both the server's reply and
 * each tick of the wallet checkbox run updateData, which recalculates the amount to pay. Pay Now
 * passes the checkbox state to the host activity and closes the dialog.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberex.user.CheckoutActivity;
import com.velberex.user.OngoingServiceActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.RewardCallback;
import com.velberex.user.model.Reward;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * The host activity is both the RewardCallback target and the Context used for strings, colours
 * and fonts.
 */
public class RewardDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String ARG_PRICE = "price";

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private RewardCallback mCallback;

    private MyPreference mPreference;

    private View mRootView;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutReward;
    private TextView mTextViewCancel;
    private TextView mTextViewEarnings;
    private TextView mTextViewAmount;
    private CheckBox mCheckBoxWallet;
    private Button mButtonPayNow;

    private Context mContext;
    /**
     * mPrice is 0 when the fragment has no arguments. mPoints stays 0 until the reward reply
     * arrives, so updateData hides the checkbox and shows the full price until then.
     */
    private float mPrice;
    private int mPoints;

    /**
     * The price goes into the arguments Bundle rather than a field, so the framework restores it
     * if it recreates the fragment.
     */
    public static RewardDialogFragment newInstance(float price) {
        Bundle arguments = new Bundle();
        arguments.putFloat(ARG_PRICE, price);

        RewardDialogFragment fragment = new RewardDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_reward, container, false);

        // initObjects must run first because every later step uses the views it looks up.
        // processBundle sets mPrice before loadData starts the request whose reply uses it.
        initObjects();
        initCallbacks();
        processBundle();
        loadData();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists only once the dialog has started. Setting its width here widens
        // the dialog to the screen width instead of the default dialog width.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check tests two concrete activity classes, not the interface. The cast below relies
        // on both of them implementing RewardCallback.
        if (!(context instanceof OngoingServiceActivity || context instanceof CheckoutActivity)) {
            throw new RuntimeException(context.toString() + " must implement RewardCallback");
        }
        mCallback = (RewardCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewCancel) {
            dismiss();
        } else if (view == mButtonPayNow) {
            // Only the checkbox state is passed on; the host works out the deduction from it.
            mCallback.onPayNowClick(mCheckBoxWallet.isChecked());
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mCheckBoxWallet) updateData(isChecked);
    }

    private void initObjects() {
        mProgressBar = mRootView.findViewById(R.id.progress);
        mLayoutReward = mRootView.findViewById(R.id.reward);
        mTextViewCancel = mRootView.findViewById(R.id.txt_cancel);
        mTextViewEarnings = mRootView.findViewById(R.id.txt_earnings);
        mTextViewAmount = mRootView.findViewById(R.id.txt_amount);
        mCheckBoxWallet = mRootView.findViewById(R.id.chk_wallet);
        mButtonPayNow = mRootView.findViewById(R.id.btn_pay_now);

        mContext = getActivity();
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewCancel.setOnClickListener(this);
        mCheckBoxWallet.setOnCheckedChangeListener(this);
        mButtonPayNow.setOnClickListener(this);
    }

    private void processBundle() {
        Bundle arguments = getArguments();
        if (arguments != null) mPrice = arguments.getFloat(ARG_PRICE);
    }

    private void loadData() {
        VelbeRexService service = ApiClient.getClient().create(VelbeRexService.class);
        Call<Reward> call = service.getReward(mPreference.getUserToken());
        call.enqueue(new Callback<Reward>() {
            @Override
            public void onResponse(@NonNull Call<Reward> call, @NonNull Response<Reward> response) {
                // The reply can arrive after the dialog was dismissed. getString and dismiss need
                // an attached fragment, so a late reply is ignored.
                if (!isAdded()) return;

                Reward reward = response.body();
                if (response.isSuccessful() && reward != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mLayoutReward.setVisibility(View.VISIBLE);

                    // Colour, bold font and 1.5x size apply from character index 9 to the end,
                    // leaving the first nine characters of the formatted format_earnings text
                    // plain. Changing that string's prefix shifts where the styling starts.
                    SpannableString earnings = new SpannableString(String.format(Locale.getDefault(),
                            getString(R.string.format_earnings), reward.getPoints()));
                    earnings.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                            R.color.primary_txt)), 9, earnings.length(), 0);
                    earnings.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(),
                            "fonts/OpenSans-Bold.ttf")), 9, earnings.length(),
                            0);
                    earnings.setSpan(new RelativeSizeSpan(1.5f), 9, earnings.length(),
                            0);
                    mTextViewEarnings.setText(earnings);

                    // mPoints must be set before updateData, which reads it.
                    mPoints = reward.getPoints();
                    // The amount follows the box as it stands, which a recreated dialog restores
                    // ticked before the points arrive.
                    updateData(mCheckBoxWallet.isChecked());
                } else {
                    // On any non-success reply or empty body, the error is reported and the dialog
                    // closes, so no stale amount is left on screen.
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Reward> call, @NonNull Throwable t) {
                if (!isAdded()) return;

                FailureHandler.processFailure(mContext, t);
                dismiss();
            }
        });
    }

    private void updateData(boolean isChecked) {
        // The deduction is the smaller of the points and the price, with the price truncated to an
        // int. Example: price 12.75 and 20 points gives a deduction of 12 and an amount of 0.75
        // when ticked. With 5 points the deduction is 5 and the amount is 7.75.
        int deduction = mPoints > mPrice ? (int) mPrice : mPoints;

        mTextViewAmount.setText(String.format(Locale.getDefault(), getString(R.string.format_pay_amount),
                mPrice - (isChecked ? deduction : 0)));
        // The checkbox label shows both the points that would be used and the total points.
        mCheckBoxWallet.setText(String.format(Locale.getDefault(), getString(R.string.chk_wallet),
                deduction, mPoints));
        // With no points there is nothing to deduct, so the checkbox is hidden.
        mCheckBoxWallet.setVisibility(mPoints > 0 ? View.VISIBLE : View.GONE);
    }

}
