/*
 * Carousel item for one museum: image drawable resource ids, a title array and a numeric id, all
 * fixed at construction.
 */
package com.briravio.mmgs.revamp.model;

import alirezat775.lib.carouselview.CarouselModel;

public class MuseumCarouselModel extends CarouselModel {
    private int[] imageDrawable;
    private String[] title;
    private int id;

    public MuseumCarouselModel(int[] imageDrawable, String[] title, int id) {
        this.imageDrawable = imageDrawable;
        this.title = title;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int[] getImageDrawable() {
        return imageDrawable;
    }

    public String[] getTitle() {
        return title;
    }
}
