/*
 * Runs the welcome screen: a looping background video plays behind a pager of intro slides, and
 * two text links open the sign-up and sign-in dialogs. onCreate finds the views, wires the clicks,
 * prepares the video and attaches the pager before filling it with slides. Playback starts when
 * the media player reports it is prepared, pauses in onPause and restarts in onResume.
 * launchFragment serves both the local click handler and the AuthCallback interface, showing any
 * dialog through this activity's fragment manager.
 */
package com.velberex.user;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.callback.AuthCallback;
import com.velberex.user.fragment.IntroFragment;
import com.velberex.user.fragment.SignInDialogFragment;
import com.velberex.user.fragment.SignUpDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.rd.PageIndicatorView;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity implements
        MediaPlayer.OnPreparedListener, View.OnClickListener, AuthCallback {

    /**
     * Slides shown by the pager. populateIntro fills this list after the adapter has been created
     * with the same list.
     */
    private List<Fragment> mFragmentList;
    private MyPagerAdapter mPagerAdapter;

    private ScalableVideoView mVideoView;
    private ViewPager mPagerIntro;
    private PageIndicatorView mIndicatorView;
    private TextView mTextViewSignUp;
    private TextView mTextViewSignIn;
    /** Set once the video is prepared; until then resuming must not start the player. */
    private boolean mPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initObjects();

        initCallbacks();

        initVideo();

        initViewPager();

        populateIntro();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while the video is playing, so a video that is already paused or never
        // prepared is left alone.
        if (mVideoView != null && mVideoView.isPlaying())
            mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && mPrepared)
            mVideoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once the player has finished preparing, so playback begins only after prepare has
        // succeeded.
        mPrepared = true;
        mp.start();
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewSignUp) {
            launchFragment(new SignUpDialogFragment(), "sign-up");
        } else if (view == mTextViewSignIn) {
            launchFragment(new SignInDialogFragment(), "sign-in");
        }
    }

    @Override
    public void launchFragment(DialogFragment dialogFragment, String tag) {
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    private void initObjects() {
        mVideoView = findViewById(R.id.video);
        mPagerIntro = findViewById(R.id.pager_intro);
        mIndicatorView = findViewById(R.id.indicator);
        mTextViewSignUp = findViewById(R.id.txt_sign_up);
        mTextViewSignIn = findViewById(R.id.txt_sign_in);

        mFragmentList = new ArrayList<>();
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
    }

    private void initCallbacks() {
        mTextViewSignUp.setOnClickListener(this);
        mTextViewSignIn.setOnClickListener(this);
    }

    private void initVideo() {
        // setRawData or prepare may throw. The exception is reported to Crashlytics instead of
        // crashing the screen, and looping is set outside the try so it is applied even when
        // preparation failed.
        try {
            mVideoView.setRawData(R.raw.intro);
            mVideoView.prepare(this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        mVideoView.setLooping(true);
    }

    private void initViewPager() {
        mPagerIntro.setAdapter(mPagerAdapter);
        mIndicatorView.setViewPager(mPagerIntro);
    }

    /**
     * The adapter and the indicator were attached before the slides existed. The adapter therefore
     * has to be notified, and the indicator given the new count, which is 3 here.
     */
    private void populateIntro() {
        mFragmentList.add(IntroFragment.newInstance("Best Service!!!", "Book your service in just a click"));
        mFragmentList.add(IntroFragment.newInstance("Shop Online!!!", "Accessories, Spare Parts, Tyres & Batteries"));
        mFragmentList.add(IntroFragment.newInstance("Post Classifieds!!!", "Buy or Sell, Used Vehicles, Renew Insurance."));

        mPagerAdapter.notifyDataSetChanged();

        mIndicatorView.setCount(mFragmentList.size());
    }
}
