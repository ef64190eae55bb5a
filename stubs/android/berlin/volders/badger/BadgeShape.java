// Stand-in for Badger's BadgeShape (berlin.volders:badger), which no registry here serves: the
// circle the app asks for, sized by a scale of the icon and placed by a gravity inside it.
package berlin.volders.badger;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

public class BadgeShape {

    private final float mScale;
    private final int mGravity;

    private BadgeShape(float scale, int gravity) {
        mScale = scale;
        mGravity = gravity;
    }

    public static BadgeShape circle(float scale, int gravity) {
        return new BadgeShape(scale, gravity);
    }

    // Draws the circle in the corner of the bounds and returns where it went, for the count text.
    Rect draw(Canvas canvas, Rect bounds, Paint paint) {
        int size = (int) (Math.min(bounds.width(), bounds.height()) * mScale);
        Rect rect = new Rect();
        Gravity.apply(mGravity, size, size, bounds, rect, View.LAYOUT_DIRECTION_LTR);
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), size / 2f, paint);
        return rect;
    }
}
