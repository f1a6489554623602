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
 * and the row at the centre gets a() while the others get b().
 */
public class WearableListView extends RecyclerView {

    /** Click listener. */
    public interface b {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /** Scroll listener: b() gets the scrolled amount, c() the scroll state. */
    public interface h {
        void a(int topOffset);

        void b(int amount);

        void c(int scrollState);

        void d(int scrollState);
    }

    public interface OnCenterProximityListener {
        void a(boolean animate);

        void b(boolean animate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    private b clickListener;
    private final List<h> scrollListeners = new ArrayList<>();

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        if (clickListener != null) clickListener.onClick((ViewHolder) getChildViewHolder(row));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (h listener : scrollListeners) listener.b(computeVerticalScrollOffset());
                notifyCenterProximity(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (h listener : scrollListeners) listener.c(newState);
            }
        });
    }

    public void setClickListener(b listener) {
        clickListener = listener;
    }

    public void a(h listener) {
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
            if (child == central) ((OnCenterProximityListener) child).a(animate);
            else ((OnCenterProximityListener) child).b(animate);
        }
    }
}
