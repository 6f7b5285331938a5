/*
 * Floats a view in its own application window through a shared WindowManager, keeping its position
 * in the layout params' x and y. init must run first with a non-Application context, because the
 * constructor throws while the shared manager is unset. The position setters clamp to an optional
 * rectangle, which is computed once after the view's first layout. New params go to the window
 * manager only while the item is shown; otherwise they are kept and used by the next show.
 */
package com.tencent.gpclivelib;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class FloatingItem {
    private final static String TAG = "FloatingItem";
    /**
     * Shared by all items; the first init with a non-Application context sets it, and it is not
     * replaced after that.
     */
    static private WindowManager sWindowManager = null;
    private WindowManager.LayoutParams mParams = null;
    private View mView = null;
    private boolean mShow = false;
    private Rect mLimitRect = null;

    /**
     * Runs once, because view sizes are known only after layout: the bounds are built here and the
     * listener then unregisters itself. Until then mLimitRect is null and no clamping happens.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutCallback = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            initLimit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    public static void init(Context context) {
        // An Application context is skipped, which leaves the manager unset for a later call with
        // another context.
        if (sWindowManager == null && !(context instanceof Application)) {
            sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public FloatingItem(@NonNull View view) {
        this(view, false);
    }

    public FloatingItem(@NonNull View view, boolean limit) {
        if (sWindowManager == null) {
            throw new RuntimeException("sWindowManager not init");
        }
        mView = view;
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // x and y start at 0, the centre of the symmetric bounds that initLimit builds.
        mParams.gravity = Gravity.NO_GRAVITY;
        mParams.x = 0;
        mParams.y = 0;
        if (limit) {
            mView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutCallback);
        }
    }

    private void initLimit() {
        Point size = new Point();
        sWindowManager.getDefaultDisplay().getRealSize(size);
        // Bounds are symmetric about 0, with top holding the positive y limit and bottom the
        // negative one. Example: a 1080x1920 display and a 100x100 view give left -490, right 490,
        // top 910, bottom -910.
        mLimitRect = new Rect(-(size.x - mView.getWidth())/2, (size.y - mView.getHeight())/2,
                (size.x - mView.getWidth())/2, - (size.y - mView.getHeight())/2);
    }

    public void setOffset(float x, float y) {
        // The float offsets are added to int fields, so each sum is truncated toward zero: x of 10
        // plus 2.7 becomes 12.
        mParams.x += x;
        mParams.y += y;
        updateLocation();
    }

    public void setLocation(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        updateLocation();
    }

    private void updateLocation() {
        limitLocation();
        if (mShow) {
            sWindowManager.updateViewLayout(mView, mParams);
        }
    }

    private void limitLocation() {
        if (mLimitRect != null) {
            // Each axis is clamped on its own. For y the larger limit is top, so with the example
            // bounds 1000 becomes 910 and -1000 becomes -910.
            if (mParams.x > mLimitRect.right) {
                mParams.x = mLimitRect.right;
            } else if (mParams.x < mLimitRect.left) {
                mParams.x = mLimitRect.left;
            }

            if (mParams.y > mLimitRect.top) {
                mParams.y = mLimitRect.top;
            } else if (mParams.y < mLimitRect.bottom) {
                mParams.y = mLimitRect.bottom;
            }
        }
    }

    public Point getLocation() {
        return new Point(mParams.x, mParams.y);
    }

    public void hide() {
        // mShow keeps add and remove paired, so a repeated hide or show does nothing.
        if (mShow) {
            sWindowManager.removeView(mView);
            mShow = false;
        }
    }

    public void show() {
        if (!mShow) {
            sWindowManager.addView(mView, mParams);
            mShow = true;
        }
    }
}
