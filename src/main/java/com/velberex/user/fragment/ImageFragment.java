/*
 * Shows one image: newInstance puts the image string in the arguments, and onCreateView loads it
 * into the ImageView with Glide.
 */
package com.velberex.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velberex.user.R;

/**
 * A fragment containing a simple view.
 */
public class ImageFragment extends Fragment {

    /**
     * Argument key shared by newInstance and setImage.
     */
    private static final String ARG_IMAGE = "image";

    private Context mContext;

    private View mRootView;

    private ImageView mImageViewAd;

    /**
     * Passing the image through setArguments keeps it when the framework recreates the fragment
     * through the empty constructor.
     */
    public static ImageFragment newInstance(String image) {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, required for the framework to recreate the fragment.
     */
    public ImageFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_image, container, false);
        initObjects();
        setImage();
        return mRootView;
    }

    private void initObjects() {
        mImageViewAd = (ImageView) mRootView.findViewById(R.id.img_ad);

        mContext = getActivity();
    }

    private void setImage() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Glide loads the image in the background and sets it on the view; without arguments
            // nothing is loaded.
            Glide.with(mContext).load(bundle.getString(ARG_IMAGE)).into(mImageViewAd);
        }
    }
}
