/* Stand-in for the Wear UI library widget (not served by any registry here); see README. */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list: a row click reaches the click listener, scrolling reaches the scroll listeners,
 * and the row at the centre gets onCenterPosition() while the others get
 * onNonCenterPosition().
 */
public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /** onAbsoluteScrollChange() gets the scrolled offset, onScrollStateChanged() the scroll state. */
    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    private ClickListener clickListener;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager, so after a scroll no row is snapped to the centre as the
        // library's list does.
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        // Any row's click comes here, and onTopEmptyRegionClick() is never called,
                        // unlike the library, which calls it for a tap on the empty top region.
                        if (clickListener != null) clickListener.onClick((ViewHolder) getChildViewHolder(row));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only onAbsoluteScrollChange() and onScrollStateChanged() are called; onScroll()
                // and onCentralPositionChanged() never are, while the library calls them as the
                // list scrolls.
                for (OnScrollListener listener : scrollListeners) listener.onAbsoluteScrollChange(computeVerticalScrollOffset());
                notifyCenterProximity(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : scrollListeners) listener.onScrollStateChanged(newState);
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyCenterProximity(false);
    }

    private void notifyCenterProximity(boolean animate) {
        View central = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof OnCenterProximityListener)) continue;
            if (child == central) ((OnCenterProximityListener) child).onCenterPosition(animate);
            else ((OnCenterProximityListener) child).onNonCenterPosition(animate);
        }
    }
}
