/*
 * Process-wide store for museum data loaded at runtime: the selected museum code, the museum and
 * museum-details JSON, website texts and a list of exhibition beans, all in one lazily created
 * instance. Screens write into it and read from it instead of passing the data around.
 * getExhibitionBeanById looks in the bean list first and then falls back to the details JSON.
 */
package com.briravio.mmgs.revamp.model;

import com.briravio.mmgs.revamp.bean.ExhibitionBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonStore {
    private static JsonStore instance;

    private int museum;
    private JSONObject museumJson, museumDetailsJson;
    private String[] website;
    /**
     * Starts empty, so lookups before setExhibitionBeans go straight to the JSON fallback.
     */
    private ArrayList<ExhibitionBean> exhibitionBeans = new ArrayList<>();

    /**
     * Created lazily on the first call, with no locking.
     */
    public static JsonStore getInstance() {
        if (instance == null) {
            instance = new JsonStore();
        }
        return instance;
    }

    public int getMuseum() {
        return museum;
    }

    public void setMuseum(int museum) {
        this.museum = museum;
    }

    public void setMuseumJson(JSONObject museumJson) {
        this.museumJson = museumJson;
    }

    public JSONObject getMuseumDetailsJson() {
        return museumDetailsJson;
    }

    public void setMuseumDetailsJson(JSONObject museumDetailsJson) {
        this.museumDetailsJson = museumDetailsJson;
    }

    public String[] getWebsite() {
        return website;
    }

    public void setWebsite(String[] website) {
        this.website = website;
    }

    public void setExhibitionBeans(ArrayList<ExhibitionBean> exhibitionBeans) {
        this.exhibitionBeans = exhibitionBeans;
    }

    /**
     * Returns a bean from the list when its id matches. Otherwise it builds a new bean from the
     * matching entry of the details JSON "exhibitions" array, creating a fresh object on each
     * call. Returns null when details are not loaded, no entry matches, or a required key is
     * missing; a missing optional text becomes an empty string.
     */
    public ExhibitionBean getExhibitionBeanById(int id) {
        for (ExhibitionBean bean : exhibitionBeans) {
            if (bean.getExhibit_id() == id) {
                return bean;
            }
        }
        if (museumDetailsJson == null) {
            return null;
        }
        try {
            JSONArray exhibitions = museumDetailsJson.getJSONArray("exhibitions");
            for (int i = 0; i < exhibitions.length(); i++) {
                JSONObject exhibition = exhibitions.getJSONObject(i);
                // getInt throws JSONException for an entry without exhibit_id, which ends the
                // search and returns null even if a later entry would match.
                if (exhibition.getInt("exhibit_id") == id) {
                    JSONObject config = exhibition.getJSONObject("exhibit_config");
                    return new ExhibitionBean(id,
                            new String[]{exhibition.optString("exhibit_title_eng"),
                                    exhibition.optString("exhibit_title_cht"),
                                    exhibition.optString("exhibit_title_chn")},
                            new String[]{exhibition.optString("exhibit_desc_eng"),
                                    exhibition.optString("exhibit_desc_cht"),
                                    exhibition.optString("exhibit_desc_chn")},
                            config.optString("exhibit_poster"),
                            config.optString("exhibit_share_image"),
                            config.optString("exhibit_share_text"),
                            exhibition.optString("cache_updated_at"),
                            exhibition.optString("exhibit_from"),
                            exhibition.optString("exhibit_to"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches the "exhibits" array, not "exhibitions", and returns -1 when no entry matches or
     * the JSON cannot be read. The details must already be loaded.
     */
    public int getExhibitParentById(int exhibitId) {
        try {
            JSONArray exhibits = museumDetailsJson.getJSONArray("exhibits");
            for (int i = 0; i < exhibits.length(); i++) {
                JSONObject exhibit = exhibits.getJSONObject(i);
                if (exhibit.getInt("exhibit_id") == exhibitId) {
                    return exhibit.getInt("exhibit_parent");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
