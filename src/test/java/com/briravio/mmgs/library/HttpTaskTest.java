package com.briravio.mmgs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briravio.mmgs.revamp.utility.RestConnector;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * Holds the JSON on success, "failed" on failure, or null while no answer has come. JUnit
     * makes a new instance per test, so it starts null each time.
     */
    private final Object[] outcome = new Object[1];

    private void run(String url) throws InterruptedException {
        HttpTask task = new HttpTask();
        task.setTaskHandler(new HttpTask.HttpTaskHandler() {
            @Override
            public void taskSuccessful(JSONObject json) {
                outcome[0] = json;
            }

            @Override
            public void taskFailed() {
                outcome[0] = "failed";
            }
        });
        task.execute(url);
        // Waits up to 100 × 50 ms. The main looper is idled so a result delivered there reaches
        // the handler.
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void readsTheServersAnswers() throws Exception {
        ContentServer.start(18080);
        RestConnector connector = RestConnector.getInstance();
        connector.setEndpoint("http://localhost:18080/scm/");
        // get() returns the body as a string, and throws IOException when the connection fails, as
        // the next test shows.
        assertTrue(new JSONObject(connector.get("getMuseum")).has("exhibitions"));

        run("http://localhost:18080/getMuseumStatus");
        assertEquals("enabled", ((JSONObject) outcome[0]).getString("scm"));
    }

    @Test
    public void failsWhenNothingAnswers() throws Exception {
        RestConnector connector = RestConnector.getInstance();
        // Nothing listens on this port, so both the synchronous call and the task must fail.
        connector.setEndpoint("http://localhost:1/");
        try {
            connector.get("getMuseum");
            fail();
        } catch (IOException expected) {
        }

        run("http://localhost:1/getMuseumStatus");
        assertEquals("failed", outcome[0]);
    }
}
