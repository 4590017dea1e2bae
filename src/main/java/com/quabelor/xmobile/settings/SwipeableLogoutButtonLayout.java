/*
 * Places a logout panel that slides horizontally across this layout, with its position held as one
 * left-edge offset. A GestureDetector drags the offset, a release snaps it to closed or opened,
 * and every layout pass puts the panel back at the current state's position. The layout intercepts
 * every touch, so its own touch listener feeds the detector. Taps are routed by hit rectangles to
 * the logout button or to views found by id. The offset is shared state: setState fixes it at one
 * of two ends, applyDrag moves it within them, and settle picks the nearer end. Real state changes
 * reach one optional listener.
 */
package com.quabelor.xmobile.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.quabelor.xmobile.R;

public class SwipeableLogoutButtonLayout extends FrameLayout
{
    public enum State {
        CLOSED,
        OPENED,
    }

    public enum OpenMode {
        LEFT,
        RIGHT,
    }
    public interface OnStateChangeListener {
        public void onStateChanged(State state);
    }

    // Fields.
    private OnStateChangeListener stateListener;
    /**
     * Fixed to RIGHT, so the panel's left edge moves between getMeasuredWidth() when closed and
     * getMeasuredWidth() - buttonWidth when opened.
     */
    private final OpenMode openMode = OpenMode.RIGHT;
    private State state = State.CLOSED;
    /**
     * True from each DOWN until the first move past 30 px on either axis decides whether the
     * parent may intercept the gesture.
     */
    private boolean scrolling = false;
    private final Context context;
    /**
     * Minimum horizontal travel, in pixels, for a fling to change the state.
     */
    private final int swipeThreshold;
    private final int flingVelocityThreshold;

    View logoutButton;
    private View swipeView;
    int buttonWidth;
    /**
     * The panel's left edge in this layout's coordinates. In RIGHT mode it runs from width -
     * buttonWidth (opened) to width (closed, just past the right edge).
     */
    private int offset;
    /**
     * Makes the one-shot global-layout listener register only on the first bind that finds the
     * panel.
     */
    private boolean listenerPending = true;
    private GestureDetector detector;

    public SwipeableLogoutButtonLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // 15dp converted to pixels, so at a density of 2.0 this gives 30 px.
        swipeThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.context.getResources().getDisplayMetrics());
        // Negative: only flings towards the left count.
        flingVelocityThreshold = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, this.context.getResources().getDisplayMetrics());
        // Children declared in XML are added after the constructor, so the panel lookup finds
        // nothing here and this call only creates the detector and touch listener.
        bindLogoutButton();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindLogoutButton() {
        // Runs from the constructor, onFinishInflate and every onLayout, so the lookup and sizing
        // below repeat on each layout pass.
        swipeView = findViewById(R.id.swipe_logout_button);
        if (swipeView != null) {
            if (listenerPending) {
                swipeView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener()
                                {
                                    @Override
                                    public void onGlobalLayout()
                                    {
                                        // Runs after a layout completes and the width is measured.
                                        // It recomputes buttonWidth and widens the logout button
                                        // to fill its parent. For example, a width of 1000 px
                                        // gives (int) 615.38 = 615.
                                        buttonWidth = (int) (SwipeableLogoutButtonLayout.this.getMeasuredWidth() * .61538464f);
                                        // The cast requires the button's parent to be a
                                        // LinearLayout; any other parent throws
                                        // ClassCastException.
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                        logoutButton.setLayoutParams(params);
                                        logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                        );
                listenerPending = false;
            }
            // Assigned before the global-layout callback can run, since that callback only fires
            // after a later layout.
            logoutButton = swipeView.findViewById(R.id.logout_button);

            // Before the first measure the width is 0, so early binds give buttonWidth 0.
            buttonWidth = (int) (SwipeableLogoutButtonLayout.this.getMeasuredWidth() * .61538464f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
            // Set only on a change: new params ask for another layout, which would run this again
            // on every frame and snap a drag back below.
            if (params.width != buttonWidth) {
                params.width = buttonWidth;
                logoutButton.setLayoutParams(params);
            }

            // Passing the current state again moves the panel back to its state's position after
            // super.onLayout placed it. No listener fires, because the state does not change.
            setState(state);
        }

        // One detector for the layout's life: a new one mid-gesture would not have seen its DOWN.
        if (detector == null) {
            detector = new GestureDetector(context, new GestureListener());
        }
        // Each call replaces the previous listener. DOWN and MOVE only feed the
        // detector, while UP and any other action, such as CANCEL, snap the panel via settle().
        setOnTouchListener((v, event) -> {
            // getAction() is not masked, so second-finger pointer events fall to the default
            // branch and settle the panel.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    return detector.onTouchEvent(event);
                case MotionEvent.ACTION_UP:
                    boolean rval = detector.onTouchEvent(event);
                    settle();
                    return rval;
                default:
                    settle();
                    return false;
            }
        });
    }

    /**
     * Snaps to the nearer end. In RIGHT mode the panel opens once its left edge is more than half
     * a button width inside the right edge. With width 1000 and buttonWidth 615 the limit is 1000
     * - 307 = 693: an offset of 650 opens and 800 closes.
     */
    private void settle() {
        int buttonWidth = this.buttonWidth;
        if (openMode == OpenMode.LEFT) {
            if (offset + buttonWidth < buttonWidth / 2) {
                setState(State.CLOSED);
            } else {
                setState(State.OPENED);
            }
        } else {
            if (offset < getMeasuredWidth() - buttonWidth / 2) {
                setState(State.OPENED);
            } else {
                setState(State.CLOSED);
            }
        }
    }

    public void setLogoutClickListener(OnClickListener listener) {
        // logoutButton is only set once the panel is bound after inflation; before that this call
        // throws NullPointerException.
        logoutButton.setOnClickListener(listener);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the next global layout recomputes buttonWidth from the new
        // width and sets the button to MATCH_PARENT. swipeView must already be bound.
        swipeView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                buttonWidth = (int) (SwipeableLogoutButtonLayout.this.getMeasuredWidth() * .61538464f);
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                logoutButton.setLayoutParams(params);
                                logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindLogoutButton();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bindLogoutButton();
    }

    /**
     * Stores the state and, once the panel exists, places it at that state's fixed offset, centred
     * vertically. For a height of 200 and a panel of 120 that gives top 40 and bottom 160. The
     * listener hears only real transitions, so repeating a state is silent.
     */
    public void setState(State state) {
        State prevState = this.state;
        this.state = state;
        if (swipeView != null) {
            int top = (getMeasuredHeight() - swipeView.getMeasuredHeight() ) / 2;
            int bottom = top + swipeView.getMeasuredHeight();

            if (openMode == OpenMode.LEFT) {
                if (state == State.CLOSED) {
                    offset = -buttonWidth;
                } else {
                    offset = 0;
                }
            } else {
                if (state == State.CLOSED) {
                    offset = getMeasuredWidth();
                } else {
                    offset = getMeasuredWidth() - buttonWidth;
                }
            }
            int right = offset + buttonWidth;
            swipeView.layout(offset, top, right, bottom);
        }

        if (prevState != state && stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch, including those aimed at children, which therefore receive clicks
        // only through performClick in onSingleTapUp.
        return true;
    }

    private class GestureListener implements GestureDetector.OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Re-arms the one-time direction decision made in onScroll for this gesture.
            scrolling = true;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            // No-op
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Each of these four views must exist under this layout, or the getHitRect calls below
            // throw NullPointerException.
            RelativeLayout container = findViewById(R.id.settings_cog_icon_container);
            LinearLayout accountInfoLayout = findViewById(R.id.account_info_layout);
            MaterialRadioButton accountToggle = findViewById(R.id.active_account_toggle);
            View messageCounter = findViewById(R.id.message_counter);
            Rect cogRect = new Rect();
            Rect radioRect = new Rect();
            Rect infoRect = new Rect();
            Rect logoutRect = new Rect();
            Rect countRect = new Rect();

            logoutButton.getHitRect(logoutRect);
            if (openMode == OpenMode.RIGHT) {
                // getHitRect is relative to the button's parent, so the horizontal span is
                // replaced with the panel's current span in this layout, which is where the tap
                // coordinates come from.
                logoutRect.left = offset;
                logoutRect.right = offset + buttonWidth;
            }
            container.getHitRect(cogRect);
            accountToggle.getHitRect(radioRect);
            accountInfoLayout.getHitRect(infoRect);
            messageCounter.getHitRect(countRect);
            // The order sets priority: the logout button (only while opened), then the cog
            // container, then the toggle, info or counter area. A tap anywhere else closes the
            // panel.
            if (state == State.OPENED && logoutRect.contains((int) e.getX(), (int) e.getY())) {
                logoutButton.performClick();
            } else if (cogRect.contains((int) e.getX(), (int) e.getY())) {
                container.performClick();
            } else if (radioRect.contains((int) e.getX(), (int) e.getY()) || infoRect.contains((int) e.getX(), (int) e.getY())
                    || countRect.contains((int) e.getX(),(int) e.getY())) {
                accountToggle.performClick();
            } else {
                setState(State.CLOSED);
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (e1 == null || e2 == null) {
                return false;
            }

            // The first move beyond 30 px decides once per gesture. Horizontal movement keeps the
            // parent from intercepting, and vertical movement lets it. X is tested first, so a
            // move past both limits at once counts as horizontal.
            if (scrolling && Math.abs(e1.getX() - e2.getX()) > 30) {
                getParent().requestDisallowInterceptTouchEvent(true);
                scrolling = false;
            } else if (scrolling && Math.abs(e1.getY() - e2.getY()) > 30) {
                getParent().requestDisallowInterceptTouchEvent(false);
                scrolling = false;
            }
            // distanceX is the previous x minus the current x, so negating it gives the finger's
            // motion. Dragging 40 px left moves the panel 40 px left, towards opened. The drag
            // applies even before the direction is decided.
            applyDrag(SwipeableLogoutButtonLayout.this, (int) -distanceX);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // No-op
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // The threshold is negative, so only leftward flings faster than 500dp/s that also
            // travel more than swipeThreshold count. In RIGHT mode such a fling opens the panel,
            // and slower or rightward flings change nothing.
            if (velocityX < flingVelocityThreshold && Math.abs(e1.getX() - e2.getX()) > swipeThreshold) {
                if (openMode == OpenMode.LEFT) {
                    if (e1.getX() > e2.getX()) {
                        setState(State.CLOSED);
                    } else {
                        setState(State.OPENED);
                    }
                } else {
                    if (e1.getX() > e2.getX()) {
                        setState(State.OPENED);
                    } else {
                        setState(State.CLOSED);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Moves the offset by the drag and clamps it to the open and closed ends, then lays the panel
     * out there. With width 1000, buttonWidth 615 and offset 1000, a drag of -500 gives 500, which
     * is clamped up to 385.
     */
    static void applyDrag(SwipeableLogoutButtonLayout view, int distanceX)
    {
        int top = (view.getMeasuredHeight() - view.swipeView.getMeasuredHeight() ) / 2;
        int bottom = top + view.swipeView.getMeasuredHeight();
        view.offset  = view.offset + distanceX;
        if (view.openMode == OpenMode.LEFT) {
            if (view.offset < -view.buttonWidth) {
                view.offset = -view.buttonWidth;
            }
            if (view.offset > 0) {
                view.offset = 0;
            }
        } else {
            if (view.offset < (view.getMeasuredWidth() - view.buttonWidth)) {
                view.offset = (view.getMeasuredWidth() - view.buttonWidth);
            }
            if (view.offset > view.getMeasuredWidth()) {
                view.offset = view.getMeasuredWidth();
            }
        }
        int left = view.offset;
        int right = left + view.buttonWidth;
        view.swipeView.layout(left, top, right, bottom);
    }
}
