/*
 * Shows a draggable icon as its own window over the activity through the WindowManager, and tucks
 * it half off the left or right screen edge after three seconds at rest. onTouchEvent moves the
 * window by the finger's travel, cancels the click once a drag passes the touch slop, and on
 * release clamps the icon on screen and schedules a tuck toward the nearer side; the left and
 * right runnables do the tucking. A tap opens a JSPopupDialog and then asks JSFloatViewManager to
 * hide the icon, and updateLayout brings it back flush against its last side. params, isVisible
 * and isLeft are shared by the touch code, the runnables and updateLayout; hideFloatView removes
 * the window and nulls mManager, after which no layout call can be made.
 */
package com.midevio.master.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.utils.BitmapUtil;

public class JSFloatView extends ImageView {

    public static final int FLAOTMENU_ITEM_HEIGHT = 66;
    /**
     * Delay in milliseconds between the icon coming to rest and it being tucked half off the edge.
     */
    private static final int HALF_TIME = 3000;

    /**
     * The same object is passed to every updateViewLayout call; x and y are pixel offsets from the
     * top-left corner because of the gravity set in init.
     */
    private WindowManager.LayoutParams params;//通过这个大小判断位置
    private WindowManager mManager;//管理显示

    /**
     * Raw finger coordinates and window offsets captured at ACTION_DOWN; each ACTION_MOVE places
     * the window at the initial offset plus the finger's travel.
     */
    private float initialTouchX;
    private float initialTouchY;
    private int initialX;
    private int initialY;
    /**
     * True from ACTION_DOWN until the first move past the slop, so the synthetic cancel is sent at
     * most once per gesture.
     */
    private boolean mDown;


    private int mSlop;  // 最小滑动距离

    private int mScreenHeight;
    private int mScreenWidth;

    /**
     * Stays 0 until the first global layout fills it, so edge clamping before then treats the icon
     * as zero wide.
     */
    private int mViewWidth;  // view的宽度

    private Activity mActivity;
    private Bitmap mBitmap;

    /**
     * Reused buffer for getLocationOnScreen on ACTION_UP.
     */
    private int[] locations;

    /**
     * Created on the first tap and kept for later taps and for forwarding activity results.
     */
    private JSPopupDialog popupDialog;

    private boolean isAutoScrollToBorder = false;
    private boolean isDroping = false;
    /**
     * Set while an animation from fromAnimation runs; during that time ACTION_UP schedules no
     * tuck.
     */
    private boolean isAnimation = false;
    /**
     * Guards the tuck runnables: ACTION_DOWN clears it, so a tuck that fires while the finger is
     * down does nothing.
     */
    private boolean isVisible = false;  // 判断是否需要贴边隐藏


    private Handler handler = new Handler();
    private JSMasterGotUserInfo csMasterGotUserInfo;


    /**
     * Side last chosen on ACTION_UP; updateLayout uses it to put the icon back flush against that
     * edge.
     */
    private boolean isLeft = true;

    /**
     * Tucks the icon left after reapplying the bitmap: with a 100 px wide view, x becomes -53,
     * leaving about half of it off screen.
     */
    Runnable left = new Runnable() {
        @Override
        public void run() {
            if (isVisible) {
                BitmapUtil.setImageRes(mActivity, JSFloatView.this, mBitmap, mScreenWidth);
                params.x = -mViewWidth / 2 - 3;
                mManager.updateViewLayout(JSFloatView.this, params);
            }
        }
    };
    /**
     * Tucks the icon right: on a 1080 px screen with a 100 px view, x becomes 1080 - 50 + 3 =
     * 1033.
     */
    Runnable right = new Runnable() {
        @Override
        public void run() {
            if (isVisible) {
                BitmapUtil.setImageRes(mActivity, JSFloatView.this, mBitmap, mScreenWidth);
                params.x = mScreenWidth - mViewWidth / 2 + 3;
                mManager.updateViewLayout(JSFloatView.this, params);
            }
        }
    };

    /**
     * Builds the view and adds it as a window through init, so the window exists as soon as the
     * constructor returns.
     */
    public JSFloatView(Activity context, Bitmap mBitmap, JSMasterGotUserInfo masterGotUserInfo) {
        super(context);
        this.mActivity = context;
        this.mBitmap = mBitmap;
        this.csMasterGotUserInfo = masterGotUserInfo;
        this.init(context, mBitmap);
    }

    protected JSFloatView(Context context) {
        super(context);

    }

    /**
     * Plays a one-second slide from (f_x, f_y) to (t_x, t_y) relative to the view and keeps the
     * end position; the listener brackets the run with isAnimation.
     */
    protected void fromAnimation(int f_x, int f_y, int t_x, int t_y) {

        TranslateAnimation animation = new TranslateAnimation(f_x, t_x, f_y, t_y);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }
        });

        this.setAnimation(animation);
        this.startAnimation(animation);

    }


    @SuppressWarnings("deprecation")
    private void init(Context context, Bitmap mBitmap) {

        ViewConfiguration configuration = ViewConfiguration.get(context);

        // Minimum finger travel in pixels before a touch counts as a drag instead of a tap.
        mSlop = configuration.getScaledTouchSlop();

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        BitmapUtil.setImageRes(context, this, mBitmap, mScreenWidth);

        mManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // Not focusable so key input stays with the activity, not touch-modal so touches outside
        // the icon reach the windows below, and no layout limits so x may go negative or past the
        // screen width for the half-hidden state.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // Starts at the left edge, 35 px below the vertical middle of the screen.
        params.y = mScreenHeight / 2 + 35;
        // x was just set to 0, so the tuck to the left is scheduled three seconds after creation.
        if (params.x == 0) {
            // 3秒后贴边隐藏
            isVisible = true;
            handler.postDelayed(left, HALF_TIME);
        }

        locations = new int[2];

        // width
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself after reading the width, so later layout passes do
                // not overwrite mViewWidth.
                mViewWidth = getWidth();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        setOnClickListener(new FloatMenuClickListener());

        //3.0及以上版本隐藏状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Adding the view last means the window appears with the layout listener, click handler
        // and params already in place.
        mManager.addView(this, params);
    }

    /**
     * Replaces the stored params, so getParams and every later move use the new object.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.params = layoutParams;
        mManager.updateViewLayout(this, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Restores the full icon, stops tucking and, if the icon was half hidden, pulls it
                // fully on screen before a drag starts; initialX keeps the value from before this
                // clamp.
                BitmapUtil.setImageRes(mActivity, this, mBitmap, mScreenWidth);
                isVisible = false;
                this.mDown = true;
                this.initialX = params.x;
                this.initialY = params.y;
                this.initialTouchX = event.getRawX();
                this.initialTouchY = event.getRawY();
                if (initialX < 0) {
                    params.x = 0;
                    mManager.updateViewLayout(this, params);
                }
                if (initialX > mScreenWidth - mViewWidth) {
                    params.x = mScreenWidth - mViewWidth;
                    mManager.updateViewLayout(this, params);
                }
                // Pending tucks are dropped so the icon does not jump to the edge while it is
                // held.
                handler.removeCallbacks(left);
                handler.removeCallbacks(right);
                break;

            case MotionEvent.ACTION_MOVE:

                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                int moveX = (int) (rawX - this.initialTouchX);
                int moveY = (int) (rawY - this.initialTouchY);

                // Moves within the slop on both axes are ignored, leaving the gesture a possible
                // click.
                if (Math.abs(moveX) > mSlop || Math.abs(moveY) > mSlop) {

                    if (mDown) {
                        // A copy with ACTION_CANCEL is fed back through this method; it matches no
                        // case and reaches the superclass, which drops the pressed state so no
                        // click fires on release.
                        MotionEvent e = MotionEvent.obtain(event);
                        e.setAction(MotionEvent.ACTION_CANCEL);
                        onTouchEvent(e);  // 中断事件点击
                        e.recycle();
                        mDown = false;
                    }

                    // Example: initialX 0, finger down at raw x 500 and now at 620, gives params.x
                    // = 120.
                    params.x = this.initialX + (int) (event.getRawX() - this.initialTouchX);
                    params.y = this.initialY + (int) (event.getRawY() - this.initialTouchY);
                    mManager.updateViewLayout(this, params);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Clamps x into 0..mScreenWidth - mViewWidth so the icon comes to rest fully on
                // screen.
                if (params.x < 0) {
                    params.x = 0;
                    mManager.updateViewLayout(this, params);
                }
                if (params.x > mScreenWidth - mViewWidth) {
                    params.x = mScreenWidth - mViewWidth;
                    mManager.updateViewLayout(this, params);
                }
                getLocationOnScreen(locations);
                if (!isAnimation) {
                    // The side comes from the icon's screen position against the centre: with a
                    // 1080 px screen and a 100 px view, a left edge below 490 tucks left,
                    // otherwise right.
                    if (locations[0] < mScreenWidth / 2 - mViewWidth / 2) {
                        //设置显示状态
                        isVisible = true;
                        isLeft = true;
                        handler.postDelayed(left, HALF_TIME);
                    } else {
                        isVisible = true;
                        isLeft = false;
                        handler.postDelayed(right, HALF_TIME);
                    }
                }
                break;

        }
        // Every event, the synthetic cancel included, reaches the superclass so its click
        // detection runs.
        return super.onTouchEvent(event);
    }

    /**
     * Removes the window immediately, drops the pending moves and nulls mManager. This runs at
     * most once, and no later layout update is possible.
     */
    public void hideFloatView() {
        if (mManager != null) {
            isVisible = false;
            handler.removeCallbacksAndMessages(null);
            popupDialog = null;
            mManager.removeViewImmediate(this);
            mManager = null;
        }
    }

    /**
     * Restores the full icon and, on the next handler turn, places it flush against the side in
     * isLeft and schedules a new tuck; that tuck only takes effect if isVisible is still true when
     * it runs.
     */
    public void updateLayout() {
        handler.removeCallbacks(left);
        handler.removeCallbacks(right);
        BitmapUtil.setImageRes(mActivity, this, mBitmap, mScreenWidth);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLeft) {
                    params.x = 0;
                    mManager.updateViewLayout(JSFloatView.this, params);
                    handler.postDelayed(left, HALF_TIME);
                } else {
                    params.x = mScreenWidth - mViewWidth;
                    mManager.updateViewLayout(JSFloatView.this, params);
                    handler.postDelayed(right, HALF_TIME);
                }
            }
        }, 0);
    }

    /**
     * Hands an activity result to the popup dialog; does nothing before the first tap has created
     * it.
     */
    public void uploadFile(int requestCode, int resultCode, Intent data) {
        if (popupDialog != null) {
            popupDialog.uploadFile(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses one dialog per view, rebuilding its contents with initView on each tap.
     */
    private class FloatMenuClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            if (popupDialog == null) {
                popupDialog = new JSPopupDialog(mActivity, csMasterGotUserInfo);
            }
            popupDialog.initView();
            popupDialog.show();
            /**
             * 隐藏图标
             */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 400 ms after the dialog shows, the manager sets this icon to GONE; the
                    // window itself stays added.
                    JSFloatViewManager.getInstance().hideFloatView();
                }
            }, 400);
        }
    }

    /**
     * Returns the live params object, so a caller's changes apply on the next layout update.
     */
    public WindowManager.LayoutParams getParams() {
        return params;
    }

}
