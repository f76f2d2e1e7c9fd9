package com.briravio.mmgs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private Context context;
    private File exhibition;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        exhibition = new File(context.getCacheDir(), "exhibit_cache_0/0_5");
        new File(exhibition, "7").mkdirs();
        write(new File(exhibition, "details.json"), "{\"updated_at\":\"2020-01-02 10:00:00\",\"mapping_str\":\"{}\"}");
        write(new File(exhibition, "7/a.jpg"), "jpg");
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void updateIsNeededOnlyWhenTheServerDataIsNewer() {
        CacheManager cache = new CacheManager(context, 0);
        assertTrue(cache.checkHasCache(0, 5));
        assertTrue(cache.checkNeedUpdate(0, 5, "2020-01-03 10:00:00"));
        assertFalse(cache.checkNeedUpdate(0, 5, "2020-01-02 10:00:00"));
        assertFalse(cache.checkNeedUpdate(0, 5, "2019-12-31 10:00:00"));
    }

    @Test
    public void deleteRemovesTheFilesAndTheEntry() {
        CacheManager cache = new CacheManager(context, 0);
        assertTrue(cache.deleteCache(0, 5));
        assertFalse(exhibition.exists());
        assertFalse(cache.checkHasCache(0, 5));
        assertFalse(new CacheManager(context, 0).checkHasCache(0, 5));
    }
}
