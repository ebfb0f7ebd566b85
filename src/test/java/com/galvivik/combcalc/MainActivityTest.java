/*
 * Tests that build MainActivity directly through Robolectric. One checks what the home screen
 * shows at start: panels, example cards, ad banner and drawer. The other selects a page, opens the
 * About dialog and recreates the activity; it then checks that the page and dialog come back, that
 * the rebuilt page can still count and open its viewer, and that back still returns home. The main
 * looper is idled after each step that posts work, such as fragment transactions and dialog shows.
 */
package com.galvivik.combcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.combcalc.pages.PermutationFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithPanelsExamplesAdAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Combinatorics Calculator", activity.getSupportActionBar().getTitle());
        String[] panels = {"Permutation", "Variation", "Combination"};
        // Panel ids are listed in the same order as the labels, so index i pairs them.
        int[] panelIds = {R.id.preview_1, R.id.preview_2, R.id.preview_3};
        for (int i = 0; i < panels.length; i++) {
            View panel = activity.findViewById(panelIds[i]);
            assertEquals(panels[i], ((TextView) panel.findViewById(R.id.tv_label)).getText().toString());
            assertNotNull(((ImageView) panel.findViewById(R.id.imv_icon)).getDrawable());
        }
        String[] types = {"Permutation (n=52)", "Permutation (n=3)", "Variation without repetition (n=6, k=4)",
                "Variation with repetition (n=26, k=5)", "Combination without repetition (n=12, k=3)",
                "Combination with repetition (n=3, k=8)"};
        // The i-th example card must show the i-th string of HomeFragment.EXAMPLES_NAMES, so that
        // array's order has to follow these ids.
        int[] exampleIds = {R.id.example_0, R.id.example_1, R.id.example_2, R.id.example_3, R.id.example_4, R.id.example_5};
        for (int i = 0; i < types.length; i++) {
            View example = activity.findViewById(exampleIds[i]);
            assertEquals(types[i], ((TextView) example.findViewById(R.id.tv_type_name)).getText().toString());
            assertEquals(activity.getString(HomeFragment.EXAMPLES_NAMES[i]),
                    ((TextView) example.findViewById(R.id.tv_label)).getText().toString());
        }
        // Without premium the ad banner is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView2).getVisibility());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        Menu menu = drawer.getMenu();
        // Drawer items are checked by position, so reordering the menu breaks this loop.
        String[] items = {"Home", "Permutation", "Variation", "Combination", "Premium"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getTitle().toString());
        }
        assertTrue(menu.findItem(R.id.menu_premium).isVisible());
        assertEquals("Combinatorics Calculator",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_header_title)).getText().toString());
    }

    @Test
    public void recreationKeepsTheOpenPageAndItsDialogs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Item 0 opens the permutation page, as the title checked after recreation shows.
        controller.get().onItemSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(controller.get()).clickMenuItem(R.id.action_abbout_app);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the page fragment and the About dialog
        // fragment must come back from saved state.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permutation", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getVisibleFragment() instanceof PermutationFragment);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("About app")).dismiss();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Views have to be looked up again on the rebuilt activity. Tab 1 is the permutation
        // realization tab, where entry 0 is the set and entry 1 holds the count and its open
        // button.
        ViewGroup tab = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_tabs)).getChildAt(1);
        ((EditText) tab.getChildAt(0).findViewById(R.id.editText)).setText("a,b");
        // Clicks run synchronously; only the viewer's fragment show needs the looper idled
        // afterwards.
        activity.findViewById(R.id.but_ok).performClick();
        tab.getChildAt(1).findViewById(R.id.but_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Viewer")).dismiss();
        // Back from the restored page must land on home rather than finish, so the back stack
        // survived recreation.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Combinatorics Calculator", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getVisibleFragment() instanceof HomeFragment);
    }
}
