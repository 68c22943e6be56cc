/*
 * Slides a side menu in from the left by shifting the content, title bar and slide bar views right
 * in a Scroller-driven animation. Children are taken by index when attached: 0 is the menu, 1 the
 * content, 2 the title bar and 3 the slide bar, so the layout needs at least four children in that
 * order. toggleMenu starts a scroll and posts MenuRunnable, which every 16 ms reads the scroller,
 * moves the three views by the change since the last frame and reposts itself until the scroll
 * ends. onMenuSlidingComplete then settles the MenuState, and onLayout reapplies the stored offset
 * on every relayout.
 */
package com.lanvizo.avclock.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanvizo.avclock.R;

public class CustomDrawerLayout extends FrameLayout {
    private static final int    SLIDING_DURATION = 500;
    private static final int    QUERY_INTERVAL   = 16;
    /**
     * Space left to the right of the menu, recomputed in each constructor and in every onMeasure;
     * it is static, so all instances share the last computed value.
     */
    private static int          menuRightMargin  = 15;
    private        Context      mContext;
    private        Scroller     menuScroller;
    private        Handler      menuHandler;
    private        Runnable     menuRunnable;
    /**
     * HIDING and SHOWING mark a running animation; toggleMenu acts only in HIDDEN or SHOWN.
     */
    private        MenuState    currentMenuState = MenuState.HIDDEN;
    private        View         menu;
    private        View         content;
    private        View         titleBar;
    private        View         slideBar;
    /**
     * Current horizontal shift in pixels of content, titleBar and slideBar: 0 when hidden, the
     * menu width when shown.
     */
    private        int          contentXOffset;
    int mainLayoutHeight;
    int mainLayoutWidth;
    int prevX       = 0;
    boolean isDragging = false;
    int lastDiffX = 0;

    public CustomDrawerLayout(Context context) {
        super(context);
        menuScroller = new Scroller(getContext(), new EaseInInterpolator());
        menuRunnable = new MenuRunnable();
        menuHandler = new Handler();
        mContext = context;
        menuRightMargin = getDrawerMarginRight();
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuScroller = new Scroller(getContext(), new EaseInInterpolator());
        menuRunnable = new MenuRunnable();
        menuHandler = new Handler();
        mContext = context;
        menuRightMargin = getDrawerMarginRight();
    }

    /**
     * Takes the spec sizes as the measured size whatever the spec mode, and caches them for
     * onLayout.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mainLayoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        mainLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        menuRightMargin = getDrawerMarginRight();
        setMeasuredDimension(mainLayoutWidth, mainLayoutHeight);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        menu = getChildAt(0);
        content = getChildAt(1);
        titleBar = getChildAt(2);
        slideBar = getChildAt(3);
        // The menu starts GONE and becomes visible only when a show animation starts.
        menu.setVisibility(View.GONE);
    }

    /**
     * Overriding this method allows us to "catch" the invocation
     * and move the {@code menu} and {@code content} views
     * according to our sliding logic
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            LayoutParams contentLayoutParams = (LayoutParams) content.getLayoutParams();
            contentLayoutParams.height = mainLayoutHeight;
            contentLayoutParams.width = getWidth();

            // Sets {@code menu}'s width to the drawer width.
            LayoutParams menuLayoutParams = (LayoutParams) menu.getLayoutParams();
            menuLayoutParams.height = getHeight();
            // Example: with the layout filling a 1080 px wide display at density 3, the margin is
            // 1080 - 333 = 747, so the menu is 333 px, that is 111 dp, wide.
            menuLayoutParams.width = getWidth() - menuRightMargin;
        }

        int titleBarHeight = (int) getResources().getDimension(R.dimen.activity_title_bar_height);
        menu.layout(left, top, right - menuRightMargin, bottom);
        // Adding contentXOffset keeps the views where the animation left them; without it a
        // relayout while the menu is open would snap the content back over the menu.
        content.layout(left + contentXOffset, top, right + contentXOffset, bottom);
        titleBar.layout(left + contentXOffset, top, right + contentXOffset, titleBarHeight);
        // The slide bar is a strip below the title bar whose right edge sits 50 dp past the
        // current offset.
        slideBar.layout(left + contentXOffset, titleBarHeight,
                contentXOffset + dp2px(50), bottom);
    }

    public void toggleMenu() {
        // Only toggle menu when menu is not hiding or showing
        if (currentMenuState == MenuState.HIDING || currentMenuState == MenuState.SHOWING)
            return;

        switch (currentMenuState) {
            case HIDDEN:
                // Show the menu
                currentMenuState = MenuState.SHOWING;
                menu.setVisibility(View.VISIBLE);
                // Scrolls x from 0 to the menu width over 500 ms; each frame copies the scroller's
                // x into contentXOffset.
                menuScroller.startScroll(0, 0, menu.getLayoutParams().width, 0, SLIDING_DURATION);
                break;
            case SHOWN:
                // Hide the menu
                // the caused change of {@code contentXOffset} is the needed {@code dx}
                currentMenuState = MenuState.HIDING;
                menuScroller.startScroll(contentXOffset, 0, -contentXOffset, 0, SLIDING_DURATION);
                break;
            default:
                break;
        }
        // Only the first frame is posted here; later frames are posted by adjustContentPosition.
        // Because calls during an animation return early above, a second tap cannot start a second
        // frame chain.
        menuHandler.postDelayed(menuRunnable, QUERY_INTERVAL);
        invalidate();
    }

    /**
     * If the menu is currently shown, then hide it
     * @return true if the menu has been hidden
     */
    public boolean hideMenu() {
        boolean wasEffected = false;
        // Returns false while the menu is showing or hiding, since only a fully shown menu is
        // toggled.
        if (currentMenuState == MenuState.SHOWN) {
            toggleMenu();
            wasEffected = true;
        }
        return wasEffected;
    }

    /**
     * Adjusts the {@code content} view's left property according
     * to the current offset calculated by {@code menuScroller}
     */
    private void adjustContentPosition(boolean isScrolling) {
        int scrollerXOffset = menuScroller.getCurrX();
        // Offsets the view relative to its current position.
        content.offsetLeftAndRight(scrollerXOffset - contentXOffset);
        titleBar.offsetLeftAndRight(scrollerXOffset - contentXOffset);
        slideBar.offsetLeftAndRight(scrollerXOffset - contentXOffset);
        contentXOffset = scrollerXOffset;
        invalidate();
        // While the scroller still runs the next frame is posted; on the frame where
        // computeScrollOffset returns false the position is final and the state is settled.
        if (isScrolling)
            menuHandler.postDelayed(menuRunnable, QUERY_INTERVAL);
        else
            onMenuSlidingComplete();
    }

    /**
     * Called when menu sliding is complete, allowing us
     * to properly set our menu state for the current screen
     */
    private void onMenuSlidingComplete() {
        switch (currentMenuState) {
            case SHOWING:
                currentMenuState = MenuState.SHOWN;
                break;
            case HIDING:
                currentMenuState = MenuState.HIDDEN;
                // The hidden menu is set GONE, so beneath the content it is neither drawn nor
                // receives touches.
                menu.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 3, 50 dp gives 150
     * px.
     */
    public int dp2px(int dpVal) {
        Resources resources = mContext.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, resources.getDisplayMetrics());
    }

    private int getDrawerMarginRight() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point point= new Point();
        display.getSize(point);
        // The display width minus 111 dp, which leaves the menu 111 dp wide when the layout spans
        // the display.
        return point.x - dp2px(111);
    }


    /**
     * Interpolator used for our sliding animation
     */
    protected class EaseInInterpolator implements Interpolator {
        /**
         * Maps the elapsed fraction f to (f-1)^5+1: f=0 gives 0, f=0.5 gives 1-1/32 ≈ 0.969, and
         * f=1 gives 1, so the slide covers most of its distance early and slows near the end.
         */
        @Override public float getInterpolation(float f) {
            return ((float) (Math.pow(f - 1, 5)) + 1);
        }
    }

    /**
     * Runnable used to update the animation
     */
    protected class MenuRunnable implements Runnable {
        @Override public void run() {
            // computeScrollOffset advances the scroller to the current time and returns false once
            // the scroll has finished.
            boolean isScrolling = menuScroller.computeScrollOffset();
            adjustContentPosition(isScrolling);
        }
    }

    private enum MenuState {
        HIDING, HIDDEN, SHOWING, SHOWN;
    }
}
