/*
 * Checks that JsonStore.getExhibitionBeanById returns the stored ExhibitionBean itself when an id
 * matches. For an id that is only in the museum-details "exhibitions" array, it expects a new bean
 * built from that entry. The titles, the poster from exhibit_config and exhibit_to come from the
 * entry, and the share image is empty when the entry has none.
 */
package com.briravio.mmgs.revamp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.briravio.mmgs.revamp.bean.ExhibitionBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonStoreTest {

    @Test
    public void findsAnExhibitionOutsideTheStoredBeansInTheMuseumDetails() throws Exception {
        JsonStore store = JsonStore.getInstance();
        ExhibitionBean stored = new ExhibitionBean(1, new String[]{"Now", "現在", "现在"}, "now.jpg");
        ArrayList<ExhibitionBean> beans = new ArrayList<>();
        beans.add(stored);
        store.setExhibitionBeans(beans);
        store.setMuseumDetailsJson(new JSONObject("{\"exhibitions\":[{\"exhibit_id\":42,"
                + "\"exhibit_title_eng\":\"Past\",\"exhibit_title_cht\":\"過去\",\"exhibit_title_chn\":\"过去\","
                + "\"exhibit_config\":{\"exhibit_poster\":\"past.jpg\"},\"exhibit_to\":\"2020-01-01 00:00:00\"}]}"));

        // assertSame requires the very object stored above, not an equal copy.
        assertSame(stored, store.getExhibitionBeanById(1));
        ExhibitionBean past = store.getExhibitionBeanById(42);
        assertEquals(42, past.getExhibit_id());
        assertEquals("過去", past.getExhibit_title()[1]);
        assertEquals("past.jpg", past.getExhibit_poster());
        assertEquals("2020-01-01 00:00:00", past.getExhibit_to());
        // The entry has no share image key, and the test expects an empty string rather than null.
        assertEquals("", past.getExhibit_share_image());
    }
}
