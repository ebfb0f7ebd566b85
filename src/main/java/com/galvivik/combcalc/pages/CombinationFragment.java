/*
 * Builds a combinations page with two tabs on a BasePage and supplies the calculations that run
 * when OK is tapped. The first tab takes n and k as longs and fills C with the number of
 * k-combinations, with or without repetition. The second tab reads its inputs as text, derives n
 * from the parsed element set S and fills C. It then finds the combination at rank i, or finds the
 * rank of a given combination R, or gives rank 0 and its combination when neither is filled. The
 * last second-tab run leaves the set, k, count and repetition flag in fields, which openDialogSet
 * passes to the registered listener, and checking either repetition box swaps the header image.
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

public class CombinationFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, OpenDialogListener {

    private BasePage basePage;
    /**
     * Count of combinations from the last second-tab run that got past the k check; passed to the
     * dialog.
     */
    private BigInteger setSize;
    /**
     * Parsed S from the latest second-tab run; its length serves as n.
     */
    private String[] elementSet;
    private int argK;
    /**
     * Receives openDialogSet calls; it must be set through setDialogButtonListener before the C
     * button is tapped.
     */
    private OpenDialogListener openDialogListener;
    /**
     * Repetition flag from the latest second-tab run; it chooses the dialog listing type.
     */
    private boolean repetition;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        basePage = new BasePage(inflater, container);


        /** First section */
        final BasePage.TabPageView tabPageViewSectionA = new BasePage.TabPageView(R.string.Combination, R.drawable.img_combination, getContext());

        // Entry positions matter: calculateSection1 addresses k as entry 1 and C as entry 3.
        tabPageViewSectionA.addEntry(new Entry(inflater, "n", R.string.var_number_of_elements, R.string.hint_number_of_elements));
        tabPageViewSectionA.addEntry(new Entry(inflater, "k", R.string.var_k, R.string.hint_k));
        // The checkbox is keyed "r", and calculateSection1 treats a value of 1 as checked.
        Entry repetitionBox = new Entry(inflater, "r", R.string.WithRepetation, false).showDivider();
        repetitionBox.setOnCheckBoxSelected(this);
        tabPageViewSectionA.addEntry(repetitionBox);
        tabPageViewSectionA.addEntry(new Entry(inflater, "C", R.string.var_combination, R.string.hint_combination));

        basePage.addTab(tabPageViewSectionA);
        // Set after addTab, which is allowed because countUp reads it only when OK is tapped.
        tabPageViewSectionA.setOnCalculation(new BasePage.OnCalculation<Long>() {
            @Override
            public Map<String, String> calculate(Map<String, Long> types) {
                return calculateSection1(types);
            }

            @Override
            public Long getType() {
                // Only the Long class matters here: it makes countUp read the entries as longs.
                return new Long(0);
            }
        });

        /** Second section */
        final BasePage.TabPageView tabPageViewSectionB = new BasePage.TabPageView(R.string.Realization, R.drawable.img_combination, getContext());

        // Positions used by calculateSection2: 0 is S, 1 is k, 2 is r, 3 is C with its dialog
        // button, 4 is rank i and 5 is realization R.
        tabPageViewSectionB.addEntry(new Entry(inflater, "S", R.string.var_element_set, R.string.SetOfElements).setInputTypeString().showGenSet());
        tabPageViewSectionB.addEntry(new Entry(inflater, "k", R.string.var_k, R.string.hint_k));
        Entry repetitionBoxSecond = new Entry(inflater, "r", R.string.WithRepetation, false).showDivider();
        repetitionBoxSecond.setOnCheckBoxSelected(this);
        tabPageViewSectionB.addEntry(repetitionBoxSecond);
        // The listing button starts disabled and is enabled only after a count has been computed.
        tabPageViewSectionB.addEntry(new Entry(inflater, "C", R.string.var_combination, R.string.hint_combination).setButtonClassic(R.string.ShowCombinations, this).setDisableButton(true).showDivider());

        tabPageViewSectionB.addEntry(new Entry(inflater, "i", R.string.var_rank, R.string.hint_rank));
        tabPageViewSectionB.addEntry(new Entry(inflater, "R", R.string.var_realization, R.string.hint_combination_i).setInputTypeString());


        basePage.addTab(tabPageViewSectionB);
        tabPageViewSectionB.setOnCalculation(new BasePage.OnCalculation<String>() {
            @Override
            public Map<String, String> calculate(Map<String, String> types) {
                return calculateSection2(types);
            }

            @Override
            public String getType() {
                // A String here makes countUp pass raw text, so S and R can hold element lists.
                return "";
            }
        });

        // Shows the first tab explicitly, so selectedTab, visibility and the image agree from the
        // start.
        basePage.showSection(0);
        return basePage.getView();
    }

    private Map<String, String> calculateSection1(Map<String, Long> types) {
        Map<String, String> results = new HashMap<>();

        // Echoing the inputs back keeps countUp from clearing filled entries or raising the
        // missing-value toast for them.
        for (String k : types.keySet())
            results.put(k, String.valueOf(types.get(k)));

        // isThere fills values[0] to values[2] in the order n, k, r.
        Long values[] = new Long[4];

        if (BasePage.isThere(types, "n;k;r", values)) {
            // Clears any earlier k error before validating again.
            basePage.getTabPage(0).getEntry(1).hideError();
            Node valueN, valueK;
            valueN = new ConsNode(values[0]);
            valueK = new ConsNode(values[1]);
            boolean repetition = values[2] == 1;

            // Without repetition k may not exceed n; C is then emptied.
            if (!repetition && values[0] < values[1]) {
                basePage.getTabPage(0).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                // An empty C keeps the key present, so countUp blanks the field without also
                // showing the toast, while the k field shows the specific error.
                results.put("C", "");
                return results;
            }

            Node valueComb;
            // With repetition the count is comb(n+k-1, k): e.g. n = 5 and k = 3 build comb(7, 3).
            // The expression text from evalString is shown beside C.
            if (repetition){
                ConsNode valueN2 = new ConsNode(values[0] + values[1] - 1);
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN2, valueK);
                results.put("C", valueComb.eval().toString());
                basePage.getTabPage(0).getEntry(3).setAdditionText(valueComb.evalString());

            }
            else {
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN, valueK);
                results.put("C", valueComb.eval().toString());
                basePage.getTabPage(0).getEntry(3).setAdditionText(valueComb.evalString());
            }

        }
        // If n, k or r is missing, C is absent from the result, so countUp clears C and shows the
        // default error.
        return results;
    }

    /**
     * Tries the input sets in a fixed order: S, k, r and rank i first, then S, k, r and
     * realization R, then S, k, r alone. When both i and R are filled, the rank branch runs and R
     * is overwritten.
     */
    private Map<String, String> calculateSection2(Map<String, String> types) {
        Map<String, String> results = new HashMap<>();

        for (String k : types.keySet())
            results.put(k, "" + types.get(k));

        // Slot 3 receives i or R, depending on which branch matches.
        String values[] = new String[4];
        if (BasePage.isThere(types, "S;k;r;i", values)) {
            elementSet = CombUtils.loadStringSet(values[0]);
            // Kept off on the early-return paths below and turned on only once this run has stored
            // a new count.
            basePage.getTabPage(1).getEntry(3).setDisableButton(true);
            try {
                // A non-integer k returns only the echoed inputs; entries not among them are
                // cleared and the toast is shown.
                argK = Integer.valueOf(values[1]);
            } catch (NumberFormatException nfe) {
                return results;
            }

            basePage.getTabPage(1).getEntry(1).hideError();
            basePage.getTabPage(1).getEntry(4).hideError();
            basePage.getTabPage(1).getEntry(5).hideError();
            Node valueN, valueK;

            valueN = new ConsNode(elementSet.length);
            valueK = new ConsNode(argK);
            // The checkbox value arrives as text, and "1" means checked.
            repetition = values[2].equals("1");


            if (!repetition && argK > elementSet.length) {
                basePage.getTabPage(1).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                results.put("C", "");
                return results;
            }

            Node valueComb;
            if (!repetition) {
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN, valueK);
            } else {
                // Repetition again uses comb(n+k-1, k): with S of 4 elements and k = 2, this
                // builds comb(5, 2).
                ConsNode valueN2 = new ConsNode(elementSet.length + argK - 1);
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN2, valueK);
            }
            setSize = valueComb.eval();
            results.put("C", setSize.toString());

            // This branch alone prefixes the shown expression with " = ".
            String diag = " = " + valueComb.evalString();
            basePage.getTabPage(1).getEntry(3).setAdditionText(diag);
            basePage.getTabPage(1).getEntry(3).enableButton();
            BigInteger rank;
            try {
                rank = new BigInteger(values[3]);
            } catch (NumberFormatException nfe) {
                return results;
            }

            // Valid ranks run up to setSize - 1: e.g. with a count of 10, rank 10 is rejected, R
            // is blanked and the rank field shows the error.
            if (rank.compareTo(setSize) >= 0) {
                basePage.getTabPage(1).getEntry(4).showError(getString(R.string.RankIsGreaterThanMaxRank));
                results.put("R", "");
                return results;
            }

            // The plain or repetition generator turns the rank into the combination text written
            // to R.
            results.put("R", (!repetition ? CombUtils.generateCombination(elementSet, rank, argK) : CombUtils.generateCombinationRep(elementSet, rank, argK)));
            return results;
        } else if (BasePage.isThere(types, "S;k;r;R", values)) {
            elementSet = CombUtils.loadStringSet(values[0]);
            basePage.getTabPage(1).getEntry(3).setDisableButton(true);
            try {
                argK = Integer.valueOf(values[1]);
            } catch (NumberFormatException nfe) {
                return results;
            }

            basePage.getTabPage(1).getEntry(1).hideError();
            basePage.getTabPage(1).getEntry(4).hideError();
            basePage.getTabPage(1).getEntry(5).hideError();
            Node valueN, valueK;

            valueN = new ConsNode(elementSet.length);
            valueK = new ConsNode(argK);
            repetition = values[2].equals("1");

            if (!repetition && argK > elementSet.length) {
                basePage.getTabPage(1).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                results.put("C", "");
                return results;
            }

            Node valueComb;
            if (!repetition) {
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN, valueK);
            } else {
                ConsNode valueN2 = new ConsNode(elementSet.length + argK - 1);
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN2, valueK);
            }
            setSize = valueComb.eval();
            results.put("C", setSize.toString());

            String diag = valueComb.evalString();
            basePage.getTabPage(1).getEntry(3).setAdditionText(diag);

            basePage.getTabPage(1).getEntry(3).enableButton();

            // R is parsed with the same set loader as S, then checked against the set, k and the
            // repetition rule before ranking.
            String[] givenOne = CombUtils.loadStringSet(values[3]);

            if (!CombUtils.isLegitComb(givenOne, elementSet, argK, repetition)) {
                basePage.getTabPage(1).getEntry(5).showError(getString(R.string.NotValidCombination));
                // Blanks i and marks R invalid instead of raising the generic toast.
                results.put("i", "");
                return results;
            }

            results.put("i", (!repetition ? CombUtils.getRankCombination(elementSet, givenOne) : CombUtils.getRankCombinationRep(elementSet, givenOne)).toString());
            return results;
        } else if (BasePage.isThere(types, "S;k;r", values)) {
            elementSet = CombUtils.loadStringSet(values[0]);
            basePage.getTabPage(1).getEntry(3).setDisableButton(true);
            try {
                argK = Integer.valueOf(values[1]);
            } catch (NumberFormatException nfe) {
                return results;
            }

            basePage.getTabPage(1).getEntry(1).hideError();
            basePage.getTabPage(1).getEntry(4).hideError();
            basePage.getTabPage(1).getEntry(5).hideError();
            Node valueN, valueK;

            valueN = new ConsNode(elementSet.length);
            valueK = new ConsNode(argK);
            repetition = values[2].equals("1");

            if (!repetition && argK > elementSet.length) {
                basePage.getTabPage(1).getEntry(1).showError(getString(R.string.KMstBeLessThanOrEqualN));
                results.put("C", "");
                return results;
            }

            Node valueComb;
            if (!repetition) {
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN, valueK);
            } else {
                ConsNode valueN2 = new ConsNode(elementSet.length + argK - 1);
                valueComb = FuncNode.createFunc(FuncNode.FunctionType.comb, valueN2, valueK);
            }
            setSize = valueComb.eval();
            results.put("C", setSize.toString());

            String diag = valueComb.evalString();
            basePage.getTabPage(1).getEntry(3).setAdditionText(diag);

            basePage.getTabPage(1).getEntry(3).enableButton();

            // With neither rank nor realization given, rank 0 is used and both i and R are filled
            // from it.
            BigInteger rank = BigInteger.ZERO;

            results.put("i", rank.toString());
            results.put("R", (repetition ? CombUtils.generateCombinationRep(elementSet, rank, argK) : CombUtils.generateCombination(elementSet, rank, argK)));

            return results;
        }

        // Reached when S, k or r is missing, so only the echoed inputs are returned.
        return results;
    }

    /**
     * Both repetition boxes share this listener, so the image follows whichever box changed last,
     * whatever tab is visible.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Either tab's box may have changed.
        if (isChecked)
            basePage.updateImage(R.drawable.img_combination_rep);
        else
            basePage.updateImage(R.drawable.img_combination);
    }

    /**
     * Returns this fragment so registration can be chained after creation.
     */
    public Fragment setDialogButtonListener(OpenDialogListener openDialogListener) {
        this.openDialogListener = openDialogListener;
        return this;
    }

    /**
     * Ignores its arguments and forwards the stored set, count and k from the last second-tab run,
     * choosing the repetition or plain listing by the stored flag.
     */
    @Override
    public void openDialogSet(String[] set, int type, BigInteger size, int k) {
        openDialogListener.openDialogSet(this.elementSet, (repetition ? SetViewerFragment.TYPE_COMBINATION_REP : SetViewerFragment.TYPE_COMBINATION), setSize, argK);
    }

    @Override
    public boolean isPremiumBought() {
        return false;
    }

    @Override
    public void buyPremium() {

    }
}
