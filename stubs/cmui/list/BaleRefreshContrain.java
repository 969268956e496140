// A small stand-in for outside code that no registry serves: a pull-to-refresh container
// around one list. A pull down while the list is at its top asks checkRefresh() and then
// calls onRefresh(); a pull up while it is at its end asks checkLoadMore() and then calls
// onLoadMore(). Only one runs at a time, until finishRefreshing().
package cmui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class BaleRefreshContrain extends FrameLayout {

    public interface OnCircleRefreshListener {
        void completeRefresh();

        boolean checkRefresh();

        void onRefresh();

        boolean checkLoadMore();

        void onLoadMore();
    }

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING_MORE = 2;

    /** How far (dp) the finger must pull before a release starts a refresh or load-more. */
    private static final int TRIGGER_DP = 60;

    private OnCircleRefreshListener listener;
    private final int touchSlop;
    private final int triggerDistance;
    private int state = IDLE;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 when not pulling. */
    private int pullDirection;

    public BaleRefreshContrain(Context context) {
        this(context, null);
    }

    public BaleRefreshContrain(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends the running refresh or load-more, puts the list back and calls completeRefresh(). */
    public void finishRefreshing() {
        if (state == IDLE) {
            return;
        }
        state = IDLE;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(0);
        }
        if (listener != null) {
            listener.completeRefresh();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = startPull(ev.getY() - downY);
                }
                // once a pull starts, the rest of the gesture comes to onTouchEvent
                return pullDirection != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached only when no child took the touch
                downY = ev.getY();
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = startPull(dy);
                }
                if (pullDirection != 0) {
                    follow(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pullDirection != 0) {
                    release(dy);
                }
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection != 0 && state == IDLE) {
                    View target = getTarget();
                    if (target != null) {
                        target.setTranslationY(0);
                    }
                }
                pullDirection = 0;
                return true;
            default:
                return true;
        }
    }

    /** The list: the first visible child. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    /** Which pull a drag of dy starts: 1 down at the top, -1 up at the end, 0 none. */
    private int startPull(float dy) {
        if (state != IDLE || listener == null) {
            return 0;
        }
        View target = getTarget();
        if (target == null) {
            return 0;
        }
        if (dy > touchSlop && !target.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && !target.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    /** The list follows the finger at half its distance, only in the pull's direction. */
    private void follow(float dy) {
        View target = getTarget();
        if (target == null) {
            return;
        }
        float offset = pullDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
        target.setTranslationY(offset / 2);
    }

    private void release(float dy) {
        View target = getTarget();
        boolean farEnough = pullDirection > 0 ? dy >= triggerDistance : -dy >= triggerDistance;
        if (farEnough && pullDirection > 0 && listener.checkRefresh()) {
            state = REFRESHING;
            // the list stays pulled down a little until finishRefreshing()
            if (target != null) {
                target.setTranslationY(triggerDistance / 2f);
            }
            listener.onRefresh();
        } else if (farEnough && pullDirection < 0 && listener.checkLoadMore()) {
            state = LOADING_MORE;
            if (target != null) {
                target.setTranslationY(-triggerDistance / 2f);
            }
            listener.onLoadMore();
        } else if (target != null) {
            target.setTranslationY(0);
        }
    }
}
