/*
 * Shows one intro page with a title and a description. newInstance stores both strings in the
 * fragment's arguments. onCreateView then inflates the layout, finds the two text views and copies
 * the strings into them, and it must find the views before filling them.
 */
package com.velberex.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberex.user.R;

public class IntroFragment extends Fragment {

    /**
     * newInstance writes with these keys and setIntro reads with them, so a key renamed in only
     * one place leaves that text view unset.
     */
    private static final String EXTRA_TITLE = "intro";
    private static final String EXTRA_DESC = "desc";

    private View mRootView;

    private TextView mTextViewTitle;
    private TextView mTextViewDesc;

    /*
     * Method to create a new instance of {@link IntroFragment}
     * with Title and Content of the Intro.
     *
     * @param intro   Title to display
     * @param desc  Description to show
     */
    public static IntroFragment newInstance(String intro, String desc) {
        IntroFragment introFragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, intro);
        args.putString(EXTRA_DESC, desc);
        introFragment.setArguments(args);
        return introFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_intro, container, false);

        // initObjects must run before setIntro, which writes to the two fields it fills; in the
        // other order setIntro would throw a NullPointerException.
        initObjects();
        setIntro();

        return mRootView;
    }

    private void initObjects() {
        mTextViewTitle       = mRootView.findViewById(R.id.txt_title);
        mTextViewDesc        = mRootView.findViewById(R.id.txt_desc);
    }

    private void setIntro() {
        Bundle arguments = getArguments();
        // Arguments are null when the fragment is built without newInstance; the text views then
        // keep whatever the layout gives them.
        if (arguments != null) {
            mTextViewTitle.setText(arguments.getString(EXTRA_TITLE));
            mTextViewDesc.setText(arguments.getString(EXTRA_DESC));
        }
    }

}
