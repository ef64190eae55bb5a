/*
 * Shows the signed-in user's ads in a paged, swipe-to-refresh list and lets the user upgrade an
 * unsold, non-premium ad to premium. A reset builds the first page URL from the fragment's id
 * argument. Each response supplies the next page URL, and scrolling near the end of the list
 * requests that page. The upgrade button first asks the server for a payment status. An existing
 * payment id is sent straight to the upgrade call. Otherwise a package dialog opens, where the
 * chosen package is ordered and paid for through Razorpay Checkout. The outer fragment and its
 * inner adapters share one ad list, the loading flag and the selected package id.
 */
package com.velberex.user.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velberex.user.AdDetailActivity;
import com.velberex.user.AdPostActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.BookingService;
import com.velberex.user.api.CheckoutService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.AdCallback;
import com.velberex.user.holder.AdHolder;
import com.velberex.user.model.Ad;
import com.velberex.user.model.AdPackagesModel;
import com.velberex.user.model.AdPaymentResponse;
import com.velberex.user.model.AdResult;
import com.velberex.user.model.PackageOrder;
import com.velberex.user.model.PaymentStatus;
import com.crashlytics.android.Crashlytics;
import com.razorpay.Checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAdFragment extends Fragment implements AdCallback, SwipeRefreshLayout.OnRefreshListener, Runnable {

    /**
     * Bundle key for the id that newInstance stores and processBundle reads back into mId.
     */
    private static final String ARGUMENT_ID = "id";
    List<AdPackagesModel> packagesModelList;
    AdPackageAdapter adPackageAdapter;
    OlxService olxService;
    /**
     * Id of the package picked in the dialog, held as text. It is written while the highlighted
     * card is bound and stays empty until a card has been picked, which the buy button checks.
     */
    String finalID = "";
    Dialog dialog;
    /**
     * Total count from the last successful page. Zero means the next response replaces the list
     * instead of appending to it.
     */
    private int mId, mCount = 0;
    /**
     * URL of the next page to fetch. It becomes whatever the last response returned as its next
     * URL, and a null value stops scroll-triggered loading.
     */
    private String mUrl;
    private View mRootView;
    private Context mContext;
    private MyPreference mPreference;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mViewAds;
    private TextView mTextViewEmpty, mTextViewAction;
    private FrameLayout mLayoutOops, mLayoutEmpty;
    private AdAdapter mAdAdapter;
    private List<Ad> mAdList;
    /**
     * True while a page request or the upgrade flow runs, so the scroll listener does not start
     * another page request.
     */
    private boolean mIsLoading;
    /** The page request in flight, cancelled when the list is reset. */
    private Call<AdResult> mCall;
    /**
     * Paging starts when the last visible row is within five rows of the end. For example, with 20
     * rows and row 15 visible, 20 <= 15 + 5 holds and the next page is requested.
     */
    private int mVisibleThreshold = 5, mLastVisibleItem, mTotalItemCount;

    /**
     * Keeps the id in the fragment arguments rather than a field, so processBundle can read it
     * when the view is created.
     */
    public static MyAdFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, id);
        MyAdFragment fragment = new MyAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_ad, container, false);
        overAllMethod();
        return mRootView;
    }

    /**
     * Views and the shared list must exist before the callbacks, adapter and refresh are wired.
     * processBundle must run before initEmpty and initRefresh because both depend on mId.
     */
    private void overAllMethod() {
        initObjects();
        initCallbacks();
        processBundle();
        initEmpty();
        initRecyclerView();
        initRefresh();
    }

    @Override
    public void onAdClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", mAdList.get(position).getId());
        MyActivity.launchWithBundle(mContext, AdDetailActivity.class, bundle);
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    /**
     * Posted by initRefresh so the spinner is switched on after the layout is attached. A swipe
     * shows the spinner on its own and goes through onRefresh instead.
     */
    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);
        resetList();
    }

    private void initObjects() {
        mRefreshLayout = mRootView.findViewById(R.id.refresh);
        mViewAds = mRootView.findViewById(R.id.my_ads);
        mLayoutOops = mRootView.findViewById(R.id.oops);
        mLayoutEmpty = mRootView.findViewById(R.id.empty);
        mTextViewEmpty = mRootView.findViewById(R.id.txt_empty);
        mTextViewAction = mRootView.findViewById(R.id.txt_action);
        packagesModelList = new ArrayList<>();
        // The hosting activity serves as the context for the adapters, dialogs, preferences and
        // Checkout.
        mContext = getActivity();
        mAdList = new ArrayList<>();
        mAdAdapter = new AdAdapter(mContext, mAdList, this);
        mLayoutManager = new LinearLayoutManager(mContext);
        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        // An id of 0 selects the general "no ads" message, and any other id selects the "no ads of
        // mine" message.
        mTextViewEmpty.setText(getString(mId == 0 ? R.string.error_ads : R.string.error_my_ads));
        mTextViewAction.setVisibility(View.VISIBLE);
        mTextViewAction.setText(getString(R.string.txt_post_ad));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mTextViewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivity.launch(getContext(), AdPostActivity.class);
            }
        });
    }

    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getInt(ARGUMENT_ID);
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
                // Three conditions must hold: no request is running, a next page exists, and the
                // end of the list is near.
                if (!mIsLoading && mUrl != null && (mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold))) {
                    getAdResults();
                }
            }
        });
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        mRefreshLayout.post(this);
    }

    private void resetList() {
        // A page still on its way is dropped. Zeroing the count makes the first response clear old
        // rows before adding the new page.
        if (mCall != null) mCall.cancel();
        mCount = 0;
        // mId goes straight into the is_sold query, so an id of 1 gives "...my-ads/?is_sold=1".
        mUrl = ApiClient.BASE_URL + "olx/list/my-ads/?is_sold=" + mId;
        getAdResults();
    }

    private void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    private void getAdResults() {
        setLoading(true);
        // A fresh service is built for each page. The call is kept in mCall so that resetList can
        // cancel it.
        olxService = ApiClient.getClient().create(OlxService.class);
        mCall = olxService.getAdResults(mUrl, mPreference.getUserToken());
        mCall.enqueue(new Callback<AdResult>() {
            @Override
            public void onResponse(@NonNull Call<AdResult> call, @NonNull Response<AdResult> response) {
                // A response that arrives after the fragment has left its activity is ignored, so
                // no detached view is touched.
                if (MyAdFragment.this.isAdded()) {
                    setLoading(false);
                    mRefreshLayout.setRefreshing(false);
                    AdResult result = response.body();
                    if (response.isSuccessful() && result != null) {
                        // A successful body always brings the list back into view, even if the
                        // empty or error layout was showing.
                        displayAds();
                        if (mCount == 0) {
                            mAdList.clear();
                        }
                        // After a reset, a first page reporting 37 clears the old rows, sets
                        // mCount to 37 and adds its rows. Later pages find mCount non-zero and
                        // only append.
                        mCount = result.getCount();
                        mUrl = result.getNextUrl();
                        mAdList.addAll(result.getAdList());
                        mAdAdapter.notifyDataSetChanged();
                        // The empty layout replaces the list only when the whole list is empty
                        // after the merge, not when a later page adds no rows.
                        if (mAdList.isEmpty()) {
                            displayEmpty();
                        }
                    } else {
                        // An HTTP error leaves the list and the loading state as they are and
                        // passes the code and body to the shared handler.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<AdResult> call, @NonNull Throwable t) {
                // A call cancelled by a reset leaves the loading state to the new one.
                if (MyAdFragment.this.isAdded() && !call.isCanceled()) {
                    setLoading(false);
                    mRefreshLayout.setRefreshing(false);
                    displayOops();
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    /**
     * Builds the Razorpay options from the server order's amount and order id, the app name and
     * the user's stored name, phone and email. If building the JSON throws, the exception is
     * logged and Checkout opens with the options set so far.
     */
    private void processPayment(Integer amt, String orderId) {
        final Checkout checkout = new Checkout();
        JSONObject options = new JSONObject();
        try {
            options.put("name", getString(R.string.app_name));
            options.put("description", "Product Shopping");
            options.put("currency", "INR");
            options.put("amount", amt);

            JSONObject theme = new JSONObject();
            theme.put("color", "#003c91");
            theme.put("emi_mode", true);
            options.put("theme", theme);

            JSONObject prefill = new JSONObject();
            prefill.put("name", mPreference.getName());
            prefill.put("contact", mPreference.getPhone());
            prefill.put("email", mPreference.getEmail());
            options.put("prefill", prefill);

            options.put("order_id", orderId);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        checkout.open(getActivity(), options);
    }

    /**
     * Each of the three display methods makes exactly one of the list, error and empty layouts
     * visible.
     */
    private void displayAds() {
        mViewAds.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mViewAds.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mViewAds.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the fragment's own list object, so the fragment's clear, addAll and
     * notifyDataSetChanged are how rows change. The upgrade flow it runs calls back into fragment
     * state: loading, preference, dialog and finalID.
     */
    private class AdAdapter extends RecyclerView.Adapter<AdHolder> {

        private OlxService olxService;
        private Context mContext;
        private List<Ad> mAdList;
        private AdCallback mCallback;

        AdAdapter(Context context, List<Ad> list, AdCallback callback) {
            mContext = context;
            mAdList = list;
            mCallback = callback;
        }

        @NonNull
        @Override
        public AdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder gets the fragment as its callback, so a row tap reaches onAdClick with
            // the row position.
            return new AdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false), mCallback);
        }

        @Override
        public void onBindViewHolder(@NonNull AdHolder holder, int position) {
            final Ad ad = mAdList.get(position);
            Glide.with(mContext).load(ad.getImage()).into(holder.mImageViewAd);
            holder.mTextViewTitle.setText(ad.getTitle());
            holder.mTextViewCity.setText(ad.getCity());
            // Price, date and poster name are filled into string resource formats using the device
            // locale.
            holder.mTextViewPrice.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_price), ad.getPrice()));
            holder.mTextViewDate.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_dated_on), ad.getDate()));
            holder.mTextViewPostedBy.setText(String.format(Locale.getDefault(), mContext.getString(R.string.format_posted_by), ad.getName()));
            // The upgrade button appears only for ads that are neither sold nor premium; a recycled
            // holder is reset first.
            holder.mupgradetoPremimum.setVisibility(View.GONE);
            if (!ad.isSold() && !ad.isPremium()) {
                holder.mupgradetoPremimum.setVisibility(View.VISIBLE);
                holder.mupgradetoPremimum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the status check, the ad id is saved as text under PAYMENTPRO in
                        // the "MyPreferences" file.
                        SharedPreferences.Editor pref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                        pref.putString("PAYMENTPRO", String.valueOf(ad.getId()));
                        pref.apply();
                        // Paging stays blocked from here on. The package list response clears the
                        // flag, and so does a successful package order.
                        setLoading(true);
                        olxService = ApiClient.getClient().create(OlxService.class);
                        olxService.getPaymentStatus(mPreference.getUserToken()).enqueue(new Callback<PaymentStatus>() {
                            @Override
                            public void onResponse(Call<PaymentStatus> call, Response<PaymentStatus> response) {
                                if (MyAdFragment.this.isAdded()) {
                                    Log.d("USER PAYMENT STATUS", response.raw().toString());
                                    // String.valueOf turns a null payment into the text "null",
                                    // which opens the package list. Any other value is treated as
                                    // a payment id and sent to the upgrade call.
                                    String PAYMENT = String.valueOf(response.body().getPayment());
                                    if (PAYMENT.equals("null")) {
                                        getList();
                                    } else {
                                        upgradeToPremium(PAYMENT, ad.getId());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<PaymentStatus> call, @NonNull Throwable t) {

                            }
                        });
                    }
                });
            }
        }

        /**
         * Sends the payment id as the payment_id field for the given ad. Only a successful
         * response whose data equals the exact upgrade message counts as success. On success the
         * user sees a toast and overAllMethod runs again, rebuilding the list objects and posting
         * a fresh load.
         */
        private void upgradeToPremium(String PAYMENT, int id) {
            Map<String, String> params = new HashMap<>();
            params.put("payment_id", PAYMENT);
            CheckoutService checkoutService = ApiClient.getClient().create(CheckoutService.class);
            checkoutService.getPremimumResponse(mPreference.getUserToken(), id, params).enqueue(new Callback<AdPaymentResponse>() {
                @Override
                public void onResponse(@NonNull Call<AdPaymentResponse> call, @NonNull Response<AdPaymentResponse> response) {
                    AdPaymentResponse status = response.body();
                    if (response.isSuccessful() && status.getData().equals("Post upgraded as premium.")) {
                        Toast.makeText(mContext, "Successfully updated to Premium", Toast.LENGTH_LONG).show();
                        overAllMethod();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AdPaymentResponse> call, @NonNull Throwable t) {

                }
            });
        }

        /**
         * Fetches the packages and shows them in a cancelable dialog, stored in the fragment's
         * dialog field. The buy button reads finalID, which the package adapter sets as cards are
         * selected and rebound.
         */
        private void getList() {
            ApiClient.getClient().create(OlxService.class).getPackageList(mPreference.getUserToken()).enqueue(new Callback<List<AdPackagesModel>>() {
                @Override
                public void onResponse(@NonNull Call<List<AdPackagesModel>> call, @NonNull Response<List<AdPackagesModel>> response) {
                    List<AdPackagesModel> adPackagesModelList = response.body();
                    dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.adpackagelist);
                    dialog.setCancelable(true);
                    dialog.show();
                    RecyclerView recyclerView = dialog.findViewById(R.id.adRecycleView);
                    TextView buyPackage = dialog.findViewById(R.id.package_pro);
                    buyPackage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!finalID.isEmpty()) {
                                setLoading(true);

                                // finalID holds a package id written by the adapter, so parseInt
                                // gets a numeric string. The returned order gives the amount and
                                // order id that processPayment hands to Checkout.
                                ApiClient.getClient().create(BookingService.class).getPackagesPaymentGateway(mPreference.getUserToken(), Integer.parseInt(finalID)).enqueue(new Callback<PackageOrder>() {
                                    @Override
                                    public void onResponse(@NonNull Call<PackageOrder> call, @NonNull Response<PackageOrder> response) {
                                        PackageOrder status = response.body();
                                        // Checkout opens and loading is cleared only when the
                                        // response succeeds and carries an amount.
                                        if (response.isSuccessful() && !(status.getAmount() == null)) {
                                            processPayment(status.getAmount(), status.getOrderId());
                                            setLoading(false);
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<PackageOrder> call, @NonNull Throwable t) {

                                    }
                                });

                            } else {
                                Toast.makeText(mContext, "Please Choose the Package", Toast.LENGTH_SHORT).show();
                            }


                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                    adPackageAdapter = new AdPackageAdapter(mContext, adPackagesModelList);
                    recyclerView.setAdapter(adPackageAdapter);
                    // The flag set by the upgrade click is cleared once the dialog content is
                    // ready.
                    setLoading(false);
                }

                @Override
                public void onFailure(@NonNull Call<List<AdPackagesModel>> call, @NonNull Throwable t) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return mAdList.size();
        }

    }

    /**
     * Single-choice list of packages. The selected list holds at most one layout position, and
     * that card is drawn highlighted.
     */
    private class AdPackageAdapter extends RecyclerView.Adapter<AdPackageHolder> {

        private final ArrayList<Integer> selected = new ArrayList<>();
        private List<AdPackagesModel> adPackagesModelList;
        private Context context;

        AdPackageAdapter(Context context, List<AdPackagesModel> adPackagesModelList) {
            this.context = context;
            this.adPackagesModelList = adPackagesModelList;
        }


        @NonNull
        @Override
        public AdPackageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdPackageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adpackages_recycler_content, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final AdPackageHolder holder, int position) {
            // Fills one package card with its amount, name, validity in days and ad count.
            holder.mPackageamount.setText("\u20B9" + adPackagesModelList.get(position).getAmount());
            holder.mPackageName.setText(String.valueOf(adPackagesModelList.get(position).getName()));
            holder.mPackageduration.setText("Validity: " + adPackagesModelList.get(position).getDuration() + "days");
            holder.mPackagecount.setText("Count: " + adPackagesModelList.get(position).getAdCount());
            final int pos = position;
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //set the selected state for this postion
                    if (selected.isEmpty()) {
                        selected.add(holder.getLayoutPosition());
                        notifyDataSetChanged();//redraw the view so it's in new state
                    } else {
                        //get the previous selection
                        int prev = selected.get(0);
                        //set the selected state of the old selection to false
                        selected.clear();
                        selected.add(holder.getLayoutPosition());
                        //redraw that view
                        notifyItemChanged(prev);
                        //redraw the newly selected view
                        notifyDataSetChanged();
                    }
                }
            });
            // Unselected cards get the normal background. Binding the selected card copies its
            // package id into finalID, so finalID changes only when that card is rebound, which
            // the click's notifyDataSetChanged triggers.
            if (!selected.contains(pos))
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.background));
            else {
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.grey_light));
                finalID = adPackagesModelList.get(pos).getId().toString();
            }


        }

        @Override
        public int getItemCount() {
            return adPackagesModelList.size();
        }
    }

    /**
     * Holds the text fields and card of one package row, looked up once when the row view is
     * created.
     */
    private class AdPackageHolder extends RecyclerView.ViewHolder {

        private TextView mPackageName, mPackageamount, mPackageduration, mPackagecount;
        private CardView cardView;

        AdPackageHolder(View itemView) {
            super(itemView);
            mPackageName = itemView.findViewById(R.id.package_name);
            mPackageamount = itemView.findViewById(R.id.package_amount);
            mPackageduration = itemView.findViewById(R.id.package_duration);
            mPackagecount = itemView.findViewById(R.id.package_count);
            cardView = itemView.findViewById(R.id.package_cardview);
        }
    }
}
