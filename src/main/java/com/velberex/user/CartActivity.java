/*
 * Shows the user's cart from the server, lets quantities be changed or items deleted, and passes
 * the running total to checkout. mCartList is shared with CartAdapter, so fetches refill it in
 * place and every change is followed by an adapter notification. Plus and minus taps change the
 * local copy, set mShouldUpdate and send all quantities back through updateCart. While that flag
 * is set, back, refresh and checkout show a save prompt instead. updateCartTotal rebuilds mTotal
 * after every change and shows the empty view once the list has no entries.
 */
package com.velberex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberex.user.adapter.CartAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.CartService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.CartCallback;
import com.velberex.user.model.Cart;
import com.velberex.user.model.CartItem;
import com.velberex.user.model.CartItemQuantity;
import com.velberex.user.model.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CartActivity extends AppCompatActivity implements CartCallback, SwipeRefreshLayout.OnRefreshListener,
        Runnable, View.OnClickListener {

    private Context mContext;
    private MyPreference mPreference;
    /**
     * The same list instance is handed to CartAdapter, so it is cleared and refilled rather than
     * replaced; assigning a new list would leave the adapter showing the old one.
     */
    private List<Cart> mCartList;
    private CartAdapter mCartAdapter;
    /**
     * Set by any plus or minus tap and cleared only when updateCart gets a successful reply with a
     * body.
     */
    private boolean mShouldUpdate;
    /**
     * Sum of quantity times actual price over the list, rebuilt by updateCartTotal and passed to
     * checkout under "amount".
     */
    private float mTotal;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mLayoutMyCart;
    private RecyclerView mViewProducts;
    private RelativeLayout mLayoutCheckout;
    private TextView mTextViewTotal;
    private FrameLayout mLayoutOops, mLayoutEmpty;
    private ImageView mImageViewEmpty;
    private TextView mTextViewEmpty;
    private TextView mTextViewAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initObjects();
        initToolbar();
        initEmpty();
        initCallbacks();
        initRecyclerView();
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // With unsaved quantity changes the dialog decides: Yes saves and stays, No closes without
        // saving, Cancel only dismisses.
        if(mShouldUpdate) {
            promptUpdateCartDialog();
        } else {
            super.onBackPressed();
        }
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
    public void onProductClick(int position) {
        Bundle bundle = new Bundle();
        // Opens the product detail by the vendor product's id, not by the cart entry's id.
        bundle.putInt("id", mCartList.get(position).getVendorProduct().getId());
        MyActivity.launchWithBundle(mContext, ProductDetailActivity.class, bundle);
    }

    @Override
    public void onMinusClick(int position) {
        // The flag is set even when the quantity is already 1 and nothing below changes.
        mShouldUpdate = true;
        Cart cart = mCartList.get(position);
        int quantity = cart.getQuantity();
        // Quantity never drops below 1 here; removing an entry goes through the delete action
        // instead.
        if(quantity > 1) {
            cart.setQuantity(quantity - 1);
            mCartAdapter.notifyItemChanged(position);
            // Each change is sent to the server at once, and mShouldUpdate stays true until that
            // reply succeeds.
            updateCart();
            updateCartTotal();
        }
    }

    @Override
    public void onPlusClick(int position) {
        mShouldUpdate = true;
        Cart cart = mCartList.get(position);
        int quantity = cart.getQuantity();
        // The upper bound is the vendor product's count; for example, with a count of 3, a
        // quantity of 3 stays 3.
        if(quantity < cart.getVendorProduct().getCount()) {
            cart.setQuantity(quantity + 1);
            mCartAdapter.notifyItemChanged(position);
            updateCart();
            updateCartTotal();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // A position of -1 is ignored so that no entry is looked up for it.
        if(position != RecyclerView.NO_POSITION) {
            // Deletion uses the cart entry's id, and the row is removed only after the server
            // confirms.
            deleteCartItem(mCartList.get(position).getId());
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mLayoutCheckout) {
            // Checkout waits until no quantity change is pending; mTotal is passed as a float
            // under "amount".
            if(mShouldUpdate) {
                promptUpdateCartDialog();
            } else {
                Bundle bundle = new Bundle();
                bundle.putFloat("amount", mTotal);
                MyActivity.launchWithBundle(mContext, CheckoutActivity.class, bundle);
            }
        } else if(v ==mTextViewAction) {
            // The cart is closed before the category screen is launched, so it is not kept beneath
            // it.
            finish();
            MyActivity.launch(this, CategoryActivity.class);
        }
    }

    @Override
    public void onRefresh() {
        // Fetching now would replace the local quantities with the server's copy, so the save
        // prompt comes first, and the swipe's spinner stops.
        if(mShouldUpdate) {
            mRefreshLayout.setRefreshing(false);
            promptUpdateCartDialog();
        } else {
            getCart();
        }
    }

    @Override
    public void run() {
        // Runs once, through mRefreshLayout.post, after the layout is attached, so the spinner
        // shows during the first load.
        mRefreshLayout.setRefreshing(true);
        getCart();
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mLayoutMyCart = findViewById(R.id.my_cart);
        mViewProducts = findViewById(R.id.products);
        mLayoutCheckout = findViewById(R.id.checkout);
        mTextViewTotal = findViewById(R.id.txt_total);
        mLayoutOops = findViewById(R.id.oops);
        mLayoutEmpty = findViewById(R.id.empty);
        mImageViewEmpty = findViewById(R.id.img_empty);
        mTextViewEmpty = findViewById(R.id.txt_empty);
        mTextViewAction = findViewById(R.id.txt_action);
        mContext = this;
        mCartList = new ArrayList<>();
        mCartAdapter = new CartAdapter(mContext, mCartList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initEmpty() {
        mImageViewEmpty.setImageResource(R.drawable.empty);
        mTextViewEmpty.setText(getString(R.string.error_cart));
        mTextViewAction.setVisibility(View.VISIBLE);
        mTextViewAction.setText(getString(R.string.btn_shop_now));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mLayoutCheckout.setOnClickListener(this);
        mTextViewAction.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mViewProducts.setLayoutManager(new LinearLayoutManager(mContext));
        mViewProducts.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewProducts.setAdapter(mCartAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting this activity as a Runnable delays the first fetch until the refresh layout has
        // been laid out.
        mRefreshLayout.post(this);
    }

    private void getCart() {
        CartService service = ApiClient.getClient().create(CartService.class);
        Call<List<Cart>> call = service.getCart(mPreference.getUserToken());
        call.enqueue(new Callback<List<Cart>>() {
            @Override
            public void onResponse(@NonNull Call<List<Cart>> call, @NonNull Response<List<Cart>> response) {
                // The spinner is stopped for every response, successful or not.
                mRefreshLayout.setRefreshing(false);
                List<Cart> cartList = response.body();
                // Only a successful reply with a body replaces the list; any other reply leaves
                // the current contents and views as they were and says why.
                if(response.isSuccessful() && cartList != null) {
                    displayProducts();
                    mLayoutMyCart.setVisibility(View.VISIBLE);
                    mCartList.clear();
                    mCartList.addAll(cartList);
                    mCartAdapter.notifyDataSetChanged();
                    // The stored cart count is set to the number of entries, not to the sum of
                    // their quantities.
                    mPreference.setCartCount(mCartList.size());
                    // Also switches to the empty view when the server returns no entries.
                    updateCartTotal();
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Cart>> call, @NonNull Throwable t) {
                mRefreshLayout.setRefreshing(false);
                // A network failure swaps the cart for the error view until a later fetch
                // succeeds.
                displayOops();
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void deleteCartItem(int id) {
        CartService service = ApiClient.getClient().create(CartService.class);
        Call<Void> call = service.deleteCartItem(mPreference.getUserToken(), id);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if(response.isSuccessful()) {
                    // The entry is found by id rather than by the tapped position, because the
                    // list may have changed while the request was in flight.
                    for(int position = 0;position < mCartList.size();position++) {
                        if(mCartList.get(position).getId() == id) {
                            mCartList.remove(position);
                            // Notifying only the removed index keeps the adapter in step with this
                            // single removal.
                            mCartAdapter.notifyItemRemoved(position);
                            // Keeps the stored count in line with the one entry just removed.
                            mPreference.decrementCartItem();
                            break;
                        }
                    }
                    updateCartTotal();
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void updateCartTotal() {
        // Reset before summing because the total is rebuilt from scratch each time; for example, 2
        // × 150.0 plus 1 × 99.5 gives 399.5, formatted with format_price in the default locale.
        mTotal = 0;
        for(Cart cart : mCartList) {
            mTotal += cart.getQuantity() * cart.getVendorProduct().getActualPrice();
        }
        mTextViewTotal.setText(String.format(Locale.getDefault(), getString(R.string.format_price),
                mTotal));
        // This only switches to the empty view; getCart switches back through displayProducts when
        // entries return.
        if(mCartList.isEmpty()) {
            displayEmpty();
        }
    }

    private void promptUpdateCartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("You have unsaved changes. Do you want to update the cart?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes sends the quantities and stays on screen; mShouldUpdate clears only if the
                // server accepts them.
                updateCart();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No leaves without sending, so the local changes are dropped.
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    private void updateCart() {
        // Every entry is sent, not only the changed ones, as id and quantity pairs wrapped in a
        // CartItem.
        List<CartItemQuantity> cartItems = new ArrayList<>();
        for(Cart cart : mCartList) {
            cartItems.add(new CartItemQuantity(cart.getId(), cart.getQuantity()));
        }
        CartService service = ApiClient.getClient().create(CartService.class);
        Call<Data> call = service.updateCart(mPreference.getUserToken(), new CartItem(cartItems));
        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(@NonNull Call<Data> call, @NonNull Response<Data> response) {
                Data message = response.body();
                // Ends any spinner left running by a refresh that was turned into this save.
                mRefreshLayout.setRefreshing(false);
                if(response.isSuccessful() && message != null) {
                    mShouldUpdate = false;
                    // The toast shows the message returned by the server in Data.
                    ToastBuilder.build(mContext, message.getData());
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<Data> call, @NonNull Throwable t) {
                mRefreshLayout.setRefreshing(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void displayProducts() {
        mLayoutMyCart.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mLayoutMyCart.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mLayoutMyCart.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }
}
