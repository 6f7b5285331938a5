/*
 * Shows a view in its own WindowManager window, either over other apps (overlay) or inside an
 * Activity, and lets the user tap or drag it. The touch listener turns a short press into a click
 * callback and move events into position changes. Each position change goes through
 * updatePosition, which clamps to mLimitRect when limiting is on and pushes the layout only while
 * shown. The limits come from the display size and the window size, so setSize should be called
 * before show or fixOrientationChanged for the clamp to use the new size.
 */
package com.tencent.gpc.hover;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class HoverItem
{
  private static final String TAG = HoverItem.class.getName();
  private View mHoverView = null;
  private WindowManager.LayoutParams mParams = null;
  private int mId = 0;
  private boolean mIsShown = false;
  private boolean mIsLimited = true;
  /**
   * Bounds around the centre origin; top holds the largest allowed y and bottom the smallest, the
   * reverse of usual Rect use, and limitPosition reads them that way.
   */
  private Rect mLimitRect = null;
  private boolean mDraggable = false;
  private OnClickListener mOnClickListener = null;
  private OnDragListener mOnDragListener = null;
  private boolean mIsDragging = false;
  /**
   * Taken from the context that created this item, so an in-app item joins that Activity's window.
   */
  private WindowManager mWindowManager = null;
  /**
   * Static, so every item shares it, and each updateDisplaySize call replaces it.
   */
  private static Point sDisplaySize = null;
  private static int sStatusBarHeight = 0;
  /**
   * DOWN records the press point, MOVE drags when draggable, and UP reports a click and ends any
   * drag.
   */
  private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
  {
    private float mDownX;
    private float mDownY;
    private float mLastTouchX;
    private float mLastTouchY;
    
    // Raw coordinates are used because the view itself moves while dragging.
    public boolean onTouch(View view, MotionEvent event)
    {
      switch (event.getAction())
      {
      case MotionEvent.ACTION_DOWN:
        this.mDownX = event.getRawX();
        this.mDownY = event.getRawY();
        this.mLastTouchX = event.getRawX();
        this.mLastTouchY = event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
      {
        float dx = this.mDownX - event.getRawX();
        float dy = this.mDownY - event.getRawY();
        // a release within 5px of the press counts as a click
        if ((dx * dx + dy * dy < 25.0F) && (HoverItem.this.mOnClickListener != null))
        {
          HoverItem.this.mOnClickListener.onClick(HoverItem.this.mId);
          HoverItem.debug("onClick");
        }
        // The click check does not look at dragging, so a drag released near its press point also
        // reports a click, before onDraggingEnd.
        if (HoverItem.this.mIsDragging)
        {
          if (HoverItem.this.mOnDragListener != null)
          {
            HoverItem.this.mOnDragListener.onDraggingEnd();
            HoverItem.debug("onDraggingEnd");
          }
          HoverItem.this.mIsDragging = false;
        }
        break;
      }
      case MotionEvent.ACTION_MOVE:
        if (HoverItem.this.mDraggable)
        {
          float x = event.getRawX();
          float y = event.getRawY();
          float dx = x - this.mLastTouchX;
          float dy = y - this.mLastTouchY;
          // The compound assignment converts the float sum back to int, so x = 10 with dx = 2.7
          // becomes 12.
          HoverItem.this.mParams.x += dx;
          HoverItem.this.mParams.y += dy;
          HoverItem.this.updatePosition();
          // A drag only starts on a move that changes both axes; a purely horizontal or vertical
          // move relocates the view without firing onDraggingStart.
          if ((!HoverItem.this.mIsDragging) && (dx != 0.0F) && (dy != 0.0F))
          {
            if (HoverItem.this.mOnDragListener != null)
            {
              HoverItem.this.mOnDragListener.onDraggingStart();
              HoverItem.debug("onDraggingStart");
            }
            HoverItem.this.mIsDragging = true;
          }
          if ((HoverItem.this.mIsDragging) && (HoverItem.this.mOnDragListener != null)) {
            HoverItem.this.mOnDragListener.onDragging();
          }
          this.mLastTouchX = x;
          this.mLastTouchY = y;
        }
        break;
      default:
        break;
      }
      // Returning true consumes ACTION_DOWN, which is what keeps the gesture's MOVE and UP events
      // arriving here.
      return true;
    }
  };
  
  /**
   * Always in-app, but unlike the three-argument form it does not check that the context is an
   * Activity.
   */
  public HoverItem(Context context, View hoverView)
  {
    this.mHoverView = hoverView;
    init(context, hoverView, false);
  }
  
  public HoverItem(Context context, View hoverView, boolean overlay)
  {
    this.mHoverView = hoverView;
    // An in-app window of TYPE_APPLICATION needs an Activity's window manager; overlay windows use
    // TYPE_PHONE instead.
    if ((!overlay) && (!(context instanceof Activity))) {
      throw new AssertionError("in app hover context not Activity");
    }
    init(context, hoverView, overlay);
  }
  
  private void init(Context context, View hoverView, boolean overlay)
  {
    hoverView.setOnTouchListener(this.mOnTouchListener);
    // Not focusable so key input stays with the window behind, and no layout limits so the window
    // may extend past the screen edge.
    int flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    int type;
    if (overlay) {
      type = WindowManager.LayoutParams.TYPE_PHONE;
    } else {
      type = WindowManager.LayoutParams.TYPE_APPLICATION;
    }
    this.mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
    // No gravity centres the window, so (0, 0) is the screen centre and the limits below are
    // symmetric around it.
    this.mParams.gravity = Gravity.NO_GRAVITY;
    this.mParams.x = 0;
    this.mParams.y = 0;
    this.mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    updateDisplaySize();
  }
  
  private void updateDisplaySize()
  {
    sDisplaySize = new Point();
    this.mWindowManager.getDefaultDisplay().getRealSize(sDisplaySize);
    sDisplaySize.y -= sStatusBarHeight;
    // With a 1080x1920 display, no status bar offset and setSize(200, 100): left -440, right 440,
    // top 910, bottom -910.
    this.mLimitRect = new Rect(-(sDisplaySize.x - this.mParams.width) / 2, (sDisplaySize.y - this.mParams.height) / 2, (sDisplaySize.x - this.mParams.width) / 2, -(sDisplaySize.y - this.mParams.height) / 2);
  }
  
  private void updatePosition()
  {
    // Clamping happens before the layout update, so the window manager only ever receives limited
    // coordinates.
    if (this.mIsLimited) {
      limitPosition();
    }
    // updateViewLayout requires the view to be attached, so hidden items just keep the new params
    // until show.
    if (this.mIsShown)
    {
      this.mWindowManager.updateViewLayout(this.mHoverView, this.mParams);
      this.mHoverView.invalidate();
    }
  }
  
  private void limitPosition()
  {
    Point before = new Point(this.mParams.x, this.mParams.y);
    if (this.mParams.x > this.mLimitRect.right) {
      this.mParams.x = this.mLimitRect.right;
    } else if (this.mParams.x < this.mLimitRect.left) {
      this.mParams.x = this.mLimitRect.left;
    }
    if (this.mParams.y > this.mLimitRect.top) {
      this.mParams.y = this.mLimitRect.top;
    } else if (this.mParams.y < this.mLimitRect.bottom) {
      this.mParams.y = this.mLimitRect.bottom;
    }
    Point after = new Point(this.mParams.x, this.mParams.y);
    if (!before.equals(after))
    {
      debug("position adjust before:" + before.toString());
      debug("position adjust after:" + after.toString());
    }
  }
  
  public static void debug(String msg) {}
  
  public View getView()
  {
    return this.mHoverView;
  }
  
  public Point getPosition()
  {
    // A new Point, so callers cannot move the window by changing the result.
    return new Point(this.mParams.x, this.mParams.y);
  }
  
  /**
   * Removes and re-adds without checking or changing mIsShown, so the item is expected to be shown
   * when this is called.
   */
  public void replaceView(View view)
  {
    this.mWindowManager.removeView(this.mHoverView);
    this.mHoverView = view;
    this.mHoverView.setOnTouchListener(this.mOnTouchListener);
    this.mWindowManager.addView(this.mHoverView, this.mParams);
  }
  
  /**
   * Recomputes the limits for the current display and size, then re-clamps and relayouts.
   */
  public void fixOrientationChanged()
  {
    updateDisplaySize();
    updatePosition();
  }
  
  public void setId(int id)
  {
    this.mId = id;
  }
  
  public void setLimited(boolean limited)
  {
    this.mIsLimited = limited;
  }
  
  public void setDraggable(boolean draggable)
  {
    this.mDraggable = draggable;
  }
  
  public void setOnClickListener(OnClickListener listener)
  {
    this.mOnClickListener = listener;
  }
  
  public void show()
  {
    if (!this.mIsShown)
    {
      // Runs before addView while mIsShown is still false, so updatePosition only clamps here and
      // the clamped params are what addView receives.
      fixOrientationChanged();
      this.mWindowManager.addView(this.mHoverView, this.mParams);
      this.mIsShown = true;
    }
  }
  
  public void hide()
  {
    if (this.mIsShown)
    {
      this.mWindowManager.removeView(this.mHoverView);
      this.mIsShown = false;
    }
  }
  
  public void setSize(int width, int height)
  {
    // Limits and the on-screen window are not updated here; both follow at the next show,
    // fixOrientationChanged or position update.
    this.mParams.width = width;
    this.mParams.height = height;
  }
  
  public void setPosition(int x, int y)
  {
    this.mParams.x = x;
    this.mParams.y = y;
    updatePosition();
  }
  
  public void setOnDragListener(OnDragListener listener)
  {
    this.mOnDragListener = listener;
  }
  
  public static interface OnDragListener
  {
    public void onDragging();
    
    public void onDraggingEnd();
    
    public void onDraggingStart();
  }
  
  public static interface OnClickListener
  {
    public void onClick(int id);
  }
}
