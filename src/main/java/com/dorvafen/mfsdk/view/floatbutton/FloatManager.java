package com.dorvafen.mfsdk.view.floatbutton;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.MLog;
import com.dorvafen.mfsdk.tools.Utils;

/**
 * Float button over the activity's content FrameLayout. The logo can be dragged and docks to the
 * nearer side edge when let go; a tap shows or hides the MenuView beside it.
 */
public class FloatManager {

    private static final String TAG = "FloatManager";
    private static final int LOGO_SIZE_DP = 48;

    private static FloatManager instance;

    private FrameLayout mContent;
    private LogoImageView mLogo;
    private MenuView mMenu;
    private boolean mRedTotal = false;

    private FloatManager() {
    }

    public static synchronized FloatManager getInstance() {
        if (instance == null) {
            instance = new FloatManager();
        }
        return instance;
    }

    /**
     * Adds the menu and the logo to the activity's content view, docked to the left edge at a
     * third of its height. Showing it again on the same activity changes nothing; on another
     * activity it moves there.
     */
    public void show(Context context) {
        if (!(context instanceof Activity)) {
            MLog.e(TAG, "show needs an Activity");
            return;
        }
        Activity activity = (Activity) context;
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (mLogo != null && mContent == content) {
            return;
        }
        hide();
        mContent = content;

        // The menu goes in first so the logo stays drawn above it. It starts invisible, and is
        // laid out once before the first tap, so MenuView.show knows its size.
        mMenu = (MenuView) LayoutInflater.from(activity)
                .inflate(AndroidUtil.getLayoutId(activity, "mf_float_menu"), content, false);
        content.addView(mMenu);

        int size = Utils.dip2px(activity, LOGO_SIZE_DP);
        mLogo = new LogoImageView(activity);
        mLogo.setImageResource(AndroidUtil.getDrawableResourceID(activity, "mf_float_logo"));
        mLogo.setContentDescription(AndroidUtil.getStringResource(activity, "mf_float_button"));
        mLogo.setLogoLeftDot();
        mLogo.setIsShowDot(mRedTotal);
        mLogo.setOnTouchListener(new LogoTouchListener(ViewConfiguration.get(activity).getScaledTouchSlop()));
        content.addView(mLogo, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        mLogo.setX(0);
        mLogo.setY(activity.getResources().getDisplayMetrics().heightPixels / 3f);
    }

    /**
     * Removes the logo and the menu.
     */
    public void hide() {
        removeFromParent(mMenu);
        removeFromParent(mLogo);
        mMenu = null;
        mLogo = null;
        mContent = null;
    }

    public void openUserCenter() {
        MenuView menu = getMenu();
        if (menu != null) {
            menu.openUserCenter();
        }
    }

    public void openGameHub() {
        MenuView menu = getMenu();
        if (menu != null) {
            menu.openGameHub();
        }
    }

    /**
     * Lights or clears the dot on the logo; the value is kept for the next show.
     */
    public void showRedTotal(boolean visible) {
        mRedTotal = visible;
        if (mLogo != null) {
            mLogo.setIsShowDot(visible);
        }
    }

    /**
     * The shown menu, or while the button is hidden a detached one inflated with MF.mActivity, so
     * MF.openUserCenter and MF.openGameHub work without the float button.
     */
    private MenuView getMenu() {
        if (mMenu != null) {
            return mMenu;
        }
        if (MF.mActivity == null) {
            MLog.e(TAG, "Please init first!");
            return null;
        }
        return (MenuView) LayoutInflater.from(MF.mActivity)
                .inflate(AndroidUtil.getLayoutId(MF.mActivity, "mf_float_menu"), null);
    }

    private void toggleMenu() {
        if (mMenu == null || mLogo == null) {
            return;
        }
        if (mMenu.getVisibility() == View.VISIBLE) {
            mMenu.hide();
            return;
        }
        mMenu.show((int) mLogo.getX(), (int) mLogo.getY(), mContent.getWidth());
        // MenuView.show places the menu with layout(), which the next layout pass would undo, so
        // the place it chose is kept in its margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = mMenu.getLeft();
        params.topMargin = mMenu.getTop();
        mMenu.setLayoutParams(params);
    }

    /**
     * Docks the logo to the nearer side edge, with its dot on the inner side.
     */
    private void dock() {
        int maxX = mContent.getWidth() - mLogo.getWidth();
        if (mLogo.getX() + mLogo.getWidth() / 2f < mContent.getWidth() / 2f) {
            mLogo.setX(0);
            mLogo.setLogoLeftDot();
        } else {
            mLogo.setX(Math.max(0, maxX));
            mLogo.setLogoRightDot();
        }
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * A touch that moves less than the touch slop is a tap; otherwise it drags the logo, hiding
     * the menu, and docks it when let go.
     */
    private class LogoTouchListener implements View.OnTouchListener {

        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private float mStartX;
        private float mStartY;
        private boolean mDragging;

        LogoTouchListener(int touchSlop) {
            mTouchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mContent == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = v.getX();
                    mStartY = v.getY();
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (!mDragging && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                        break;
                    }
                    if (!mDragging) {
                        mDragging = true;
                        if (mMenu != null) {
                            mMenu.hide();
                        }
                    }
                    v.setX(clamp(mStartX + dx, 0, Math.max(0, mContent.getWidth() - v.getWidth())));
                    v.setY(clamp(mStartY + dy, 0, Math.max(0, mContent.getHeight() - v.getHeight())));
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        dock();
                    } else {
                        toggleMenu();
                    }
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        dock();
                    }
                    mDragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
