/*
 * Shows one chat room's messages in a list that runs from the bottom up, loading older pages as
 * the user scrolls and polling every three seconds for newer messages. onCreate reads the room id
 * and the other user from the intent, starts the poll and loads the first page. A sent message is
 * put at index 0 at once with a client id taken from the current time, and createChat later uses
 * that id to fill in the server id and timestamp. The paging, polling and sending paths all change
 * mChatList, the list handed to the adapter, and each change is followed by an adapter notify.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velberex.user.adapter.ConversationAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ConversationCallback;
import com.velberex.user.helper.Utils;
import com.velberex.user.model.Chat;
import com.velberex.user.model.Conversation;
import com.velberex.user.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConversationActivity extends AppCompatActivity implements View.OnClickListener, ConversationCallback {

    /**
     * Paging starts once the last visible position is within mVisibleThreshold (5) of the item
     * count. mCount holds the server's count from the last page, and zero marks a fresh load that
     * clearList wipes first.
     */
    private int mCount = 0, mLastVisibleItem, mTotalItemCount, mVisibleThreshold = 5;
    /**
     * Set only by the paging path, so a poll in flight does not block a page request.
     */
    private boolean mIsLoading;
    private Context mContext;
    private FrameLayout mLayoutSend;
    private int mChatRoomId;
    private MyPreference mPreference;
    private User mUser;
    private Runnable mRunnable;
    private Handler mHandler;
    private EditText mEditTextResponse;
    private List<Chat> mChatList;
    private ConversationAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mViewConversations;
    /**
     * URL of the next page to fetch. A null value from the server stops further paging, because
     * the scroll listener checks for it.
     */
    private String mUrl;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        // Views must exist before the other steps use them, and processBundle must run before
        // initToolbar because the title is read from mUser.
        initObjects();
        processBundle();
        initToolbar();
        initCallbacks();
        initRecyclerView();
        // The runnable is posted at once, so the first poll and the first page request from
        // resetList can be in flight together.
        initTimer();
        resetList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Stop handler from posting again
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == mLayoutSend) {
            String text = mEditTextResponse.getText().toString().trim();
            // The box is cleared before the empty check, so input made only of whitespace is
            // dropped and nothing is sent.
            mEditTextResponse.getText().clear();
            if (!text.isEmpty()) {
                Chat response = new Chat();
                response.setChatRoom(mChatRoomId);
                response.setUser(mPreference.getId());
                // The current time in milliseconds is the only key createChat uses to find this
                // item again when the server answers.
                response.setClientId(System.currentTimeMillis());
                response.setMessage(text);
                response.setCreatedOn(Utils.getCurrentDateTime());

                // Index 0 is the newest message and, with the reversed layout, the bottom row, so
                // scrolling to 0 brings the sent message into view.
                mChatList.add(0, response);
                Log.d("test", String.valueOf(mChatList.size()));
                mAdapter.notifyItemInserted(0);
                mLayoutManager.scrollToPosition(0);

                createChat(response);
            }
        }
    }

    @Override
    public void onConversationClick(int position) {
        mAdapter.notifyItemChanged(position);
        mLayoutManager.scrollToPosition(position);
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mViewConversations = findViewById(R.id.conversations);
        mEditTextResponse = findViewById(R.id.input_response);
        mLayoutSend = findViewById(R.id.send);

        mContext = this;

        mChatList = new ArrayList<>();
        // Reverse layout draws index 0 at the bottom, so appending older messages to the end
        // places them above.
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true);
        mAdapter = new ConversationAdapter(mContext, mChatList, this);

        mHandler = new Handler();
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mUser.getFirstName());
        }
    }

    private void initCallbacks() {
        mLayoutSend.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mViewConversations.setLayoutManager(mLayoutManager);
        mViewConversations.setAdapter(mAdapter);
        mViewConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if (!mIsLoading && mUrl != null) {
                    // Example: with 20 items and last visible position 15, 20 <= 15 + 5 holds and
                    // the next page is requested. In this layout the last visible position is the
                    // oldest loaded message, near the top.
                    if ((mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold))) {
                        getConversation();
                    }
                }
            }
        });
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt falls back to 0 when the key is missing.
            mChatRoomId = bundle.getInt("chat_room");
            mUser = bundle.getParcelable("user");
        }
    }

    private void initTimer() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Polling always asks for the first page, not mUrl, so it never moves the paging
                // position.
                getConversation(ApiClient.BASE_URL + "chat/list/" + mChatRoomId + "/");

                // The next run is scheduled 3000 ms after this request starts, not after it
                // finishes. onDestroy removes the pending run.
                mHandler.postDelayed(this, 3000);
            }
        };

        mHandler.post(mRunnable);
    }

    private void resetList() {
        // Setting mCount to zero makes the first successful page response clear the list before it
        // adds anything.
        mCount = 0;
        setUrl();
        getConversation();
    }

    private void setUrl() {
        mUrl = ApiClient.BASE_URL + "chat/list/" + mChatRoomId + '/';
    }

    private void clearList() {
        // Only a fresh load has mCount at zero, so later pages append to what is already shown.
        if (mCount == 0) {
            mChatList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    private void getConversation(String url) {
        Call<Conversation> call = ApiClient.getClient().create(OlxService.class)
                .getConversation(url, mPreference.getUserToken());
        call.enqueue(new Callback<Conversation>() {
            @Override
            public void onResponse(@NonNull Call<Conversation> call, @NonNull Response<Conversation> response) {
                Conversation responseData = response.body();
                if (response.isSuccessful() && responseData != null) {
                    // The paging path appends pages with index 0 as newest, so the page is
                    // reversed here. Example: page [c, b, a] becomes [a, b, c], and inserting each
                    // new item at 0 leaves c at index 0.
                    Collections.reverse(responseData.getChatList());
                    for (Chat data : responseData.getChatList()) {
                        boolean isNew = true;
                        // A message counts as new only if no entry already in mChatList equals it.
                        // This keeps the messages already loaded, and the locally sent ones, from
                        // appearing twice.
                        for (Chat chat : mChatList) {
                            if (chat.equals(data))
                                isNew = false;
                        }

                        if (isNew)
                            mChatList.add(0, data);
                    }
                    // The whole list is refreshed on every successful poll, even when nothing was
                    // added.
                    mAdapter.notifyDataSetChanged();
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Conversation> call, @NonNull Throwable t) {
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void getConversation() {
        // The flag is set before enqueueing so scroll events cannot start a second page request,
        // and both callbacks clear it.
        setLoading(true);

        Call<Conversation> call = ApiClient.getClient().create(OlxService.class)
                .getConversation(mUrl, mPreference.getUserToken());
        call.enqueue(new Callback<Conversation>() {
            @Override
            public void onResponse(@NonNull Call<Conversation> call, @NonNull Response<Conversation> response) {
                setLoading(false);

                Conversation data = response.body();
                if (response.isSuccessful() && data != null) {
                    clearList();

                    mCount = data.getCount();
                    // The next URL comes from the server. When it is null, the scroll listener
                    // stops paging.
                    mUrl = data.getNextUrl();
                    // The page goes at the end of the list, so these older messages show above the
                    // ones already loaded.
                    mChatList.addAll(data.getChatList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Conversation> call, @NonNull Throwable t) {
                setLoading(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void createChat(final Chat data) {
        Call<Chat> call = ApiClient.getClient().create(OlxService.class)
                .sendMessage(mPreference.getUserToken(), data);
        call.enqueue(new Callback<Chat>() {
            @Override
            public void onResponse(@NonNull Call<Chat> call, @NonNull Response<Chat> response) {
                Chat responseData = response.body();
                if (response.isSuccessful() && responseData != null) {
                    // Every item whose client id matches is updated in place. If the call fails,
                    // the local message stays without a server id.
                    for (int i = 0; i < mChatList.size(); i++) {
                        Chat chat = mChatList.get(i);

                        if (responseData.getClientId() == chat.getClientId()) {
                            chat.setId(responseData.getId());
                            chat.setCreatedOn(responseData.getCreatedOn());
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Chat> call, @NonNull Throwable t) {
                FailureHandler.processFailure(mContext, t);
            }
        });
    }
}
