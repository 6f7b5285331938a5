/*
 * Builds a draggable floating entry button and a sub-menu of live, camera and voice buttons, each
 * in its own FloatingItem window. Tapping the entry toggles the sub-menu, which opens on the side
 * of the entry that faces the screen centre, at a fixed offset from it. Any click restarts a
 * 15-second timer that collapses the sub-menu. Button states and viewer text are cached in fields,
 * so they can be set while collapsed and are applied when the sub-menu is next shown. Dragging the
 * entry collapses the menu and moves the entry window, and clicks on the three buttons go to an
 * optional ClickListener.
 */
package com.tencent.gpclivelib;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gpc.util.Utils;
import com.tencent.gpclivelib.utils.LogUtil;

public class FloatingMenu {
    private static final int COUNT_DOWN_TIME = 15000;
    private static final String TAG = "FloatingMenu";

    private View mEntryView = null;
    private FloatingItem mFloatingEntry = null;

    private View mSubMenuViewRight = null;
    private FloatingItem mFloatingSubMenuRight = null;

    private View mSubMenuViewLeft = null;
    private FloatingItem mFloatingSubMenuLeft = null;

    private View mSubMenuView = null;
    private FloatingItem mFloatingSubMenu = null;

    private String mViewersText = "";
    private boolean mExpanded = false;
    private ClickListener mClickListener = null;
    private View mIconRec = null;

    private View mBtnLive = null;
    private View mBtnCamera = null;
    private View mBtnVoice = null;

    private boolean mLiveOn = false;
    private boolean mCameraOn = false;
    private boolean mVoiceOn = false;

    /**
     * The tick interval is longer than the total time, so the timer acts as a single 15-second
     * timeout that ends in collapse.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_TIME + 1) {
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.d(TAG, "counting down, millisUntilFinished:" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            collapse();
        }
    };

    public FloatingMenu(Context context) {
        // FloatingItem.init must come before the items below are created, because their
        // constructors throw while its window manager is unset.
        Utils.init(context);
        FloatingItem.init(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initEntry(inflater);
        initSubMenu(inflater);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    private void initEntry(LayoutInflater inflater) {
        mEntryView = inflater.inflate(R.layout.floating_menu_entry, null);
        View btnView = mEntryView.findViewById(R.id.btn_entry);
        btnView.setOnClickListener(mOnClickListener);
        btnView.setOnTouchListener(mOnTouchListener);
        mIconRec = mEntryView.findViewById(R.id.rec_icon);
        mIconRec.setVisibility(View.INVISIBLE);

        // Only the entry is clamped to the screen; the sub-menus are built without a limit.
        mFloatingEntry = new FloatingItem(mEntryView, true);
    }

    private void setTranslucent(boolean translucent) {
        mEntryView.setAlpha(translucent ? 0.5f : 1.0f);
    }

    public void setIconRec(boolean on) {
        mIconRec.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both side layouts are inflated up front and share one click listener, so clicks are handled
     * the same way whichever side is shown.
     */
    private void initSubMenu(LayoutInflater inflater) {
        mSubMenuViewRight = inflater.inflate(R.layout.floating_menu_sub, null);
        mFloatingSubMenuRight = new FloatingItem(mSubMenuViewRight);
        initSubMenuBtn(mSubMenuViewRight);

        mSubMenuViewLeft = inflater.inflate(R.layout.floating_menu_sub_left, null);
        mFloatingSubMenuLeft = new FloatingItem(mSubMenuViewLeft);
        initSubMenuBtn(mSubMenuViewLeft);
    }

    private void initSubMenuBtn(View containerView) {
        View btnLive = containerView.findViewById(R.id.btn_live);
        btnLive.setOnClickListener(mOnClickListener);
        View btnCamera = containerView.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(mOnClickListener);
        View btnVoice = containerView.findViewById(R.id.btn_voice);
        btnVoice.setOnClickListener(mOnClickListener);
    }

    private enum SubMenuSide {
        Right,
        Left,
    };

    /**
     * Picks the layout for the side and rebinds the button fields to it, then applies the cached
     * states and text. It then shows the window and moves it to the entry's y and to the entry's x
     * plus a side-specific dp offset, which is looked up by name.
     */
    private void showSubMenu(SubMenuSide side) {
        String dp = null;
        if (side == SubMenuSide.Right) {
            mSubMenuView = mSubMenuViewRight;
            mFloatingSubMenu = mFloatingSubMenuRight;
            dp = "dp_submenu_offset";
        } else if (side == SubMenuSide.Left) {
            mSubMenuView = mSubMenuViewLeft;
            mFloatingSubMenu = mFloatingSubMenuLeft;
            dp = "dp_submenu_offset_left";
        }

        mBtnLive = mSubMenuView.findViewById(R.id.btn_live);
        mBtnCamera = mSubMenuView.findViewById(R.id.btn_camera);
        mBtnVoice = mSubMenuView.findViewById(R.id.btn_voice);

        // The camera button is drawn half transparent each time the sub-menu opens, whatever
        // mCameraOn is.
        mBtnCamera.setAlpha(0.5f);

        mBtnLive.setSelected(mLiveOn);
        mBtnCamera.setSelected(mCameraOn);
        mBtnVoice.setSelected(mVoiceOn);

        syncViewersText();

        // show comes before setLocation so the position update reaches the window manager, since
        // FloatingItem updates only a window that is shown.
        mFloatingSubMenu.show();
        Point p = mFloatingEntry.getLocation();
        int offset = Utils.getDp(dp);
        mFloatingSubMenu.setLocation(p.x + offset, p.y);
    }

    /**
     * showSubMenu applies the cached flag later. The view is touched only while expanded, because
     * the button fields stay null until a sub-menu has been shown once.
     */
    public void setBtnLive(boolean on) {
        mLiveOn = on;
        if (mExpanded) {
            mBtnLive.setSelected(on);
        }
    }

    public void setBtnCamera(boolean on) {
        mCameraOn = on;
        if (mExpanded) {
            mBtnCamera.setSelected(on);
        }
    }

    public void setBtnVoice(boolean on) {
        mVoiceOn = on;
        if (mExpanded) {
            mBtnVoice.setSelected(on);
        }
    }

    public void setViewersText(String text) {
        mViewersText = text;
        if (mExpanded) {
            syncViewersText();
        }
    }

    private void syncViewersText() {
        // Relies on mSubMenuView, which is null until showSubMenu has run once; this is reached
        // only from showSubMenu, from expand, or while expanded.
        TextView viewersTextView = mSubMenuView.findViewById(R.id.viewers_text);
        viewersTextView.setText(mViewersText);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click, on the entry or on a sub-menu button, restarts the full 15-second
            // timeout.
            mCountDownTimer.cancel();
            mCountDownTimer.start();

            int id = v.getId();
            if (id == R.id.btn_entry) {
                onClickEntry();
            }
            if (id == R.id.btn_live) {
                if (mClickListener != null) {
                    mClickListener.onClickLive();
                }
            }
            if (id == R.id.btn_camera) {
                if (mClickListener != null) {
                    mClickListener.onClickCamera();
                }
            }
            if (id == R.id.btn_voice) {
                if (mClickListener != null) {
                    mClickListener.onClickVoice();
                }
            }
        }
    };

    private void expand() {
        if (!mExpanded) {
            setTranslucent(false);
            Point p = mFloatingEntry.getLocation();
            // A positive x puts the entry right of centre, so the sub-menu opens on the left; an x
            // of 0 or less opens it on the right.
            SubMenuSide side = (p.x > 0) ? SubMenuSide.Left : SubMenuSide.Right;
            showSubMenu(side);
            mExpanded = true;

            mCountDownTimer.start();
        }

        // Runs even when the menu is already expanded, refreshing the shown text from
        // mViewersText.
        syncViewersText();
    }

    /**
     * Also reached from the timer, from hide and from drag start; does nothing when not expanded.
     */
    private void collapse() {
        if (mExpanded) {
            setTranslucent(true);
            mFloatingSubMenu.hide();
            mExpanded = false;

            mCountDownTimer.cancel();
        }
    }

    public void show() {
        mFloatingEntry.show();
        setTranslucent(true);
    }

    public void hide() {
        collapse();
        mFloatingEntry.hide();
    }

    private void onClickEntry() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public interface ClickListener {
        void onClickLive();
        void onClickCamera();
        void onClickVoice();
    }

    private void dragStart() {
        collapse();
    }

    private void drag(float x, float y) {
        mFloatingEntry.setOffset(x, y);
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        private float mLastTouchX;
        private float mLastTouchY;
        // Becomes true once the pointer has moved past the threshold, which turns the gesture into
        // a drag.
        boolean mConsume;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = event.getRawX();
                    mLastTouchY = event.getRawY();
                    mConsume = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    float dx = x - mLastTouchX;
                    float dy = y - mLastTouchY;
                    // The entry follows every move, including moves below the threshold; only the
                    // collapse waits for the threshold.
                    drag(dx, dy);

                    if (!mConsume) {
                        // A jump of more than 5 raw pixels on either axis in one move event starts
                        // a drag: dx 6 with dy 0 is enough, dx 5 is not.
                        if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                            mConsume = true;
                            dragStart();
                        }
                    }

                    mLastTouchX = x;
                    mLastTouchY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // Returning true after a drag consumes the up event, so the button does not
                    // also report a click. For a tap the result is false, which lets the click
                    // through.
                    return mConsume;
            }
            // DOWN also returns false, which leaves the button's own touch handling, and so its
            // click, in place.
            return false;
        }
    };
}
