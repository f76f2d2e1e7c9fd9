// Stand-in for the carousel library alirezat775.lib.carouselview, which cannot be had:
// the adapter holding the carousel's items.
package alirezat775.lib.carouselview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> {

    private final List<CarouselModel> items = new ArrayList<>();

    public List<CarouselModel> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CarouselViewHolder extends RecyclerView.ViewHolder {
        public CarouselViewHolder(View itemView) {
            super(itemView);
        }
    }
}
