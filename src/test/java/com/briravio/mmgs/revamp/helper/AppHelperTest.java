/*
 * Checks that AppHelper keeps bookmarks per value of its first argument. Removing exhibit 5 under
 * 0 leaves exhibit 7 under 0 and exhibit 5 under 11 bookmarked. A key that was never added, such
 * as 12, reads as not bookmarked.
 */
package com.briravio.mmgs.revamp.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void bookmarksAreAddedAndRemovedPerMuseum() {
        AppHelper helper = AppHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.addToBookmark(0, 5);
        helper.addToBookmark(0, 7);
        helper.addToBookmark(11, 5);
        assertTrue(helper.isBookmarked(0, 5));

        helper.removeBookmark(0, 5);
        assertFalse(helper.isBookmarked(0, 5));
        assertTrue(helper.isBookmarked(0, 7));
        assertTrue(helper.isBookmarked(11, 5));
        assertFalse(helper.isBookmarked(11, 7));
        assertFalse(helper.isBookmarked(12, 5));
    }
}
