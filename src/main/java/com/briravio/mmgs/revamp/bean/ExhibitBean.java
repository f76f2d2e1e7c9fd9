/*
 * Turns one exhibit's JSON text into a Serializable bean whose public fields hold plain strings,
 * numbers and per-language arrays, with the nested exhibit_config object and its beacon arrays
 * kept as JSON. The constructor does all the parsing in one pass and stops at the first
 * JSONException, so fields after the failing key keep their Java defaults. The raw text stays in
 * exhibitJson because the JSON-typed fields are transient, and readObject parses that text again
 * after deserialization to rebuild them. Everything else is plain getters, setters and a toString
 * over every field.
 */
package com.briravio.mmgs.revamp.bean;

import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Non-transient fields travel through Java serialization as they are, while the org.json fields
 * are marked transient and are rebuilt from exhibitJson on read.
 */
public class ExhibitBean implements Serializable {

    /**
     * exhibitJson is the source that readObject parses again, so changing it with setExhibitJson
     * changes what the transient JSON fields hold after the next deserialization, though not the
     * already parsed string fields.
     */
    public String exhibitJson,
            exhibit_id,
            exhibit_parent,
            exhibition_id,
            museum_id,
            exhibit_zone,
            map_id,
            route_id,
            node_id,
            floor_id,
            floor_level,
            path_id,
            path_node_id,
            facility_type;
    /**
     * Stored as int although the JSON carries them as strings, which the constructor converts with
     * Integer.parseInt.
     */
    public int
            exhibit_x,
            exhibit_y;
    public String
            exhibit_video,
            exhibit_audio;

    /**
     * Language slots follow the key suffixes read in the constructor: index 0 is _eng, 1 is _cht,
     * 2 is _chn, for example exhibit_title[1] comes from "exhibit_title_cht".
     */
    public String[] exhibit_title = new String[3];
    public String[] exhibit_desc = new String[3];

    // extra value from config
    transient JSONObject exhibit_config;
    /**
     * The three fields before the thumbnail stay null when their optional key is absent from
     * exhibit_config, while a missing thumbnail key ends parsing.
     */
    public String
            c_exhibitnodes,
            c_exhibit_share_image,
            c_exhibit_share_text,
            c_exhibit_thumbnail;
    /**
     * First index is the child slot 0 to 9, read from key number i + 1, and second index is the
     * language as in exhibit_title, so c_exhibit_name[9][2] comes from "exhibit_10_name_chn".
     */
    public String[][]
            c_exhibit_name = new String[10][3],
            c_exhibit_desc = new String[10][3];
    public String[]
            c_exhibit_image = new String[10];
    public String[][]
            c_exhibit_image_vo = new String[10][3],
            c_exhibit_image_desc = new String[10][3],
            c_exhibit_audio = new String[10][3];
    public String[]
            c_exhibit_videothumbnail = new String[10];
    public String[][]
            c_exhibit_video = new String[10][3];

    /**
     * Transient, so after deserialization these hold whatever readObject could parse from
     * exhibitJson, not values given to the setters before writing.
     */
    public transient JSONArray node_major, node_minor;
    public transient JSONObject exhibit_beacons;

    /**
     * Left at 0.0 when the JSON has no exhibit_map_lat or exhibit_map_lng, so a zero here may mean
     * absent rather than a real coordinate.
     */
    public double
            exhibit_map_lat,
            exhibit_map_lng;
    /**
     * Not transient, so it is restored by defaultReadObject and not recomputed in readObject.
     */
    public boolean public_exhibit;

    /**
     * Assignments run in the order of the JSON reads, and the single catch means the first missing
     * key ends parsing: a config without "exhibit_5_image" leaves slots 4 to 9 partly unset and
     * also skips the beacons, the public flag and the map coordinates. The bean is still
     * constructed in that case.
     */
    public ExhibitBean(String exhibitJson) {
        this.exhibitJson = exhibitJson;
        try {
            JSONObject objects = new JSONObject(exhibitJson);
            // Read first so the log message in the catch can name the exhibit; if this key itself
            // is missing the message starts with "null".
            this.exhibit_id = objects.getString("exhibit_id");
            this.exhibit_parent = objects.getString("exhibit_parent");
            this.exhibition_id = objects.getString("exhibition_id");
            this.museum_id = objects.getString("museum_id");
            this.exhibit_zone = objects.getString("exhibit_zone");
            this.map_id = objects.getString("map_id");
            this.route_id = objects.getString("route_id");
            this.node_id = objects.getString("node_id");
            this.floor_id = objects.getString("floor_id");
            this.floor_level = objects.getString("floor_level");
            this.path_id = objects.getString("path_id");
            this.path_node_id = objects.getString("path_node_id");
            this.facility_type = objects.getString("facility_type");
            // A non-numeric value throws NumberFormatException, which is not a JSONException, so
            // it is not caught below and the constructor throws instead of returning a partial
            // bean.
            this.exhibit_x = Integer.parseInt(objects.getString("exhibit_x"));
            this.exhibit_y = Integer.parseInt(objects.getString("exhibit_y"));
            this.exhibit_video = objects.getString("exhibit_video");
            this.exhibit_audio = objects.getString("exhibit_audio");

            // multi language
            this.exhibit_title[0] = objects.getString("exhibit_title_eng");
            this.exhibit_title[1] = objects.getString("exhibit_title_cht");
            this.exhibit_title[2] = objects.getString("exhibit_title_chn");
            this.exhibit_desc[0] = objects.getString("exhibit_desc_eng");
            this.exhibit_desc[1] = objects.getString("exhibit_desc_cht");
            this.exhibit_desc[2] = objects.getString("exhibit_desc_chn");

            // config
            this.exhibit_config = objects.getJSONObject("exhibit_config");
            // has() guards make these three keys optional, unlike the keys read without a check,
            // where absence throws JSONException.
            if (exhibit_config.has("exhibitnodes")) {
                this.c_exhibitnodes = exhibit_config.getString("exhibitnodes");
            }
            if (exhibit_config.has("exhibit_share_image")) {
                this.c_exhibit_share_image = exhibit_config.getString("exhibit_share_image");
            }
            if (exhibit_config.has("exhibit_share_text")) {
                this.c_exhibit_share_text = exhibit_config.getString("exhibit_share_text");
            }
            // Read without a has() check, so exhibit_config must contain exhibit_thumbnail or
            // every later field stays at its default.
            this.c_exhibit_thumbnail = exhibit_config.getString("exhibit_thumbnail");

            // child exhibit part
            for (int i = 0; i < 10; i++) {
                // All ten child slots are read unconditionally with keys built from i + 1, so the
                // config must carry every key from exhibit_1_ through exhibit_10_ even for unused
                // slots, or parsing stops at the first gap.
                this.c_exhibit_name[i][0] = exhibit_config.getString("exhibit_" + (i + 1) + "_name_eng");
                this.c_exhibit_name[i][1] = exhibit_config.getString("exhibit_" + (i + 1) + "_name_cht");
                this.c_exhibit_name[i][2] = exhibit_config.getString("exhibit_" + (i + 1) + "_name_chn");
                this.c_exhibit_desc[i][0] = exhibit_config.getString("exhibit_" + (i + 1) + "_desc_eng");
                this.c_exhibit_desc[i][1] = exhibit_config.getString("exhibit_" + (i + 1) + "_desc_cht");
                this.c_exhibit_desc[i][2] = exhibit_config.getString("exhibit_" + (i + 1) + "_desc_chn");
                this.c_exhibit_image[i] = exhibit_config.getString("exhibit_" + (i + 1) + "_image");
                // Only the image_vo texts go through Html.fromHtml, which strips tags and decodes
                // entities into plain text, while the other child texts keep the raw string as
                // given.
                this.c_exhibit_image_vo[i][0] = Html.fromHtml(exhibit_config.getString("exhibit_" + (i + 1) + "_image_vo_eng")).toString();
                this.c_exhibit_image_vo[i][1] = Html.fromHtml(exhibit_config.getString("exhibit_" + (i + 1) + "_image_vo_cht")).toString();
                this.c_exhibit_image_vo[i][2] = Html.fromHtml(exhibit_config.getString("exhibit_" + (i + 1) + "_image_vo_chn")).toString();
                this.c_exhibit_image_desc[i][0] = exhibit_config.getString("exhibit_" + (i + 1) + "_image_desc_eng");
                this.c_exhibit_image_desc[i][1] = exhibit_config.getString("exhibit_" + (i + 1) + "_image_desc_cht");
                this.c_exhibit_image_desc[i][2] = exhibit_config.getString("exhibit_" + (i + 1) + "_image_desc_chn");
                this.c_exhibit_audio[i][0] = exhibit_config.getString("exhibit_" + (i + 1) + "_audio_eng");
                this.c_exhibit_audio[i][1] = exhibit_config.getString("exhibit_" + (i + 1) + "_audio_cht");
                this.c_exhibit_audio[i][2] = exhibit_config.getString("exhibit_" + (i + 1) + "_audio_chn");
                this.c_exhibit_videothumbnail[i] = exhibit_config.getString("exhibit_" + (i + 1) + "_videothumbnail");
                this.c_exhibit_video[i][0] = exhibit_config.getString("exhibit_" + (i + 1) + "_video_eng");
                this.c_exhibit_video[i][1] = exhibit_config.getString("exhibit_" + (i + 1) + "_video_cht");
                this.c_exhibit_video[i][2] = exhibit_config.getString("exhibit_" + (i + 1) + "_video_chn");
            }

            // beacons
            this.exhibit_beacons = exhibit_config.getJSONObject("exhibit_beacons");
            // node_major and node_minor are the arrays inside exhibit_beacons, reached only after
            // all ten child slots parsed without error.
            this.node_major = exhibit_beacons.getJSONArray("node_major");
            this.node_minor = exhibit_beacons.getJSONArray("node_minor");

            // public exhibit flag
            if (exhibit_config.has("public") && exhibit_config.getInt("public") == 1)
                this.public_exhibit = true;

            // exhibit map location
            if (objects.has("exhibit_map_lat")) {
                // has() guards make the coordinates optional at the top level of the JSON, not
                // inside exhibit_config.
                this.exhibit_map_lat = objects.getDouble("exhibit_map_lat");
            }
            if (objects.has("exhibit_map_lng")) {
                this.exhibit_map_lng = objects.getDouble("exhibit_map_lng");
            }
        } catch (JSONException e) {
            // Only logged at debug level, so callers get no signal of a partial bean beyond null
            // or default fields.
            Log.d("mmgs_exhibit", exhibit_id + ": " + e.toString());
        }
    }

    // the JSON fields are not serializable: they are read again from exhibitJson
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores every non-transient field, including exhibitJson, which must happen first
        // because the parsing below reads it.
        in.defaultReadObject();
        try {
            // Rebuilds only the transient JSON fields, reading exhibit_config, then
            // exhibit_beacons inside it, then its two arrays, in the same nesting the constructor
            // used; a failure leaves the remaining ones null and is only logged.
            this.exhibit_config = new JSONObject(exhibitJson).getJSONObject("exhibit_config");
            this.exhibit_beacons = exhibit_config.getJSONObject("exhibit_beacons");
            this.node_major = exhibit_beacons.getJSONArray("node_major");
            this.node_minor = exhibit_beacons.getJSONArray("node_minor");
        } catch (JSONException e) {
            Log.d("mmgs_exhibit", exhibit_id + ": " + e.toString());
        }
    }

    /**
     * These accessors read and write the fields directly, and a setter does not update any derived
     * field, so for example setExhibitJson leaves exhibit_id and the arrays unchanged.
     */
    public String getExhibitJson() {
        return exhibitJson;
    }

    public void setExhibitJson(String exhibitJson) {
        this.exhibitJson = exhibitJson;
    }

    public String getExhibit_id() {
        return exhibit_id;
    }

    public void setExhibit_id(String exhibit_id) {
        this.exhibit_id = exhibit_id;
    }

    public String getExhibit_parent() {
        return exhibit_parent;
    }

    public void setExhibit_parent(String exhibit_parent) {
        this.exhibit_parent = exhibit_parent;
    }

    public String getExhibition_id() {
        return exhibition_id;
    }

    public void setExhibition_id(String exhibition_id) {
        this.exhibition_id = exhibition_id;
    }

    public String getMuseum_id() {
        return museum_id;
    }

    public void setMuseum_id(String museum_id) {
        this.museum_id = museum_id;
    }

    public String getExhibit_zone() {
        return exhibit_zone;
    }

    public void setExhibit_zone(String exhibit_zone) {
        this.exhibit_zone = exhibit_zone;
    }

    public String getMap_id() {
        return map_id;
    }

    public void setMap_id(String map_id) {
        this.map_id = map_id;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getFloor_level() {
        return floor_level;
    }

    public void setFloor_level(String floor_level) {
        this.floor_level = floor_level;
    }

    public String getPath_id() {
        return path_id;
    }

    public void setPath_id(String path_id) {
        this.path_id = path_id;
    }

    public String getPath_node_id() {
        return path_node_id;
    }

    public void setPath_node_id(String path_node_id) {
        this.path_node_id = path_node_id;
    }

    public String getFacility_type() {
        return facility_type;
    }

    public void setFacility_type(String facility_type) {
        this.facility_type = facility_type;
    }

    public int getExhibit_x() {
        return exhibit_x;
    }

    public void setExhibit_x(int exhibit_x) {
        this.exhibit_x = exhibit_x;
    }

    public int getExhibit_y() {
        return exhibit_y;
    }

    public void setExhibit_y(int exhibit_y) {
        this.exhibit_y = exhibit_y;
    }

    public String getExhibit_video() {
        return exhibit_video;
    }

    public void setExhibit_video(String exhibit_video) {
        this.exhibit_video = exhibit_video;
    }

    public String getExhibit_audio() {
        return exhibit_audio;
    }

    public void setExhibit_audio(String exhibit_audio) {
        this.exhibit_audio = exhibit_audio;
    }

    /**
     * Returns the array held by the bean itself, so writes into the returned array change this
     * bean.
     */
    public String[] getExhibit_title() {
        return exhibit_title;
    }

    public void setExhibit_title(String[] exhibit_title) {
        this.exhibit_title = exhibit_title;
    }

    public String[] getExhibit_desc() {
        return exhibit_desc;
    }

    public void setExhibit_desc(String[] exhibit_desc) {
        this.exhibit_desc = exhibit_desc;
    }

    public JSONObject getExhibit_config() {
        return exhibit_config;
    }

    /**
     * A config set here is transient and is replaced after deserialization by the one parsed from
     * exhibitJson.
     */
    public void setExhibit_config(JSONObject exhibit_config) {
        this.exhibit_config = exhibit_config;
    }

    public String getC_exhibitnodes() {
        return c_exhibitnodes;
    }

    public void setC_exhibitnodes(String c_exhibitnodes) {
        this.c_exhibitnodes = c_exhibitnodes;
    }

    public String getC_exhibit_share_image() {
        return c_exhibit_share_image;
    }

    public void setC_exhibit_share_image(String c_exhibit_share_image) {
        this.c_exhibit_share_image = c_exhibit_share_image;
    }

    public String getC_exhibit_share_text() {
        return c_exhibit_share_text;
    }

    public void setC_exhibit_share_text(String c_exhibit_share_text) {
        this.c_exhibit_share_text = c_exhibit_share_text;
    }

    public String getC_exhibit_thumbnail() {
        return c_exhibit_thumbnail;
    }

    public void setC_exhibit_thumbnail(String c_exhibit_thumbnail) {
        this.c_exhibit_thumbnail = c_exhibit_thumbnail;
    }

    public String[][] getC_exhibit_name() {
        return c_exhibit_name;
    }

    public void setC_exhibit_name(String[][] c_exhibit_name) {
        this.c_exhibit_name = c_exhibit_name;
    }

    public String[][] getC_exhibit_desc() {
        return c_exhibit_desc;
    }

    public void setC_exhibit_desc(String[][] c_exhibit_desc) {
        this.c_exhibit_desc = c_exhibit_desc;
    }

    public String[] getC_exhibit_image() {
        return c_exhibit_image;
    }

    public void setC_exhibit_image(String[] c_exhibit_image) {
        this.c_exhibit_image = c_exhibit_image;
    }

    public String[][] getC_exhibit_image_vo() {
        return c_exhibit_image_vo;
    }

    public void setC_exhibit_image_vo(String[][] c_exhibit_image_vo) {
        this.c_exhibit_image_vo = c_exhibit_image_vo;
    }

    public String[][] getC_exhibit_image_desc() {
        return c_exhibit_image_desc;
    }

    public void setC_exhibit_image_desc(String[][] c_exhibit_image_desc) {
        this.c_exhibit_image_desc = c_exhibit_image_desc;
    }

    public String[][] getC_exhibit_audio() {
        return c_exhibit_audio;
    }

    public void setC_exhibit_audio(String[][] c_exhibit_audio) {
        this.c_exhibit_audio = c_exhibit_audio;
    }

    public String[] getC_exhibit_videothumbnail() {
        return c_exhibit_videothumbnail;
    }

    public void setC_exhibit_videothumbnail(String[] c_exhibit_videothumbnail) {
        this.c_exhibit_videothumbnail = c_exhibit_videothumbnail;
    }

    public String[][] getC_exhibit_video() {
        return c_exhibit_video;
    }

    public void setC_exhibit_video(String[][] c_exhibit_video) {
        this.c_exhibit_video = c_exhibit_video;
    }

    public JSONObject getExhibit_beacons() {
        return exhibit_beacons;
    }

    public void setExhibit_beacons(JSONObject exhibit_beacons) {
        this.exhibit_beacons = exhibit_beacons;
    }

    public JSONArray getNode_major() {
        return node_major;
    }

    public void setNode_major(JSONArray node_major) {
        this.node_major = node_major;
    }

    public JSONArray getNode_minor() {
        return node_minor;
    }

    public void setNode_minor(JSONArray node_minor) {
        this.node_minor = node_minor;
    }

    /**
     * True only when exhibit_config had "public" equal to 1; absent, 0 or any other number leaves
     * it false.
     */
    public boolean isPublic_exhibit() {
        return public_exhibit;
    }

    public void setPublic_exhibit(boolean public_exhibit) {
        this.public_exhibit = public_exhibit;
    }

    public double getExhibit_map_lat() {
        return exhibit_map_lat;
    }

    public void setExhibit_map_lat(double exhibit_map_lat) {
        this.exhibit_map_lat = exhibit_map_lat;
    }

    public double getExhibit_map_lng() {
        return exhibit_map_lng;
    }

    public void setExhibit_map_lng(double exhibit_map_lng) {
        this.exhibit_map_lng = exhibit_map_lng;
    }

    @Override
    public String toString() {
        // Prints the full exhibitJson and exhibit_config along with every parsed field, with
        // Arrays.deepToString for the [10][3] tables, so the result repeats much of the JSON and
        // can be long.
        return "ExhibitBean{" +
                "exhibitJson='" + exhibitJson + '\'' +
                ", exhibit_id='" + exhibit_id + '\'' +
                ", exhibit_parent='" + exhibit_parent + '\'' +
                ", exhibition_id='" + exhibition_id + '\'' +
                ", museum_id='" + museum_id + '\'' +
                ", exhibit_zone='" + exhibit_zone + '\'' +
                ", map_id='" + map_id + '\'' +
                ", route_id='" + route_id + '\'' +
                ", node_id='" + node_id + '\'' +
                ", floor_id='" + floor_id + '\'' +
                ", floor_level='" + floor_level + '\'' +
                ", path_id='" + path_id + '\'' +
                ", path_node_id='" + path_node_id + '\'' +
                ", facility_type='" + facility_type + '\'' +
                ", exhibit_x=" + exhibit_x +
                ", exhibit_y=" + exhibit_y +
                ", exhibit_video='" + exhibit_video + '\'' +
                ", exhibit_audio='" + exhibit_audio + '\'' +
                ", exhibit_title=" + Arrays.toString(exhibit_title) +
                ", exhibit_desc=" + Arrays.toString(exhibit_desc) +
                ", c_exhibitnodes='" + c_exhibitnodes + '\'' +
                ", c_exhibit_share_image='" + c_exhibit_share_image + '\'' +
                ", c_exhibit_share_text='" + c_exhibit_share_text + '\'' +
                ", c_exhibit_thumbnail='" + c_exhibit_thumbnail + '\'' +
                ", c_exhibit_name=" + Arrays.deepToString(c_exhibit_name) +
                ", c_exhibit_desc=" + Arrays.deepToString(c_exhibit_desc) +
                ", c_exhibit_image=" + Arrays.toString(c_exhibit_image) +
                ", c_exhibit_image_vo=" + Arrays.deepToString(c_exhibit_image_vo) +
                ", c_exhibit_image_desc=" + Arrays.deepToString(c_exhibit_image_desc) +
                ", c_exhibit_audio=" + Arrays.deepToString(c_exhibit_audio) +
                ", c_exhibit_videothumbnail=" + Arrays.toString(c_exhibit_videothumbnail) +
                ", c_exhibit_video=" + Arrays.deepToString(c_exhibit_video) +
                ", exhibit_beacons=" + exhibit_beacons +
                ", node_major=" + node_major +
                ", node_minor=" + node_minor +
                ", exhibit_map_lat=" + exhibit_map_lat +
                ", exhibit_map_lng=" + exhibit_map_lng +
                ", public_exhibit=" + public_exhibit +
                ", exhibit_config=" + exhibit_config +
                '}';
    }
}
