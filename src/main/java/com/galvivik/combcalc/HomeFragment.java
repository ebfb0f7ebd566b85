/*
 * Fills the home screen with three item panels and six example panels that already exist in
 * home_fragment, finding each one by a resource id name built from a loop counter. Each panel
 * takes its text, icon and colours from the parallel static arrays at the same index. A click on
 * any panel reports a page position to the OnPanelItemSelected callback. That callback must be set
 * through setOnPanelItemSelected before any click, because panels read it when clicked, not when
 * built. Item panels report their array position, while example panels report the position of
 * their example's type.
 */
package com.galvivik.combcalc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class HomeFragment extends Fragment {


    /**
     * ITEM_NAMES, ICONS and COLORS are read at the same index, so all three must keep the same
     * length and order. That index also becomes the position sent to the callback.
     */
    public static final int[] ITEM_NAMES = new int[] {R.string.Permutation, R.string.Variation, R.string.Combination};
    public static final int[] ICONS = new int[] {R.drawable.ic_perm_big, R.drawable.ic_var_big, R.drawable.ic_comb_big};
    public static final String[] COLORS = new String[] {"#f57c00", "#d84315", "#b71c1c"};

    /**
     * EXAMPLES_NAMES, EXAMPLE_TYPES, EXAMPLE_ARGS and EXAMPLES_COLORS are read in parallel by
     * createExamples, so they must stay the same length and order.
     */
    public static final int[] EXAMPLES_NAMES = new int[] {R.string.Examples_permutation, R.string.Examples_permutation2, R.string.Examples_variation_without, R.string.Examples_variation_with_rep,
            R.string.Examples_comb_without, R.string.Examples_comb_with_rep};
    public static final int[] EXAMPLE_TYPES = new int[] {R.string.Permutation, R.string.Permutation, R.string.Variation_without, R.string.Variation_rep, R.string.Combination_without, R.string.Combination_rep};
    /**
     * Each pair is {n, k}. A k of 0 or less leaves k out of the shown text: {52, 0} shows only
     * n=52, while {6, 4} shows n=6, k=4.
     */
    public static final int[][] EXAMPLE_ARGS = new int[][] {{52, 0}, {3, 0}, {6, 4}, {26, 5}, {12, 3}, {3, 8}};
    public static final String[] EXAMPLES_COLORS = new String[] {"#f57c00", "#f57c00", "#d84315", "#d84315", "#b71c1c", "#b71c1c"};

    private OnPanelItemSelected callback;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        LinearLayout content = view.findViewById(R.id.ll_content);

        createItems(content);
        createExamples(content);

        return view;
    }

    private void createItems(LinearLayout content) {
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            // Item view ids are 1-based, so index 0 looks up preview_1. An unknown name gives -1
            // from getResId.
            View item = content.findViewById(getResId("preview_" + (i + 1), R.id.class));
            // The panel object is not stored anywhere; the click listener registered in its
            // constructor keeps it reachable.
            new HomeItemView(i, getContext().getString(ITEM_NAMES[i]), ICONS[i], item, COLORS[i]);
        }
    }

    private void createExamples(LinearLayout content) {
        for (int i = 0; i < EXAMPLES_NAMES.length; i++) {
            // Example view ids are 0-based, unlike the item ids, so index 0 looks up example_0.
            View item = content.findViewById(getResId("example_" + i, R.id.class));
            new ExampleItemView(getExampleId(EXAMPLE_TYPES[i]), getContext().getString(EXAMPLES_NAMES[i]), getContext().getString(EXAMPLE_TYPES[i]), EXAMPLE_ARGS[i], item, EXAMPLES_COLORS[i]);
        }
    }

    /**
     * @param variableName The name of the resource field
     * @param c            The class to look into
     * @return The resource ID, or -1 if not found
     */
    public static int getResId(String variableName, Class<?> c) {
        // Reads the static int field of that name by reflection; for a static field, getInt
        // ignores its argument. Any failure, such as a missing field, is printed and turned into
        // -1.
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    public void setOnPanelItemSelected(OnPanelItemSelected callback) {
        this.callback = callback;
    }

    interface OnPanelItemSelected {
        public void onItemSelected(int position);
    }

    public class HomeItemView implements View.OnClickListener {

        private int id;

        public HomeItemView(int id, String label, int icon, View item, String color) {
            this.id = id;

            item.findViewById(R.id.ll_clickable).setOnClickListener(this);

            LinearLayout llBackground = item.findViewById(R.id.ll_background);
            llBackground.setBackgroundColor(Color.parseColor("#f9f9f9"));

            ImageView imvIcon = item.findViewById(R.id.imv_icon);
            imvIcon.setImageResource(icon);
            imvIcon.setColorFilter(Color.parseColor("#303030"));

            TextView tvLabel = item.findViewById(R.id.tv_label);
            tvLabel.setText(label);
            tvLabel.setTextColor(Color.parseColor(color));
        }

        @Override
        public void onClick(View v) {
            // Sends the index fixed at construction. For item panels that is the array index, so
            // the first panel sends 0.
            callback.onItemSelected(id);
        }
    }

    public class ExampleItemView implements View.OnClickListener {

        private int id;

        public ExampleItemView(int id, String label, String type, int[] args, View item, String color) {
            this.id = id;

            item.findViewById(R.id.ll_clickable).setOnClickListener(this);

            LinearLayout llBackground = item.findViewById(R.id.ll_background);
            llBackground.setBackgroundColor(Color.parseColor("#ffffff"));

            TextView tvLabel = item.findViewById(R.id.tv_label);
            tvLabel.setText(label);

            TextView tvType = item.findViewById(R.id.tv_type_name);
            String textTypeAndArgs = String.format("%s (n=%d)", type, args[0]);
            if (args[1] > 0) {
                textTypeAndArgs = String.format("%s (n=%d, k=%d)", type, args[0], args[1]);
            }
            tvType.setTextColor(Color.parseColor(color));
            tvType.setText(textTypeAndArgs);
            tvLabel.setTextColor(Color.parseColor("#303030"));
        }

        @Override
        public void onClick(View v) {
            callback.onItemSelected(id);
        }
    }

    /**
     * Maps an example's type string id to a panel position. Permutation gives 0, and either
     * variation type gives 1. Every other type, including both combination types, gives 2.
     * MainActivity.onItemSelected then adds 1 to reach a page index.
     */
    private int getExampleId(int type) {
        if (type == R.string.Permutation) return 0;
        if (type == R.string.Variation_without || type == R.string.Variation_rep) return 1;
        return 2;
    }
}
