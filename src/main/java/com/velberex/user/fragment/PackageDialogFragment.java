/*
 * Lets the user choose between a free and a premium listing before the ad form is posted. The form
 * fields and image parts handed in at creation are sent by createPost. The free path posts them at
 * once. The premium path first asks the server for a payment status. If a payment exists, its id
 * is added to the form and the ad is posted. If not, packages are fetched into a horizontal list,
 * and Buy Now on one requests a gateway order, opens the Razorpay checkout and dismisses the
 * dialog; every network callback checks isAdded before touching views.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velberex.user.MyAdsActivity;
import com.velberex.user.R;
import com.velberex.user.adapter.PackageAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.OlxService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.PackageCallback;
import com.velberex.user.model.OlxPackage;
import com.velberex.user.model.Payment;
import com.velberex.user.model.RazorpayGateway;
import com.crashlytics.android.Crashlytics;
import com.razorpay.Checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PackageDialogFragment extends DialogFragment implements View.OnClickListener, PackageCallback {

    /* Data members */
    private boolean mFree;
    /* Instances */
    private Context mContext;
    /**
     * Multipart form fields of the ad, keyed by part name; onClick and checkPaymentStatus add or
     * remove the payment_id entry in this same map, so it carries payment state from one submit
     * attempt to the next.
     */
    private HashMap<String, RequestBody> mMap;
    /**
     * Image parts sent with the fields in the same multipart request.
     */
    private MultipartBody.Part[] mImageParts;
    private MyPreference mPreference;
    /**
     * Holds the same list object as mPackageList, and reports Buy Now taps back through
     * onBuyNowClick.
     */
    private PackageAdapter mPackageAdapter;
    /* Resources */
    private List<OlxPackage> mPackageList;
    /* Widgets */
    private View mRootView;
    private TextView mTextViewFree, mTextViewPremium;
    private RecyclerView mViewPackages;
    private Button mButtonSubmit;
    private FrameLayout mLayoutLoading;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * form data arrives through newInstance and the retained instance rather than here.
     */
    public PackageDialogFragment() {
    }

    /**
     * The form fields and image parts cannot be written into saved state, so they are handed to
     * the fragment as they are, and the fragment is retained so they come back when the activity
     * is recreated. Both must be non-null for a later post, because createPost sends them as they
     * are.
     */
    public static PackageDialogFragment newInstance(HashMap<String, RequestBody> map, MultipartBody.Part[] parts) {
        final PackageDialogFragment dialogFragment = new PackageDialogFragment();
        dialogFragment.mMap = map;
        dialogFragment.mImageParts = parts;
        dialogFragment.setRetainInstance(true);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs again for each new view of the retained instance, and initObjects builds a
        // fresh, empty package list each time. setSelected is not called here, so mFree keeps its
        // value but its highlight is not reapplied to the new views.
        mRootView = inflater.inflate(R.layout.dialog_package, container, false);

        initObjects();
        initCallbacks();
        initRecyclerView();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart; it is stretched to full width with height following
        // its content.
        Window window = getDialog().getWindow();
        if (window != null) window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        // Kept across recreation, the dialog must not be dismissed with the old view.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields bound in initObjects.
        if (view == mTextViewFree) {
            mFree = true;
            setSelected();
        } else if (view == mTextViewPremium) {
            mFree = false;
            setSelected();
        } else if (view == mButtonSubmit) {
            // mFree starts false, so a submit made without tapping either option takes the premium
            // path.
            if (mFree) {
                // A payment_id left by an earlier premium try must not make this post premium.
                mMap.remove("payment_id");
                createPost();
            } else {
                checkPaymentStatus();
            }
        }
    }

    @Override
    public void onBuyNowClick(int position) {
        // The adapter reports a row index into mPackageList; the gateway request needs the package
        // id stored at that row.
        paymentGateway(mPackageList.get(position).getId());
    }

    /**
     * Method to initialize instances
     */
    private void initObjects() {
        mTextViewFree = (TextView) mRootView.findViewById(R.id.txt_free);
        mTextViewPremium = (TextView) mRootView.findViewById(R.id.txt_premium);
        mViewPackages = (RecyclerView) mRootView.findViewById(R.id.packages);
        mButtonSubmit = (Button) mRootView.findViewById(R.id.btn_submit);
        mLayoutLoading = (FrameLayout) mRootView.findViewById(R.id.loading);

        // The hosting activity, reused by every callback for toasts, error handling and
        // navigation.
        mContext = getActivity();
        mPackageList = new ArrayList<>();
        mPackageAdapter = new PackageAdapter(mContext, mPackageList, this);
        mPreference = new MyPreference(mContext);
    }

    /**
     * Method to initialize callbacks
     */
    private void initCallbacks() {
        mTextViewFree.setOnClickListener(this);
        mTextViewPremium.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    /**
     * Method to initialize RecyclerView
     */
    private void initRecyclerView() {
        mViewPackages.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewPackages.setAdapter(mPackageAdapter);
    }

    /**
     * Method to create a new post (ad)
     */
    private void createPost() {
        Log.d("createPost REQUEST",mMap.toString());
        // The loading overlay is shown here and hidden again in both callbacks, whatever the
        // outcome.
        mLayoutLoading.setVisibility(View.VISIBLE);

        // The user token from preferences goes with the map and image parts in one multipart post.
        ApiClient.getClient()
                .create(OlxService.class)
                .postAd(mPreference.getUserToken(), mMap, mImageParts)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // The response may arrive after the dialog has been detached, when its
                        // views and activity can no longer be used.
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);

                            Log.d("ERROR RESPONSE",response.raw().toString());
                            if (response.isSuccessful()) {
                                ToastBuilder.build(mContext, "Ad posted successfully");
                                // As after a paid post, the user goes to their ads and the form
                                // closes, so the same ad cannot be sent twice.
                                MyActivity.launch(mContext, MyAdsActivity.class);
                                // Finishing the hosting activity also takes this dialog away with
                                // it.
                                getActivity().finish();
                            } else {
                                // Non-success codes go to ErrorHandler with the error body; the
                                // form stays open, so submit can be pressed again.
                                ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        if (isAdded()) {

                            Log.d("ERROR RESPONSE----->",String.valueOf(t.getMessage()));
                            mLayoutLoading.setVisibility(View.GONE);
                            FailureHandler.processFailure(mContext, t);
                        }
                    }
                });
    }

    /**
     * Method to set selected option
     */
    private void setSelected() {
        // Submit appears only once an option has been chosen.
        mButtonSubmit.setVisibility(View.VISIBLE);

        // Free hides the package list. Premium shows it even if it is still empty, since packages
        // are loaded only after the payment check.
        if (mFree) {
            mViewPackages.setVisibility(View.GONE);

            mTextViewFree.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
            mTextViewPremium.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_txt));

            mTextViewFree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_free, 0, 0);
            mTextViewPremium.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_premium_disabled, 0, 0);
        } else {
            mViewPackages.setVisibility(View.VISIBLE);

            mTextViewFree.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_txt));
            mTextViewPremium.setTextColor(ContextCompat.getColor(mContext, R.color.primary));

            mTextViewFree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_free_disabled, 0, 0);
            mTextViewPremium.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_premium, 0, 0);
        }
    }

    /**
     * Method to check payment status
     */
    private void checkPaymentStatus() {
        Log.d("CHECK PAYMENT METHOD","ENTERING");
        // Nothing is posted here; the result decides between createPost and getPackages.
        mLayoutLoading.setVisibility(View.VISIBLE);

        ApiClient.getClient()
                .create(OlxService.class)
                .checkPaymentStatus(mPreference.getUserToken())
                .enqueue(new Callback<Payment>() {
                    @Override
                    public void onResponse(@NonNull Call<Payment> call, @NonNull Response<Payment> response) {
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);

                            // A successful response with no body goes to the error branch like a
                            // failed one.
                            Payment payment = response.body();

                            if (response.isSuccessful() && payment != null) {
                                // String.valueOf turns a null payment into the text "null", so no
                                // payment leads to the package list. A value such as 42 becomes
                                // "42" and is posted as payment_id.
                                if (String.valueOf(payment.getPayment()).equals("null")) {
                                    // Clears a payment_id left from an earlier check, so the next
                                    // post does not reuse it.
                                    if (mMap.containsKey("payment_id")) mMap.remove("payment_id");
                                    getPackages();
                                } else {
                                    // Sent as a text/plain part so it travels as an ordinary form
                                    // field beside the others.
                                    mMap.put("payment_id", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(payment.getPayment())));
                                    createPost();
                                }
                            } else {
                                ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Payment> call, @NonNull Throwable t) {
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);
                            FailureHandler.processFailure(mContext, t);
                        }
                    }
                });
        // The call is asynchronous, so this logs right after enqueue, before any response.
        Log.d("CHECK PAYMENT METHOD","EXITING");
    }

    /**
     * Method to get available packages
     */
    private void getPackages() {
        mLayoutLoading.setVisibility(View.VISIBLE);

        ApiClient.getClient()
                .create(OlxService.class)
                .olxPackages(mPreference.getUserToken())
                .enqueue(new Callback<List<OlxPackage>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<OlxPackage>> call, @NonNull Response<List<OlxPackage>> response) {
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);
                            List<OlxPackage> packages = response.body();

                            if (response.isSuccessful() && packages != null) {
                                mViewPackages.setVisibility(View.VISIBLE);
                                // While packages are listed, the user goes on through a package's
                                // Buy Now instead of submit.
                                mButtonSubmit.setVisibility(View.GONE);

                                // The list is refilled in place because the adapter holds this
                                // exact list object; assigning a new list would leave the adapter
                                // showing the old one.
                                mPackageList.clear();
                                mPackageList.addAll(packages);
                                mPackageAdapter.notifyDataSetChanged();
                            } else {
                                ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<OlxPackage>> call, @NonNull Throwable t) {
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);
                            FailureHandler.processFailure(mContext, t);
                        }
                    }
                });
    }

    /**
     * Method to get Razorpay gateway
     */
    private void paymentGateway(int id) {
        // The chosen package id is saved to preferences before the request, so it outlives this
        // dialog, which is dismissed once checkout opens.
        mPreference.setPackageId(id);
        mLayoutLoading.setVisibility(View.VISIBLE);

        ApiClient.getClient()
                .create(OlxService.class)
                .paymentGateway(mPreference.getUserToken(), id)
                .enqueue(new Callback<RazorpayGateway>() {
                    @Override
                    public void onResponse(@NonNull Call<RazorpayGateway> call, @NonNull Response<RazorpayGateway> response) {
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);
                            RazorpayGateway gateway = response.body();

                            if (response.isSuccessful() && gateway != null) {
                                // The checkout is opened on the activity, so the dialog can be
                                // dismissed straight after without losing the payment flow.
                                processPayment(gateway.getAmount(), gateway.getOrderId());
                                dismiss();
                            } else {
                                ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<RazorpayGateway> call, @NonNull Throwable t) {
                        if (isAdded()) {
                            mLayoutLoading.setVisibility(View.GONE);
                            FailureHandler.processFailure(mContext, t);
                        }
                    }
                });
    }

    /**
     * Method to process Razorpay payment gateway
     */
    private void processPayment(int amount, String orderId) {
        // Builds the checkout options from the server order and saved user details, then opens the
        // checkout on the hosting activity.
        Checkout checkout = new Checkout();
        JSONObject object = new JSONObject();
        try {
            object.put("name", getString(R.string.app_name));
            object.put("description", "Ad Package");
            object.put("currency", "INR");

            // Passed through as the gateway returned it; Razorpay reads amounts in the smallest
            // currency unit, so 50000 with INR is 500 rupees.
            object.put("amount", amount);

            final JSONObject theme = new JSONObject();
            theme.put("color", "#003c91");
            theme.put("emi_mode", true);
            object.put("theme", theme);

            final JSONObject preFill = new JSONObject();
            preFill.put("name", mPreference.getName());
            preFill.put("contact", mPreference.getPhone());
            preFill.put("email", mPreference.getEmail());
            object.put("prefill", preFill);

            // Binds this checkout to the order the server created in paymentGateway.
            object.put("order_id", orderId);

        } catch (JSONException exception) {
            // The error is only logged; the checkout still opens with whatever fields were put
            // before it.
            Crashlytics.logException(exception);
        }
        checkout.open(getActivity(), object);
    }
}
