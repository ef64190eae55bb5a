/*
 * Shows one product's detail screen and keeps it in step with the server through Retrofit calls.
 * onCreate binds the views and the shared lists, then posts itself as a Runnable so the first load
 * runs with the refresh spinner showing. onResume, pull-to-refresh, a vendor change and a tap on a
 * related product all go through getProductDetail, whose success callback fills every view and
 * then runs the review, rating, cart and wish-list refreshers. The adapters hold the very list
 * objects kept in fields, so those lists are cleared and refilled in place and then notified. User
 * actions start further calls whose callbacks update the cached state and the views.
 */
package com.velberex.user;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import berlin.volders.badger.BadgeShape;
import berlin.volders.badger.Badger;
import berlin.volders.badger.CountBadge;

import com.bumptech.glide.Glide;
import com.velberex.user.adapter.ReviewAdapter;
import com.velberex.user.adapter.ThumbnailAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.CartService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.ProductService;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.ChangeVendorCallback;
import com.velberex.user.callback.ReviewCallback;
import com.velberex.user.callback.ThumbnailCallback;
import com.velberex.user.fragment.ChangeVendorDialogFragment;
import com.velberex.user.fragment.ReviewDialogFragment;
import com.velberex.user.model.CreateCart;
import com.velberex.user.model.Image;
import com.velberex.user.model.NonFieldError;
import com.velberex.user.model.ProductDetail;
import com.velberex.user.model.ProductVendor;
import com.velberex.user.model.RatingDetail;
import com.velberex.user.model.RelatedProduct;
import com.velberex.user.model.Review;
import com.velberex.user.model.WishList;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click listener, refresh listener, posted Runnable and callback target for the
 * thumbnail strip, the review dialog and the change-vendor dialog, so all of those land on methods
 * of this one instance.
 */
public class ProductDetailActivity extends AppCompatActivity implements View.OnClickListener, Runnable, SwipeRefreshLayout.OnRefreshListener, ThumbnailCallback, ReviewCallback, ChangeVendorCallback
{
    /**
     * Index of the thumbnail last shown in the large image; it is passed to PhotoActivity so the
     * gallery opens on the same photo, and every successful load resets it to 0 through
     * onThumbnailClick(0).
     */
    private int mLastSelectedPosition = 0;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mLayoutOutOfStock;
    private LinearLayout mLayoutProduct;
    private LinearLayout mLayoutMyReview;
    private LinearLayout mLayoutAddCart;
    private RecyclerView mSimilarRecycle;
    private ImageView mImageViewProduct;
    private ImageView mImageViewWish;
    private ImageView mImageViewProfile;
    private RecyclerView mViewThumbnails;
    private RecyclerView mViewReviews;
    private TextView mTextViewName;
    private TextView mTextViewCount;
    private TextView mTextViewApparentPrice;
    private TextView mTextViewActualPrice;
    private TextView mTextViewSeller;
    private TextView mTextViewChangeVendor;
    private TextView mTextViewFeatures;
    private TextView mTextViewAdditionalInfo;
    private TextView mTextViewGuarantee;
    private TextView mTextViewDescription;
    private TextView mTextViewSpecification;
    private TextView mTextViewRating;
    private TextView mTextViewRatingsReviews;
    private TextView mTextViewUser;
    private TextView mTextViewDate;
    private TextView mTextViewReview;
    private ProgressBar mProgressBarChangeVendor;
    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private ProgressBar mProgressBar3;
    private ProgressBar mProgressBar4;
    private ProgressBar mProgressBar5;
    private RatingBar mRatingBar;
    private Button mButtonWriteReview;
    private TextView mTextViewBuyNow;
    private TextView mTextViewAddCart;
    private FrameLayout mLayoutGoCart;
    private FrameLayout mLayoutLoading;
    private TextView mTextViewInStock, mTextViewOutOfStock, pro_id;

    /**
     * Null until the first successful load; the click handlers, the review callback and the vendor
     * lookup all read it.
     */
    private ProductDetail mProductDetail;

    private Context mContext;
    private List<RelatedProduct> relatedProductList;
    private SimilarProductAdapter similarProductAdapter;
    /**
     * Shared with mThumbnailAdapter and handed to PhotoActivity; onThumbnailClick flips the
     * selected flag on its items.
     */
    private ArrayList<Image> mImageList;
    /**
     * Holds the other users' reviews only, since setReviewList drops the user's own review before
     * copying the list in here.
     */
    private List<Review> mReviewList;
    /**
     * Filled on the first change-vendor tap for the offer shown; each detail load clears it, so the
     * next tap fetches the vendors of the offer then shown.
     */
    private ArrayList<ProductVendor> mProductVendorList;
    private CountBadge.Factory mCircleFactory;
    /**
     * Id of the detail record that refresh and onResume reload; set from the launching intent and
     * replaced by onVendorChanged and by a tap on a similar product.
     */
    public int mId;
    private String stock_count;

    private ThumbnailAdapter mThumbnailAdapter;
    private ReviewAdapter mReviewAdapter;

    private MyPreference mPreference;
    /**
     * Cached cart membership: taken from the server on each load and forced to true after a
     * successful add, then drawn by invalidateAddButton.
     */
    private boolean mInCart;


    /**
     * The order matters: views and adapters must exist before callbacks and recycler views are
     * wired, and mId must be read from the intent before initRefresh posts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initObjects();
        initCallbacks();
        initToolbar();
        processBundle();
        initRecyclerView();
        initRefresh();
    }


    /**
     * Wraps the base context with Calligraphy so the fonts it is configured with are applied to
     * the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext((CalligraphyContextWrapper.wrap(newBase)));
    }


    /**
     * Rebuilds the menu so the cart badge shows the stored count, and reloads the product so
     * changes made on other screens appear. On first launch this runs alongside the load posted
     * from onCreate, so two requests are made.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        invalidateOptionsMenu();
        onRefresh();
    }


    /**
     * Draws a circular count badge on the cart item from the count kept in MyPreference;
     * invalidateOptionsMenu calls made elsewhere re-run this method to update the badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.cart, menu);
        Badger.sett(menu.findItem(R.id.action_cart), mCircleFactory).setCount(mPreference.getCartCount());
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_cart:
                MyActivity.launch(mContext, CartActivity.class);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Dispatches by comparing the clicked view with the bound fields. Buy now and add to cart send
     * the same request and differ only in whether the cart screen opens afterwards.
     */
    @Override
    public void onClick(View view)
    {
        if (view == mImageViewWish)
            updateWish();

        else if (view == mTextViewBuyNow)
        {
            displayProgressAdd(true);
            // CreateCart is built with the current detail id and a second argument of 1; the
            // loading overlay stays up until the callback in addToCart hides it.
            addToCart(new CreateCart(mProductDetail.getId(), 1), true);
        }

        else if (view == mTextViewAddCart)
        {
            displayProgressAdd(true);
            addToCart(new CreateCart(mProductDetail.getId(), 1), false);
        }

        else if (view == mTextViewChangeVendor)
        {
            // If the vendors have not been fetched yet, display the progress bar and fetch them.
            if (mProductVendorList.isEmpty())
            {
                displayProgressChangeVendor(true);
                getVendors();
            }

            else
                launchChangeVendorFragment();
        }

        else if (view == mButtonWriteReview)
            ReviewDialogFragment.newInstance(mProductDetail.getId(), mProductDetail.getReview()).show(getSupportFragmentManager(), "review");

         else if (view == mLayoutGoCart)
            MyActivity.launch(mContext, CartActivity.class);

        else if (view == mImageViewProduct)
        {
            // PhotoActivity gets the start position, the product name and the full image list so
            // it can open on the picture that is currently shown.
            Bundle bundle = new Bundle();
            bundle.putInt("position", mLastSelectedPosition);
            bundle.putString("title", mTextViewName.getText().toString().trim());
            bundle.putParcelableArrayList("photos", mImageList);
            MyActivity.launchWithBundle(this, PhotoActivity.class, bundle);
        }
    }


    /**
     * Posted from initRefresh rather than called directly, so the SwipeRefreshLayout has been laid
     * out before its spinner is turned on.
     */
    @Override
    public void run()
    {
        mRefreshLayout.setRefreshing(true);
        getProductDetail(mId);
    }


    /**
     * The swipe gesture has already shown the spinner, so this only starts the request; the
     * success or failure callback hides it.
     */
    @Override
    public void onRefresh()
    {
        getProductDetail(mId);
    }


    @Override
    public void onThumbnailClick(int position)
    {
        // Keep Track of Last Click
        mLastSelectedPosition = position;
        // Mark only the clicked image as selected
        for (int count = 0; count < mImageList.size(); count++)
        {
            if (count == position)
                mImageList.get(count).setSelected(true);

            else
                mImageList.get(count).setSelected(false);
        }
        mThumbnailAdapter.notifyDataSetChanged();
        Glide.with(mContext).load(mImageList.get(position).getImage()).into(mImageViewProduct);
    }


    @Override
    public void onReviewSubmit(Review review)
    {
        // Update Review of the Product
        if (mProductDetail.getReview() == null)
        {
            processRatingAndReviews(review);
            mProductDetail.setReview(review);
            mProductDetail.setRating(mProductDetail.getCurrentRating());
            setRatingsAndReviews();
        }

        else
        {
            // This must run before setReview, because processUpdatedRating reads the previous
            // review from mProductDetail to find which bucket to decrement.
            processUpdatedRating(review);
            mProductDetail.setReview(review);
            mProductDetail.setRating(mProductDetail.getCurrentRating());
            setRatingsAndReviews();
        }

        setMyReview();
        invalidateMyReview();
    }


    @Override
    public void onVendorChanged(int id)
    {
        mId = id;
        mRefreshLayout.setRefreshing(true);
        getProductDetail(mId);
    }


    private void initObjects()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mLayoutProduct = (LinearLayout) findViewById(R.id.product);
        mLayoutMyReview = (LinearLayout) findViewById(R.id.my_review);
        mLayoutAddCart = (LinearLayout) findViewById(R.id.add_cart);

        mImageViewProduct = (ImageView) findViewById(R.id.img_product);
        mImageViewWish = (ImageView) findViewById(R.id.img_wish);
        mImageViewProfile = (ImageView) findViewById(R.id.img_profile);
        mViewThumbnails = (RecyclerView) findViewById(R.id.thumbnails);
        mViewReviews = (RecyclerView) findViewById(R.id.reviews);

        mTextViewName = (TextView) findViewById(R.id.txt_name);
        mTextViewCount = (TextView) findViewById(R.id.txt_count);
        mTextViewApparentPrice = (TextView) findViewById(R.id.txt_apparent_price);
        mTextViewActualPrice = (TextView) findViewById(R.id.txt_actual_price);
        mTextViewSeller = (TextView) findViewById(R.id.txt_seller);
        mTextViewChangeVendor = (TextView) findViewById(R.id.txt_change_vendor);
        mTextViewFeatures = (TextView) findViewById(R.id.txt_features);
        mTextViewAdditionalInfo = (TextView) findViewById(R.id.txt_additional_info);
        mTextViewGuarantee = (TextView) findViewById(R.id.txt_guarantee);
        mTextViewDescription = (TextView) findViewById(R.id.txt_description);
        mTextViewSpecification = (TextView) findViewById(R.id.txt_specification);
        mTextViewRating = (TextView) findViewById(R.id.txt_rating);
        mTextViewRatingsReviews = (TextView) findViewById(R.id.txt_ratings_reviews);
        mTextViewUser = (TextView) findViewById(R.id.txt_user);
        mTextViewDate = (TextView) findViewById(R.id.txt_date);
        mTextViewReview = (TextView) findViewById(R.id.txt_review);

        mProgressBarChangeVendor = (ProgressBar) findViewById(R.id.progress_change_vendor);
        mProgressBar1 = (ProgressBar) findViewById(R.id.progress_1);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progress_2);
        mProgressBar3 = (ProgressBar) findViewById(R.id.progress_3);
        mProgressBar4 = (ProgressBar) findViewById(R.id.progress_4);
        mProgressBar5 = (ProgressBar) findViewById(R.id.progress_5);
        mRatingBar = (RatingBar) findViewById(R.id.rating);
        mButtonWriteReview = (Button) findViewById(R.id.btn_write_review);
        mTextViewBuyNow = (TextView) findViewById(R.id.txt_buy_now);
        mTextViewAddCart = (TextView) findViewById(R.id.txt_add_cart);
        mLayoutGoCart = (FrameLayout) findViewById(R.id.go_cart);
        mLayoutLoading = (FrameLayout) findViewById(R.id.loading);
        mSimilarRecycle = (RecyclerView) findViewById(R.id.similar_recylcer_id);

        mTextViewInStock = (TextView) findViewById(R.id.in_stock_count);
        mTextViewOutOfStock = (TextView) findViewById(R.id.out_stock_count);
        pro_id = (TextView) findViewById(R.id.pro_id);

        mLayoutOutOfStock=(FrameLayout)findViewById(R.id.out_of_stock_layout);

        // The adapters are built over these list objects, so the lists must never be replaced,
        // only cleared and refilled.
        mContext = this;
        mImageList = new ArrayList<>();
        mReviewList = new ArrayList<>();
        relatedProductList = new ArrayList<>();
        mProductVendorList = new ArrayList<>();
        mThumbnailAdapter = new ThumbnailAdapter(mContext, mImageList, this);
        similarProductAdapter = new SimilarProductAdapter(relatedProductList);
        mReviewAdapter = new ReviewAdapter(mContext, mReviewList);
        mCircleFactory = new CountBadge.Factory(mContext, BadgeShape.circle(0.6f, Gravity.TOP | Gravity.END));
        mPreference = new MyPreference(mContext);

    }


    private void initCallbacks()
    {
        mRefreshLayout.setOnRefreshListener(this);
        mImageViewProduct.setOnClickListener(this);
        mImageViewWish.setOnClickListener(this);
        mTextViewChangeVendor.setOnClickListener(this);
        mButtonWriteReview.setOnClickListener(this);
        mTextViewBuyNow.setOnClickListener(this);
        mTextViewAddCart.setOnClickListener(this);
        mLayoutGoCart.setOnClickListener(this);
    }


    private void initToolbar()
    {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * When the intent has no extras, mId keeps its default of 0. When extras exist without an "id"
     * key, getInt also returns 0.
     */
    private void processBundle()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            mId = bundle.getInt("id");

    }


    private void initRecyclerView()
    {
        // Thumbnails and related products scroll horizontally; reviews use a vertical list with
        // dividers.
        mViewThumbnails.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewThumbnails.setAdapter(mThumbnailAdapter);

        mSimilarRecycle.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mSimilarRecycle.setAdapter(similarProductAdapter);

        mViewReviews.setLayoutManager(new LinearLayoutManager(mContext));
        mViewReviews.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewReviews.setAdapter(mReviewAdapter);
    }


    private void initRefresh()
    {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        mRefreshLayout.post(this);
    }


    /**
     * Loads one detail record by id with the user's token. On success it copies the fields into
     * the views and refills the shared lists; an unsuccessful response or a null body leaves the
     * screen unchanged, stops the refresh spinner and says why.
     */
    private void getProductDetail(int id)
    {

        ApiClient.getClient().create(ProductService.class).getProductDetail(mPreference.getUserToken(), id).enqueue(new Callback<ProductDetail>()
        {
            @Override
            public void onResponse(@NonNull Call<ProductDetail> call, @NonNull Response<ProductDetail> response)
            {

                ProductDetail productDetail = response.body();
                if (response.isSuccessful() && productDetail != null)
                {

                    // Logs the related products as indented JSON at warn level; this has no effect
                    // on the screen.
                    GsonBuilder builder = new GsonBuilder();

                    // Pretty printing

                    builder.setPrettyPrinting();

                    Gson gson = builder.create();

                    Log.w("getProductDetail--->>>>",gson.toJson(productDetail.getRelatedProduct()));


                    // Cleared before anything is added, because the adapters share these lists and
                    // a reload must not append to the previous product's images and reviews.
                    mImageList.clear();
                    mReviewList.clear();
                    mProductVendorList.clear();

                    mLayoutProduct.setVisibility(View.VISIBLE);
                    mProductDetail = productDetail;

                    mToolbar.setTitle(productDetail.getProduct().getName());
                    mTextViewName.setText(productDetail.getProduct().getName());
                    // Uses the count both to choose the plural form and as the format argument, so
                    // 1 and 5 give their matching wording.
                    mTextViewCount.setText(getResources().getQuantityString(R.plurals.format_purchase, productDetail.getCount(), productDetail.getCount()));
                    mTextViewApparentPrice.setText(String.format(Locale.getDefault(), getString(R.string.format_price), productDetail.getApparentPrice()));
                    mTextViewActualPrice.setText(String.format(Locale.getDefault(), getString(R.string.format_price), productDetail.getActualPrice()));
                    mTextViewSeller.setText(String.format(Locale.getDefault(), getString(R.string.format_vendor), productDetail.getStoreName(), productDetail.getCompanyRating()));
                    mTextViewChangeVendor.setText(String.format(Locale.getDefault(), getString(R.string.format_change_vendor), productDetail.getVendorCount()));
                    // A vendor count of 0 or below hides the change-vendor link; otherwise it is
                    // shown underlined with the count in its text.
                    mTextViewChangeVendor.setVisibility(productDetail.getVendorCount() < 1 ? View.GONE : View.VISIBLE);
                    mTextViewChangeVendor.setPaintFlags(mTextViewChangeVendor.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    mTextViewFeatures.setText(productDetail.getFeatures());
                    mTextViewAdditionalInfo.setText(productDetail.getAdditionalInfo());
                    mTextViewGuarantee.setText(productDetail.getGuarantee());
                    mTextViewDescription.setText(productDetail.getDescription());
                    mTextViewSpecification.setText(productDetail.getSpecification());
                    // The apparent price is drawn struck through next to the actual price.
                    mTextViewApparentPrice.setPaintFlags(mTextViewApparentPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    mImageList.addAll(productDetail.getImageList());
                    relatedProductList.clear();
                    relatedProductList.addAll(productDetail.getRelatedProduct());

                    // The quantity is turned into a string, so only a value that prints exactly as
                    // "0" takes the out-of-stock branch; 3 shows "3 Instock".
                    stock_count = String.valueOf(productDetail.getQuantity());

                    pro_id.setText("ID:CP"+String.valueOf(productDetail.getId()));


                    if(!stock_count.contentEquals("0")){
                        mTextViewInStock.setText(productDetail.getQuantity()+" Instock");
                        mTextViewInStock.setVisibility(View.VISIBLE);
                        mTextViewBuyNow.setVisibility(View.VISIBLE);
                        mTextViewAddCart.setVisibility(View.VISIBLE);
                        mTextViewOutOfStock.setVisibility(View.GONE);
                        mLayoutOutOfStock.setVisibility(View.GONE);
                    }else {
                        mLayoutOutOfStock.setVisibility(View.VISIBLE);
                        mTextViewInStock.setVisibility(View.GONE);
                        mLayoutAddCart.setVisibility(View.GONE);
                        mTextViewBuyNow.setVisibility(View.INVISIBLE);
                        mTextViewAddCart.setVisibility(View.INVISIBLE);
                        mLayoutGoCart.setVisibility(View.GONE);
                        mLayoutAddCart.setVisibility(View.GONE);
                    }

                    mRefreshLayout.setRefreshing(false);
                    similarProductAdapter.notifyDataSetChanged();
                    mThumbnailAdapter.notifyDataSetChanged();
                    // Runs after the thumbnail adapter is notified, so the first image is marked
                    // selected and loaded into the large view; it also resets
                    // mLastSelectedPosition to 0. A product with no images has none to show.
                    if (!mImageList.isEmpty()) onThumbnailClick(0);
                    mInCart = productDetail.isInCart();

                    // setReviewList must run before setRatingsAndReviews, because the review count
                    // shown there is built from mReviewList after the user's own review has been
                    // removed.
                    setMyReview();
                    setReviewList();
                    setRatingsAndReviews();
                    invalidateAddButton();
                    invalidateMyReview();
                    invalidateWishList(productDetail.isInWishList());



                }
                else
                {
                    mRefreshLayout.setRefreshing(false);
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }


            @Override
            public void onFailure(@NonNull Call<ProductDetail> call, @NonNull Throwable throwable)
            {
                mRefreshLayout.setRefreshing(false);
                FailureHandler.processFailure(mContext, throwable);


            }
        });



    }


    /**
     * Posts the cart entry. On success it marks the product as in the cart, swaps add for
     * go-to-cart, bumps the stored cart count and rebuilds the menu so the badge updates. Only buy
     * now continues to CartActivity.
     */
    private void addToCart(CreateCart cart, final boolean buyNow)
    {
        ApiClient.getClient().create(CartService.class).createCart(mPreference.getUserToken(), cart).enqueue(new Callback<CreateCart>()
        {
            @Override
            public void onResponse(@NonNull Call<CreateCart> call, @NonNull Response<CreateCart> response)
            {
                // Hidden first, so the overlay is removed on success and on error alike.
                displayProgressAdd(false);


                if (response.isSuccessful())
                {

                    mInCart = true;
                    invalidateAddButton();
                    mPreference.incrementCart();
                    invalidateOptionsMenu();
                    if (buyNow)
                        MyActivity.launch(mContext, CartActivity.class);

                }

                else
                    processError(response);
            }


            @Override
            public void onFailure(@NonNull Call<CreateCart> call, @NonNull Throwable throwable)
            {
                displayProgressAdd(false);
                FailureHandler.processFailure(mContext, throwable);
            }
        });
    }


    /**
     * Only a 400 response with a body is converted with Retrofit's converter into a NonFieldError
     * and shown as a toast. If conversion throws, the exception goes to Crashlytics and no toast
     * appears. Any other code shows the generic unexpected-error text.
     */
    private void processError(Response<CreateCart> response)
    {
        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST && response.errorBody() != null)
        {
            try
            {
                NonFieldError error = (NonFieldError) ApiClient.getClient().responseBodyConverter(NonFieldError.class, new Annotation[0]).convert(response.errorBody());
                if (error != null)
                    ToastBuilder.build(mContext, error.getMessage());
            }

            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }

        else
            ToastBuilder.build(mContext, getString(R.string.error_unexpected));
    }


    /**
     * Sends the wish-list update for the current detail id; the icon follows the state the server
     * returns rather than flipping locally.
     */
    private void updateWish()
    {
        ApiClient.getClient().create(ProductService.class).updateWishList(mPreference.getUserToken(), mProductDetail.getId()).enqueue(new Callback<WishList>()
        {
            @Override
            public void onResponse(@NonNull Call<WishList> call, @NonNull Response<WishList> response)
            {
                WishList wishList = response.body();
                if (response.isSuccessful() && wishList != null)
                    invalidateWishList(wishList.isWishList());

                else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }


            @Override
            public void onFailure(@NonNull Call<WishList> call, @NonNull Throwable throwable)
            {
                FailureHandler.processFailure(mContext, throwable);
            }
        });
    }


    /**
     * Asks for the vendors of the same product using both the product id and the current detail
     * id. A successful but empty list hides the progress bar without opening the dialog.
     */
    private void getVendors()
    {
        ApiClient.getClient().create(ProductService.class).getVendors(mPreference.getUserToken(), mProductDetail.getProduct().getId(), mProductDetail.getId()).enqueue(new Callback<List<ProductVendor>>()
        {
            @Override
            public void onResponse(@NonNull Call<List<ProductVendor>> call, @NonNull Response<List<ProductVendor>> response)
            {
                List<ProductVendor> vendorList = response.body();
                displayProgressChangeVendor(false);

                if (response.isSuccessful() && vendorList != null)
                {
                    mProductVendorList.clear();
                    mProductVendorList.addAll(vendorList);
                    if (!mProductVendorList.isEmpty())
                        launchChangeVendorFragment();
                }

                else
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
            }


            @Override
            public void onFailure(@NonNull Call<List<ProductVendor>> call, @NonNull Throwable throwable)
            {
                displayProgressChangeVendor(false);
                FailureHandler.processFailure(mContext, throwable);
            }
        });
    }


    /**
     * Hands the cached vendor list to the dialog, which reports the chosen vendor back through
     * onVendorChanged.
     */
    private void launchChangeVendorFragment()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("vendors", mProductVendorList);
        DialogFragment fragment = new ChangeVendorDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "change-vendor");
    }


    /**
     * Puts a new rating into one of five buckets by rounding to the nearest whole star, with
     * halves going up. Example: 3.0 adds to bucket 3, 4.5 to bucket 5, and 1.2 to bucket 1.
     */
    private void processRatingAndReviews(Review review)
    {
        RatingDetail ratingDetail = mProductDetail.getRatingDetail();
        double rating = review.getRating();

        if (rating < 1.5)
            ratingDetail.setRating1(ratingDetail.getRating1() + 1);

        else if (rating >= 1.5 && rating < 2.5)
            ratingDetail.setRating2(ratingDetail.getRating2() + 1);

        else if (rating >= 2.5 && rating < 3.5)
            ratingDetail.setRating3(ratingDetail.getRating3() + 1);

        else if (rating >= 3.5 && rating < 4.5)
            ratingDetail.setRating4(ratingDetail.getRating4() + 1);

        else
            ratingDetail.setRating5(ratingDetail.getRating5() + 1);
    }


    /**
     * Moves one vote between buckets when a review is edited, using the same half-up bucketing for
     * both values. Example: a previous rating of 2.0 changed to 4.0 adds one to bucket 4 and takes
     * one from bucket 2; if both fall in the same bucket, the two changes cancel out.
     */
    private void processUpdatedRating(Review review)
    {
        RatingDetail ratingDetail = mProductDetail.getRatingDetail();
        float prevRating = mProductDetail.getReview().getRating();
        double rating = review.getRating();

        if (rating < 1.5)
            ratingDetail.setRating1(ratingDetail.getRating1() + 1);

        else if (rating >= 1.5 && rating < 2.5)
            ratingDetail.setRating2(ratingDetail.getRating2() + 1);

        else if (rating >= 2.5 && rating < 3.5)
            ratingDetail.setRating3(ratingDetail.getRating3() + 1);

        else if (rating >= 3.5 && rating < 4.5)
            ratingDetail.setRating4(ratingDetail.getRating4() + 1);

        else
            ratingDetail.setRating5(ratingDetail.getRating5() + 1);

        if (prevRating < 1.5)
            ratingDetail.setRating1(ratingDetail.getRating1() - 1);

        else if (prevRating >= 1.5 && prevRating < 2.5)
            ratingDetail.setRating2(ratingDetail.getRating2() - 1);

        else if (prevRating >= 2.5 && prevRating < 3.5)
            ratingDetail.setRating3(ratingDetail.getRating3() - 1);

        else if (prevRating >= 3.5 && prevRating < 4.5)
            ratingDetail.setRating4(ratingDetail.getRating4() - 1);

        else
            ratingDetail.setRating5(ratingDetail.getRating5() - 1);
    }


    /**
     * Every bar uses the total rating count as its maximum, so each bar's fill is that star's
     * share of all ratings; example: 2 five-star ratings out of 8 fill that bar to a quarter.
     */
    private void setRatingsAndReviews()
    {
        RatingDetail ratingDetail = mProductDetail.getRatingDetail();

        mProgressBar1.setMax(ratingDetail.getRatingCount());
        mProgressBar2.setMax(ratingDetail.getRatingCount());
        mProgressBar3.setMax(ratingDetail.getRatingCount());
        mProgressBar4.setMax(ratingDetail.getRatingCount());
        mProgressBar5.setMax(ratingDetail.getRatingCount());

        mProgressBar1.setProgress(ratingDetail.getRating1());
        mProgressBar2.setProgress(ratingDetail.getRating2());
        mProgressBar3.setProgress(ratingDetail.getRating3());
        mProgressBar4.setProgress(ratingDetail.getRating4());
        mProgressBar5.setProgress(ratingDetail.getRating5());

        // Adds one for the user's own review, because setReviewList removed it from mReviewList;
        // example: 4 other reviews plus the user's gives 5.
        int count = mProductDetail.getReview() == null ? mReviewList.size() : mReviewList.size() + 1;
        mTextViewRating.setText(String.format(Locale.getDefault(), getString(R.string.format_rating), mProductDetail.getRating()));
        mTextViewRatingsReviews.setText(String.format(Locale.getDefault(), getString(R.string.format_ratings_reviews), getResources().getQuantityString(R.plurals.format_ratings, ratingDetail.getRatingCount(), ratingDetail.getRatingCount()), getResources().getQuantityString(R.plurals.format_reviews, count, count)));
    }


    /**
     * Fills the user's-own-review card from the stored profile picture and name and the review
     * itself; when there is no review nothing is changed, and invalidateMyReview hides the card
     * instead.
     */
    private void setMyReview()
    {
        Review review = mProductDetail.getReview();
        if (review != null)
        {
            Glide.with(mContext).load(mPreference.getProfilePic()).into(mImageViewProfile);
            mTextViewUser.setText(mPreference.getName());
            mTextViewDate.setText(String.format(Locale.getDefault(), getString(R.string.format_rated_on), review.getCreatedOn()));
            // An empty or null description hides the text view so the card shows no blank line.
            mTextViewReview.setVisibility(review.getDescription() == null || review.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
            mTextViewReview.setText(review.getDescription());
            mRatingBar.setRating(review.getRating());
        }
    }


    /**
     * Removes only the first review whose user id matches the stored user id. The break also stops
     * the loop from continuing over indices that shifted after the removal. This changes
     * mProductDetail's own list, then appends what is left to mReviewList.
     */
    private void setReviewList()
    {
        for (int count = 0; count < mProductDetail.getReviewList().size(); count++)
        {
            // The user's own review is shown separately, so drop it from the list
            if (mProductDetail.getReviewList().get(count).getUser().getId() == mPreference.getId())
            {
                mProductDetail.getReviewList().remove(count);
                break;
            }
        }

        mReviewList.addAll(mProductDetail.getReviewList());
        mReviewAdapter.notifyDataSetChanged();
    }


    /**
     * Shows either the add-to-cart row or the go-to-cart button, never both; an out-of-stock
     * product shows no add-to-cart row.
     */
    private void invalidateAddButton()
    {
        if (mInCart)
        {
            mLayoutAddCart.setVisibility(View.GONE);
            mLayoutGoCart.setVisibility(View.VISIBLE);
        }

        else
        {
            mLayoutAddCart.setVisibility(stock_count.contentEquals("0") ? View.GONE : View.VISIBLE);
            mLayoutGoCart.setVisibility(View.GONE);
        }

    }


    /**
     * With no own review, the card is hidden and the button offers to write one; otherwise the
     * card shows and the button offers to edit it.
     */
    private void invalidateMyReview()
    {
        if (mProductDetail.getReview() == null)
        {
            mLayoutMyReview.setVisibility(View.GONE);
            mButtonWriteReview.setText(getString(R.string.btn_write_review));
        }

        else
        {
            mLayoutMyReview.setVisibility(View.VISIBLE);
            mButtonWriteReview.setText(getString(R.string.btn_edit_review));
        }
    }


    private void invalidateWishList(boolean isWished)
    {
        if (isWished)
            mImageViewWish.setImageResource(R.drawable.ic_wished);

         else
            mImageViewWish.setImageResource(R.drawable.ic_unwished);

    }


    /**
     * Shows the full-screen loading overlay while a cart request is pending.
     */
    private void displayProgressAdd(boolean status)
    {
        mLayoutLoading.setVisibility(status ? View.VISIBLE : View.GONE);
    }


    /**
     * Swaps the change-vendor link for its progress bar while vendors load, so the link cannot be
     * tapped twice.
     */
    private void displayProgressChangeVendor(boolean status)
    {
        if (status)
        {
            mProgressBarChangeVendor.setVisibility(View.VISIBLE);
            mTextViewChangeVendor.setVisibility(View.GONE);
        }

        else
        {
            mProgressBarChangeVendor.setVisibility(View.GONE);
            mTextViewChangeVendor.setVisibility(View.VISIBLE);
        }
    }

    private class SimilarHolder extends  RecyclerView.ViewHolder{

        public ImageView imageView;
        public TextView textView;
        SimilarHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.similar_image);
            textView = (TextView) itemView.findViewById(R.id.pro_name);
        }
    }

    /**
     * Inner adapter, so it can use the activity's mContext for Glide and call getProductDetail
     * directly. It reads the same list the load callback clears and refills.
     */
    private class SimilarProductAdapter extends RecyclerView.Adapter<SimilarHolder>{

        private List<RelatedProduct> mRelatedProductList;

        SimilarProductAdapter(List<RelatedProduct> mRelatedProductList){
            this.mRelatedProductList=mRelatedProductList;
        }

        @NonNull
        @Override
        public SimilarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.similarproduct_recycler_content,parent,false);
            return new SimilarHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SimilarHolder holder, int position) {
            final RelatedProduct relatedProduct = mRelatedProductList.get(position);
            holder.textView.setText(relatedProduct.getProduct().getName());
            Glide.with(mContext).load(relatedProduct.getImage()).into(holder.imageView);

            // Loads the related product in place and keeps its id in mId, so a later
            // pull-to-refresh or onResume reloads the product now shown.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mId = relatedProduct.getId();
                    getProductDetail(mId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRelatedProductList.size();
        }
    }
}
