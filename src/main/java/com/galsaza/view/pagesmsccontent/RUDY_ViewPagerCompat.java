/*
 * A ViewPager that, while the static bScrollLeftRight flag is false, neither intercepts nor
 * handles touches, so its pages cannot be swiped. The flag is static, so setting it affects every
 * instance at once.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The main screen's pager; swiping between its pages is off while bScrollLeftRight is false. */
public class RUDY_ViewPagerCompat extends ViewPager {

    public static boolean bScrollLeftRight = true;

    public RUDY_ViewPagerCompat(Context context) {
        super(context);
    }

    public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag false, && short-circuits and the ViewPager's own touch handling never
        // runs.
        return bScrollLeftRight && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return bScrollLeftRight && super.onTouchEvent(ev);
    }
}
