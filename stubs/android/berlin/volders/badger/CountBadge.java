// Stand-in for Badger's CountBadge (berlin.volders:badger), which no registry here serves: a
// Drawable that draws the menu item's icon and, when the count is above zero, a circle with the
// count on it. Tests read the count back with getCount().
package berlin.volders.badger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CountBadge extends Drawable {

    private final Drawable mIcon;
    private final BadgeShape mShape;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;

    CountBadge(Drawable icon, BadgeShape shape, float density) {
        mIcon = icon;
        mShape = shape;
        mCirclePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * density);
    }

    public void setCount(int count) {
        mCount = count;
        invalidateSelf();
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mIcon != null)
            mIcon.draw(canvas);
        if (mCount > 0) {
            Rect rect = mShape.draw(canvas, getBounds(), mCirclePaint);
            float y = rect.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(mCount), rect.exactCenterX(), y, mTextPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mIcon != null)
            mIcon.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mIcon != null ? mIcon.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIcon != null ? mIcon.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mIcon != null)
            mIcon.setAlpha(alpha);
        mCirclePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mIcon != null)
            mIcon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Factory {

        private final BadgeShape mShape;
        private final float mDensity;

        public Factory(Context context, BadgeShape shape) {
            mShape = shape;
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        CountBadge createBadge(Drawable icon) {
            return new CountBadge(icon, mShape, mDensity);
        }
    }
}
