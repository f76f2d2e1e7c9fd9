/*
 * Holds one exhibition record (an id, title and description string arrays, a poster string, share
 * image and text, a cache timestamp string, a from/to pair and an int type) and lets Android pass
 * it between components as a Parcelable. Objects are built through one of several constructors,
 * each filling a subset of the fields, or through setters. writeToParcel flattens every field in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Only the int constructor, setType or unparceling set type, so the other constructors
 * leave it at 0.
 */
package com.briravio.mmgs.revamp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExhibitionBean implements Parcelable {

    int exhibit_id;

    String[] exhibit_title;

    String[] exhibit_desc;

    String exhibit_poster, exhibit_share_image, exhibit_share_text, cache_updated_at, exhibit_from, exhibit_to;

    /**
     * Stays 0 unless set by the int-only constructor, setType or the Parcel constructor. It is the
     * last value parceled, so a reader must consume the nine values before it first.
     */
    int type = 0;

    public ExhibitionBean(String[] exhibit_title, String[] exhibit_desc, String exhibit_poster) {
        this.exhibit_title = exhibit_title;
        this.exhibit_desc = exhibit_desc;
        this.exhibit_poster = exhibit_poster;
    }
    /**
     * Sets only type; every other field stays null or 0, so code reading titles or the poster from
     * such an object must cope with null.
     */
    public ExhibitionBean(int type) {
        this.type = type;
    }

    public ExhibitionBean() {
    }

    public ExhibitionBean(int exhibit_id, String[] exhibit_title, String exhibit_poster) {
        this.exhibit_id = exhibit_id;
        this.exhibit_title = exhibit_title;
        this.exhibit_poster = exhibit_poster;
    }

    public ExhibitionBean(int exhibit_id, String[] exhibit_title, String[] exhibit_desc, String exhibit_poster) {
        this.exhibit_id = exhibit_id;
        this.exhibit_title = exhibit_title;
        this.exhibit_desc = exhibit_desc;
        this.exhibit_poster = exhibit_poster;
    }

    public ExhibitionBean(int exhibit_id, String[] exhibit_title, String[] exhibit_desc, String exhibit_poster, String exhibit_share_image, String exhibit_share_text) {
        this.exhibit_id = exhibit_id;
        this.exhibit_title = exhibit_title;
        this.exhibit_desc = exhibit_desc;
        this.exhibit_poster = exhibit_poster;
        this.exhibit_share_image = exhibit_share_image;
        this.exhibit_share_text = exhibit_share_text;
    }

    public ExhibitionBean(int exhibit_id, String[] exhibit_title, String[] exhibit_desc, String exhibit_poster, String exhibit_share_image, String exhibit_share_text, String cache_updated_at) {
        this.exhibit_id = exhibit_id;
        this.exhibit_title = exhibit_title;
        this.exhibit_desc = exhibit_desc;
        this.exhibit_poster = exhibit_poster;
        this.exhibit_share_image = exhibit_share_image;
        this.exhibit_share_text = exhibit_share_text;
        this.cache_updated_at = cache_updated_at;
    }

    public ExhibitionBean(int exhibit_id, String[] exhibit_title, String[] exhibit_desc, String exhibit_poster, String exhibit_share_image, String exhibit_share_text, String cache_updated_at, String exhibit_from, String exhibit_to) {
        this.exhibit_id = exhibit_id;
        this.exhibit_title = exhibit_title;
        this.exhibit_desc = exhibit_desc;
        this.exhibit_poster = exhibit_poster;
        this.exhibit_share_image = exhibit_share_image;
        this.exhibit_share_text = exhibit_share_text;
        this.cache_updated_at = cache_updated_at;
        this.exhibit_from = exhibit_from;
        this.exhibit_to = exhibit_to;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the id, two string arrays, six
     * strings, then type. Changing the order or adding a field on only one side shifts every later
     * read. For example, swapping the poster and share-image writes would load the share image
     * into exhibit_poster.
     */
    protected ExhibitionBean(Parcel in) {
        exhibit_id = in.readInt();
        // createStringArray gives back null when a null array was written, so a bean parceled
        // without titles returns with null rather than an empty array.
        exhibit_title = in.createStringArray();
        exhibit_desc = in.createStringArray();
        exhibit_poster = in.readString();
        exhibit_share_image = in.readString();
        exhibit_share_text = in.readString();
        cache_updated_at = in.readString();
        exhibit_from = in.readString();
        exhibit_to = in.readString();
        type = in.readInt();
    }

    /**
     * The framework calls this to rebuild instances, for example from an Intent extra or a Bundle.
     * newArray only allocates, leaving every entry null.
     */
    public static final Creator<ExhibitionBean> CREATOR = new Creator<ExhibitionBean>() {
        @Override
        public ExhibitionBean createFromParcel(Parcel in) {
            return new ExhibitionBean(in);
        }

        @Override
        public ExhibitionBean[] newArray(int size) {
            return new ExhibitionBean[size];
        }
    };

    public String[] getExhibit_desc() {
        return exhibit_desc;
    }

    /**
     * Stores the caller's array reference directly, so later changes to that array show through
     * this bean.
     */
    public void setExhibit_desc(String[] exhibit_desc) {
        this.exhibit_desc = exhibit_desc;
    }

    public int getExhibit_id() {
        return exhibit_id;
    }

    public void setExhibit_id(int id) {
        this.exhibit_id = id;
    }

    /**
     * Returns the stored array itself, so a caller that edits its elements changes this bean's
     * titles.
     */
    public String[] getExhibit_title() {
        return exhibit_title;
    }

    public void setExhibit_title(String[] title) {
        this.exhibit_title = title;
    }

    public String getExhibit_poster() {
        return exhibit_poster;
    }

    public void setExhibit_poster(String poster) {
        this.exhibit_poster = poster;
    }

    public String getExhibit_share_image() {
        return exhibit_share_image;
    }

    public void setExhibit_share_image(String exhibit_share_image) {
        this.exhibit_share_image = exhibit_share_image;
    }

    public String getExhibit_share_text() {
        return exhibit_share_text;
    }

    public void setExhibit_share_text(String exhibit_share_text) {
        this.exhibit_share_text = exhibit_share_text;
    }

    public String getCache_updated_at() {
        return cache_updated_at;
    }

    public void setCache_updated_at(String cache_updated_at) {
        this.cache_updated_at = cache_updated_at;
    }

    public String getExhibit_from() {
        return exhibit_from;
    }

    public void setExhibit_from(String exhibit_from) {
        this.exhibit_from = exhibit_from;
    }

    public String getExhibit_to() {
        return exhibit_to;
    }

    public void setExhibit_to(String exhibit_to) {
        this.exhibit_to = exhibit_to;
    }

    /**
     * Returns 0 because only ints, strings and string arrays are written, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exhibit_id);
        dest.writeStringArray(exhibit_title);
        dest.writeStringArray(exhibit_desc);
        dest.writeString(exhibit_poster);
        dest.writeString(exhibit_share_image);
        dest.writeString(exhibit_share_text);
        dest.writeString(cache_updated_at);
        dest.writeString(exhibit_from);
        dest.writeString(exhibit_to);
        dest.writeInt(type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
