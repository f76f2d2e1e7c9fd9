// Stand-in for the carousel library alirezat775.lib.carouselview, which cannot be had:
// a horizontal carousel on a RecyclerView that snaps to one item at a time and reports
// the item it settles on to its listeners.
package alirezat775.lib.carouselview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Carousel {

    private final CarouselView view;
    private final CarouselAdapter adapter;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<CarouselListener> listeners = new ArrayList<>();
    private boolean scaleView;
    private int currentPosition = -1;

    public Carousel(Context context, CarouselView view, CarouselAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
        snapHelper.attachToRecyclerView(view);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleChildren();
                for (CarouselListener listener : listeners) {
                    listener.onScroll(currentPosition, dx);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapped = snapHelper.findSnapView(layoutManager);
                    if (snapped != null) {
                        settle(layoutManager.getPosition(snapped));
                    }
                }
            }
        });
    }

    public void setOrientation(int orientation, boolean reverseLayout, boolean snap) {
        layoutManager.setOrientation(orientation);
        layoutManager.setReverseLayout(reverseLayout);
        snapHelper.attachToRecyclerView(snap ? view : null);
    }

    public void scaleView(boolean scale) {
        scaleView = scale;
    }

    public void scrollSpeed(float speed) {
        // the stand-in moves to a position without an animation, so there is no speed to set
    }

    public void addCarouselListener(CarouselListener listener) {
        listeners.add(listener);
    }

    public void add(CarouselModel model) {
        adapter.getItems().add(model);
        adapter.notifyItemInserted(adapter.getItems().size() - 1);
    }

    public List<CarouselModel> getItems() {
        return adapter.getItems();
    }

    public void setCurrentPosition(int position) {
        view.scrollToPosition(position);
        settle(position);
    }

    private void settle(int position) {
        if (position == currentPosition || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        currentPosition = position;
        for (CarouselListener listener : listeners) {
            listener.onPositionChange(position);
        }
    }

    private void scaleChildren() {
        if (!scaleView) {
            return;
        }
        float centre = view.getWidth() / 2f;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            float offset = Math.abs(centre - (child.getLeft() + child.getRight()) / 2f);
            float scale = 1f - 0.2f * Math.min(1f, offset / Math.max(1f, centre));
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
