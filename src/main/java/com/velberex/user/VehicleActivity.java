/*
 * Shows the signed-in user's vehicles in a pull-to-refresh list and lets the user add, edit or
 * delete one through dialogs. Each network call goes through ApiClient and VehicleService with the
 * token from MyPreference. Its callback updates the shared mMyVehicleList, notifies
 * mVehicleAdapter and switches between three screen states: the list, an error layout and an empty
 * layout. Vehicle types are fetched the first time an add or edit is requested and are then cached
 * in mVehicleTypeList for later dialogs. The add and edit dialogs report back through
 * onVehicleAdded and onVehicleUpdated.
 */
package com.velberex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberex.user.adapter.VehicleAdapter;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.VehicleService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.UpdateVehicleCallback;
import com.velberex.user.callback.VehicleCallback;
import com.velberex.user.fragment.AddVehicleDialogFragment;
import com.velberex.user.fragment.EditVehicleDialogFragment;
import com.velberex.user.model.MyVehicle;
import com.velberex.user.model.VehicleType;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VehicleActivity extends AppCompatActivity implements VehicleCallback,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Runnable,
        UpdateVehicleCallback {

    private Context mContext;
    /**
     * Backing list for the adapter. It is only ever changed in place (clear, addAll, add, set,
     * remove), so the object handed to VehicleAdapter in initObjects stays the one being changed.
     */
    private List<MyVehicle> mMyVehicleList;
    /**
     * Cache of vehicle types. Empty means the types have not been fetched yet, which makes add and
     * edit fetch them first. It is an ArrayList rather than a List because it is passed to
     * Bundle.putParcelableArrayList.
     */
    private ArrayList<VehicleType> mVehicleTypeList;
    private MyPreference mPreference;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mLayoutVehicle;
    private RecyclerView mViewVehicles;
    private ProgressBar mProgressBar;
    private FloatingActionButton mButtonAdd;
    private FrameLayout mLayoutOops;
    private FrameLayout mLayoutEmpty;
    private TextView mTextViewEmpty;

    private VehicleAdapter mVehicleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        initObjects();

        initEmpty();

        initCallbacks();

        initToolbar();

        initRecyclerView();

        initRefresh();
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
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onVehicleClick(int position) {

    }

    @Override
    public void onVehicleLongClick(int position) {
        MyVehicle myVehicle = mMyVehicleList.get(position);
        if (!myVehicle.isDeleting())
            promptUpdateDeleteDialog(myVehicle);
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonAdd) {
            if (mVehicleTypeList.size() < 2) {
                displayProgress(true);
                getVehicleTypes(null);
            } else {
                launchAddVehicleFragment();
            }
        }
    }

    @Override
    public void onRefresh() {
        getMyVehicles();
    }

    @Override
    public void run() {
        mRefreshLayout.setRefreshing(true);

        getMyVehicles();
    }

    @Override
    public void onVehicleAdded(MyVehicle myVehicle) {
        displayVehicles();

        mMyVehicleList.add(myVehicle);
        mVehicleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVehicleUpdated(MyVehicle myVehicle) {

        removeUpdating();

        for (int i = 0; i < mMyVehicleList.size(); i++) {
            if (myVehicle.getId() == mMyVehicleList.get(i).getId()) {
                mMyVehicleList.set(i, myVehicle);
                mVehicleAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Finds all views and builds the list, the type cache, the adapter and the preference objects.
     * mContext is the activity itself.
     */
    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mRefreshLayout = findViewById(R.id.refresh);
        mLayoutVehicle = findViewById(R.id.vehicle);
        mViewVehicles = findViewById(R.id.vehicles);
        mProgressBar = findViewById(R.id.progress);
        mButtonAdd = findViewById(R.id.fab_add);
        mLayoutOops = findViewById(R.id.oops);
        mLayoutEmpty = findViewById(R.id.empty);
        mTextViewEmpty = findViewById(R.id.txt_empty);

        mContext = this;

        mVehicleTypeList = new ArrayList<>();
        mMyVehicleList = new ArrayList<>();

        mVehicleAdapter = new VehicleAdapter(mContext, mMyVehicleList, this);

        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_vehicles));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mButtonAdd.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mViewVehicles.setLayoutManager(new LinearLayoutManager(mContext));
        mViewVehicles.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mViewVehicles.setAdapter(mVehicleAdapter);
    }

    /**
     * Posting this activity as a Runnable to the refresh layout defers run() until the view's
     * message queue handles it, after onCreate has returned. The first load therefore starts with
     * the spinner showing.
     */
    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);
        mRefreshLayout.post(this);
    }

    private void getMyVehicles() {
        // Fetches the user's vehicles. On success the list contents are replaced and the list
        // layout is shown, switching to the empty layout if the server returned no vehicles. A
        // non-success response goes to ErrorHandler and leaves the current layout and data
        // untouched.
        ApiClient.getClient()
                .create(VehicleService.class)
                .getMyVehicles(mPreference.getUserToken())
                .enqueue(new Callback<List<MyVehicle>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<MyVehicle>> call, @NonNull Response<List<MyVehicle>> response) {
                        // The spinner is stopped for both successful and error responses.
                        mRefreshLayout.setRefreshing(false);

                        List<MyVehicle> myVehicleList = response.body();
                        if (response.isSuccessful() && myVehicleList != null) {
                            displayVehicles();

                            // Clearing and then adding keeps the same list instance with only the
                            // new contents. For example, 3 old vehicles and 2 returned ones leave
                            // exactly 2.
                            mMyVehicleList.clear();
                            mMyVehicleList.addAll(myVehicleList);
                            mVehicleAdapter.notifyDataSetChanged();

                            if (mMyVehicleList.isEmpty())
                                displayEmpty();
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<MyVehicle>> call, @NonNull Throwable t) {
                        // On a network failure the spinner stops, the error layout replaces the
                        // list and the add button is hidden.
                        mRefreshLayout.setRefreshing(false);
                        displayOops();

                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    /**
     * Loads and caches the vehicle types, then continues the action that needed them. A null
     * myVehicle opens the add dialog; otherwise the edit dialog opens for that vehicle. The
     * progress bar shown by the caller is hidden in both callbacks.
     */
    private void getVehicleTypes(final MyVehicle myVehicle) {
        ApiClient.getClient()
                .create(VehicleService.class)
                .getVehicleTypes(mPreference.getUserToken())
                .enqueue(new Callback<List<VehicleType>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<VehicleType>> call, @NonNull Response<List<VehicleType>> response) {
                        displayProgress(false);

                        List<VehicleType> vehicleTypeList = response.body();
                        if (response.isSuccessful() && vehicleTypeList != null) {
                            mVehicleTypeList.clear();
                            mVehicleTypeList.addAll(vehicleTypeList);

                            // At least two types are needed to open either dialog. With 0 or 1
                            // returned types the cache is still filled, but only a toast is shown.
                            if (mVehicleTypeList.size() >= 2) {
                                if (myVehicle == null)
                                    launchAddVehicleFragment();
                                else
                                    launchEditVehicleFragment(myVehicle);
                            } else {
                                ToastBuilder.build(mContext, "Sorry, you cannot add vehicles");
                            }
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<VehicleType>> call, @NonNull Throwable t) {
                        displayProgress(false);

                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void launchAddVehicleFragment() {

        // create bundle
        Bundle bundle = new Bundle();
        // The dialog receives the cached types under this key, so the receiving fragment must read
        // the same key.
        bundle.putParcelableArrayList("vehicle_type", mVehicleTypeList);

        // prepare fragment
        DialogFragment dialogFragment = new AddVehicleDialogFragment();
        dialogFragment.setArguments(bundle);

        // launch fragment
        dialogFragment.show(getSupportFragmentManager(), "add-vehicle");
    }

    private void launchEditVehicleFragment(MyVehicle myVehicle) {

        // create bundle
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("vehicle_type", mVehicleTypeList);
        // The vehicle being edited goes under its own key, next to the type list.
        bundle.putParcelable("my_vehicle", myVehicle);

        // prepare fragment
        DialogFragment dialogFragment = new EditVehicleDialogFragment();
        dialogFragment.setArguments(bundle);

        // launch fragment
        dialogFragment.show(getSupportFragmentManager(), "edit-vehicle");
    }

    private void promptUpdateDeleteDialog(final MyVehicle myVehicle) {
        String[] options = new String[]{"Edit", "Delete"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The option index picks the action: 0 is Edit and 1 is Delete, matching the order
                // of the options array.
                if (which == 0) {
                    if (mVehicleTypeList.size() < 2) {
                        displayProgress(true);
                        getVehicleTypes(myVehicle);
                    } else {
                        launchEditVehicleFragment(myVehicle);
                    }
                } else if (which == 1) {
                    promptDeleteDialog(myVehicle);
                }
            }
        });

        builder.create().show();
    }

    private void promptDeleteDialog(final MyVehicle myVehicle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage("Are you sure you want to delete the vehicle?");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marking the vehicle as deleting before the request blocks further long presses
                // on it (see onVehicleLongClick). It also lets the adapter redraw the row while
                // the request is pending.
                myVehicle.setDeleting(true);
                mVehicleAdapter.notifyDataSetChanged();

                deleteVehicle(myVehicle.getId());
            }
        });

        builder.create().show();
    }

    /**
     * Sends the delete request for one vehicle id. On success the vehicle is found by id rather
     * than by position, because the list may have been reloaded while the request was in flight,
     * and the empty layout is shown if it was the last one. On an error response or a network
     * failure, the deleting flag is cleared on every vehicle, not only this one.
     */
    private void deleteVehicle(final int myVehicleId) {
        ApiClient.getClient()
                .create(VehicleService.class)
                .deleteVehicle(mPreference.getUserToken(), myVehicleId)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        if (response.isSuccessful()) {
                            for (int i = 0; i < mMyVehicleList.size(); i++) {
                                if (mMyVehicleList.get(i).getId() == myVehicleId) {
                                    mMyVehicleList.remove(i);
                                    mVehicleAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                            if (mMyVehicleList.isEmpty())
                                displayEmpty();
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            removeDeleting();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        removeDeleting();

                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    /**
     * Resets the updating flag on all vehicles and redraws the whole list. It shows the empty
     * layout if no vehicles are left.
     */
    private void removeUpdating() {
        for (int i = 0; i < mMyVehicleList.size(); i++)
            mMyVehicleList.get(i).setUpdating(false);

        mVehicleAdapter.notifyDataSetChanged();

        if (mMyVehicleList.isEmpty())
            displayEmpty();
    }

    /**
     * Same pattern as removeUpdating, but for the deleting flag set in promptDeleteDialog.
     */
    private void removeDeleting() {
        for (int i = 0; i < mMyVehicleList.size(); i++)
            mMyVehicleList.get(i).setDeleting(false);

        mVehicleAdapter.notifyDataSetChanged();

        if (mMyVehicleList.isEmpty())
            displayEmpty();
    }

    private void displayProgress(boolean display) {
        // The progress bar is used only while vehicle types load.
        mProgressBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void displayVehicles() {
        // The three display methods set mutually exclusive states: list, error and empty. The add
        // button stays visible for the list and empty states but is hidden on the error screen.
        mLayoutVehicle.setVisibility(View.VISIBLE);
        mButtonAdd.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mLayoutVehicle.setVisibility(View.GONE);
        mButtonAdd.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mLayoutVehicle.setVisibility(View.GONE);
        mButtonAdd.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }
}
