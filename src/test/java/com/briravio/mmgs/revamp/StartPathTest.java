/*
 * Walks the first-run path from the splash screen through terms and tutorial to landing, building
 * each screen from the intent the previous one started. A second test compares the measured height
 * of the terms text in Chinese and in English. A third replays a denied and then granted location
 * request to check that the terms screen is started exactly once. Permissions are granted on the
 * application shadow before the splash runs, so its checks pass without prompts.
 */
package com.briravio.mmgs.revamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.TAC;
import com.briravio.mmgs.Wait;
import com.bluejamesbond.text.DocumentView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void aNewUserAgreesToTheTermsSeesTheTutorialAndReachesLanding() throws Exception {
        ContentServer.start(18080);
        // Granted before the splash is built so it moves on by itself instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Three seconds of looper time let the splash's delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TAC.class.getName(), next.getComponent().getClassName());

        TAC tac = Robolectric.buildActivity(TAC.class, next).setup().get();
        Button agree = tac.findViewById(R.id.btn_TAC_agree);
        ScrollView terms = tac.findViewById(R.id.TAC_scrollView);
        // Scrolling to the bottom of the content is what enables the agree button, but only once
        // the scroll listeners are told of it.
        terms.scrollTo(0, terms.getChildAt(0).getBottom());
        // the frame Android draws after a scroll tells the scroll listeners; Robolectric draws none
        ReflectionHelpers.callInstanceMethod(terms.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(agree.isEnabled());
        agree.performClick();
        next = shadowOf(tac).getNextStartedActivity();
        assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());

        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, next).setup().get();
        tutorial.findViewById(R.id.done).performClick();
        next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Landing.class.getName(), next.getComponent().getClassName());

        Landing landing = Robolectric.buildActivity(Landing.class, next).setup().get();
        final RecyclerView carousel = landing.findViewById(R.id.carousel_view);
        final RecyclerView exhibitions = landing.findViewById(R.id.rv_exhibition);
        // Waits until the exhibition list holds two rows, so the asynchronous loading has run
        // before the carousel is counted.
        Wait.until(() -> exhibitions.getAdapter() != null && exhibitions.getAdapter().getItemCount() == 2);
        // five museums are enabled; the stand-in reports the Sun Yat-sen museum closed
        assertEquals(5, carousel.getAdapter().getItemCount());
        assertEquals(View.GONE, landing.findViewById(R.id.bullet_6).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void theChineseTermsBeginOnTheFirstScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The zh-rTW qualifier makes the first terms screen Chinese; writing Language 0 then makes
        // the second one English.
        int chinese = termsHeight(shadowOf(splash).getNextStartedActivity());
        splash.getSharedPreferences("Setting", 0).edit().putInt("Language", 0).commit();
        int english = termsHeight(new Intent(splash, TAC.class));
        // The bound is loose: the Chinese text may be taller than the English, just not twice as
        // tall. The message prints both heights on failure.
        assertTrue(chinese + " px against " + english, chinese < 2 * english);
    }

    private static int termsHeight(Intent intent) {
        DocumentView terms = Robolectric.buildActivity(TAC.class, intent).setup().get().findViewById(R.id.TAC_Content);
        // Width is fixed at exactly 1080 px and height is left unspecified, so the result is the
        // full text height at that width.
        terms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return terms.getMeasuredHeight();
    }

    @Test
    public void grantingLocationWhenAskedAgainAfterTheReminderOpensTheNextScreenOnce() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // the user denies location, taps the reminder's OK and grants it when asked again
        splash.onRequestPermissionsResult(splash.GPS, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        splash.onRequestPermissionsResult(splash.GPS, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Four seconds cover the three-second splash delay, so any start the grant scheduled has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        int opened = 0;
        // Drains every intent the splash started and counts those for TAC, so a second start from
        // the repeated request would show up as two.
        for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null; next = shadowOf(splash).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TAC.class.getName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
    }
}
