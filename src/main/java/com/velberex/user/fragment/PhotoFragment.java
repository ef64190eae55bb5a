/*
 * Shows one image, given as a string argument, in a zoomable PhotoView loaded with Glide.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velberex.user.R;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoFragment extends Fragment {

    private static final String ARG_IMAGE = "image";

    private PhotoView mPhotoView;

    /* Resources */
    private Context mContext;
    private View mRootView;

    /**
     * Mandatory empty constructor
     */
    public PhotoFragment() {
    }

    /**
     * Method to create a new instance of the fragment
     *
     * @return PhotoFragment
     */
    public static PhotoFragment newInstance(String image) {
        final Bundle args = new Bundle();
        // Kept in the arguments so a recreated fragment still knows which image to load.
        args.putString(ARG_IMAGE, image);
        final PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_photo, container, false);

        initObjects();
        setImage();

        return mRootView;
    }

    /**
     * Method to initialize instances
     */
    private void initObjects() {
        mPhotoView = (PhotoView) mRootView.findViewById(R.id.img_photo);
        mContext = getActivity();
    }

    /**
     * Method to set image
     */
    private void setImage() {
        final Bundle bundle = getArguments();
        // With no arguments nothing is loaded. Glide is bound to the activity context, so the load
        // follows that activity's lifecycle.
        if (bundle != null) Glide.with(mContext).load(bundle.getString(ARG_IMAGE)).into(mPhotoView);
    }
}
