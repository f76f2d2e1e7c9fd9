/*
 * Checks under Robolectric that an ExhibitBean built from an exhibit JSON string fills its fields,
 * with per-language text in arrays. It also checks that only a "public" value of 1 makes the
 * exhibit public. A third test checks that the bean comes back whole after it is put into an
 * Intent as a serializable extra, written to a Parcel and read back. The exhibit helper builds the
 * one JSON layout all three tests parse.
 */
package com.briravio.mmgs.revamp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExhibitBeanTest {

    /**
     * Builds an exhibit with a nested exhibit_config holding a thumbnail, the public flag, empty
     * beacon arrays and fields for exhibits 1 to 10. Each of those exhibits gets a name,
     * description, image description, audio, video and voice-over in eng, cht and chn. Each value
     * spells out its part, number and language, so exhibit 10's chn name is "name10chn".
     */
    static JSONObject exhibit(int publicFlag) throws Exception {
        JSONObject config = new JSONObject().put("exhibit_thumbnail", "thumb.png").put("public", publicFlag)
                .put("exhibit_beacons", new JSONObject().put("node_major", new org.json.JSONArray()).put("node_minor", new org.json.JSONArray()));
        for (int i = 1; i <= 10; i++) {
            for (String lang : new String[] {"eng", "cht", "chn"}) {
                for (String part : new String[] {"name", "desc", "image_desc", "audio", "video"}) {
                    config.put("exhibit_" + i + "_" + part + "_" + lang, part + i + lang);
                }
                // The voice-over is HTML, so the parse test can expect the plain text "voice over
                // 1" once it is trimmed.
                config.put("exhibit_" + i + "_image_vo_" + lang, "<p>voice <b>over</b> " + i + "</p>");
            }
            config.put("exhibit_" + i + "_image", "image" + i).put("exhibit_" + i + "_videothumbnail", "vt" + i);
        }
        JSONObject o = new JSONObject().put("exhibit_config", config).put("exhibit_map_lat", 22.3).put("exhibit_map_lng", 114.1);
        for (String key : new String[] {"exhibit_id", "exhibit_parent", "exhibition_id", "museum_id", "exhibit_zone", "map_id",
                "route_id", "node_id", "floor_id", "floor_level", "path_id", "path_node_id", "facility_type", "exhibit_video", "exhibit_audio",
                "exhibit_title_eng", "exhibit_title_cht", "exhibit_title_chn", "exhibit_desc_eng", "exhibit_desc_cht", "exhibit_desc_chn"}) {
            // Every top-level key except the titles gets the string "7", which is why exhibit_id
            // is expected to be "7".
            o.put(key, key.startsWith("exhibit_title") ? "Title " + key : "7");
        }
        // The coordinates are strings, yet the bean is expected to hold exhibit_x as the int 120.
        return o.put("exhibit_x", "120").put("exhibit_y", "80");
    }

    @Test
    public void parsesEveryPartOfAnExhibit() throws Exception {
        ExhibitBean bean = new ExhibitBean(exhibit(1).toString());
        assertEquals("7", bean.exhibit_id);
        assertEquals(120, bean.exhibit_x);
        // Languages map to indexes eng 0, cht 1, chn 2, and exhibit i maps to index i - 1, so
        // [9][2] is exhibit 10 in chn.
        assertEquals("Title exhibit_title_cht", bean.exhibit_title[1]);
        assertEquals("name10chn", bean.c_exhibit_name[9][2]);
        assertEquals("image10", bean.c_exhibit_image[9]);
        assertEquals("voice over 1", bean.c_exhibit_image_vo[0][0].trim());
        assertTrue(bean.public_exhibit);
        assertEquals(114.1, bean.exhibit_map_lng, 0.0001);
    }

    @Test
    public void onlyPublicOneMakesAnExhibitPublic() throws Exception {
        assertFalse(new ExhibitBean(exhibit(0).toString()).public_exhibit);
    }

    @Test
    public void passesAsASerializableExtraWithItsConfig() throws Exception {
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("exhibitBean", new ExhibitBean(exhibit(1).toString())).writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before it is read, or reading would start after
        // the data just written.
        parcel.setDataPosition(0);
        ExhibitBean bean = (ExhibitBean) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("exhibitBean");
        assertEquals("name10chn", bean.c_exhibit_name[9][2]);
        assertEquals("thumb.png", bean.getExhibit_config().getString("exhibit_thumbnail"));
        assertEquals(0, bean.node_major.length());
    }
}
