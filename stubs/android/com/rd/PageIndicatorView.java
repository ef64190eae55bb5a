// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), which no registry here
// serves: a row of dots, one per page, the ViewPager's current page filled.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the dots itself with no animation: the radius is fixed at 3dp and every dot is white, the
 * selected one filled and the rest outlined. The library's own XML attributes for radius, colors
 * and animation are not read.
 */
public class PageIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mCount;
    private int mSelection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() != null)
            setCount(pager.getAdapter().getCount());
        mSelection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelection = position;
                invalidate();
            }
        });
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float start = (getWidth() - mCount * mRadius * 4) / 2f + mRadius * 2;
        for (int i = 0; i < mCount; i++) {
            mPaint.setStyle(i == mSelection ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(start + i * mRadius * 4, cy, mRadius, mPaint);
        }
    }
}
