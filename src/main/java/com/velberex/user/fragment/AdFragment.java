/*
 * Shows a pull-to-refresh, endlessly scrolling list of ads for the id passed in its arguments, and
 * opens the detail screen for a tapped ad. A reset, started on first layout or by a swipe, cancels
 * any page in flight, points mUrl at the first page and fetches it. Each successful response
 * appends its ads and stores the next page URL, which the scroll listener follows once the user
 * nears the end. mIsLoading keeps the listener from starting a second request, and mCount being 0
 * marks that the next page replaces the list instead of extending it.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.AdDetailActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.AdCallback;
import com.velberex.user.holder.AdHolder;
import com.velberex.user.model.Ad;
import com.velberex.user.model.AdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own refresh listener, its own posted Runnable for the first load and the click
 * callback handed to every row holder.
 */
public class AdFragment extends Fragment
        implements AdCallback, SwipeRefreshLayout.OnRefreshListener, Runnable {

    private static final String ARGUMENT_ID = "id";

    private Context mContext;

    private View mRootView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewAds;

    private AdAdapter mAdAdapter;
    private List<Ad> mAdList;
    private LinearLayoutManager mLayoutManager;

    private MyPreference mPreference;

    /**
     * mId is read from the arguments and stays 0 when there are none; mCount is zeroed by each
     * reset and then holds the count from the last successful result.
     */
    private int mId, mCount = 0;
    /**
     * The next page to fetch; while it is null the scroll listener fetches nothing, which is the
     * case before the first reset and after a result with no next URL.
     */
    private String mUrl;

    /**
     * True from the start of a request until its response, or a failure that was not a
     * cancellation, comes back.
     */
    private boolean mIsLoading;
    /** The page request in flight, cancelled when the list is reset. */
    private Call<AdResult> mCall;
    /**
     * The listener fetches once no more than mVisibleThreshold rows remain below the last visible
     * one.
     */
    private int mTotalItemCount, mLastVisibleItem, mVisibleThreshold = 5;

    public AdFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments rather than a field so that processBundle can read it back
     * after the framework recreates the fragment.
     */
    public static AdFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_ad, container, false);

        // initObjects must run first because the later steps use the views and list it finds and
        // creates; processBundle must set mId before the reset posted by initRefresh builds its
        // URL.
        initObjects();
        initCallbacks();
        processBundle();
        initRecyclerView();
        initRefresh();

        return mRootView;
    }

    @Override
    public void onAdClick(int position) {
        Bundle data = new Bundle();
        // The adapter binds this same list, so a holder's position indexes the ad it shows.
        data.putInt("id", mAdList.get(position).getId());
        MyActivity.launchWithBundle(mContext, AdDetailActivity.class, data);
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    @Override
    public void run() {
        // Runs from the queue posted in initRefresh, once the layout exists, so the spinner can be
        // shown before the first page is requested.
        mRefreshLayout.setRefreshing(true);
        resetList();
    }

    private void initObjects() {
        mRefreshLayout = mRootView.findViewById(R.id.refresh);
        mViewAds = mRootView.findViewById(R.id.ads);

        mContext = getActivity();

        // The list is shared with the adapter, so the response handler changes it in place and
        // then notifies the adapter.
        mAdList = new ArrayList<>();
        mAdAdapter = new AdAdapter(mContext, mAdList, this);
        mLayoutManager = new LinearLayoutManager(mContext);

        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void processBundle() {
        Bundle data = getArguments();

        if (data != null) {
            mId = data.getInt(ARGUMENT_ID);
        }
    }

    private void initRecyclerView() {
        mViewAds.setLayoutManager(mLayoutManager);
        mViewAds.setAdapter(mAdAdapter);

        mViewAds.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // For example, with 20 rows loaded and row 15 the last visible, 20 <= 15 + 5 holds
                // and the next page is requested.
                if (!mIsLoading && mUrl != null
                        && mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold)) {

                    getAdResults();
                }
            }
        });
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);

        // Trigger refresh indicator and result fetch
        mRefreshLayout.post(this);
    }

    /**
     * Any page that is still in flight is cancelled, so that it cannot clear the list and append
     * its own page while mCount is still 0.
     */
    private void resetList() {
        if (mCall != null) mCall.cancel();
        mCount = 0;
        mUrl = ApiClient.BASE_URL + "olx/list/posts/?id=" + mId;
        getAdResults();
    }

    private void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    /**
     * Every request goes through here, and mCall keeps the newest one so that a reset can cancel
     * it.
     */
    private void getAdResults() {
        setLoading(true);
        OlxService service = ApiClient.getClient().create(OlxService.class);
        mCall = service.getAdResults(mUrl, mPreference.getUserToken());

        mCall.enqueue(new Callback<AdResult>() {
            @Override
            public void onResponse(@NonNull Call<AdResult> call, @NonNull Response<AdResult> response) {
                // A response that arrives after the fragment has left its activity is dropped, so
                // no view or context of a detached fragment is used.
                if (isAdded()) {
                    setLoading(false);
                    mRefreshLayout.setRefreshing(false);

                    AdResult result = response.body();
                    if (response.isSuccessful() && result != null) {
                        // After a reset the first page that succeeds clears the old rows before
                        // its own are added, so the list is swapped in one step and does not go
                        // blank while loading.
                        if (0 == mCount) {
                            // Remove all elements

                            mAdList.clear();
                        }
                        mCount = result.getCount();
                        // A null next URL ends paging, because the scroll listener then no longer
                        // fetches.
                        mUrl = result.getNextUrl();

                        mAdList.addAll(result.getAdList());
                        mAdAdapter.notifyDataSetChanged();
                    } else {
                        // On an error status the loading flag is already cleared, so a later
                        // scroll or swipe can try again with the same mUrl.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<AdResult> call, @NonNull Throwable t) {
                // A call cancelled by a reset leaves the loading state to the new one.
                if (isAdded() && !call.isCanceled()) {
                    setLoading(false);
                    mRefreshLayout.setRefreshing(false);

                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    /**
     * An inner class, so binding can read the fragment's mPreference to compare the signed-in user
     * with each ad's owner.
     */
    public class AdAdapter extends RecyclerView.Adapter<AdHolder> {

        private Context mContext;
        private List<Ad> mAdList;
        private AdCallback mCallback;

        public AdAdapter(Context context, List<Ad> adList, AdCallback callback) {
            mContext = context;
            mAdList = adList;
            mCallback = callback;
        }

        @Override
        public AdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ad, parent, false), mCallback);
        }

        @Override
        public void onBindViewHolder(AdHolder holder, int position) {
            Ad ad = mAdList.get(position);

            // Glide loads the image into the holder's view, so a recycled row gets the image for
            // its new position.
            Glide.with(mContext)
                    .load(ad.getImage())
                    .into(holder.mImageViewAd);

            holder.mTextViewTitle.setText(ad.getTitle());
            holder.mTextViewCity.setText(ad.getCity());
            holder.mTextViewPrice.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.format_price), ad.getPrice()));
            holder.mTextViewDate.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.format_dated_on), ad.getDate()));
            holder.mTextViewPostedBy.setText(String.format(Locale.getDefault(),
                    mContext.getString(R.string.format_posted_by), ad.getName()));

            // Only the user's own ads that are not premium show the badge; a recycled holder is
            // reset first.
            holder.mupgradetoPremimum.setVisibility(View.GONE);
            if(mPreference.getId() == ad.getUser().getId()){
                Log.d("USEEEEEEEEER",""+mPreference.getId()+"//"+ad.getUser().getId());
                if(!ad.isPremium())
                holder.mupgradetoPremimum.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mAdList.size();
        }
    }
}
