/*
 * Robolectric tests of the calculator pages through AppDriver: navigation and the back stack,
 * counting and realization on the permutation, variation and combination pages, the repetition
 * picture, the set generator, clear and reset, and BasePage.isThere. On a count tab the entries
 * are n, k, the repetition switch and the count. On a variation or combination realization tab
 * they are set, k, repetition, count, rank and item, while the permutation tab has set, count,
 * rank and item. In type, null keeps an entry's text, so later steps build on earlier ones.
 */
package com.galvivik.combcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galvivik.combcalc.pages.BasePage;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private final AppDriver app = new AppDriver();

    /**
     * The toolbar title and the checked drawer item must both match the open page.
     */
    private void assertPage(String title, int menuId) {
        assertEquals(title, app.title());
        NavigationView navigationView = app.activity.findViewById(R.id.nav_view);
        assertEquals(menuId, navigationView.getCheckedItem().getItemId());
    }

    private Button showButton(int tab, int index) {
        return app.entry(tab, index).findViewById(R.id.but_open);
    }

    /**
     * The show button must be enabled and must open the Viewer fragment.
     */
    private void assertShowOpensViewer(int tab, int index) {
        assertTrue(showButton(tab, index).isEnabled());
        app.tap(showButton(tab, index));
        assertNotNull(app.activity.getSupportFragmentManager().findFragmentByTag("Viewer"));
    }

    /** On a count tab (n, k, repetition, count): k above n without repetition. */
    private void assertKErrorEmptiesCount() {
        // Repetition must be off for k > n to be an error. The error appears on the k entry, and
        // the count is emptied rather than left stale.
        app.repetition(0, 2, false);
        app.type(0, "3", "4");
        app.ok();
        assertEquals(app.activity.getString(R.string.KMstBeLessThanOrEqualN), app.error(0, 1));
        assertEquals("", app.text(0, 3));
    }

    @Test
    public void panelsCardsAndDrawerOpenPagesAndBackReturns() {
        app.openPanel(R.id.preview_1);
        assertPage("Permutation", R.id.menu_permutation);
        app.back();
        assertPage("Combinatorics Calculator", R.id.menu_home);
        // example_3 is the "Variation with repetition" card, so it opens the variation page.
        app.openPanel(R.id.example_3);
        assertPage("Variation", R.id.menu_variation);
        app.drawer(R.id.menu_combination);
        assertPage("Combination", R.id.menu_combination);
        // Back retraces page changes made from the drawer: combination goes back to variation,
        // then to home. Back on home finishes the activity.
        app.back();
        assertPage("Variation", R.id.menu_variation);
        app.back();
        assertPage("Combinatorics Calculator", R.id.menu_home);
        assertFalse(app.activity.isFinishing());
        app.back();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void permutationCount() {
        app.openPanel(R.id.preview_1);
        app.type(0, "5");
        app.ok();
        assertEquals("120", app.text(0, 1));
        // The working is shown beside the count and begins with " = ".
        assertEquals(" = 5!", app.working(0, 1));
    }

    @Test
    public void permutationRealization() {
        app.openPanel(R.id.preview_1);
        app.tab(1);
        // Show stays disabled until a count exists.
        assertFalse(showButton(1, 1).isEnabled());
        // a,b,c in rank order gives a,b,c (0), a,c,b (1), b,a,c (2), b,c,a (3), c,a,b (4), c,b,a
        // (5), so rank 3 yields "b,c,a" and the count is 3! = 6.
        app.type(1, "a,b,c", null, "3");
        app.ok();
        assertEquals("b,c,a", app.text(1, 3));
        assertEquals("6", app.text(1, 1));
        // With rank empty and an item given, the item is ranked: c,a,b is rank 4.
        app.type(1, null, null, "", "c,a,b");
        app.ok();
        assertEquals("4", app.text(1, 2));
        // With both rank and item empty, rank 0 and its item a,b,c are filled in.
        app.type(1, null, null, "", "");
        app.ok();
        assertEquals("0", app.text(1, 2));
        assertEquals("a,b,c", app.text(1, 3));
        // Ranks run 0 to 5, so 6, equal to the count, is rejected on the rank entry.
        app.type(1, null, null, "6");
        app.ok();
        assertEquals(app.activity.getString(R.string.RankIsGreaterThanMaxRank), app.error(1, 2));
        app.type(1, null, null, "", "a,a,b");
        app.ok();
        assertEquals(app.activity.getString(R.string.NotValidPermutation), app.error(1, 3));
        // Null keeps the empty rank typed above, so the valid item is ranked and the rank error
        // clears.
        app.type(1, null, null, null, "c,a,b");
        app.ok();
        assertNull(app.error(1, 2));
        assertShowOpensViewer(1, 1);
    }

    @Test
    public void variationCount() {
        app.openPanel(R.id.preview_2);
        app.type(0, "10", "7");
        app.ok();
        assertEquals("604800", app.text(0, 3));
        // 10!/3! = 604800. The working lists the seven factors from 10 down to 4, keeping the
        // first three and the last two around an ellipsis.
        assertEquals("10×9×8×...×5×4", app.working(0, 3));
        app.repetition(0, 2, true);
        app.type(0, "3", "2");
        app.ok();
        assertEquals("9", app.text(0, 3));
        assertEquals("3^2", app.working(0, 3));
        assertKErrorEmptiesCount();
    }

    @Test
    public void variationRealization() {
        app.openPanel(R.id.preview_2);
        app.tab(1);
        // V(4,2) = 12 in the order a,b; a,c; a,d; b,a; b,c; b,d, so rank 5 is "b,d".
        app.type(1, "a,b,c,d", "2", null, null, "5");
        app.ok();
        assertEquals("b,d", app.text(1, 5));
        assertEquals("12", app.text(1, 3));
        app.type(1, null, null, null, null, "", "b,d");
        app.ok();
        assertEquals("5", app.text(1, 4));
        // Without repetition an item may not repeat an element.
        app.type(1, null, null, null, null, "", "b,b");
        app.ok();
        assertEquals(app.activity.getString(R.string.NotValidVariation), app.error(1, 5));
        // The bad item "b,b" is still in its field, but with a rank present no item error is
        // shown.
        app.type(1, null, null, null, null, "1");
        app.ok();
        assertNull(app.error(1, 5));
        // 12 equals the count, one past the last rank 11.
        app.type(1, null, null, null, null, "12");
        app.ok();
        assertEquals(app.activity.getString(R.string.RankIsGreaterThanMaxRank), app.error(1, 4));
        // k = 5 > n = 4 without repetition gives no count, so show is disabled.
        app.type(1, null, "5");
        app.ok();
        assertFalse(showButton(1, 3).isEnabled());
        app.repetition(1, 2, true);
        // With repetition the order is a,a; a,b; a,c; b,a; b,b; b,c, so rank 5 is "b,c".
        app.type(1, "a,b,c", "2", null, null, "5");
        app.ok();
        assertEquals("b,c", app.text(1, 5));
        assertShowOpensViewer(1, 3);
    }

    @Test
    public void combinationCount() {
        app.openPanel(R.id.preview_3);
        app.type(0, "10", "7");
        app.ok();
        assertEquals("120", app.text(0, 3));
        app.repetition(0, 2, true);
        app.type(0, "3", "2");
        app.ok();
        assertEquals("6", app.text(0, 3));
        assertKErrorEmptiesCount();
    }

    @Test
    public void combinationRealization() {
        app.openPanel(R.id.preview_3);
        app.tab(1);
        // C(4,2) = 6 in the order a,b; a,c; a,d; b,c; b,d; c,d, so rank 3 is "b,c".
        app.type(1, "a,b,c,d", "2", null, null, "3");
        app.ok();
        assertEquals("b,c", app.text(1, 5));
        assertEquals("6", app.text(1, 3));
        app.type(1, null, null, null, null, "", "b,c");
        app.ok();
        assertEquals("3", app.text(1, 4));
        // A combination must list its elements in set order, so c,b is invalid.
        app.type(1, null, null, null, null, "", "c,b");
        app.ok();
        assertEquals(app.activity.getString(R.string.NotValidCombination), app.error(1, 5));
        app.type(1, null, "5");
        app.ok();
        assertFalse(showButton(1, 3).isEnabled());
        app.repetition(1, 2, true);
        // With repetition the order is a,a; a,b; a,c; b,b; b,c; c,c, so rank 3 is "b,b".
        app.type(1, "a,b,c", "2", null, null, "3");
        app.ok();
        assertEquals("b,b", app.text(1, 5));
        assertShowOpensViewer(1, 3);
        // A k that is not a number also disables show.
        app.type(1, "a,b", "x");
        app.ok();
        assertFalse(showButton(1, 3).isEnabled());
    }

    @Test
    public void repetitionSwitchSwapsPicture() {
        // Each row holds the panel to open, the picture without repetition and the picture with
        // it.
        int[][] pages = {{R.id.preview_2, R.drawable.img_variation, R.drawable.img_variation_rep},
                {R.id.preview_3, R.drawable.img_combination, R.drawable.img_combination_rep}};
        for (int[] page : pages) {
            // Go home first, because the second panel is only reachable from the home screen.
            app.drawer(R.id.menu_home);
            app.openPanel(page[0]);
            ImageView picture = app.activity.findViewById(R.id.imv_page);
            assertEquals(page[1], shadowOf(picture.getDrawable()).getCreatedFromResId());
            app.repetition(0, 2, true);
            assertEquals(page[2], shadowOf(picture.getDrawable()).getCreatedFromResId());
            app.repetition(0, 2, false);
            assertEquals(page[1], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void setGeneratorFillsEverySetField() {
        for (int menuId : new int[]{R.id.menu_permutation, R.id.menu_variation, R.id.menu_combination}) {
            app.drawer(menuId);
            app.tab(1);
            View entry = app.entry(1, 0);
            Spinner type = entry.findViewById(R.id.sp_set_type);
            EditText size = entry.findViewById(R.id.et_set_size);
            Button generate = entry.findViewById(R.id.but_gen_set);
            // Size and generate stay disabled until a set type is chosen.
            assertFalse(size.isEnabled());
            assertFalse(generate.isEnabled());
            // Choosing the fifth type enables size, but generate waits for a size to be entered.
            type.setSelection(4);
            app.idle();
            assertTrue(size.isEnabled());
            assertFalse(generate.isEnabled());
            size.setText("3");
            app.tap(generate);
            assertEquals("A,B,C", app.text(1, 0));
        }
    }

    @Test
    public void clearResetAndTooFewInputs() {
        app.openPanel(R.id.preview_2);
        app.type(0, "10", "7");
        // The clear icon empties only its own entry; n keeps "10".
        app.tap(app.entry(0, 1).findViewById(R.id.imv_clear));
        assertEquals("", app.text(0, 1));
        assertEquals("10", app.text(0, 0));
        // With k missing, OK computes nothing: the count stays empty and a toast reports too few
        // numbers.
        app.ok();
        assertEquals("", app.text(0, 3));
        assertEquals(app.activity.getString(R.string.ErrorMessageNotEnoughNumbers), ShadowToast.getTextOfLatestToast());
        app.type(0, null, "7");
        app.ok();
        assertEquals("604800", app.text(0, 3));
        // Reset empties every entry on the tab, results included.
        app.tap(app.activity.findViewById(R.id.but_reset));
        assertEquals("", app.text(0, 0));
        assertEquals("", app.text(0, 3));
    }

    /**
     * isThere reads the ';'-separated keys in order into values and stops at the first key missing
     * from the map: n is copied, k fails, and r is never read even though it is present.
     */
    @Test
    public void isThereStopsAtTheFirstMissingKey() {
        Map<String, Long> map = new HashMap<>();
        map.put("n", 5L);
        map.put("r", 0L);
        Long[] values = new Long[3];
        assertFalse(BasePage.isThere(map, "n;k;r", values));
        assertEquals(Long.valueOf(5), values[0]);
        assertNull(values[2]);
    }
}
