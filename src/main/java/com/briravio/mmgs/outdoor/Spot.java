/*
 * Holds one map location: titles in three languages, an id, coordinates and a type string. It
 * travels through a Bundle as a Parcelable, and writeToParcel and the Parcel constructor use the
 * same field order, which must stay in step.
 */
package com.briravio.mmgs.outdoor;

import android.os.Parcel;
import android.os.Parcelable;

public class Spot implements Parcelable {
    private String[] title;
    private String spotid, type;
    private double lat, lng;

    /**
     * Boxed Double coordinates are unboxed into primitives, so a null coordinate throws a
     * NullPointerException here.
     */
    public Spot(String titleEng, String titleCht, String titleChn, String spotid, Double lat, Double lng, String type) {
        this.title = new String[]{titleEng, titleCht, titleChn};
        this.spotid = spotid;
        this.lat = lat;
        this.lng = lng;
        this.type = type;
    }

    protected Spot(Parcel in) {
        title = in.createStringArray();
        spotid = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        type = in.readString();
    }

    public static final Creator<Spot> CREATOR = new Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel in) {
            return new Spot(in);
        }

        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };

    public String getTitle(int language) {
        // language indexes the titles in constructor order: English at 0, traditional at 1,
        // simplified at 2. Any other value throws ArrayIndexOutOfBoundsException.
        return title[language];
    }

    public String getSpotid() {
        return spotid;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(title);
        dest.writeString(spotid);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(type);
    }
}
