/*
 * Shows a dialog where the user picks bike or cab, a brand and a model, and types a registration
 * number split across four fields, then posts it to the vehicle service. The argument bundle
 * carries a list of vehicle types: the first entry feeds the bike brands and the second the cab
 * brands. The selected brand in turn fills the model list. Text watchers move the cursor forward
 * as each part fills, and a focus listener pulls it back to an earlier part that is too short. On
 * a successful response the host activity, held as UpdateVehicleCallback between attach and
 * detach, receives the new vehicle and the dialog closes.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velberex.user.R;
import com.velberex.user.SelectVehicleActivity;
import com.velberex.user.VehicleActivity;
import com.velberex.user.api.ApiClient;
import com.velberex.user.api.ErrorHandler;
import com.velberex.user.api.FailureHandler;
import com.velberex.user.api.VehicleService;
import com.velberex.user.app.MyPreference;
import com.velberex.user.app.ToastBuilder;
import com.velberex.user.callback.UpdateVehicleCallback;
import com.velberex.user.model.AddVehicle;
import com.velberex.user.model.Brand;
import com.velberex.user.model.Model;
import com.velberex.user.model.MyVehicle;
import com.velberex.user.model.VehicleType;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for clicks, spinner selections and focus changes, so each handler
 * compares the view it receives against the stored fields to tell the sources apart.
 */
public class AddVehicleDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

    private TextView mTextViewCancel;
    private ImageView mImageViewBike, mImageViewCab;
    private EditText mEditTextVehicleNo1, mEditTextVehicleNo2, mEditTextVehicleNo3, mEditTextVehicleNo4;
    private Spinner mSpinnerBrands, mSpinnerModels;
    private LinearLayout mLayoutProgress;
    private Button mButtonSubmit;
    /**
     * The backing lists are handed to the adapters when those are created, so they are changed in
     * place and followed by notifyDataSetChanged rather than being replaced.
     */
    private List<Brand> mBrandList;
    private ArrayAdapter<Brand> mBrandArrayAdapter;
    private ArrayAdapter<Model> mModelArrayAdapter;
    private List<Model> mModelList;
    private Context mContext;
    /**
     * Index 0 supplies the bike brands and index 1 the cab brands, so the cab branch of
     * invalidateVehicle needs at least two entries.
     */
    private ArrayList<VehicleType> mVehicleTypeArrayList;
    private View mRootView;
    /**
     * False until the bike icon is clicked, so the dialog opens on the cab brands.
     */
    private boolean mBike;
    private UpdateVehicleCallback mCallback;
    private MyPreference mPreference;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: views are looked up before listeners attach, and invalidateVehicle
        // settles the brand list before updateModels reads the selected brand.
        mRootView = inflater.inflate(R.layout.dialog_add_vehicle, container, false);
        initObjects();
        initCallbacks();
        initTextWatcher();
        processBundle();
        initSpinner();
        invalidateVehicle();
        updateModels();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog full width with content height, and keeps the soft keyboard open for
        // typing the number.
        Window dWindow = getDialog().getWindow();
        if (dWindow != null) {
            dWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the two vehicle activities are accepted, and the cast relies on both implementing
        // UpdateVehicleCallback. Any other host makes attachment fail with a RuntimeException.
        if (context instanceof VehicleActivity || context instanceof SelectVehicleActivity)
            mCallback = (UpdateVehicleCallback) context;
        else
            throw new RuntimeException(context.toString() + " must implement UpdateVehicleCallback");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a response arriving after detach cannot reach the old activity;
        // addVehicle checks for null before calling it.
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        if (v == mTextViewCancel) {
            dismiss();
        } else if (v == mImageViewBike) {
            mBike = true;
            invalidateVehicle();
            updateModels();
        } else if (v == mImageViewCab) {
            mBike = false;
            invalidateVehicle();
            updateModels();
        } else if (v == mButtonSubmit) {
            processAddVehicle();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keeps the parts filled in order: focusing a later field while the one before it is too
        // short sends focus back. Parts one and two need two characters, part three only one.
        if (hasFocus) {
            if (v == mEditTextVehicleNo2 && mEditTextVehicleNo1.getText().toString().length() < 2) {
                mEditTextVehicleNo1.requestFocus();
            }
            if (v == mEditTextVehicleNo3 && mEditTextVehicleNo2.getText().toString().length() < 2) {
                mEditTextVehicleNo2.requestFocus();
            }
            if (v == mEditTextVehicleNo4 && mEditTextVehicleNo3.getText().toString().length() < 1) {
                mEditTextVehicleNo3.requestFocus();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only brand changes matter here; the model selection is read directly at submit time.
        if (parent == mSpinnerBrands) {
            updateModels();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void initObjects() {
        mTextViewCancel = mRootView.findViewById(R.id.txt_cancel);
        mImageViewBike = mRootView.findViewById(R.id.img_bike);
        mImageViewCab = mRootView.findViewById(R.id.img_cab);
        mEditTextVehicleNo1 = mRootView.findViewById(R.id.input_vehicle_no1);
        mEditTextVehicleNo2 = mRootView.findViewById(R.id.input_vehicle_no2);
        mEditTextVehicleNo3 = mRootView.findViewById(R.id.input_vehicle_no3);
        mEditTextVehicleNo4 = mRootView.findViewById(R.id.input_vehicle_no4);
        mSpinnerBrands = mRootView.findViewById(R.id.brands);
        mSpinnerModels = mRootView.findViewById(R.id.models);
        mLayoutProgress = mRootView.findViewById(R.id.progress);
        mButtonSubmit = mRootView.findViewById(R.id.btn_submit);
        mContext = getActivity();
        mVehicleTypeArrayList = new ArrayList<>();
        mBrandList = new ArrayList<>();
        mModelList = new ArrayList<>();
        mBrandArrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, mBrandList);
        mModelArrayAdapter = new ArrayAdapter<>(mContext, R.layout.item_spinner, mModelList);
        mPreference = new MyPreference(mContext);
    }

    private void initCallbacks() {
        mTextViewCancel.setOnClickListener(this);
        mImageViewBike.setOnClickListener(this);
        mImageViewCab.setOnClickListener(this);
        mEditTextVehicleNo1.setOnFocusChangeListener(this);
        mEditTextVehicleNo2.setOnFocusChangeListener(this);
        mEditTextVehicleNo3.setOnFocusChangeListener(this);
        mEditTextVehicleNo4.setOnFocusChangeListener(this);
        mSpinnerBrands.setOnItemSelectedListener(this);
        mSpinnerModels.setOnItemSelectedListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void initTextWatcher() {
        // Parts one and three are forced to upper case, and part three is capped at two
        // characters; parts two and four get no filter here.
        mEditTextVehicleNo1.requestFocus();
        mEditTextVehicleNo1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mEditTextVehicleNo1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching two characters moves focus on. For example, typing the second letter of
                // a two-letter prefix jumps to part two.
                if (s.length() == 2) {
                    mEditTextVehicleNo2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditTextVehicleNo2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 2) {
                    mEditTextVehicleNo3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEditTextVehicleNo3.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
        mEditTextVehicleNo3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because of the two-character cap, this fires once part three is full and moves
                // focus to part four.
                if (s.length() == 2) {
                    mEditTextVehicleNo4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditTextVehicleNo4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Pad a one-character third part with a space so it keeps two characters
                if (mEditTextVehicleNo3.getText().toString().length() < 2) {
                    String str = mEditTextVehicleNo3.getText().toString().trim() + " ";
                    mEditTextVehicleNo3.setText(str);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A four-character final part hands focus to the submit button.
                if (s.length() == 4) {
                    mButtonSubmit.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void processBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Replaces the list created in initObjects with the one from the arguments. If the key
            // is missing, the brand list stays empty at this point.
            mVehicleTypeArrayList = bundle.getParcelableArrayList("vehicle_type");
            if (mVehicleTypeArrayList != null) {
                mBrandList.addAll(mVehicleTypeArrayList.get(0).getBrandList());
                mBrandArrayAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initSpinner() {
        mBrandArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerBrands.setAdapter(mBrandArrayAdapter);
        mModelArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerModels.setAdapter(mModelArrayAdapter);
    }

    private void processAddVehicle() {
        // Joins the four parts with single spaces. For example, KA, 01, AB and 1234 give KA 01 AB
        // 1234, which is thirteen characters.
        String vehicleNumber = mEditTextVehicleNo1.getText().toString() + " " + mEditTextVehicleNo2.getText().toString() + " " + mEditTextVehicleNo3.getText().toString() + " " + mEditTextVehicleNo4.getText().toString();
        // A final part shorter than four characters, empty included, is rejected first.
        if (mEditTextVehicleNo4.getText().toString().isEmpty() || mEditTextVehicleNo4.getText().toString().length() < 4) {
            ToastBuilder.build(mContext, "Please enter valid vehicle number");
            mEditTextVehicleNo4.requestFocus();
        } else if (vehicleNumber.length() < 9) {
            ToastBuilder.build(mContext, "Please enter valid vehicle number");
            mEditTextVehicleNo4.requestFocus();
        } else if (mModelList.isEmpty()) {
            ToastBuilder.build(mContext, "Please select the vehicle model");
        } else {
            // Hides the submit button behind the progress view while the request runs; addVehicle
            // shows it again on either outcome while the dialog is still added.
            displayProgress(true);
            // The model id is taken from the spinner position, applied to the same list the model
            // adapter shows.
            AddVehicle addVehicle = new AddVehicle(mModelList.get(mSpinnerModels.getSelectedItemPosition()).getId(), vehicleNumber);
            addVehicle(addVehicle);
        }
    }

    private void addVehicle(AddVehicle addVehicle) {
        VehicleService vehicleService = ApiClient.getClient().create(VehicleService.class);
        // The request is authorised with the stored user token and runs asynchronously, so its
        // callbacks arrive after this method returns.
        Call<MyVehicle> call = vehicleService.createVehicle(mPreference.getUserToken(), addVehicle);
        call.enqueue(new Callback<MyVehicle>() {
            @Override
            public void onResponse(@NonNull Call<MyVehicle> call, @NonNull Response<MyVehicle> response) {
                // Responses that arrive after the dialog has been removed are dropped, since its
                // views and context may no longer be usable.
                if (isAdded()) {
                    displayProgress(false);
                    MyVehicle myVehicle = response.body();
                    // Success needs a 2xx status, a parsed body and a live callback; in any other
                    // case the status code and error body are passed to ErrorHandler.
                    if (response.isSuccessful() && myVehicle != null && mCallback != null) {
                        mCallback.onVehicleAdded(myVehicle);
                        dismiss();
                    } else {
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MyVehicle> call, @NonNull Throwable t) {
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void invalidateVehicle() {
        // Each branch clears and refills the brand list from one vehicle type, notifying the
        // adapter after both steps, and moves the circle background to the chosen icon.
        if (mBike) {
            mBrandList.clear();
            mBrandArrayAdapter.notifyDataSetChanged();
            mBrandList.addAll(mVehicleTypeArrayList.get(0).getBrandList());
            mBrandArrayAdapter.notifyDataSetChanged();
            mImageViewBike.setBackgroundResource(R.drawable.bg_circle);
            mImageViewCab.setBackground(null);
        } else {
            mBrandList.clear();
            mBrandArrayAdapter.notifyDataSetChanged();
            mBrandList.addAll(mVehicleTypeArrayList.get(1).getBrandList());
            mBrandArrayAdapter.notifyDataSetChanged();
            mImageViewBike.setBackground(null);
            mImageViewCab.setBackgroundResource(R.drawable.bg_circle);
        }
        // Resetting to the first brand keeps the selection inside the new list; an empty list is
        // left with no selection.
        if (!mBrandList.isEmpty())
            mSpinnerBrands.setSelection(0);
    }

    private void updateModels() {
        mModelList.clear();
        // The position can be -1 when no brand is selected, or point past a shorter list after the
        // brands were swapped, so it is bounds-checked before indexing.
        int selectedPosition = mSpinnerBrands.getSelectedItemPosition();
        if (selectedPosition >= 0 && selectedPosition < mBrandList.size()) {
            mModelList.addAll(mBrandList.get(selectedPosition).getModelList());
        }
        // Notified also when the list has only been cleared, so no old model stays shown.
        mModelArrayAdapter.notifyDataSetChanged();
    }

    private void displayProgress(boolean display) {
        // The progress view and the submit button are shown one at a time.
        if (display) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
