package com.galvivik.combcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeWithPanelsExamplesAdAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Combinatorics Calculator", activity.getSupportActionBar().getTitle());
        String[] panels = {"Permutation", "Variation", "Combination"};
        int[] panelIds = {R.id.preview_1, R.id.preview_2, R.id.preview_3};
        for (int i = 0; i < panels.length; i++) {
            View panel = activity.findViewById(panelIds[i]);
            assertEquals(panels[i], ((TextView) panel.findViewById(R.id.tv_label)).getText().toString());
            assertNotNull(((ImageView) panel.findViewById(R.id.imv_icon)).getDrawable());
        }
        String[] types = {"Permutation (n=52)", "Permutation (n=3)", "Variation without repetition (n=6, k=4)",
                "Variation with repetition (n=26, k=5)", "Combination without repetition (n=12, k=3)",
                "Combination with repetition (n=3, k=8)"};
        int[] exampleIds = {R.id.example_0, R.id.example_1, R.id.example_2, R.id.example_3, R.id.example_4, R.id.example_5};
        for (int i = 0; i < types.length; i++) {
            View example = activity.findViewById(exampleIds[i]);
            assertEquals(types[i], ((TextView) example.findViewById(R.id.tv_type_name)).getText().toString());
            assertEquals(activity.getString(HomeFragment.EXAMPLES_NAMES[i]),
                    ((TextView) example.findViewById(R.id.tv_label)).getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView2).getVisibility());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        Menu menu = drawer.getMenu();
        String[] items = {"Home", "Permutation", "Variation", "Combination", "Premium"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getTitle().toString());
        }
        assertTrue(menu.findItem(R.id.menu_premium).isVisible());
        assertEquals("Combinatorics Calculator",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_header_title)).getText().toString());
    }
}
