package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briravio.mmgs.R;
import com.briravio.mmgs.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BaseTabActivityTest {

    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        ContentServer.start(18080);
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
        // Every test starts in English at font size 1 with museum 0. tearDown restores the two
        // values the menu actions change.
        settings.edit().putInt("Language", 0).putInt("FontSize", 1).putInt("museum", 0).apply();
    }

    @After
    public void tearDown() {
        settings.edit().putInt("Language", 0).putInt("FontSize", 1).apply();
    }

    @Test
    public void theOptionsMenuRelabelsTheShownScreenAndOpensNewsAboutAndCodeEntry() {
        Landing landing = LandingTest.showLanding(null, 101);
        Toolbar actionBar = landing.findViewById(androidx.appcompat.R.id.action_bar);
        // The menu is filled in after setup, so the test waits until the language item exists.
        Wait.until(() -> actionBar.getMenu().findItem(R.id.menu_language) != null);
        Menu menu = actionBar.getMenu();
        TextView nowShowing = landing.findViewById(R.id.tv_exhibition);
        float size = nowShowing.getTextSize();

        // The shown screen is relabelled at once, but the menu titles change later, hence the wait
        // below.
        menu.performIdentifierAction(R.id.menu_traditional_chinese, 0);
        menu.performIdentifierAction(R.id.menu_text_large, 0);
        assertEquals("現正展出", nowShowing.getText().toString());
        assertTrue(nowShowing.getTextSize() > size);
        Wait.until(() -> "最新消息".equals(actionBar.getMenu().findItem(R.id.menu_news).getTitle().toString()));

        menu.performIdentifierAction(R.id.menu_news, 0);
        // getNextStartedActivity consumes each intent, so every call sees the next start.
        assertEquals(News.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.menu_about, 0);
        Intent about = shadowOf(landing).getNextStartedActivity();
        TextView aboutTitle = Robolectric.buildActivity(About.class, about).setup().get().findViewById(R.id.topbar_title);
        assertEquals("關於這個程式", aboutTitle.getText().toString());

        menu.performIdentifierAction(R.id.menu_exhibit_code, 0);
        // The code entry is started for a result. Its result is handed back to the landing by
        // hand.
        ShadowActivity.IntentForResult codeEntry = shadowOf(landing).getNextStartedActivityForResult();
        ExhibitCodeInput input = Robolectric.buildActivity(ExhibitCodeInput.class, codeEntry.intent).setup().get();
        ((EditText) input.findViewById(R.id.etexhibitinput)).setText("S01");
        input.findViewById(R.id.btnExhibitInput).performClick();
        shadowOf(landing).receiveResult(codeEntry.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The entered code "S01" becomes the data of the next started activity.
        assertEquals("imguide://S01", shadowOf(landing).getNextStartedActivity().getDataString());
    }
}
