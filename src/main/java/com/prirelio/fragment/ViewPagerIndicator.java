/*
 * Shows a row of equal-width tab titles bound to a ViewPager and paints a small triangle under the
 * current tab. setTabItemTitles builds the title views, and setViewPager attaches the page
 * listener and marks the starting page. Both paths meet in highlight, which stores position for
 * dispatchDraw and recolours the titles. Set the titles before calling setViewPager:
 * setTabItemTitles greys every title, and nothing marks the current one again until the page
 * changes.
 */
package com.prirelio.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Tab titles over a ViewPager with a triangle under the current one. Tapping a title selects its
 * page; a page change highlights its title and calls MyPagerChangeListener.onPageChange.
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int COLOR_CURRENT = Color.WHITE;
    private static final int COLOR_OTHER = 0xFFB8D4F5;

    /**
     * Fills the triangle in the same colour as the current title.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private ViewPager mViewPager;
    private MyPagerChangeListener mListener;
    private boolean showTriangle = true;
    /**
     * Index of the current page; dispatchDraw places the triangle from it.
     */
    private int position;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        paint.setColor(COLOR_CURRENT);
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Copied to a final local so each click listener keeps its own tab index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(COLOR_OTHER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row, which dispatchDraw
            // relies on when it divides the width by the child count.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager viewPager, int initialPos) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                highlight(pos);
                if (mListener != null) {
                    mListener.onPageChange(pos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(initialPos);
        // Marks the starting tab directly instead of waiting for a page-change callback; the
        // listener is not told about this first position.
        highlight(initialPos);
    }

    public void removeTriangle() {
        showTriangle = false;
        invalidate();
    }

    public void setOnMyPagerChangeListener(MyPagerChangeListener listener) {
        mListener = listener;
    }

    private void highlight(int pos) {
        position = pos;
        invalidate();
        // Every child is cast to TextView, so only setTabItemTitles may add children.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_CURRENT : COLOR_OTHER);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showTriangle || getChildCount() == 0) {
            return;
        }
        // Example: width 600, three tabs and height 48 give tabWidth 200; position 1 puts x at 300
        // and half at 6, so the base runs from 294 to 306 on the bottom edge and the tip sits at
        // 42.
        float tabWidth = getWidth() / (float) getChildCount();
        float x = tabWidth * (position + 0.5f);
        float half = Math.min(tabWidth, getHeight()) / 8f;
        triangle.reset();
        triangle.moveTo(x - half, getHeight());
        triangle.lineTo(x + half, getHeight());
        triangle.lineTo(x, getHeight() - half);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
