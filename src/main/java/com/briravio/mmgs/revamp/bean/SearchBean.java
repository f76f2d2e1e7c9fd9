/*
 * Mutable holder for one search result, with a three-language title array. Fields are filled
 * either by the six-argument constructor or one by one through setters.
 */
package com.briravio.mmgs.revamp.bean;

public class SearchBean {
    String search_type, search_id, search_image, search_from, search_to, exhibit_parent;

    String[] search_title;

    /**
     * Leaves every field null until the setters fill them.
     */
    public SearchBean() {
    }

    /**
     * Does not set exhibit_parent, which stays null unless setExhibit_parent is called. The title
     * array is kept by reference, so later edits to the caller's array show here.
     */
    public SearchBean(String search_type, String search_id, String search_image, String[] search_title, String search_from, String search_to) {
        this.search_type = search_type;
        this.search_id = search_id;
        this.search_image = search_image;
        this.search_title = search_title;
        this.search_from = search_from;
        this.search_to = search_to;
    }

    public String getSearch_type() {
        return search_type;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    public String getSearch_id() {
        return search_id;
    }

    public void setSearch_id(String search_id) {
        this.search_id = search_id;
    }

    public String getSearch_image() {
        return search_image;
    }

    public void setSearch_image(String search_image) {
        this.search_image = search_image;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getSearch_title() {
        return search_title;
    }

    public void setSearch_title(String[] search_title) {
        this.search_title = search_title;
    }

    public String getSearch_from() {
        return search_from;
    }

    public void setSearch_from(String search_from) {
        this.search_from = search_from;
    }

    public String getSearch_to() {
        return search_to;
    }

    public void setSearch_to(String search_to) {
        this.search_to = search_to;
    }

    public String getExhibit_parent() {
        return exhibit_parent;
    }

    public void setExhibit_parent(String exhibit_parent) {
        this.exhibit_parent = exhibit_parent;
    }
}
