/*
 * Edits a vehicle's plate number, type, brand and model and sends the change to the server.
 * onCreateView runs setup in a fixed order: initObjects creates the views, lists and adapters that
 * all later steps use, and processBundle runs last to prefill from the arguments. mBike picks
 * which vehicle-type entry fills mBrandList, and the selected brand fills mModelList. Both lists
 * back the spinner adapters, so they are changed in place and followed by notifyDataSetChanged. On
 * submit the four plate parts are joined, checked and posted by editVehicle, whose result goes to
 * the host's callback before the dialog closes.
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
import com.velberex.user.model.Brand;
import com.velberex.user.model.Model;
import com.velberex.user.model.MyVehicle;
import com.velberex.user.model.UpdateVehicle;
import com.velberex.user.model.VehicleType;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own listener for clicks, spinner selections and plate-field focus, so each
 * handler tells the source apart by comparing the view with the stored fields.
 */
public class EditVehicleDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        View.OnFocusChangeListener {

    private Context mContext;

    private View mRootView;

    private TextView mTextViewCancel;
    private ImageView mImageViewBike;
    private ImageView mImageViewCab;
    private EditText mEditTextVehicleNo1;
    private EditText mEditTextVehicleNo2;
    private EditText mEditTextVehicleNo3;
    private EditText mEditTextVehicleNo4;
    private Spinner mSpinnerBrands;
    private Spinner mSpinnerModels;
    private Button mButtonSubmit;
    private LinearLayout mLayoutProgress;

    /**
     * Server id of the vehicle being edited, taken from the "my_vehicle" argument and used in the
     * update call; it stays 0 when no vehicle is passed.
     */
    private int mId;
    /**
     * True selects the brand list at index 0 of mVehicleTypeArrayList and highlights the bike
     * icon; false selects index 1 and the cab icon.
     */
    private boolean mBike;

    private ArrayAdapter<Brand> mBrandArrayAdapter;
    private ArrayAdapter<Model> mModelArrayAdapter;

    private List<Brand> mBrandList;
    private List<Model> mModelList;
    /**
     * Vehicle types from the "vehicle_type" argument; invalidateVehicle reads indexes 0 and 1, so
     * the list needs at least two entries whenever that runs.
     */
    private ArrayList<VehicleType> mVehicleTypeArrayList;

    /**
     * Host activity, set in onAttach and cleared in onDetach so a late server response does not
     * call into a detached host.
     */
    private UpdateVehicleCallback mCallback;

    private MyPreference mPreference;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.dialog_edit_vehicle, container, false);
        initObjects();
        initCallbacks();
        initTextWatcher();
        initSpinner();
        processBundle();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to full width with its height fitted to the content; getWindow can
        // return null, hence the check.
        Window window = getDialog().getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only these two activities are accepted, and each is cast to UpdateVehicleCallback, so
        // the cast throws ClassCastException if one does not implement it; any other host fails at
        // once with the RuntimeException below.
        if (context instanceof VehicleActivity || context instanceof SelectVehicleActivity) {
            mCallback = (UpdateVehicleCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement UpdateVehicleCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewCancel) {
            dismiss();
        } else if (view == mImageViewBike) {
            mBike = true;
            invalidateVehicle();
            updateModels();
        } else if (view == mImageViewCab) {
            mBike = false;
            invalidateVehicle();
            updateModels();
        } else if (view == mButtonSubmit) {
            processEditVehicle();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The models spinner also reports here but is ignored; only a brand change reloads the
        // model list.
        if (adapterView == mSpinnerBrands) {
            updateModels();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Keeps the plate filled in order: focusing a later part while the part before it is too
        // short sends focus back. For example, tapping part 2 while part 1 holds only "A" returns
        // focus to part 1; part 4 needs at least one character in part 3, the others need two.
        if (b) {
            if (view == mEditTextVehicleNo2 && mEditTextVehicleNo1.getText().toString().length() < 2) {
                mEditTextVehicleNo1.requestFocus();
            }
            if (view == mEditTextVehicleNo3 && mEditTextVehicleNo2.getText().toString().length() < 2) {
                mEditTextVehicleNo2.requestFocus();
            }
            if (view == mEditTextVehicleNo4 && mEditTextVehicleNo3.getText().toString().length() < 1) {
                mEditTextVehicleNo3.requestFocus();
            }
        }
    }

    private void initObjects() {
        mTextViewCancel = (TextView) mRootView.findViewById(R.id.txt_cancel);
        mImageViewBike = (ImageView) mRootView.findViewById(R.id.img_bike);
        mImageViewCab = (ImageView) mRootView.findViewById(R.id.img_cab);
        mEditTextVehicleNo1 = (EditText) mRootView.findViewById(R.id.input_vehicle_no1);
        mEditTextVehicleNo2 = (EditText) mRootView.findViewById(R.id.input_vehicle_no2);
        mEditTextVehicleNo3 = (EditText) mRootView.findViewById(R.id.input_vehicle_no3);
        mEditTextVehicleNo4 = (EditText) mRootView.findViewById(R.id.input_vehicle_no4);
        mSpinnerBrands = (Spinner) mRootView.findViewById(R.id.brands);
        mSpinnerModels = (Spinner) mRootView.findViewById(R.id.models);
        mLayoutProgress = (LinearLayout) mRootView.findViewById(R.id.progress);
        mButtonSubmit = (Button) mRootView.findViewById(R.id.btn_submit);

        // The activity serves as the context for the adapters, preferences, toasts and error
        // handlers below.
        mContext = getActivity();
        mVehicleTypeArrayList = new ArrayList<>();
        mBrandList = new ArrayList<>();
        mModelList = new ArrayList<>();
        // The adapters wrap these same list objects, so later code must change the lists in place
        // rather than replace them.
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

    private void processBundle() {
        Bundle bundle = getArguments();
        // With no arguments nothing is prefilled and the brand and model lists stay empty.
        if (bundle != null) {
            mVehicleTypeArrayList = bundle.getParcelableArrayList("vehicle_type");
            MyVehicle myVehicle = bundle.getParcelable("my_vehicle");
            if (myVehicle != null) {
                mId = myVehicle.getId();
                int vehicleType = myVehicle.getModel().getBrand().getVehicle().getId();
                // A vehicle whose type id is 1 opens in cab mode; any other id opens in bike mode.
                mBike = vehicleType != 1;
                // Splitting on runs of whitespace undoes the single-space join in
                // processEditVehicle and also absorbs the extra space padded onto part 3, so "AB
                // 12 C  3" still gives four parts. A number that does not split into exactly four
                // parts leaves the fields empty.
                String[] number = myVehicle.getNumber().split("\\s+");
                if (number.length == 4) {
                    // These setText calls fire the watchers added in initTextWatcher, so focus
                    // moves along the parts as each is filled, and filling part 4 pads a
                    // one-character part 3 with a space.
                    mEditTextVehicleNo1.setText(number[0]);
                    mEditTextVehicleNo2.setText(number[1]);
                    mEditTextVehicleNo3.setText(number[2]);
                    mEditTextVehicleNo4.setText(number[3]);
                    mEditTextVehicleNo4.setSelection(mEditTextVehicleNo4.getText().toString().length());
                }
                if (mVehicleTypeArrayList != null) {
                    mBrandList.addAll(mVehicleTypeArrayList.get(mBike ? 0 : 1).getBrandList());
                    mBrandArrayAdapter.notifyDataSetChanged();
                }
                // Highlights the matching icon and resets the brand spinner to its first entry
                // before the stored brand is searched for.
                invalidateVehicle();
                // Brands are matched by id; if none matches, the first brand stays selected.
                for (int i = 0; i < mBrandList.size(); i++) {
                    if (mBrandList.get(i).getId() == myVehicle.getModel().getBrand().getId()) {
                        mSpinnerBrands.setSelection(i);
                        break;
                    }
                }
                // The brand spinner's selection listener fills the models only later, so they
                // are filled here for the stored model to be found.
                updateModels();
                // Models are matched by id among those just loaded for the selected brand; with no
                // match the model selection is left unchanged.
                for (int i = 0; i < mModelList.size(); i++) {
                    if (mModelList.get(i).getId() == myVehicle.getModel().getId()) {
                        mSpinnerModels.setSelection(i);
                        break;
                    }
                }

            } else {
                // A vehicle-type list with no vehicle starts in cab mode, since mBike is still
                // false.
                invalidateVehicle();
            }
        }
    }

    private void initSpinner() {
        mBrandArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerBrands.setAdapter(mBrandArrayAdapter);
        mModelArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerModels.setAdapter(mModelArrayAdapter);
    }

    private void initTextWatcher() {
        // Part 1 gets focus first; its AllCaps filter upper-cases typed letters but sets no length
        // limit, unlike part 3.
        mEditTextVehicleNo1.requestFocus();
        mEditTextVehicleNo1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mEditTextVehicleNo1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reaching exactly two characters moves on to the next part; onTextChanged sees
                // the full new text, so both typing the second character and prefilling trigger
                // it.
                if (charSequence.length() == 2)
                    mEditTextVehicleNo2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mEditTextVehicleNo2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Part 2 has no input filter, so it is neither upper-cased nor capped at two
                // characters; it only hands focus on at length two.
                if (charSequence.length() == 2)
                    mEditTextVehicleNo3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Part 3 is upper-cased and capped at two characters.
        mEditTextVehicleNo3.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
        mEditTextVehicleNo3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 2)
                    mEditTextVehicleNo4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mEditTextVehicleNo4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Before part 4 changes, a one-character part 3 gets a trailing space, so "C"
                // becomes "C " and part 3 holds two characters once part 4 is edited. Setting it
                // fires part 3's watcher, which at length two moves focus to part 4, where typing
                // already is.
                if (mEditTextVehicleNo3.getText().toString().length() < 2) {
                    String string = mEditTextVehicleNo3.getText().toString().trim() + " ";
                    mEditTextVehicleNo3.setText(string);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Four characters in part 4 move focus to the submit button; part 4 has no length
                // filter, so longer input is still accepted.
                if (charSequence.length() == 4) {
                    mButtonSubmit.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void processEditVehicle() {
        // The parts are joined with single spaces, so the length is the sum of the part lengths
        // plus 3.
        String vehicleNo = mEditTextVehicleNo1.getText().toString() + " " + mEditTextVehicleNo2.getText().toString() + " " +
                mEditTextVehicleNo3.getText().toString() + " " + mEditTextVehicleNo4.getText().toString();
        if (mEditTextVehicleNo4.getText().toString().isEmpty()) {
            ToastBuilder.build(mContext, "Please enter vehicle number");
            mEditTextVehicleNo4.requestFocus();
        } else if (vehicleNo.length() < 9) {
            ToastBuilder.build(mContext, "Please enter valid vehicle number");
            mEditTextVehicleNo4.requestFocus();
        } else if (mModelList.isEmpty()) {
            ToastBuilder.build(mContext, "Please select the vehicle model");
        } else {
            // The progress view replaces the submit button until the response arrives, so the
            // button cannot be pressed twice.
            displayProgress(true);
            // The model id comes from the models spinner's current position in mModelList, which
            // the check above guarantees is not empty.
            UpdateVehicle updateVehicle = new UpdateVehicle(mModelList.get(mSpinnerModels.getSelectedItemPosition()).getId(), vehicleNo);
            editVehicle(updateVehicle);
        }
    }

    private void editVehicle(UpdateVehicle updateVehicle) {
        VehicleService service = ApiClient.getClient().create(VehicleService.class);
        // The update carries the stored user token and targets mId; enqueue runs it in the
        // background, and Retrofit on Android delivers the callbacks on the main thread.
        Call<MyVehicle> call = service.updateVehicle(mPreference.getUserToken(), mId, updateVehicle);
        call.enqueue(new Callback<MyVehicle>() {
            @Override
            public void onResponse(@NonNull Call<MyVehicle> call, @NonNull Response<MyVehicle> response) {
                // The dialog may be dismissed or detached by the time the response lands; isAdded
                // skips all view and context work in that case.
                if (isAdded()) {
                    displayProgress(false);
                    MyVehicle myVehicle = response.body();
                    // Success needs a 2xx code, a body and an attached host. If any is missing,
                    // including a 2xx with no body, the response goes to ErrorHandler and the
                    // dialog stays open.
                    if (response.isSuccessful() && myVehicle != null && mCallback != null) {
                        mCallback.onVehicleUpdated(myVehicle);
                        dismiss();
                    } else {
                        ErrorHandler.processError(mContext, response.code(), response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MyVehicle> call, @NonNull Throwable t) {
                // Network or processing failures bring back the submit button so the user can
                // retry.
                if (isAdded()) {
                    displayProgress(false);
                    FailureHandler.processFailure(mContext, t);
                }
            }
        });
    }

    private void invalidateVehicle() {
        // Clears and refills mBrandList from the chosen vehicle type and moves the highlight
        // background to that type's icon.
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

        // With no brands there is no entry to select, so the selection is left alone.
        if (!mBrandList.isEmpty())
            mSpinnerBrands.setSelection(0);
    }

    private void updateModels() {
        // Replaces the models with those of the brand at the spinner's current position.
        // mBrandList must be non-empty with a valid selection, since that position indexes
        // straight into it.
        mModelList.clear();
        mModelList.addAll(mBrandList.get(mSpinnerBrands.getSelectedItemPosition()).getModelList());
        mModelArrayAdapter.notifyDataSetChanged();
    }

    private void displayProgress(boolean b) {
        // True swaps the submit button for the progress layout; false swaps them back.
        if (b) {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mButtonSubmit.setVisibility(View.GONE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
            mButtonSubmit.setVisibility(View.VISIBLE);
        }
    }
}
