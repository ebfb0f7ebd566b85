package com.galvivik.combcalc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

/**
 * Drives MainActivity as a user does: taps, types into a page's entries and reads them back.
 * Entries are addressed by tab and by their place on the tab.
 */
class AppDriver {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    void tap(View view) {
        view.performClick();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openPanel(int panelId) {
        tap(activity.findViewById(panelId).findViewById(R.id.ll_clickable));
    }

    void drawer(int menuId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    void tab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
    }

    View entry(int tab, int index) {
        ViewGroup tabs = activity.findViewById(R.id.ll_tabs);
        return ((ViewGroup) tabs.getChildAt(tab)).getChildAt(index);
    }

    EditText field(int tab, int index) {
        return entry(tab, index).findViewById(R.id.editText);
    }

    /** Fills the entries of a tab from the first on; null leaves an entry as it is. */
    void type(int tab, String... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) field(tab, i).setText(values[i]);
        }
    }

    String text(int tab, int index) {
        return field(tab, index).getText().toString();
    }

    void repetition(int tab, int index, boolean on) {
        ((Switch) entry(tab, index).findViewById(R.id.et_switch)).setChecked(on);
        idle();
    }

    String working(int tab, int index) {
        return ((TextView) entry(tab, index).findViewById(R.id.tv_discription)).getText().toString();
    }

    /** The entry's error text, or null while no error shows. */
    String error(int tab, int index) {
        View entry = entry(tab, index);
        if (entry.findViewById(R.id.ll_error).getVisibility() != View.VISIBLE) return null;
        return ((TextView) entry.findViewById(R.id.tv_error_text)).getText().toString();
    }

    void ok() {
        tap(activity.findViewById(R.id.but_ok));
    }
}
