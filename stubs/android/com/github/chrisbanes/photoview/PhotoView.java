// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves: the app
// only inflates it and loads an image into it, so a plain ImageView without zoom does.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
