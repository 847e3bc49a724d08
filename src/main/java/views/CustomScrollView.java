/*
 * A ScrollView whose touch scrolling can be switched off, and which notifies a listener when
 * scrolled exactly to the bottom. Every scroll change compares the last child's bottom edge with
 * the bottom of the visible area.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * Defaults to true and is read by onTouchEvent on every event.
     */
    private boolean mScrollEnabled = true;

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public void setScrollEnabled(boolean mScrollEnabled) {
        this.mScrollEnabled = mScrollEnabled;
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public CustomScrollView(Context context) {
        super(context);
        Init();
    }

    void Init(){
        this.setSmoothScrollingEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Example: a child bottom of 2000, a view height of 800 and scrollY 1200 give a diff of 0
        // and a call. The check runs before super on each change that lands exactly there.
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(getHeight() + getScrollY()));

        if (diff == 0 && mListener != null) {
            mListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    IScrollViewExtBottomReached mListener;

    public IScrollViewExtBottomReached getScrollViewExtBottomReached() {
        return mListener;
    }

    public void setIScrollViewExtBottomReached(IScrollViewExtBottomReached onScrollViewExtBottomReached) {
        mListener = onScrollViewExtBottomReached;
    }

    public interface IScrollViewExtBottomReached {
        public void onBottomReached();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event scrolls the view only while scrolling is enabled
        if (mScrollEnabled) super.onTouchEvent(ev);
        // Returning false while disabled reports the event as unconsumed, so a gesture whose down
        // event is refused sends no further events here.
        return mScrollEnabled;
    }
}
