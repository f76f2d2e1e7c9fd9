// Stand-in for the carousel library alirezat775.lib.carouselview, which cannot be had:
// the base type of an item the carousel shows.
package alirezat775.lib.carouselview;

public abstract class CarouselModel {
}
