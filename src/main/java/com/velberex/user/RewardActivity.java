/*
 * Shows the user's reward points and referral details, fetched from VelbeRexService with the
 * stored token. loadData() shows the fetching overlay first. On success it hides both overlays and
 * fills the referral text, the code and a styled earnings line. On an error response or network
 * failure it shows the retry overlay, whose retry view calls loadData() again. The invite view
 * passes the referral code currently shown to MyActivity.inviteFriends.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.model.Reward;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class RewardActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView mTextViewEarnings;
    private TextView mTextViewReferralCode, mTextViewReferFriend, mTextViewInviteFriends;
    private TextView mTextViewRetry;
    private FrameLayout mLayoutFetching, mLayoutRetry;

    /**
     * Points from the last successful fetch, formatted into the earnings text.
     */
    private int mPoints;

    private Context mContext;
    private MyPreference mPreference;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        initObjects();
        initToolbar();
        initCallbacks();
        // The first fetch starts as soon as the views and listeners are set up.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Before a fetch succeeds, the referral view holds whatever text the layout gives it, and
        // that text is what gets shared.
        if (view == mTextViewInviteFriends)
            MyActivity.inviteFriends(mContext, mTextViewReferralCode.getText().toString());
        else if (view == mTextViewRetry) loadData();
    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTextViewReferralCode = (TextView) findViewById(R.id.txt_referral_code);
        mTextViewInviteFriends = (TextView) findViewById(R.id.txt_invite_friends);
        mTextViewReferFriend = (TextView) findViewById(R.id.txt_refer_friend);
        mTextViewEarnings = (TextView) findViewById(R.id.txt_earnings);
        mTextViewRetry = (TextView) findViewById(R.id.txt_retry);
        mLayoutFetching = (FrameLayout) findViewById(R.id.fetching);
        mLayoutRetry = (FrameLayout) findViewById(R.id.retry);

        mContext = this;
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initCallbacks() {
        mTextViewInviteFriends.setOnClickListener(this);
        mTextViewRetry.setOnClickListener(this);
    }

    private void loadData() {
        // Shown first, so a retry swaps the retry overlay back to the fetching one.
        displayFetching();

        VelbeRexService velbeRexService = ApiClient.getClient().create(VelbeRexService.class);
        Call<Reward> call = velbeRexService.getReward(mPreference.getUserToken());
        call.enqueue(new Callback<Reward>() {
            @Override
            public void onResponse(@NonNull Call<Reward> call, @NonNull Response<Reward> response) {
                Reward reward = response.body();

                if (response.isSuccessful() && reward != null) {
                    displayContent();

                    mPoints = reward.getPoints();
                    // The referral points are formatted with the device's default locale.
                    mTextViewReferFriend.setText(String.format(Locale.getDefault(), getString(R.string.format_refer_friend), reward.getReferralPoint()));
                    mTextViewReferralCode.setText(reward.getReferralCode());

                    // Style the points part of the text, which starts at index 9
                    SpannableString spannableString = new SpannableString(String.format(Locale.getDefault(), getString(R.string.format_earnings), mPoints));
                    // All three spans run from index 9 to the end of the text, so the formatted
                    // text must be at least 9 characters long or setSpan throws. Each span is
                    // given flags 0.
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.primary_dark)), 9, spannableString.length(), 0);
                    spannableString.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/OpenSans-Bold.ttf")), 9, spannableString.length(), 0);
                    spannableString.setSpan(new RelativeSizeSpan(1.5f), 9, spannableString.length(), 0);
                    mTextViewEarnings.setText(spannableString);
                } else {
                    // An error response shows the retry overlay and is also reported through
                    // ErrorHandler.
                    displayRetry();

                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Reward> call, @NonNull Throwable t) {
                // A network failure only shows the retry overlay; nothing else is reported.
                displayRetry();
            }
        });
    }

    private void displayFetching() {
        mLayoutFetching.setVisibility(View.VISIBLE);
        mLayoutRetry.setVisibility(View.GONE);
    }

    private void displayRetry() {
        mLayoutFetching.setVisibility(View.GONE);
        mLayoutRetry.setVisibility(View.VISIBLE);
    }

    /**
     * With both overlays gone, the content beneath them is visible.
     */
    private void displayContent() {
        mLayoutFetching.setVisibility(View.GONE);
        mLayoutRetry.setVisibility(View.GONE);
    }
}
