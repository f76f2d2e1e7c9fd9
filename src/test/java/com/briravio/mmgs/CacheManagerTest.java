package com.briravio.mmgs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import server.ContentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private Context context;
    private File exhibition;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Builds the cache entry that calls with (0, 5) look for: details.json plus a subfolder 7
        // holding one file.
        exhibition = new File(context.getCacheDir(), "exhibit_cache_0/0_5");
        new File(exhibition, "7").mkdirs();
        // checkNeedUpdate compares against updated_at. mapping_str is an empty JSON object.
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
        // Only a strictly newer server time needs an update. An equal or older time does not.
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
        // A fresh CacheManager also finds nothing, so the deletion is not only held in memory.
        assertFalse(new CacheManager(context, 0).checkHasCache(0, 5));
    }

    @Test
    public void downloadsAnExhibitionZipFromTheServerAndFindsItsFiles() throws Exception {
        ContentServer.start(18080);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CacheManager cache = new CacheManager(activity, 0);
        // The download runs off the main thread. The loop polls up to 100 × 100 ms, about 10 s,
        // and idles the main looper so callbacks posted there can run.
        cache.downloadZipFile("http://localhost:18080/scm/downloadExhibitionZip/0/101", 0, 101);
        for (int i = 0; i < 100 && cache.getMapping(0, 101) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        JSONObject mapping = cache.getMapping(0, 101);
        assertNotNull(mapping);
        // Mapping keys are the remote URLs. Their values are the names passed to getFileUrl and
        // getImage.
        String image = "http://localhost:18080/media/photo.png";
        assertNotNull(cache.getFileUrl(0, 101, 1011, mapping.getString(image)));
        assertNotNull(cache.getImage(0, 101, 1011, mapping.getString(image)));
        // The stored update time is at least this one, so no update is needed.
        assertFalse(cache.checkNeedUpdate(0, 101, "2024-05-01 10:00:00"));
    }

    @Test
    public void findsMuseumOnesDownloadUnderTheNameItsReadersUse() throws Exception {
        ContentServer.start(18080);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CacheManager cache = new CacheManager(activity, 1);
        cache.downloadZipFile("http://localhost:18080/spm/downloadExhibitionZip/0/201", 1, 201);
        for (int i = 0; i < 100 && cache.getMapping(1, 201) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        JSONObject mapping = cache.getMapping(1, 201);
        assertNotNull(mapping);
        assertNotNull(cache.getImage(1, 201, 2011, mapping.getString("http://localhost:18080/media/photo.png")));
        // A new CacheManager for museum 1 finds the download, so the entry outlives the instance
        // that made it.
        assertTrue(new CacheManager(activity, 1).checkHasCache(1, 201));
    }
}
