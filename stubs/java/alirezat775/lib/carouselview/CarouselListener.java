// Stand-in for the carousel library alirezat775.lib.carouselview, which cannot be had:
// told when the carousel moves and which item it settles on.
package alirezat775.lib.carouselview;

public interface CarouselListener {
    void onPositionChange(int position);

    void onScroll(int currentPosition, int scrolledOffset);
}
