/*
 * Lists the chat users for one id taken from the launching intent and opens a conversation when
 * one is tapped. The bundle is read before the toolbar is set up, because the toolbar title comes
 * from it, and mId from it selects which chats the service returns. mChatUserList is shared with
 * ChatUserAdapter, so each fetch clears and refills it in place before notifying the adapter.
 * Fetches start from onStart on every start, from the runnable posted at creation, and from
 * swipes.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velberex.user.adapter.ChatUserAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.ChatUserCallback;
import com.velberex.user.model.ChatUser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatActivity extends AppCompatActivity implements ChatUserCallback, Runnable, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private List<ChatUser> mChatUserList;
    private ChatUserAdapter mChatUserAdapter;
    private MyPreference mPreference;
    /**
     * Id from the intent's "id" extra, sent with every fetch; it is 0 when no extras are present.
     */
    private int mId;
    /**
     * Toolbar title from the "title" extra; it is null when no extras are present.
     */
    private String mTitle;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewChats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initObjects();
        initCallbacks();
        // Must run before initToolbar, which reads mTitle.
        processBundle();
        initToolbar();
        initRecyclerView();
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches again on each start, so returning from a conversation shows a fresh list; on the
        // first start this runs alongside the fetch posted by initRefresh.
        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChatUserClick(int position) {
        ChatUser chatUser = mChatUserList.get(position);
        Bundle bundle = new Bundle();
        // The chat user entry's own id is passed as "chat_room", along with the other user as a
        // Parcelable under "user".
        bundle.putInt("chat_room", chatUser.getId());
        bundle.putParcelable("user", chatUser.getUser());
        MyActivity.launchWithBundle(mContext, ConversationActivity.class, bundle);
    }

    @Override
    public void onRefresh() {
        getChatUsers();
    }

    @Override
    public void run() {
        // Shows the spinner for the first load, which the posted call starts once the layout is
        // ready.
        mRefreshLayout.setRefreshing(true);
        getChatUsers();
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mViewChats = findViewById(R.id.chats);
        mContext = this;
        mChatUserList = new ArrayList<>();
        mChatUserAdapter = new ChatUserAdapter(mContext, mChatUserList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mTitle);
        }
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mId = bundle.getInt("id");
            mTitle = bundle.getString("title");
        }
    }

    private void initRecyclerView() {
        mViewChats.setLayoutManager(new LinearLayoutManager(mContext));
        mViewChats.setAdapter(mChatUserAdapter);
        mViewChats.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting this activity as a Runnable runs the first fetch after the refresh layout is
        // attached.
        mRefreshLayout.post(this);
    }

    private void getChatUsers() {
        OlxService service = ApiClient.getClient().create(OlxService.class);
        Call<List<ChatUser>> call = service.getChatUsers(mPreference.getUserToken(), mId);
        call.enqueue(new Callback<List<ChatUser>>() {
            @Override
            public void onResponse(@NonNull Call<List<ChatUser>> call, @NonNull Response<List<ChatUser>> response) {
                List<ChatUser> chatUsers = response.body();
                // Any reply stops the spinner. On success the list is replaced in place; other
                // replies go to ErrorHandler with their status code and error body.
                mRefreshLayout.setRefreshing(false);
                if(response.isSuccessful() && chatUsers != null) {
                    mChatUserList.clear();
                    mChatUserList.addAll(chatUsers);
                    mChatUserAdapter.notifyDataSetChanged();
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ChatUser>> call, @NonNull Throwable t) {
                // On a network failure the spinner stops and the current list stays as it was.
                mRefreshLayout.setRefreshing(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }
}
