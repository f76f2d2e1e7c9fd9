/*
 * Holds one news item with three-language title and content arrays and passes it between
 * components as a Parcelable. The constructor packs the per-language strings into arrays.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 */
package com.briravio.mmgs.revamp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsBean implements Parcelable {
    String news_id, date, link, linkAddress;

    String[] title, news_content;

    public NewsBean(String news_id, String title_eng, String title_cht, String title_chn, String date, String content_eng, String content_cht, String content_chn, String link, String linkAddress) {
        this.news_id = news_id;
        // Indexes 0, 1 and 2 hold eng, cht and chn, the order AppHelper.getCurrentLanguageString
        // indexes by.
        this.title = new String[]{title_eng, title_cht, title_chn};
        this.date = date;
        this.news_content = new String[]{content_eng, content_cht, content_chn};
        this.link = link;
        this.linkAddress = linkAddress;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side
     * scrambles the fields.
     */
    protected NewsBean(Parcel in) {
        news_id = in.readString();
        title = in.createStringArray();
        date = in.readString();
        news_content = in.createStringArray();
        link = in.readString();
        linkAddress = in.readString();
    }

    /**
     * Required by Parcelable so the system can rebuild NewsBean instances and arrays.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };

    public String[] getTitle() {
        return title;
    }

    public String[] getNews_content() {
        return news_content;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(news_id);
        dest.writeStringArray(title);
        dest.writeString(date);
        dest.writeStringArray(news_content);
        dest.writeString(link);
        dest.writeString(linkAddress);
    }
}
