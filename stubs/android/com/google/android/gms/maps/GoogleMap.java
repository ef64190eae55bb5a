// Stand-in for Maps' GoogleMap (com.google.android.gms:play-services-maps; only AndroidX builds are
// served here, which the app's support fragments cannot host): it keeps its markers and camera
// position. A camera move tells the move-started listener its reason and then, on the main
// thread, the camera-idle listener. Tests drive it with getMarkers, moveCameraByGesture (a user
// drag) and clickInfoWindow.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraMoveStartedListener mCameraMoveStartedListener;
    private OnCameraIdleListener mCameraIdleListener;

    GoogleMap() {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update.mPosition, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** For tests: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** For tests: the user drags the map to the target, keeping the zoom. */
    public void moveCameraByGesture(LatLng target) {
        moveCamera(new CameraPosition(target, mCameraPosition.zoom), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** For tests: the user taps the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null)
            mInfoWindowClickListener.onInfoWindowClick(marker);
    }

    private void moveCamera(CameraPosition position, int reason) {
        if (mCameraMoveStartedListener != null)
            mCameraMoveStartedListener.onCameraMoveStarted(reason);
        mCameraPosition = position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCameraIdleListener != null)
                    mCameraIdleListener.onCameraIdle();
            }
        });
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
