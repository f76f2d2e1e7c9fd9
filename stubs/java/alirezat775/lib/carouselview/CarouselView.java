// Stand-in for the carousel library alirezat775.lib.carouselview, which cannot be had:
// the RecyclerView the carousel lays its items in.
package alirezat775.lib.carouselview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends RecyclerView {

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
