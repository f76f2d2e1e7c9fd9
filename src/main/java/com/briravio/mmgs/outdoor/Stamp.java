/*
 * A parcelable record for one stamp spot, holding drawable and exhibit ids, the spot name in three
 * forms, map coordinates, two flags, a date and a subcheckpoint string. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two must change
 * together. getName picks a name by language index, and getLatLng turns the stored coordinates
 * into a map LatLng.
 */
package com.briravio.mmgs.outdoor;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class Stamp implements Parcelable {
    /**
     * Android uses this creator to rebuild Stamps from a Parcel; each call delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>() {
        public Stamp createFromParcel(Parcel parcel) {
            return new Stamp(parcel);
        }

        public Stamp[] newArray(int length) {
            return new Stamp[length];
        }
    };
    private String drawable_id;
    private String exhibit_id;
    private String spotname_eng;
    private String spotname_cht;
    private String spotname_chn;

    /**
     * Boxed values that writeToParcel and getLatLng unbox, so a null lat or lng makes either call
     * throw NullPointerException.
     */
    private Double lat;
    private Double lng;
    public boolean exist;
    public boolean subset;
    public String date;
    public String subcheckpoint;

    public Stamp(){}


    /**
     * exist always starts false and date empty, whatever the caller passes; the Boolean subset is
     * unboxed, so null throws.
     */
    public Stamp(String ID,String exhibit_ID,String spotname_eng, String spotname_cht, String spotname_chn, Double lat, Double lng, Boolean subset, String subcheckpoint){
        this.drawable_id = ID; this.exhibit_id = exhibit_ID;
        this.spotname_eng = spotname_eng;this.spotname_chn = spotname_chn;this.spotname_cht = spotname_cht;
        this.lat = lat; this.lng = lng;
        this.exist = false; this.subset = subset;
        this.date = "";
        this.subcheckpoint = subcheckpoint;
    }

    protected Stamp(Parcel in) {
        this.drawable_id    =    in.readString();
        this.exhibit_id    =    in.readString();
        this.spotname_eng = in.readString();
        this.spotname_cht = in.readString();
        this.spotname_chn = in.readString();
        this.lat = in.readDouble(); this.lng =in.readDouble();
        // Each boolean travels as one byte, and any nonzero byte reads back as true, matching
        // writeToParcel.
        this.exist = in.readByte() != 0; this.subset = in.readByte() != 0;
        this.date = in.readString();
        this.subcheckpoint = in.readString();
    }

    public String getdrawableID(){
        return this.drawable_id;
    }
    public String getExhibit_id(){return this.exhibit_id;}
    public LatLng getLatLng(){ return new LatLng(lat,lng);
    }
    /**
     * Index 0 gives spotname_eng, 1 gives spotname_cht and 2 gives spotname_chn; any other index,
     * such as 3 or -1, falls back to spotname_eng.
     */
    public String getName(int lan){
        String name;
        switch (lan){
            case 0: name = spotname_eng;return name;
            case 1: name = spotname_cht;return name;
            case 2: name = spotname_chn;return name;
            default: name = spotname_eng;return name;
        }
    }
    public String getDate(){
        return date;
    }
    public String getSubcheckpoint() { return subcheckpoint; }

    /**
     * The write order here must match the read order in the Parcel constructor, or fields land in
     * the wrong members.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.drawable_id);
        dest.writeString(this.exhibit_id);
        dest.writeString(this.spotname_eng);
        dest.writeString(this.spotname_cht);
        dest.writeString(this.spotname_chn);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeByte((byte) (this.exist ? 1 : 0));
        dest.writeByte((byte) (this.subset ? 1 : 0));
        dest.writeString(this.date);
        dest.writeString(this.subcheckpoint);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Stamp{" +
                "drawable_id='" + drawable_id + '\'' +
                ", exhibit_id='" + exhibit_id + '\'' +
                ", spotname_eng='" + spotname_eng + '\'' +
                ", spotname_cht='" + spotname_cht + '\'' +
                ", spotname_chn='" + spotname_chn + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", exist=" + exist +
                ", subset=" + subset +
                ", date='" + date + '\'' +
                ", subcheckpoint='" + subcheckpoint + '\'' +
                '}';
    }
}
