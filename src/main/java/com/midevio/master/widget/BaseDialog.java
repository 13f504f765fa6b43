/*
 * Base for dialogs that build their own content and then size and center their own window.
 * onCreate drops the title bar and runs the subclass hooks. Only after that does it size the
 * window: full screen when mMatchParent is set, otherwise from the orientation, screen-size
 * thresholds and mScale. The window gets a transparent background and no dimming, and touches
 * outside it do not cancel it.
 */
package com.midevio.master.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.midevio.master.utils.DesityUtil;
import com.midevio.master.utils.ResourceUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Multiplier for the dp sizes, and for the small-screen landscape height, in onCreate.
     */
    private float mScale; // 尺寸缩放比例
    private boolean mMatchParent; // 是否铺满屏幕

    /**
     * 铺满屏幕 Constructor
     */
    public BaseDialog(Context context, boolean matchParent) {
        // This constructor sets only mMatchParent, so mScale keeps its default of 0. The scale
        // constructors leave mMatchParent false.
        super(context, ResourceUtil.getStyleId(context, "NotAnimationDialogStyle"));
        mMatchParent = matchParent;
    }

    /**
     * scale构造方法
     * @param context
     * @param scale
     */
    public BaseDialog(Context context, float scale) {
        super(context, ResourceUtil.getStyleId(context, "NotAnimationDialogStyle"));
        mScale = scale;
    }
    
    public BaseDialog(Context context, float scale,String style) {
        super(context, ResourceUtil.getStyleId(context, style));
        mScale = scale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The no-title feature has to be requested before any content is added, and content is
    	// added in loadLayout during initView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The subclass hooks run here, before the size, gravity and dim settings below are
        // applied.
        initView();
        Window dialogWindow = getWindow();
        // 消除原来对话框在经典主题下存在的一像素边框和出入框左右各缩进一点的问题
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // 获得窗体布局参数
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        if (mMatchParent) {
            layoutParams.width = DesityUtil.getWidthMetrics(getContext()); // 设置宽度为屏幕尺寸
            layoutParams.height = DesityUtil.getHeightMetrics(getContext());// 设置高度为屏幕尺寸
        } else {
            // 当为竖屏状态的时候
            if (DesityUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                // 设置好对话框的宽和高
                int screenWidth = DesityUtil.getScreenWidth(getContext());
                // 屏幕宽度不低于720
                if (screenWidth >= 720) {
                    // mScale is part of this width and so of the height below. With mScale 0.5,
                    // the width is 210dp and the height is 16/15 × 210dp = 224dp.
                    layoutParams.width = DesityUtil.dp2px(getContext(), 420 * mScale);// 设置对话框的宽为420dp
                } else if (screenWidth >= 480) {
                    // 屏幕宽度不低于480
                    layoutParams.width = DesityUtil.dp2px(getContext(), 380 * mScale);// 设置对话框的宽为380dp
                } else {
                    // 其它分辨率
                    layoutParams.width = DesityUtil.getWidthMetrics(getContext()) * 9 / 10;
                }
                // 高宽比为16:15
                layoutParams.height = (int) (16f / 15 * layoutParams.width);
            } else { // 当为横屏状态的时候
                // 设置好对话框的宽和高
                int screenHeight = DesityUtil.getScreenHeight(getContext());
                // 横屏的时候的情况
                if (screenHeight >= 720) {
                    // In landscape the height follows the same thresholds, using
                    // DesityUtil.getScreenHeight; with mScale 0.5 this branch gives 210dp. Below
                    // 480 the height is metric height × 0.88 × mScale, e.g. 400 × 0.88 × 1 = 352.
                    layoutParams.height = DesityUtil.dp2px(getContext(), 420 * mScale);// 设置对话框的高为420dp
                } else if (screenHeight >= 480) {
                    // 屏幕高度不低于480
                    layoutParams.height = DesityUtil.dp2px(getContext(), 380 * mScale);// 设置对话框的高为380dp
                } else {
                    // 其他的情况
                    layoutParams.height = (int) (DesityUtil.getHeightMetrics(getContext()) * 0.88F * mScale);
                }
                // The width ignores both the height and mScale. Integer math multiplies first, so
                // 1280 × 9 / 16 = 720, and 1000 gives 562.
                layoutParams.width = DesityUtil.getWidthMetrics(getContext()) * 9 / 16; // 设置宽度为屏幕宽度的9/16
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setDimAmount(0);
        dialogWindow.setAttributes(layoutParams);

        setCanceledOnTouchOutside(false);
    }

    /**
     * Runs the four hooks once, in this order, from onCreate. loadLayout comes first so the later
     * hooks can find views in the loaded content.
     */
    private void initView() {
        // 加载布局文件
        loadLayout();
        // 实例化控件
        findViewById();
        // 进行逻辑的操作
        processLogic();
        // 设置监听器
        setListener();
    }

    public void setContentView(String layoutId) {
        super.setContentView(ResourceUtil.getLayoutId(getContext(), layoutId));
    }

    /**
     * This is a name-based lookup; the abstract findViewById() hook shares the name but takes no
     * arguments, so the two do not clash.
     */
    public View findViewById(String id) {
        return super.findViewById(ResourceUtil.getId(getContext(), id));
    }

    // 实例化控件
    protected abstract void findViewById();

    // 对外部进行逻辑的操作
    protected abstract void processLogic();

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 加载布局文件的抽象方法，统一加载自定义好的布局文件
     */
    protected abstract void loadLayout();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
    
}
