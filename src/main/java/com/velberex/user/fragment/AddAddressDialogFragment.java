/*
 * Shows a dialog that collects a delivery address, fills name, phone and email from the stored
 * profile, and sends the address to the server. Submitting clears old field errors, reads the
 * fields, and validates them in order, stopping at the first problem. The city spinner drives
 * state and country: picking a city sets both spinners and copies the three selected texts into
 * city_spin, state_spin and country_spin, which are what validation checks and the Address
 * carries. On success the host activity gets the new address through its callback and the dialog
 * closes; on failure the dialog stays open for another try.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.user.CheckoutActivity;
import com.velberex.user.R;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.CheckoutService;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.app.MyPreference;
import com.velberex.user.callback.AddAddressCallback;
import com.velberex.user.model.Address;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAddressDialogFragment extends DialogFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Context mContext;
    private AddAddressCallback mCallback;

    private View mRootView;
    private TextView mTextViewCancel;

    private TextInputLayout mLayoutName, mLayoutPhone, mLayoutEmail, mLayoutStreet,
            mLayoutCity, mLayoutState, mLayoutCountry, mLayoutZipCode, mLayoutLandmark;
    private TextInputEditText mEditTextName, mEditTextPhone, mEditTextEmail, mEditTextStreet,
            mEditTextCity, mEditTextState, mEditTextCountry, mEditTextZipCode, mEditTextLandmark;
    private Spinner city, state, country;
    /**
     * Start as the placeholder words that validation rejects, so submitting fails until a city has
     * been chosen on the spinner.
     */
    private String city_spin = "City", state_spin = "State", country_spin = "Country";

    private LinearLayout mLayoutProgress;
    private Button mButtonSubmit;

    private MyPreference mPreference;

    public AddAddressDialogFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.dialog_add_address, container, false);

        initObjects();
        initCallbacks();
        populateData();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog to the full screen width after it is shown, keeping its height to the
        // content.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a CheckoutActivity is accepted as host, and it is cast to AddAddressCallback; any
        // other host makes attaching throw.
        if (context instanceof CheckoutActivity) {
            mCallback = (AddAddressCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AddAddressCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a response that lands after detaching does not call the old host; onResponse
        // checks for null.
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewCancel) {
            dismiss();
        } else if (view == mButtonSubmit) {
            // Errors from an earlier submit are cleared first, so only the field that fails this
            // time shows one.
            disableErrors();
            processAddAddress();
        }
    }

    private void initObjects() {
        mTextViewCancel = mRootView.findViewById(R.id.txt_cancel);

        mLayoutName = mRootView.findViewById(R.id.name);
        mLayoutPhone = mRootView.findViewById(R.id.phone);
        mLayoutEmail = mRootView.findViewById(R.id.email);
        mLayoutStreet = mRootView.findViewById(R.id.street);
        city = (Spinner) mRootView.findViewById(R.id.spinner_city);
        state = (Spinner) mRootView.findViewById(R.id.spinner_state);
        country = (Spinner) mRootView.findViewById(R.id.spinner_country);
        mLayoutZipCode = mRootView.findViewById(R.id.zip_code);
        mLayoutLandmark = mRootView.findViewById(R.id.landmark);

        mEditTextName = mRootView.findViewById(R.id.input_name);
        mEditTextPhone = mRootView.findViewById(R.id.input_phone);
        mEditTextEmail = mRootView.findViewById(R.id.input_email);
        mEditTextStreet = mRootView.findViewById(R.id.input_street);
        mEditTextZipCode = mRootView.findViewById(R.id.input_zip_code);
        mEditTextLandmark = mRootView.findViewById(R.id.input_landmark);

        mLayoutProgress = mRootView.findViewById(R.id.progress);
        mButtonSubmit = mRootView.findViewById(R.id.btn_submit);

        mContext = getActivity();

        mPreference = new MyPreference(mContext);


    }

    private void initCallbacks() {
        mTextViewCancel.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        city.setOnItemSelectedListener(this);
    }

    private void populateData() {
        mEditTextName.setText(mPreference.getName());
        mEditTextPhone.setText(mPreference.getPhone());
        mEditTextEmail.setText(mPreference.getEmail());

        mEditTextStreet.requestFocus();
    }

    private void disableErrors() {
        mLayoutName.setErrorEnabled(false);
        mLayoutPhone.setErrorEnabled(false);
        mLayoutEmail.setErrorEnabled(false);
        mLayoutStreet.setErrorEnabled(false);
        mLayoutZipCode.setErrorEnabled(false);
        mLayoutLandmark.setErrorEnabled(false);
    }

    private void processAddAddress() {
        String name = mEditTextName.getText().toString().trim();
        String phone = mEditTextPhone.getText().toString().trim();
        String email = mEditTextEmail.getText().toString().trim();
        String street = mEditTextStreet.getText().toString().trim();
        String zipCode = mEditTextZipCode.getText().toString().trim();
        String landmark = mEditTextLandmark.getText().toString().trim();


        // The spinner values come from the fields kept by onItemSelected, not from reading the
        // spinners again here.
        if (validateInput(name, phone, email, street, zipCode, city_spin, state_spin, country_spin)) {
            displayProgress(true);

            // A blank landmark is sent as null rather than as an empty string; the other fields
            // are already trimmed and checked non-empty.
            Address address = new Address(name, phone, email, street, city_spin, state_spin,
                    country_spin, zipCode, landmark.isEmpty() ? null : landmark);
            addAddress(address);
        }
    }

    private boolean validateInput(String name, String phone, String email, String street,
                                  String zipCode, String city, String state, String country) {
        if (name.isEmpty()) {
            mLayoutName.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_empty), "Name"));
            mEditTextName.requestFocus();

            return false;
        }

        if (phone.isEmpty()) {
            mLayoutPhone.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_empty), "Phone"));
            mEditTextPhone.requestFocus();

            return false;
        }

        if (email.isEmpty()) {
            mLayoutEmail.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_empty), "Email"));
            mEditTextEmail.requestFocus();

            return false;
        }

        if (street.isEmpty()) {
            mLayoutStreet.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_empty), "Street"));
            mEditTextStreet.requestFocus();

            return false;
        }

        // Any value containing the placeholder word fails, so the spinners must hold a real choice
        // before the zip code is even checked.
        if (city.contains("City")) {
            Toast.makeText(mContext, "Please Select the Valid City", Toast.LENGTH_SHORT).show();

            return false;
        }

        if (state.contains("State")) {
            Toast.makeText(mContext, "Please Select the Valid State", Toast.LENGTH_SHORT).show();

            return false;
        }

        if (country.contains("Country")) {
            Toast.makeText(mContext, "Please Select the Valid Country", Toast.LENGTH_SHORT).show();

            return false;
        }

        // Only a minimum is checked: "12345" has length 5, which is below 6, so it gets the length
        // error built from "ZipCode", 6 and "digits", while longer or non-digit input passes.
        if (zipCode.isEmpty()) {
            mLayoutZipCode.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_empty), "ZipCode"));
            mEditTextZipCode.requestFocus();

            return false;
        } else if (zipCode.length() < 6) {
            mLayoutZipCode.setError(String.format(Locale.getDefault(),
                    getString(R.string.error_length), "ZipCode", 6, "digits"));
            mEditTextZipCode.requestFocus();

            return false;
        }

        return true;
    }

    private void addAddress(Address address) {
        CheckoutService service = ApiClient.getClient().create(CheckoutService.class);
        // The saved token is sent with a "Token " prefix as the authorization argument.
        Call<Address> call = service.addAddress("Token " + mPreference.getToken(), address);

        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(@NonNull Call<Address> call, @NonNull Response<Address> response) {
                // As in the list screen, a response after the dialog has left its activity is
                // ignored.
                if (isAdded()) {
                    displayProgress(false);

                    Address address = response.body();
                    if (response.isSuccessful()) {
                        if (mCallback != null) {
                            // The body is passed to the host as returned, and the dialog closes
                            // whether or not a host is still attached.
                            mCallback.onAddressAdded(address);
                        }
                        dismiss();
                    } else {
                        // The dialog stays open with the button back, so the user can fix the
                        // input and submit again.
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Address> call, @NonNull Throwable t) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void displayProgress(boolean display) {
        // The submit button is hidden while a request runs, so it cannot be pressed again until
        // the response or failure comes back.
        if (display) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the city spinner has this listener, so choosing a state or country by hand never
        // updates the stored values.
        String city_select = String.valueOf(city.getSelectedItem());
        ((TextView) city.getSelectedView()).setTextSize(13);
        ((TextView) state.getSelectedView()).setTextSize(13);
        ((TextView) country.getSelectedView()).setTextSize(13);
        // Any other city, the placeholder among them, puts state and country back to their
        // placeholders, so a city picked earlier is not kept and the form stays invalid.
        if (city_select.contains("Chennai")) {
            // A city that matches a known name selects fixed positions in the state and country
            // spinners and then stores all three selected texts.
            state.setSelection(1);
            country.setSelection(1);
            city_spin = String.valueOf(city.getSelectedItem());
            state_spin = String.valueOf(state.getSelectedItem());
            country_spin = String.valueOf(country.getSelectedItem());
        } else if (city_select.contains("Banglore")) {
            state.setSelection(2);
            country.setSelection(1);
            city_spin = String.valueOf(city.getSelectedItem());
            state_spin = String.valueOf(state.getSelectedItem());
            country_spin = String.valueOf(country.getSelectedItem());
        } else {
            state.setSelection(0);
            country.setSelection(0);
            city_spin = city_select;
            state_spin = String.valueOf(state.getSelectedItem());
            country_spin = String.valueOf(country.getSelectedItem());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
