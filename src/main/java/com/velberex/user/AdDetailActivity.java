/*
 * Shows one ad, with an image pager and page indicator, a bottom sheet holding the ad's text, and
 * footer actions that depend on whether the viewer owns the ad. onCreate sets up the views and the
 * sheet callback, reads the ad id, and fetches the ad. The reply is stored in mAd; it fills the
 * image pages through a fragment list shared with the pager adapter and sets the text fields.
 * Footer views appear only while the sheet is fully expanded and mAd is set. Marking the ad as
 * sold asks for confirmation, sends the request and then fetches the ad again, while starting a
 * chat creates a room on the server and opens the conversation.
 */
package com.velberex.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.fragment.ImageFragment;
import com.velberex.user.model.Ad;
import com.velberex.user.model.ChatRoom;
import com.velberex.user.model.Data;
import com.velberex.user.model.Image;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Ad id from the "id" extra; it is used for the detail fetch, the sold request and the chat
     * room, and it is passed on to ChatActivity.
     */
    private int mId;
    private MyPreference mPreference;
    private Context mContext;
    /**
     * Reassigned on every detail reply, before success is checked, so an error reply with no body
     * sets it back to null; the sheet callback checks for that.
     */
    private Ad mAd;
    /**
     * Same list instance handed to mAdapter, so clearing and refilling it in place is what changes
     * the pager's pages.
     */
    private List<Fragment> mImageList;
    private MyPagerAdapter mAdapter;
    private Toolbar mToolbar;
    private ViewPager mPagerImages;
    private PageIndicatorView mIndicatorView;
    private View mBottomSheetView;
    private BottomSheetBehavior mBottomSheetBehavior;
    private TextView mTextViewName;
    private TextView mTextViewDate;
    private TextView mTextViewPrice;
    private TextView mTextViewTitle;
    private TextView mTextViewLocation;
    private TextView mTextViewDesc;
    private TextView mTextViewMarkSold;
    private TextView mTextViewUsers;
    private TextView mTextViewSold;
    private TextView mTextViewChat;
    private LinearLayout mLayoutSeller;
    private ImageView mImageViewProfile;
    private ImageView mImageViewPremium;
    /**
     * Overlay shown while the chat-room and mark-sold requests are running; both callbacks of each
     * request hide it again.
     */
    private FrameLayout mLayoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        initObjects();
        initToolbar();
        initCallbacks();
        initViewPager();
        initBottomSheet();
        // processBundle must run before getAdDetail because the fetch sends mId; the views and
        // behavior from initObjects must already exist for every step in between.
        processBundle();
        getAdDetail();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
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
    public void onClick(View v) {
        // Marking as sold never runs straight from the tap; it goes through the confirmation
        // dialog first.
        if (v == mTextViewMarkSold) {
            promptMarkSold();
        } else if (v == mTextViewUsers) {
            // Passes this ad's id and title to ChatActivity under the same "id" and "title" keys
            // used by the other screens.
            Bundle bundle = new Bundle();
            bundle.putInt("id", mId);
            bundle.putString("title", mAd.getTitle());
            MyActivity.launchWithBundle(mContext, ChatActivity.class, bundle);
        } else if (v == mTextViewChat) {
            createChatRoom();
        }
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mPagerImages = findViewById(R.id.images);
        mIndicatorView = findViewById(R.id.indicator);
        mBottomSheetView = findViewById(R.id.bottom_sheet);
        mTextViewName = findViewById(R.id.txt_name);
        mTextViewDate = findViewById(R.id.txt_date);
        mTextViewPrice = findViewById(R.id.txt_price);
        mTextViewTitle = findViewById(R.id.txt_title);
        mTextViewLocation = findViewById(R.id.txt_location);
        mTextViewDesc = findViewById(R.id.txt_desc);
        mTextViewMarkSold = findViewById(R.id.txt_mark_sold);
        mTextViewUsers = findViewById(R.id.txt_users);
        mTextViewSold = findViewById(R.id.txt_sold);
        mTextViewChat = findViewById(R.id.txt_chat);
        mLayoutSeller = findViewById(R.id.seller);
        mImageViewProfile = findViewById(R.id.img_profile);
        mImageViewPremium = findViewById(R.id.img_premium);
        mLayoutLoading = findViewById(R.id.loading);
        mContext = this;
        mImageList = new ArrayList<>();
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), mImageList);
        // BottomSheetBehavior.from throws if the sheet view's layout params are not
        // CoordinatorLayout params carrying a BottomSheetBehavior, so the layout must provide one.
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetView);
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The toolbar shows no title, only the up arrow.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initCallbacks() {
        mTextViewMarkSold.setOnClickListener(this);
        mTextViewUsers.setOnClickListener(this);
        mTextViewChat.setOnClickListener(this);
    }

    private void initViewPager() {
        mPagerImages.setAdapter(mAdapter);
    }

    private void initBottomSheet() {
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Before the first successful reply, state changes are ignored, so the footer
                // views keep the visibility the layout gave them.
                if (mAd != null) {
                    switch (newState) {
                        // Only the fully expanded state reveals the footer. Every other state,
                        // such as dragging, settling or collapsed, hides all three footer views
                        // with INVISIBLE, which keeps their space in the layout.
                        case BottomSheetBehavior.STATE_EXPANDED:
                            setFooterVisibility();
                            break;
                        default:
                            mLayoutSeller.setVisibility(View.INVISIBLE);
                            mTextViewSold.setVisibility(View.INVISIBLE);
                            mTextViewChat.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
            }
        });
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras mId stays 0, and the fetch is then sent for id 0.
            mId = bundle.getInt("id");
        }
    }

    private void getAdDetail() {
        ApiClient.getClient().create(OlxService.class)
                .getAdDetail(mPreference.getUserToken(), mId)
                .enqueue(new Callback<Ad>() {
                    @Override
                    public void onResponse(@NonNull Call<Ad> call, @NonNull Response<Ad> response) {
                        mAd = response.body();
                        if (response.isSuccessful() && mAd != null) {
                            // Cleared before refilling because markAsSold calls getAdDetail again;
                            // without the clear, an ad with 3 images would show 6 pages after the
                            // second fetch.
                            mImageList.clear();
                            List<Image> images = mAd.getImageList();
                            for (Image image: images) {
                                mImageList.add(ImageFragment.newInstance(image.getImage()));
                            }
                            mAdapter.notifyDataSetChanged();
                            // Keeps the dot count equal to the number of pages just added.
                            mIndicatorView.setCount(mImageList.size());
                            // Reads the seller's profile through the user and profile objects in
                            // the reply, and Glide loads the picture into the view.
                            Glide.with(mContext).load(mAd.getUser().getUserProfile().getProfilePic()).into(mImageViewProfile);
                            mImageViewPremium.setVisibility(mAd.isPremium() ? View.VISIBLE : View.INVISIBLE);
                            mTextViewName.setText(mAd.getName());
                            // Date and price are formatted with resource format strings in the
                            // device's default locale.
                            mTextViewDate.setText(String.format(Locale.getDefault(), getString(R.string.format_dated_on), mAd.getDate()));
                            mTextViewPrice.setText(String.format(Locale.getDefault(), getString(R.string.format_price), mAd.getPrice()));
                            mTextViewTitle.setText(mAd.getTitle());
                            mTextViewLocation.setText(mAd.getCity());
                            mTextViewDesc.setText(mAd.getDesc());
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Ad> call, @NonNull Throwable t) {
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void setFooterVisibility() {
        // Ownership is decided by comparing the ad owner's id with the stored id. The owner gets
        // the seller controls and anyone else gets the chat action. Neither branch hides the other
        // view; both are hidden when the sheet leaves the expanded state.
        if (mAd.getUser().getId() == mPreference.getId()) {
            mLayoutSeller.setVisibility(View.VISIBLE);
        } else {
            mTextViewChat.setVisibility(View.VISIBLE);
        }
        // The sold badge depends only on the ad's sold flag, so owners and other viewers both see
        // it.
        mTextViewSold.setVisibility(mAd.isSold() ? View.VISIBLE : View.INVISIBLE);
    }

    private void promptMarkSold() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do you want to mark it as sold? This is not revertible!");
        builder.setPositiveButton("Mark Sold", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends the request; the negative button just dismisses
                // the dialog.
                markAsSold();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void createChatRoom() {
        // Shown before the request is queued and hidden in both onResponse and onFailure.
        mLayoutLoading.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(OlxService.class)
                .createChatRoom(mPreference.getUserToken(), new ChatRoom(mId))
                .enqueue(new Callback<ChatRoom>() {
                    @Override
                    public void onResponse(@NonNull Call<ChatRoom> call, @NonNull Response<ChatRoom> response) {
                        mLayoutLoading.setVisibility(View.GONE);
                        ChatRoom chatRoom = response.body();
                        if (response.isSuccessful() && chatRoom != null) {
                            Bundle bundle = new Bundle();
                            // The conversation screen gets the new room's id under "chat_room" and
                            // the ad owner under "user", passed as a Parcelable.
                            bundle.putInt("chat_room", chatRoom.getId());
                            // mAd is not null here in practice, because the chat action only
                            // becomes visible after the ad has loaded and the sheet has expanded.
                            bundle.putParcelable("user", mAd.getUser());
                            MyActivity.launchWithBundle(mContext, ConversationActivity.class, bundle);
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ChatRoom> call, @NonNull Throwable t) {
                        mLayoutLoading.setVisibility(View.GONE);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void markAsSold() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(OlxService.class)
                .markAsSold(mPreference.getUserToken(), mId)
                .enqueue(new Callback<Data>() {
                    @Override
                    public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                        mLayoutLoading.setVisibility(View.GONE);
                        Data data = response.body();
                        if (response.isSuccessful() && data != null) {
                            // Shows the message text the server returned in the reply body.
                            ToastBuilder.build(mContext, data.getData());
                            // Fetches the ad again so mAd carries the updated sold flag. The sheet
                            // is collapsed at once, hiding the footer, so the next expansion
                            // rebuilds it from the refreshed mAd. The fetch is asynchronous, so it
                            // may finish after the collapse.
                            getAdDetail();
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                        mLayoutLoading.setVisibility(View.GONE);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }
}
