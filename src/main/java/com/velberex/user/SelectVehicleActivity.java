/*
 * Shows the signed-in user's vehicles from the server in a pull-to-refresh list and returns the
 * tapped vehicle to the calling screen as an activity result. On creation the views are bound, the
 * adapter is tied to mMyVehicleList, and a posted run() starts the first fetch. Every later fetch,
 * add, edit and delete changes that one list, notifies the adapter, then picks one of three screen
 * states: list, empty or oops. Vehicle types are fetched only when the add or edit dialog is first
 * needed, then cached for later dialogs. Each request carries the token read from MyPreference.
 */
package com.velberex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * The activity is its own listener for list taps, the add button, pull-to-refresh, the deferred
 * first load and dialog results, so all shared state lives in the fields below.
 */
public class SelectVehicleActivity extends AppCompatActivity
        implements VehicleCallback, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, Runnable, UpdateVehicleCallback {
    /**
     * The error screen after a network failure and the empty-state screen; the display methods
     * keep exactly one of these or mLayoutVehicle visible.
     */
    private FrameLayout mLayoutOops, mLayoutEmpty;
    private LinearLayout mLayoutVehicle;
    private FloatingActionButton mButtonAdd;
    private TextView mTextViewEmpty;
    private ProgressBar mProgressBar;
    private RecyclerView mViewVehicle;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private Context mContext;
    private MyPreference mPreference;
    private VehicleAdapter mVehicleAdapter;
    /**
     * Owned here and passed to VehicleAdapter by reference, so every change must go to this same
     * instance and be followed by a notify call; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<MyVehicle> mMyVehicleList;
    /**
     * An empty list means the types have not been fetched yet, which makes the add and edit paths
     * request them first. It is an ArrayList because it goes into a Bundle through
     * putParcelableArrayList.
     */
    private ArrayList<VehicleType> mVehicleTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
        // Order matters: initObjects binds the views and builds the adapter that the later steps
        // use, and initRefresh comes last because it starts the first load.
        initObjects();
        initEmpty();
        initCallbacks();
        initToolbar();
        initRecyclerView();
        initRefresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar close icon ends selection as a cancel with no result data.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVehicleClick(int position) {
        // The position indexes mMyVehicleList directly, which stays in step with the rows because
        // the adapter shares this list. The result carries the whole vehicle plus its id and its
        // model's capacity id.
        MyVehicle myVehicle = mMyVehicleList.get(position);
        Intent intent = new Intent();
        intent.putExtra("my_vehicle", myVehicle);
        intent.putExtra("vehicle", myVehicle.getId());
        intent.putExtra("capacity", myVehicle.getModel().getCapacity().getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVehicleLongClick(int position) {
        MyVehicle myVehicle = mMyVehicleList.get(position);
        // A vehicle still awaiting a delete reply does not open the edit/delete menu, so a second
        // delete cannot start for the same row.
        if (!myVehicle.isDeleting()) {
            promptUpdateDeleteDialog(myVehicle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonAdd) {
            // Types not cached yet, or too few for the dialog: show the spinner and fetch them;
            // passing null tells getVehicleTypes to open the add dialog once they arrive.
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
        // Called once from the post in initRefresh; the spinner is switched on by hand because
        // only a user swipe shows it on its own.
        mRefreshLayout.setRefreshing(true);
        getMyVehicles();
    }

    @Override
    public void onVehicleAdded(MyVehicle myVehicle) {
        // Switching to the list state first matters when the first vehicle is added from the empty
        // screen, where the list layout is hidden.
        displayVehicles();
        mMyVehicleList.add(myVehicle);
        mVehicleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVehicleUpdated(MyVehicle myVehicle) {
        // Clears the updating flag on every vehicle, then swaps in the entry whose id matches; if
        // no id matches, the list is left as it was.
        removeUpdating();
        for (int i = 0; i < mMyVehicleList.size(); i++) {
            if (myVehicle.getId() == mMyVehicleList.get(i).getId()) {
                mMyVehicleList.set(i, myVehicle);
                mVehicleAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void initObjects() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mLayoutVehicle = (LinearLayout) findViewById(R.id.vehicle);
        mViewVehicle = (RecyclerView) findViewById(R.id.vehicles);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mButtonAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        mLayoutOops = (FrameLayout) findViewById(R.id.oops);
        mLayoutEmpty = (FrameLayout) findViewById(R.id.empty);
        mTextViewEmpty = (TextView) findViewById(R.id.txt_empty);
        // The activity itself serves as the context for dialogs, toasts and the error handlers.
        mContext = SelectVehicleActivity.this;
        mVehicleTypeList = new ArrayList<>();
        mMyVehicleList = new ArrayList<>();
        mVehicleAdapter = new VehicleAdapter(mContext, mMyVehicleList, this);
        mPreference = new MyPreference(mContext);
    }

    private void initEmpty() {
        mTextViewEmpty.setText(getString(R.string.error_add_vehicle));
    }

    private void initCallbacks() {
        mRefreshLayout.setOnRefreshListener(this);
        mButtonAdd.setOnClickListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    private void initRecyclerView() {
        mViewVehicle.setLayoutManager(new LinearLayoutManager(mContext));
        mViewVehicle.addItemDecoration(new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL));
        mViewVehicle.setAdapter(mVehicleAdapter);
    }

    private void initRefresh() {
        mRefreshLayout.setColorSchemeResources(
                R.color.primary, R.color.primary_dark, R.color.accent);
        // Posting defers run() to the view's message queue, so the first load starts after the
        // refresh layout has been laid out and its spinner can be shown.
        mRefreshLayout.post(this);
    }

    /**
     * A successful reply replaces the whole list; a non-success code keeps the current list and
     * screen and goes to ErrorHandler; a transport failure shows the oops screen. The spinner is
     * stopped in both callbacks.
     */
    private void getMyVehicles() {
        ApiClient.getClient().create(VehicleService.class)
                .getMyVehicles(mPreference.getUserToken())
                .enqueue(new Callback<List<MyVehicle>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<MyVehicle>> call,
                                           @NonNull Response<List<MyVehicle>> response) {
                        mRefreshLayout.setRefreshing(false);
                        List<MyVehicle> myVehicleList = response.body();
                        if (response.isSuccessful() && myVehicleList != null) {
                            // The list state is set before filling and then overridden when
                            // nothing arrives: for a reply of [] the list is cleared, the adapter
                            // notified, and displayEmpty shows the empty screen with the add
                            // button.
                            displayVehicles();
                            mMyVehicleList.clear();
                            mMyVehicleList.addAll(myVehicleList);
                            mVehicleAdapter.notifyDataSetChanged();
                            if (mMyVehicleList.isEmpty()) {
                                displayEmpty();
                            }
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<MyVehicle>> call,
                                          @NonNull Throwable t) {
                        mRefreshLayout.setRefreshing(false);
                        displayOops();
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    /**
     * myVehicle chooses the dialog opened after the types load: null opens add, anything else
     * opens edit for that vehicle. The progress bar is hidden in both callbacks.
     */
    private void getVehicleTypes(final MyVehicle myVehicle) {
        ApiClient.getClient().create(VehicleService.class)
                .getVehicleTypes(mPreference.getUserToken())
                .enqueue(new Callback<List<VehicleType>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<VehicleType>> call,
                                           @NonNull Response<List<VehicleType>> response) {
                        displayProgress(false);
                        List<VehicleType> vehicleTypeList = response.body();
                        if (response.isSuccessful() && vehicleTypeList != null) {
                            mVehicleTypeList.clear();
                            mVehicleTypeList.addAll(vehicleTypeList);
                            // A dialog opens only with at least two types; with 0 or 1 only a
                            // toast appears, though the fetched types are still stored.
                            if (mVehicleTypeList.size() >= 2) {
                                if (myVehicle == null) {
                                    launchAddVehicleFragment();
                                } else {
                                    launchEditVehicleFragment(myVehicle);
                                }
                            } else {
                                ToastBuilder.build(mContext, "Sorry, you cannot add vehicles");
                            }
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<VehicleType>> call,
                                          @NonNull Throwable t) {
                        displayProgress(false);
                        FailureHandler.processFailure(mContext, t);
                    }
                });
    }

    private void launchAddVehicleFragment() {
        Bundle fragmentArgs = new Bundle();
        // The cached types go to the dialog under the key "vehicle_type"; the edit dialog below
        // also gets the vehicle under "my_vehicle".
        fragmentArgs.putParcelableArrayList("vehicle_type", mVehicleTypeList);
        DialogFragment dialogFragment = new AddVehicleDialogFragment();
        dialogFragment.setArguments(fragmentArgs);
        dialogFragment.show(getSupportFragmentManager(), "add-vehicle");
    }

    private void launchEditVehicleFragment(MyVehicle myVehicle) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelableArrayList("vehicle_type", mVehicleTypeList);
        fragmentArgs.putParcelable("my_vehicle", myVehicle);
        DialogFragment dialogFragment = new EditVehicleDialogFragment();
        dialogFragment.setArguments(fragmentArgs);
        dialogFragment.show(getSupportFragmentManager(), "edit-vehicle");
    }

    private void promptUpdateDeleteDialog(final MyVehicle myVehicle) {
        // The tapped index arrives as which, so 0 means edit and 1 means delete; reordering these
        // strings means changing the checks below.
        final String[] choices = {"Edit", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Same lazy type fetch as the add button, but passing the vehicle so the edit
                    // dialog opens afterwards.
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
                // The row is marked deleting before the request is sent, which also blocks the
                // long-press menu for it until the reply clears or removes it.
                myVehicle.setDeleting(true);
                mVehicleAdapter.notifyDataSetChanged();
                deleteVehicle(myVehicle.getId());
            }
        });
        builder.create().show();
    }

    /**
     * Matches by id rather than position because the list may be reloaded or changed while the
     * request is pending; any failure clears the deleting marks so the rows become usable again.
     */
    private void deleteVehicle(final int vehicle) {
        ApiClient.getClient().create(VehicleService.class)
                .deleteVehicle(mPreference.getUserToken(), vehicle)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call,
                                           @NonNull Response<Void> response) {
                        if (response.isSuccessful()) {
                            for (int i = 0; i < mMyVehicleList.size(); i++) {
                                if (mMyVehicleList.get(i).getId() == vehicle) {
                                    // Only the first match is removed; removing the last vehicle
                                    // switches to the empty state just below.
                                    mMyVehicleList.remove(i);
                                    mVehicleAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            if (mMyVehicleList.isEmpty()) {
                                displayEmpty();
                            }
                        } else {
                            ErrorHandler.processError(mContext, response.code(), response.errorBody());
                            // Error reported first, then every deleting mark is cleared, since the
                            // failed vehicle's position is not tracked.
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
     * Resets the flag on every vehicle rather than one row, and falls back to the empty state if
     * the list is now empty.
     */
    private void removeUpdating() {
        for (int i = 0; i < mMyVehicleList.size(); i++) {
            mMyVehicleList.get(i).setUpdating(false);
        }
        mVehicleAdapter.notifyDataSetChanged();
        if (mMyVehicleList.isEmpty()) {
            displayEmpty();
        }
    }

    /**
     * Same pattern as removeUpdating, for the deleting flag set in promptDeleteDialog.
     */
    private void removeDeleting() {
        for (int i = 0; i < mMyVehicleList.size(); i++) {
            mMyVehicleList.get(i).setDeleting(false);
        }
        mVehicleAdapter.notifyDataSetChanged();
        if (mMyVehicleList.isEmpty()) {
            displayEmpty();
        }
    }

    private void displayProgress(boolean flag) {
        mProgressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * List state: vehicles and add button shown, both message screens hidden.
     */
    private void displayVehicles() {
        mLayoutVehicle.setVisibility(View.VISIBLE);
        mButtonAdd.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayOops() {
        mLayoutVehicle.setVisibility(View.GONE);
        // The add button is hidden in the oops state, so adding is only possible again after a
        // later successful load.
        mButtonAdd.setVisibility(View.GONE);
        mLayoutOops.setVisibility(View.VISIBLE);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        mLayoutVehicle.setVisibility(View.GONE);
        // The add button stays visible in the empty state so the first vehicle can still be added.
        mButtonAdd.setVisibility(View.VISIBLE);
        mLayoutOops.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }
}
