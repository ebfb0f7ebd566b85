/*
 * Builds a tabbed calculator page from the shared page layout. Each TabPageView owns a vertical
 * column of Entry views, and addTab registers a tab title and inserts that column into the page
 * container. Selecting a tab runs showSection, which records the selected index, shows only that
 * tab's column and swaps the header image. The OK button sends the selected tab's entries through
 * countUp, which gathers the filled values by key, hands them to the tab's OnCalculation and
 * writes the returned map back into the entries, while Reset clears them. The static error message
 * is shared by every page and is restored to its default before each calculation.
 */
package com.galvivik.combcalc.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.galvivik.combcalc.R;
import com.galvivik.combcalc.calc_utils.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * General page implementation
 */

public class BasePage implements TabLayout.BaseOnTabSelectedListener {

    private LinearLayout entryBody;
    private View body;
    private ImageView imageView;
    /**
     * The tabs for each listed calculation type: e.g., combination, binomial coeff.
     */
    private TabLayout tabLayout;
    /**
     * Kept in the same order as the tabs in tabLayout, so a tab position indexes the matching page
     * here.
     */
    private List<TabPageView> tabPages = new ArrayList<>();
    /**
     * Static, so one message is shared by all BasePage instances; a calculation may replace it
     * through setErrorMessage after the default is set and before the toast is shown.
     */
    private static String errorMessage;
    /**
     * Index of the visible tab; the OK and Reset buttons act on the page at this index, which
     * stays 0 until showSection is called.
     */
    private int selectedTab;

    public BasePage(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.page, container, false);
        imageView = root.findViewById(R.id.imv_page);
        tabLayout = root.findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(this);
        entryBody = root.findViewById(R.id.ll_tabs);

        Button resetButton = root.findViewById(R.id.but_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        Button okButton = root.findViewById(R.id.but_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the selected tab's calculation; tabPages must already hold a page at
                // selectedTab.
                tabPages.get(selectedTab).countUp();
            }
        });

        body = root;
    }

    private void reset() {
        tabPages.get(selectedTab).reset();
    }

    /**
     * Entries and any addText heading must be added to the page before this call, because create
     * builds the column from entryList once, here.
     */
    public void addTab(TabPageView view) {
        tabPages.add(view);
        view.create(tabLayout);
        entryBody.addView(view.getEntryBody());
    }

    public static class TabPageView {
        private String name;
        private List<Entry> entryList = new ArrayList<>();
        private LinearLayout entryBody;
        private OnCalculation onCalculation;
        private int imageResource;
        private Context context;
        private TextView textView;
        /**
         * Position in entryList before which the heading text view is inserted; -1 means no
         * heading.
         */
        private int indexTv = -1;

        public TabPageView(int nameId, int imageResource, Context context) {
            this.name = context.getString(nameId);
            this.imageResource = imageResource;
            this.context = context;

            entryBody = new LinearLayout(context);
            entryBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            entryBody.setOrientation(LinearLayout.VERTICAL);
        }

        public int getImageResource() {
            return imageResource;
        }

        public void setImageResource(int imageResource) {
            this.imageResource = imageResource;
        }

        /**
         * Adds the tab title, then lays out the entries in list order, inserting the heading just
         * before the entry at indexTv; e.g. after two addEntry calls and then addText, indexTv is
         * 2 and the heading sits between the second and third entries.
         */
        public void create(TabLayout tabLayout) {
            tabLayout.addTab(tabLayout.newTab().setText(name));

            for (int i = 0; i < entryList.size(); ++i) {
                if (i == indexTv)
                    entryBody.addView(textView);
                entryBody.addView(entryList.get(i).getView());
            }
        }

        public void show() {
            entryBody.setVisibility(View.VISIBLE);
        }

        public void hide() {
            entryBody.setVisibility(View.GONE);
        }

        public void setOnCalculation(OnCalculation calculation) {
            this.onCalculation = calculation;
        }

        public void addEntry(Entry entry) {
            entryList.add(entry);
        }

        public LinearLayout getEntryBody() {
            return entryBody;
        }

        /**
         * Clears every entry and restores its basic unit.
         */
        public void reset() {
            for (Entry m : entryList) {
                m.reset();
                m.setBasicUnit();
            }
        }

        /**
         * String form of countUp: null or empty values are left out of the map, but every key is
         * still recorded so that positions in indices line up with entryList.
         */
        public void countUpString() {
            Map<String, String> atomMapPass = new HashMap<>();
            List<String> indices = new ArrayList<>();
            boolean good = true;
            for (Entry entry : entryList) {
                String value = entry.getStringValue();
                String key = entry.getKey();
                indices.add(key);
                if (value == null || value.isEmpty()) {
                    continue;
                }
                atomMapPass.put(entry.getKey(), value);
            }

            // Restored before each run so a message set by an earlier calculation does not carry
            // over into this one.
            BasePage.setErrorDefaultMessage(context);
            Map<String, String> ans = onCalculation.calculate(atomMapPass);

            for (int i = 0; i < indices.size(); i++) {
                String index = indices.get(i);
                if (index.equals("_"))
                    continue;

                // A returned key fills its entry; a missing key clears it and triggers the toast
                // after the loop. Returning an empty string for a key keeps the key present, so
                // the entry is blanked without the toast.
                if (ans.containsKey(index)) {
                    entryList.get(i).setNumber(ans.get(index));
                } else {
                    entryList.get(i).reset();
                    good = false;
                }
            }

            if (!good)
                showErrorMessage();
        }

        public void countUp() {
            // The runtime class of getType's value picks the path: a String means entries are read
            // as text, anything else as longs.
            if (onCalculation.getType() instanceof String) {
                countUpString();
                return;
            }
            Map<String, Long> atomMapPass = new HashMap<>();
            List<String> indices = new ArrayList<>();
            boolean good = true;
            for (Entry entry : entryList) {
                long value = entry.getLongValue();
                String key = entry.getKey();
                indices.add(key);
                // Long.MIN_VALUE from getLongValue leaves the key out of the map, while its
                // position is still kept in indices.
                if (value == Long.MIN_VALUE) {
                    continue;
                }
                atomMapPass.put(entry.getKey(), value);
            }

            BasePage.setErrorDefaultMessage(context);
            Map<String, String> ans = onCalculation.calculate(atomMapPass);

            for (int i = 0; i < indices.size(); i++) {
                String index = indices.get(i);
                if (index.equals("_"))
                    continue;

                if (ans.containsKey(index)) {
                    entryList.get(i).setNumber(ans.get(index));
                } else {
                    entryList.get(i).reset();
                    good = false;
                }
            }

            if (!good)
                showErrorMessage();
        }

        public Entry getEntry(int i) {
            return entryList.get(i);
        }

        private void showErrorMessage() {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }

        /**
         * Clears every entry first, then for each key sets the first entry with that key; keys
         * with no matching entry are ignored.
         */
        public void pasteValue(Map<String, Double> value) {
            reset();
            for (String key : value.keySet()) {
                for (Entry e : entryList) {
                    if (e.getKey().equals(key)) {
                        e.setNumber(value.get(key));
                        break;
                    }
                }
            }
        }

        /**
         * Same matching as pasteValue, but entries whose keys are absent from the map keep their
         * values.
         */
        public void pasteValueNoDelete(Map<String, Double> value) {
            for (String key : value.keySet()) {
                for (Entry e : entryList) {
                    if (e.getKey().equals(key)) {
                        e.setNumber(value.get(key));
                        break;
                    }
                }
            }
        }

        /**
         * Only one heading is kept: a later call replaces the text view and moves indexTv to the
         * current entry count.
         */
        public void addText(String text) {
            TextView textView = new TextView(getEntryBody().getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            indexTv = entryList.size();
            textView.setPadding(0, 20, 0, 0);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setText(text);
            this.textView = textView;
        }
    }


    public View getView() {
        return body;
    }

    /**
     * Shows only page i and its image; the other pages are set GONE, so they take no space in the
     * column.
     */
    public void showSection(int i) {
        selectedTab = i;
        for (int j = 0; j < tabPages.size(); j++) {
            if (j == i) {
                tabPages.get(j).show();
                imageView.setImageResource(tabPages.get(j).getImageResource());
            } else
                tabPages.get(j).hide();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showSection(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public TabPageView getTabPage(int i) {
        return tabPages.get(i);
    }

    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }


    public static void setErrorMessage(String s) {
        errorMessage = s;
    }

    public static void setErrorDefaultMessage(Context context) {
        errorMessage = context.getString(R.string.ErrorMessageNotEnoughNumbers);
    }

    /**
     * Only the runtime class of getType's return value is used, to choose how countUp reads the
     * entries.
     */
    public interface OnCalculation<T> {
        /**
         * The method is triggered by tapping on "OK" button in each of section or tab.
         * Results for the key "_" are ignored by the caller.
         */
        Map<String, String> calculate(Map<String, T> types);

        T getType();
    }

    /**
     * Overwrites the tab at index with the given values and clears entries whose keys are missing
     * from the map.
     */
    public void propagateResult(Map<String, Double> stringStringMap, int index) {
        tabPages.get(index).pasteValue(stringStringMap);
    }

    public void updateImage(int resource) {
        imageView.setImageResource(resource);
    }

    /**
     * Splits keyspec on ';' and copies each key's value into values at the same position,
     * returning false at the first missing key. values must be at least as long as the key list,
     * and slots before the missing key may already be filled: e.g. "n;k;r" with n and k present
     * but no r fills values[0] and values[1], then returns false.
     */
    public static <T> boolean isThere(Map<String, T> m, String keyspec, T... values) {
        String[] keys = keyspec.split(";");
        for (int i = 0; i < keys.length; i++) {
            if (!m.containsKey(keys[i]))
                return false;
            else
                values[i] = m.get(keys[i]);
        }

        return true;
    }
}
