/*
 * Collects a manufacture year and an expired-policy flag for one vehicle and posts them as an
 * insurance order. onCreate binds the views and sets up the toolbar and click listener, then reads
 * the vehicle from the launching intent. That vehicle fills the number field and supplies the id
 * sent with the order. Tapping the apply button validates the fields and shows the first problem
 * on its input layout. Only when both fields pass does it send the request with the stored user
 * token, and a successful reply shows a confirmation toast and closes the screen.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.velberex.user.api.ApiClient;
import com.velberex.user.api.VelbeRexService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.model.BuyInsurance;
import com.velberex.user.model.MyVehicle;
import com.crashlytics.android.Crashlytics;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BuyInsuranceActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private MyPreference mPreference;
    /**
     * Vehicle id taken from the launching intent; it stays 0 when no vehicle was passed, and that
     * 0 is then what the order carries.
     */
    private int mId;

    private Toolbar mToolbar;
    private TextInputLayout mLayoutVehicleNumber, mLayoutManufactureYear;
    private TextInputEditText mEditTextVehicleNumber, mEditTextManufactureYear;
    private CheckBox mBoxExpired;
    private Button mButtonApplyNow;
    private FrameLayout mLayoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_insurance);
        initObjects();
        initToolbar();
        initCallbacks();
        processBundle();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow arrives as android.R.id.home and is handled the same way as the
        // system back button.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the apply button is registered with this listener, so no other view reaches this
        // method.
        if(v == mButtonApplyNow) {
            processBuyInsurance();
        }
    }

    private void initObjects() {
        mToolbar = findViewById(R.id.toolbar);
        mLayoutVehicleNumber = findViewById(R.id.vehicle_numberText_layout);
        mEditTextVehicleNumber = findViewById(R.id.vehicle_numberText);
        mLayoutManufactureYear = findViewById(R.id.manufacture_year);
        mEditTextManufactureYear = findViewById(R.id.input_manufacture_year);
        mBoxExpired = findViewById(R.id.chk_expired);
        mButtonApplyNow = findViewById(R.id.btn_apply_now);
        mLayoutLoading = findViewById(R.id.loading);
        mContext = this;
        mPreference = new MyPreference(mContext);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initCallbacks() {
        mButtonApplyNow.setOnClickListener(this);
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The vehicle comes in as a Parcelable under "my_vehicle"; if that extra is missing,
            // the number field stays empty and mId stays 0.
            MyVehicle myVehicle = bundle.getParcelable("my_vehicle");
            if(myVehicle != null) {
                mId = myVehicle.getId();
                mEditTextVehicleNumber.setText(myVehicle.getNumber());
            }
        }
    }

    private void processBuyInsurance() {
        String year = mEditTextManufactureYear.getText().toString().trim();
        String vehicleNumber = mEditTextVehicleNumber.getText().toString().trim();
        // Starts at 0 so that a year which fails to parse, such as "20a5", falls below 1900 and is
        // reported as invalid rather than sent.
        int yearInt = 0;
        try {
            yearInt = Integer.parseInt(year);
        } catch(Exception e) {
            // A parse failure is only logged here; the range check below turns it into a field
            // error.
            Crashlytics.logException(e);
        }

        // Earlier errors are cleared first so each tap shows only the current problem.
        mLayoutManufactureYear.setErrorEnabled(false);
        mLayoutVehicleNumber.setErrorEnabled(false);

        // Checks run in order and stop at the first failure, so an empty vehicle number hides any
        // year error until it is filled in.
        if(vehicleNumber.isEmpty()) {
            mLayoutVehicleNumber.setError(String.format(Locale.getDefault(), getString(R.string.error_empty),
                    mLayoutVehicleNumber.getHint()));
        } else if(year.isEmpty()) {
            mLayoutManufactureYear.setError(String.format(Locale.getDefault(), getString(R.string.error_empty),
                    mLayoutManufactureYear.getHint()));
        } else if(year.length() < 4 || yearInt < 1900 || yearInt > 3000) {
            mLayoutManufactureYear.setError(String.format(Locale.getDefault(), getString(R.string.error_invalid),
                    mLayoutManufactureYear.getHint()));
        } else {
            // Only the vehicle id, the year and the checkbox state go into the request; the typed
            // vehicle number is only checked for being non-empty.
            buyInsurance(new BuyInsurance(mId, yearInt, mBoxExpired.isChecked()));
        }
    }

    private void buyInsurance(BuyInsurance buyInsurance) {
        // The loading overlay stays up until one of the callbacks below hides it.
        setLoading(true);
        VelbeRexService service = ApiClient.getClient().create(VelbeRexService.class);
        Call<BuyInsurance> call = service.buyInsurance(mPreference.getUserToken(), buyInsurance);
        call.enqueue(new Callback<BuyInsurance>() {
            @Override
            public void onResponse(@NonNull Call<BuyInsurance> call, @NonNull Response<BuyInsurance> response) {
                setLoading(false);
                // A non-2xx reply goes to ErrorHandler with its status code and error body, while
                // network or conversion failures go to FailureHandler.
                if(response.isSuccessful()) {
                    ToastBuilder.build(mContext, "We have received your order. One of our representatives will get in touch with you shortly.");
                    // The screen closes only on success, so after an error the form stays filled
                    // for another try.
                    finish();
                } else {
                    ErrorHandler.processError(mContext, response.code(), response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<BuyInsurance> call, @NonNull Throwable t) {
                setLoading(false);
                FailureHandler.processFailure(mContext, t);
            }
        });
    }

    private void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE takes the overlay out of the layout while idle.
        mLayoutLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
