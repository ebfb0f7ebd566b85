/*
 * Builds a two-tab calculator for variations of k out of n elements, with or without repetition.
 * Tab 0 computes the count from n and k, and tab 1 takes a set and converts between a rank and the
 * variation at that rank. With repetition the count is n^k; without it the count is the falling
 * product n×(n−1)×…×(n−k+1). Either way, a readable expansion is shown as addition text on the V
 * entry. The realization tab keeps the parsed set, k, count and repetition flag in fields that
 * openDialogSet forwards to the listener given by setDialogButtonListener. The repetition checkbox
 * on either tab swaps the page image through onCheckedChanged.
 */
package com.galvivik.combcalc.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.galvivik.combcalc.OpenDialogListener;
import com.galvivik.combcalc.R;
import com.galvivik.combcalc.SetViewerFragment;
import com.galvivik.combcalc.calc_utils.CombUtils;
import com.galvivik.combcalc.calc_utils.ConsNode;
import com.galvivik.combcalc.calc_utils.Entry;
import com.galvivik.combcalc.calc_utils.FuncNode;
import com.galvivik.combcalc.calc_utils.Node;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class VariationFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, OpenDialogListener {

    private BasePage basePage;

    private BasePage.TabPageView simpleVariation;

    private OpenDialogListener openDialogListener;

    /**
     * elementSet, argK, setSize and repetition are rewritten by each realization calculation and
     * are what openDialogSet forwards.
     */
    private String[] elementSet;

    private int argK;

    private BigInteger setSize;

    private boolean repetition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        basePage = new BasePage(inflater, container);
        simpleVariation = new BasePage.TabPageView(R.string.Variation, R.drawable.img_variation, getContext());
        simpleVariation.addEntry(new Entry(inflater, "n", R.string.var_number_of_elements, R.string.hint_number_of_elements));
        simpleVariation.addEntry(new Entry(inflater, "k", R.string.var_k, R.string.hint_k));
        // The checkbox entry r reaches the calculations as 1 when ticked, and its toggling is
        // reported to this fragment.
        Entry entry = new Entry(inflater, "r", R.string.WithRepetation, false).showDivider();
        entry.setOnCheckBoxSelected(this);
        simpleVariation.addEntry(entry);
        simpleVariation.addEntry(new Entry(inflater, "V", R.string.var_variation, R.string.hint_variation));
        basePage.addTab(simpleVariation);
        simpleVariation.setOnCalculation(new BasePage.OnCalculation<Long>() {
            @Override
            public Map<String, String> calculate(Map<String, Long> mapEntry) {
                return calculateSection1(mapEntry);
            }

            @Override
            public Long getType() {
                return new Long(0);
            }
        });

        BasePage.TabPageView realizationSection = new BasePage.TabPageView(R.string.Realization, R.drawable.img_variation, getContext());
        // Realization entries are S at 0, k at 1, r at 2, V at 3 with the show button, i at 4 and
        // R at 5.
        realizationSection.addEntry(new Entry(inflater, "S", R.string.var_element_set, R.string.SetOfElements).setInputTypeString().showGenSet());
        realizationSection.addEntry(new Entry(inflater, "k", R.string.var_k, R.string.hint_k));
        Entry withRepetition = new Entry(inflater, "r", R.string.WithRepetation, false).showDivider();
        withRepetition.setOnCheckBoxSelected(this);
        realizationSection.addEntry(withRepetition);
        realizationSection.addEntry(new Entry(inflater, "V", R.string.var_variation, R.string.hint_variation)
                .setButtonClassic(R.string.ShowVarations, this).setDisableButton(true).showDivider());
        realizationSection.addEntry(new Entry(inflater, "i", R.string.var_rank, R.string.hint_rank));
        realizationSection.addEntry(new Entry(inflater, "R", R.string.var_realization, R.string.hint_variation_i).setInputTypeString());
        basePage.addTab(realizationSection);
        realizationSection.setOnCalculation(new BasePage.OnCalculation<String>() {
            @Override
            public Map<String, String> calculate(Map<String, String> mapEntry) {
                return calculateSection2(mapEntry);
            }

            @Override
            public String getType() {
                return "";
            }
        });
        basePage.showSection(0);
        return basePage.getView();
    }

    /**
     * Needs n, k and the repetition flag. Without repetition, k larger than n is an error on entry
     * 1 and V is cleared. With repetition V is n^k; otherwise V is the falling product, whose
     * expansion goes to entry 3.
     */
    private Map<String, String> calculateSection1(Map<String, Long> mapEntry) {
        Map<String, String> result = new HashMap<>();
        for (String s : mapEntry.keySet()) {
            result.put(s, mapEntry.get(s) + "");
        }

        Long[] paramValues = new Long[4];
        if (BasePage.isThere(mapEntry, "n;k;r", paramValues)) {
            // Any earlier k error is cleared first, so it only stays when this input fails the
            // check again.
            basePage.getTabPage(0).getEntry(1).hideError();
            ConsNode n = new ConsNode(paramValues[0]);
            ConsNode k = new ConsNode(paramValues[1]);
            boolean isRepetition = paramValues[2] == 1;
            if (!isRepetition && paramValues[0] < paramValues[1]) {
                basePage.getTabPage(0).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                result.put("V", "");
            } else if (isRepetition) {
                Node ans = FuncNode.createFunc(FuncNode.FunctionType.pow, n, k);
                result.put("V", ans.eval().toString());
                String addition = ans.evalString();
                basePage.getTabPage(0).getEntry(3).setAdditionText(addition);
            } else {
                String addition;
                int repTime = 0;
                BigInteger ans = new BigInteger("1");
                // Multiplying from n down to just above n − k gives exactly k factors; k = 0 runs
                // no loop and leaves V = 1 with expansion "1".
                long Rnk = n.eval().longValue() - k.eval().longValue();
                long start = n.eval().longValue();

                StringBuilder builder = new StringBuilder();
                // At most five factors are written out; beyond that only the first three and the
                // last two are shown, e.g. n = 10, k = 7 gives 10×9×8×...×5×4 with V = 604800.
                boolean full = start - Rnk <= 5;
                while (start > Rnk) {
                    if (full || repTime < 3) {
                        builder.append(start + "×");
                        repTime++;
                    }
                    ans = ans.multiply(new BigInteger(start + ""));
                    start--;
                }
                if (!full) {
                    builder.append("...×");
                    // Rnk + 2 and Rnk + 1 are the last two factors; since full is false only when
                    // k is at least 6, they never repeat the first three.
                    start = Rnk + 2;
                    while (start > Rnk) {
                        builder.append(start + "×");
                        start--;
                    }
                }
                addition = builder.toString();
                // Drops the trailing × sign; an empty builder (k = 0) becomes "1".
                addition = addition.length() > 0 ? addition.substring(0, addition.length() - 1) : "1";

                result.put("V", ans.toString());
                basePage.getTabPage(0).getEntry(3).setAdditionText(addition);
            }
        }
        return result;
    }

    /**
     * Tries set, k and flag with a rank first, then with a variation, then with neither, and the
     * first match decides what is computed. Each branch re-parses the set and k and recomputes the
     * count.
     */
    private Map<String, String> calculateSection2(Map<String, String> mapEntry) {
        Map<String, String> result = new HashMap<>();
        for (String s : mapEntry.keySet()) {
            result.put(s, mapEntry.get(s) + "");
        }
        String[] paramValues = new String[4];
        if (BasePage.isThere(mapEntry, "S;k;r;i", paramValues)) {
            elementSet = CombUtils.loadStringSet(paramValues[0]);
            // The show button is disabled up front and re-enabled only after a count is computed.
            // The dialog is therefore not offered for a k that failed to parse or was too large,
            // even though argK and repetition were already overwritten.
            basePage.getTabPage(1).getEntry(3).setDisableButton(true);
            try {
                // A k that is not an integer stops here with only the echoed inputs in the result.
                argK = Integer.valueOf(paramValues[1]);
            } catch (NumberFormatException e) {
                return result;
            }
            repetition = paramValues[2].equals("1");

            basePage.getTabPage(1).getEntry(1).hideError();
            basePage.getTabPage(1).getEntry(4).hideError();
            basePage.getTabPage(1).getEntry(5).hideError();
            // Only without repetition must k fit in the set; with repetition any k passes this
            // check.
            if (!repetition && argK > elementSet.length) {
                basePage.getTabPage(1).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                result.put("V", "");
            } else {
                String[] count = getNumberOfVariations(elementSet.length, argK, repetition);
                result.put("V", count[0]);
                // The count string is parsed back so it can bound the rank and be forwarded by
                // openDialogSet.
                setSize = new BigInteger(count[0]);
                basePage.getTabPage(1).getEntry(3).setAdditionText(count[1]);
                basePage.getTabPage(1).getEntry(3).enableButton();

                BigInteger i;
                try {
                    i = new BigInteger(paramValues[3]);
                } catch (NumberFormatException e) {
                    return result;
                }
                // Ranks are zero-based: with 4 elements, k = 2 and no repetition there are 12
                // variations, so ranks 0 to 11 are accepted.
                if (i.compareTo(setSize) >= 0) {
                    basePage.getTabPage(1).getEntry(4).showError(getString(R.string.RankIsGreaterThanMaxRank));
                    result.put("R", "");
                } else {
                    String R = repetition ? CombUtils.generateVarRep(elementSet, i, argK) : CombUtils.generateVar(elementSet, i, argK);
                    result.put("R", R);
                }
            }
        } else if (BasePage.isThere(mapEntry, "S;k;r;R", paramValues)) {
            elementSet = CombUtils.loadStringSet(paramValues[0]);
            basePage.getTabPage(1).getEntry(3).setDisableButton(true);
            try {
                argK = Integer.valueOf(paramValues[1]);
            } catch (NumberFormatException e) {
                return result;
            }
            repetition = paramValues[2].equals("1");

            basePage.getTabPage(1).getEntry(1).hideError();
            basePage.getTabPage(1).getEntry(4).hideError();
            basePage.getTabPage(1).getEntry(5).hideError();
            if (!repetition && argK > elementSet.length) {
                basePage.getTabPage(1).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                result.put("V", "");
            } else {
                String[] count = getNumberOfVariations(elementSet.length, argK, repetition);
                result.put("V", count[0]);
                setSize = new BigInteger(count[0]);
                basePage.getTabPage(1).getEntry(3).setAdditionText(count[1]);
                basePage.getTabPage(1).getEntry(3).enableButton();

                String[] var = CombUtils.loadStringSet(paramValues[3]);
                // The entered variation is checked against the set, k and the flag before the
                // matching rank function is chosen; a failed check marks entry 5 and clears i.
                if (CombUtils.isLegitVar(var, elementSet, argK, repetition)) {
                    BigInteger rank = repetition ? CombUtils.getRankVarRep(elementSet, var) : CombUtils.getRankVar(elementSet, var);
                    result.put("i", rank.toString());
                } else {
                    basePage.getTabPage(1).getEntry(5).showError(getString(R.string.NotValidVariation));
                    result.put("i", "");
                }
            }
        } else if (BasePage.isThere(mapEntry, "S;k;r", paramValues)) {
            elementSet = CombUtils.loadStringSet(paramValues[0]);
            basePage.getTabPage(1).getEntry(3).setDisableButton(true);
            try {
                argK = Integer.valueOf(paramValues[1]);
            } catch (NumberFormatException e) {
                return result;
            }
            repetition = paramValues[2].equals("1");

            basePage.getTabPage(1).getEntry(1).hideError();
            basePage.getTabPage(1).getEntry(4).hideError();
            basePage.getTabPage(1).getEntry(5).hideError();
            if (!repetition && argK > elementSet.length) {
                basePage.getTabPage(1).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                result.put("V", "");
            } else {
                String[] count = getNumberOfVariations(elementSet.length, argK, repetition);
                result.put("V", count[0]);
                setSize = new BigInteger(count[0]);
                basePage.getTabPage(1).getEntry(3).setAdditionText(count[1]);
                basePage.getTabPage(1).getEntry(3).enableButton();

                // Without a rank or variation, rank 0 and its variation are shown.
                result.put("i", 0 + "");
                BigInteger zero = BigInteger.ZERO;
                String R = repetition ? CombUtils.generateVarRep(elementSet, zero, argK) : CombUtils.generateVar(elementSet, zero, argK);
                result.put("R", R);
            }
        }
        return result;
    }

    /**
     * Returns the count and its readable expansion as a two-element array. It uses n^k with
     * repetition, or without it the same falling product, shortened to the first three and last
     * two factors, as calculateSection1. For example, n = 5, k = 3 gives 60 and "5×4×3", or 125
     * with repetition.
     */
    private String[] getNumberOfVariations(long argN, int argK, boolean isRepetition) {
        if (isRepetition) {
            Node ans = FuncNode.createFunc(FuncNode.FunctionType.pow, new ConsNode(argN), new ConsNode(argK));
            return new String[]{ans.eval().toString(), ans.evalString() + ""};
        }
        int repTime = 0;
        BigInteger ans = new BigInteger("1");
        long Rnk = argN - argK;
        long start = argN;

        StringBuilder builder = new StringBuilder();
        boolean full = argN - Rnk <= 5;
        while (start > Rnk) {
            if (full || repTime < 3) {
                builder.append(start + "×");
                repTime++;
            }
            ans = ans.multiply(new BigInteger(start + ""));
            start--;
        }
        if (!full) {
            builder.append("...×");
            start = Rnk + 2;
            while (start > Rnk) {
                builder.append(start + "×");
                start--;
            }
        }
        String addition = builder.toString();
        addition = addition.length() > 0 ? addition.substring(0, addition.length() - 1) : "1";
        String[] strings = new String[2];
        strings[0] = ans.toString();
        strings[1] = addition;
        return strings;
    }

    /**
     * Both checkboxes use this listener, so ticking either one switches the page image to the
     * repetition picture and unticking switches it back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            basePage.updateImage(R.drawable.img_variation_rep);
        else
            basePage.updateImage(R.drawable.img_variation);
    }

    @Override
    public void openDialogSet(String[] set, int type, BigInteger size, int k) {
        // The arguments are ignored; the stored set, count and k go on with the viewer type that
        // the repetition flag picks.
        openDialogListener.openDialogSet(elementSet, repetition ? SetViewerFragment.TYPE_VARIATIONS_REP : SetViewerFragment.TYPE_VARIATIONS, this.setSize, this.argK);
    }

    /**
     * Must be called before the show button is used, since openDialogSet forwards to this
     * listener.
     */
    public Fragment setDialogButtonListener(OpenDialogListener openDialogListener) {
        this.openDialogListener = openDialogListener;
        return this;
    }

    @Override
    public void buyPremium() {

    }

    @Override
    public boolean isPremiumBought() {
        return false;
    }
}
