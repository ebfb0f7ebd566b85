/*
 * Builds a two-tab permutation calculator: the first tab turns a count n into n!, and the second
 * takes a set of elements and converts between a rank and the permutation at that rank. Each tab
 * hands its entry values to a calculate callback. The callback returns a map of field values keyed
 * by entry name, and it also writes the factorial expansion and error states straight into the
 * page entries, reached by tab and entry index. The realization tab stores the parsed set and its
 * permutation count in fields. Its show button routes back through openDialogSet, which forwards
 * those fields to the listener given by setDialogButtonListener, so that listener must be set
 * before the button is pressed.
 */
package com.galvivik.combcalc.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class PermutationFragment extends Fragment implements OpenDialogListener {

    /**
     * Created in onCreateView and used by both calculate methods to reach entries by tab and entry
     * index.
     */
    private BasePage basePage;

    /**
     * Receives the forwarded dialog request; it stays null until setDialogButtonListener is
     * called.
     */
    private OpenDialogListener openDialogListener;

    /**
     * elementSet and setSize are overwritten on each realization and are what openDialogSet
     * forwards, not its own arguments.
     */
    private String[] elementSet;

    /**
     * Holds n! for the last parsed set; a rank is valid only when it is below this value.
     */
    private BigInteger setSize;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        basePage = new BasePage(inflater, container);
        // Entries are indexed in the order they are added: on this tab n is 0 and P is 1, the
        // indexes calculateSection1 uses.
        BasePage.TabPageView simplePermutation = new BasePage.TabPageView(R.string.Permutation, R.drawable.img_permutations, getContext());
        simplePermutation.addEntry(new Entry(inflater, "n", R.string.var_number_of_elements, R.string.hint_number_of_elements).showDivider());
        simplePermutation.addEntry(new Entry(inflater, "P", R.string.var_permutation, R.string.hint_permutation));
        basePage.addTab(simplePermutation);
        simplePermutation.setOnCalculation(new BasePage.OnCalculation<Long>() {
            @Override
            public Map<String, String> calculate(Map<String, Long> mapEntry) {
                return calculateSection1(mapEntry);
            }

            @Override
            public Long getType() {
                return new Long(0);
            }
        });
        // Realization entries are S at 0, P at 1, i at 2 and r at 3; P starts with its show button
        // disabled until a set has been parsed.
        BasePage.TabPageView realization = new BasePage.TabPageView(R.string.Realization, R.drawable.img_permutations, getContext());
        realization.addEntry(new Entry(inflater, "S", R.string.var_element_set, R.string.SetOfElements).setInputTypeString().showDivider().showGenSet());
        realization.addEntry(new Entry(inflater, "P", R.string.var_permutation, R.string.hint_permutation).setButtonClassic(R.string.ShowPermutation, this).setDisableButton(true).showDivider());
        realization.addEntry(new Entry(inflater, "i", R.string.var_rank, R.string.hint_rank));
        realization.addEntry(new Entry(inflater, "r", R.string.var_realization, R.string.hint_permutation_i).setInputTypeString());
        basePage.addTab(realization);
        realization.setOnCalculation(new BasePage.OnCalculation<String>() {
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
     * Echoes every input back as a string, then, when n is present, puts n! into P and shows its
     * expansion after " = " on entry 1; for example n = 5 gives P = 120.
     */
    private Map<String, String> calculateSection1(Map<String, Long> mapEntry) {
        Map<String, String> result = new HashMap<>();
        for (String s : mapEntry.keySet()) {
            result.put(s, mapEntry.get(s) + "");
        }

        Long[] paramValues = new Long[2];
        if (BasePage.isThere(mapEntry, "n", paramValues)) {
            ConsNode n = new ConsNode(paramValues[0]);
            Node fact = FuncNode.createFunc(FuncNode.FunctionType.fact, n);

            result.put("P", fact.eval().toString());
            String addition = " = " + fact.evalString();
            basePage.getTabPage(0).getEntry(1).setAdditionText(addition);
        }
        return result;
    }

    /**
     * Tries three input patterns in order, so the first that matches decides the direction: set
     * and rank give the permutation, set and permutation give the rank, and a set alone or with P
     * gives rank 0 and its permutation. Each branch re-parses the set, stores n! in setSize and
     * enables the show button.
     */
    private Map<String, String> calculateSection2(Map<String, String> mapEntry) {
        Map<String, String> result = new HashMap<>();
        for (String s : mapEntry.keySet()) {
            result.put(s, mapEntry.get(s) + "");
        }

        String[] paramValues = new String[4];
        // As used here, isThere fills paramValues in key order, so index 0 holds S and index 1
        // holds the second key's value.
        if (BasePage.isThere(mapEntry, "S;i", paramValues)) {
            elementSet = CombUtils.loadStringSet(paramValues[0]);
            ConsNode n = new ConsNode(elementSet.length);
            Node fact = FuncNode.createFunc(FuncNode.FunctionType.fact, n);

            // The count is kept in setSize both as the rank bound below and for openDialogSet;
            // with three elements it is 6.
            result.put("P", (setSize = fact.eval()).toString());
            String addition = " = " + fact.evalString();
            basePage.getTabPage(1).getEntry(1).setAdditionText(addition);
            basePage.getTabPage(1).getEntry(1).enableButton();
            basePage.getTabPage(1).getEntry(3).hideError();

            BigInteger i;
            // A rank that does not parse ends the calculation with P already set and r left as the
            // echoed input.
            try {
                i = new BigInteger(paramValues[1]);
            } catch (NumberFormatException e) {
                return result;
            }

            // Ranks are zero-based, so with 6 permutations the highest valid rank is 5, and a rank
            // of 6 is rejected with r cleared.
            if (i.compareTo(setSize) >= 0) {
                basePage.getTabPage(1).getEntry(2).showError(getString(R.string.RankIsGreaterThanMaxRank));
                result.put("r", "");
            } else {
                basePage.getTabPage(1).getEntry(2).hideError();
                String R = CombUtils.generatePermutation(i, elementSet);
                result.put("r", R);
            }
        } else if (BasePage.isThere(mapEntry, "S;r", paramValues)) {
            elementSet = CombUtils.loadStringSet(paramValues[0]);
            ConsNode n = new ConsNode(elementSet.length);
            Node fact = FuncNode.createFunc(FuncNode.FunctionType.fact, n);

            result.put("P", (setSize = fact.eval()).toString());
            String addition = " = " + fact.evalString();
            basePage.getTabPage(1).getEntry(1).setAdditionText(addition);
            basePage.getTabPage(1).getEntry(1).enableButton();
            basePage.getTabPage(1).getEntry(2).hideError();

            String perm = paramValues[1];
            String[] splitted = CombUtils.loadStringSet(perm);
            // The entered permutation is checked against the set with k equal to the full set size
            // and no repetition before it is ranked; otherwise entry 3 shows an error and i is
            // cleared.
            if (CombUtils.isLegitVar(splitted, elementSet, elementSet.length, false)) {
                BigInteger rank = CombUtils.getRankPermutation(elementSet, splitted);
                result.put("i", rank.toString());
                basePage.getTabPage(1).getEntry(3).hideError();
            } else {
                basePage.getTabPage(1).getEntry(3).showError(getString(R.string.NotValidPermutation));
                result.put("i", "");
            }
        } else if (BasePage.isThere(mapEntry, "S", paramValues) || BasePage.isThere(mapEntry, "S;P", paramValues)) {
            elementSet = CombUtils.loadStringSet(paramValues[0]);
            ConsNode n = new ConsNode(elementSet.length);
            Node fact = FuncNode.createFunc(FuncNode.FunctionType.fact, n);

            result.put("P", (setSize = fact.eval()).toString());
            String addition = " = " + fact.evalString();
            basePage.getTabPage(1).getEntry(1).setAdditionText(addition);
            basePage.getTabPage(1).getEntry(1).enableButton();

            basePage.getTabPage(1).getEntry(2).hideError();
            basePage.getTabPage(1).getEntry(3).hideError();

            String r = CombUtils.generatePermutation(BigInteger.ZERO, elementSet);
            result.put("r", r);
            result.put("i", 0 + "");
        }
        return result;
    }

    @Override
    public void openDialogSet(String[] set, int type, BigInteger size, int k) {
        // The arguments are ignored; the stored set and count are forwarded, with k = 0.
        openDialogListener.openDialogSet(this.elementSet, SetViewerFragment.TYPE_PERMUTATIONS, this.setSize, 0);
    }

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
