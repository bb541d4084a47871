// Stand-in for the sliding side menu library that the app bundles as
// farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu (jfeinstein10 SlidingMenu; no registry serves it).
// Written from its callers (app.core.SlidingMenuActivity and the routers): only the members they call.
package farsatech.adk.jeremyfeinstein_slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu view beside the activity's content. {@link #attachToActivity} moves the activity's content
 * into this layout; showing the menu slides the content aside by the behind width and fades the menu
 * in.
 */
public class SlidingMenu extends FrameLayout {
    private static final int MODE_LEFT = 0;
    private static final int TOUCH_MARGIN = 0;
    private static final int TOUCH_FULLSCREEN = 1;
    private static final long SLIDE_MILLIS = 250;

    private final FrameLayout content;
    private View menu;
    private int mode = MODE_LEFT;
    private int behindWidth;
    private float fadeDegree;
    private int touchModeAbove = TOUCH_MARGIN;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private float downX;
    private boolean fromMargin;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How much the menu is faded while it is hidden: 0 none, 1 fully. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** 0: the menu is on the left; 1: on the right. */
    public void setMode(int mode) {
        this.mode = mode;
        layoutMenu();
    }

    public void setMenu(int layoutResId) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        // Added below the content, which slides away to uncover it.
        addView(menu, 0);
        layoutMenu();
    }

    public void setBehindWidthRes(int dimenResId) {
        behindWidth = getResources().getDimensionPixelSize(dimenResId);
        layoutMenu();
    }

    /** Where a swipe over the content may open the menu: 0 from the edge, 1 anywhere, 2 nowhere. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Moves the activity's content view into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** Hides the menu: the content slides back over it. */
    public void showContent() {
        menuShowing = false;
        content.animate().translationX(0).setDuration(SLIDE_MILLIS).start();
        if (menu != null) {
            menu.animate().alpha(1 - fadeDegree).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!menuShowing) {
                        menu.setVisibility(INVISIBLE);
                    }
                }
            }).start();
        }
    }

    private void showMenu() {
        if (menu == null) {
            return;
        }
        menuShowing = true;
        menu.setVisibility(VISIBLE);
        menu.setAlpha(1 - fadeDegree);
        menu.animate().alpha(1).setDuration(SLIDE_MILLIS).start();
        content.animate().translationX(mode == MODE_LEFT ? behindWidth : -behindWidth)
                .setDuration(SLIDE_MILLIS).start();
    }

    private void layoutMenu() {
        if (menu != null) {
            menu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT,
                    mode == MODE_LEFT ? Gravity.LEFT : Gravity.RIGHT));
        }
    }

    /**
     * While the menu shows, a touch on the content closes it. While it is hidden, a swipe away from
     * the menu's side (starting at that edge in margin mode) opens it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                float edge = behindWidth / 8f;
                fromMargin = mode == MODE_LEFT ? x < edge : x > getWidth() - edge;
                return menuShowing && isOverContent(x);
            case MotionEvent.ACTION_MOVE:
                return !menuShowing && swipeAllowed() && swiped(x);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            return menuShowing || swipeAllowed();
        }
        if (menuShowing) {
            if (action == MotionEvent.ACTION_UP && isOverContent(event.getX())) {
                showContent();
            }
        } else if (action == MotionEvent.ACTION_MOVE && swipeAllowed() && swiped(event.getX())) {
            showMenu();
        }
        return true;
    }

    private boolean swipeAllowed() {
        return slidingEnabled && menu != null
                && (touchModeAbove == TOUCH_FULLSCREEN || (touchModeAbove == TOUCH_MARGIN && fromMargin));
    }

    private boolean swiped(float x) {
        float dx = mode == MODE_LEFT ? x - downX : downX - x;
        return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean isOverContent(float x) {
        return mode == MODE_LEFT ? x > behindWidth : x < getWidth() - behindWidth;
    }
}
