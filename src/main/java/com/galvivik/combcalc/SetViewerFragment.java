/*
 * Shows every arrangement of a set in a paged dialog, ten ranks per page. newInstance packs the
 * set, type, total count and k into arguments. onCreateDialog unpacks them, builds ten reusable
 * rows, computes the page count and renders page 1. The left, right and go buttons only change
 * currentPage and then call showPage, which refills all rows by asking CombUtils to unrank each
 * rank with the generator chosen by type. The count is a BigInteger, so totals beyond the range of
 * long can still be paged.
 */
package com.galvivik.combcalc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvivik.combcalc.calc_utils.CombUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class SetViewerFragment extends DialogFragment {

    /**
     * Values of type; showPage picks the CombUtils generator from them, and any other value leaves
     * the item column empty.
     */
    public static final int TYPE_PERMUTATIONS = 1;
    public static final int TYPE_VARIATIONS = 2;
    public static final int TYPE_VARIATIONS_REP = 3;
    public static final int TYPE_COMBINATION = 4;
    public static final int TYPE_COMBINATION_REP = 5;

    /**
     * Rows per page; also the divisor for the page count and for goTo's rank-to-page step.
     */
    public static final int ITEMS_PER_PAGE = 10;

    private EditText editTextPage;
    /**
     * 1-based page on screen; pageLeft and pageRight never move it below 1 or above totalPages.
     */
    private BigInteger currentPage = BigInteger.ONE;
    private BigInteger totalPages;
    /**
     * Total number of arrangements; replaced by the size argument in onCreateDialog.
     */
    private BigInteger allItems = new BigInteger("30");

    private String[] set;
    private int argK, type;

    /**
     * One entry per row: [0] shows the rank and [1] the arrangement text; the rows are built once
     * and reused for every page.
     */
    private List<TextView[]> items = new ArrayList<>();
    private TextView tvPage;
    private Button butLeft, butRight;

    /**
     * Size is stored as decimal text and parsed back with new BigInteger in onCreateDialog.
     */
    public static SetViewerFragment newInstance(String[] set, int type, BigInteger size, int k){
        Bundle bundle = new Bundle();
        bundle.putStringArray("set", set);
        bundle.putInt("type", type);
        bundle.putInt("k", k);
        bundle.putString("size", size.toString());
        SetViewerFragment set_fragment = new SetViewerFragment();
        set_fragment.setArguments(bundle);
        return set_fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder setViewerBuilder = new AlertDialog.Builder(getActivity());
        setViewerBuilder.setNegativeButton(R.string.Close, null);
        // Arguments are expected from newInstance; all four keys are read here before any row is
        // rendered.
        set = getArguments().getStringArray("set");
        type = getArguments().getInt("type");
        allItems = new BigInteger(getArguments().getString("size"));
        argK = getArguments().getInt("k");

        View set_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_set_viewer, null);

        butLeft = set_view.findViewById(R.id.but_left);
        butLeft.setOnClickListener(butLeftView -> pageLeft());
        butRight = set_view.findViewById(R.id.but_right);
        butRight.setOnClickListener(butRightView -> pageRight());
        Button butGo = set_view.findViewById(R.id.but_go);
        butGo.setOnClickListener(butGoView -> goTo());

        LinearLayout items_linear_layout = set_view.findViewById(R.id.ll_items);

        // Exactly ITEMS_PER_PAGE rows are created; showPage writes into them by position, so the
        // row count and the per-page step must stay equal.
        for (int i = 0; i < ITEMS_PER_PAGE; i++){
            View row_item_view = LayoutInflater.from(getContext()).inflate(R.layout.row_item, null);
            TextView index_tv = row_item_view.findViewById(R.id.tv_index);
            TextView item_display_tv = row_item_view.findViewById(R.id.tv_item);

            index_tv.setText("");
            item_display_tv.setText("");

            items.add(new TextView[]{index_tv, item_display_tv});
            items_linear_layout.addView(row_item_view);
        }

        editTextPage = set_view.findViewById(R.id.et_index);
        tvPage = set_view.findViewById(R.id.tv_pagginh);

        // totalPages must be set before showPage, which prints it and compares currentPage with
        // it.
        calculateTotalPages();

        showPage();

        setViewerBuilder.setView(set_view);
        AlertDialog dialog = setViewerBuilder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Ceiling division: 25 items gives quotient 2 and remainder 5, so 3 pages; 30 gives exactly 3;
     * 0 items gives 0 pages.
     */
    private void calculateTotalPages(){
        BigInteger perPage = BigInteger.valueOf(ITEMS_PER_PAGE);
        BigInteger[] result = allItems.divideAndRemainder(perPage);
        totalPages = result[0];
        if (result[1].compareTo(BigInteger.ZERO) != 0)
            totalPages = totalPages.add(BigInteger.ONE);
    }

    private void pageLeft(){
        if (currentPage.compareTo(BigInteger.ONE) <= 0)
            return;
        currentPage = currentPage.subtract(BigInteger.ONE);
        showPage();
    }

    private void pageRight(){
        if (currentPage.compareTo(totalPages) >= 0)
            return;
        currentPage = currentPage.add(BigInteger.ONE);
        showPage();
    }

    private void goTo(){
        String rankString = editTextPage.getText().toString();
        // An empty field only shows a toast, and the current page stays.
        if (rankString.isEmpty()){
            Toast.makeText(getContext(), R.string.FieldIsEmpty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Ranks are 0-based, so ranks 0 to 9 land on page 1 and rank 25 on page 3 (25/10 + 1).
        BigInteger rank = new BigInteger(rankString);
        // Ranks equal to or above the total are rejected, since the last valid rank is allItems -
        // 1.
        if (rank.compareTo(allItems) >= 0){
            Toast.makeText(getContext(), R.string.RankIsGreaterThanMaxRank, Toast.LENGTH_LONG).show();
            return;
        }
        currentPage = rank.divide(BigInteger.valueOf(ITEMS_PER_PAGE)).add(BigInteger.ONE);
        showPage();
    }

    /**
     * Renders ranks from (currentPage-1)*10 through the next nine, so page 3 covers ranks 20 to
     * 29; with 25 items, the rows for ranks 25 to 29 are blanked.
     */
    private void showPage(){
        tvPage.setText(currentPage.toString() + "/" + totalPages.toString());

        BigInteger i = currentPage.subtract(BigInteger.ONE).multiply(BigInteger.valueOf(ITEMS_PER_PAGE));
        BigInteger end = i.add(BigInteger.valueOf(ITEMS_PER_PAGE));
        int display_index = 0;
        while (i.compareTo(end) < 0){
            // Past the last rank both texts are cleared, so text left over from a previous page
            // does not show.
            if (i.compareTo(allItems) >= 0){
                items.get(display_index)[0].setText("");
                items.get(display_index)[1].setText("");
            } else {
                items.get(display_index)[0].setText(i.toString());
                if (type == TYPE_PERMUTATIONS){
                    items.get(display_index)[1].setText(CombUtils.generatePermutation(i, set));
                } else if (type == TYPE_COMBINATION){
                    items.get(display_index)[1].setText(CombUtils.generateCombination(set, i, argK));
                } else if (type == TYPE_COMBINATION_REP){
                    items.get(display_index)[1].setText(CombUtils.generateCombinationRep(set, i, argK));
                } else if (type == TYPE_VARIATIONS){
                    items.get(display_index)[1].setText(CombUtils.generateVar(set, i, argK));
                } else if (type == TYPE_VARIATIONS_REP){
                    items.get(display_index)[1].setText(CombUtils.generateVarRep(set, i, argK));
                }
            }
            i = i.add(BigInteger.ONE);
            display_index++;
        }


        // Each button is disabled at its end of the range; with a single page both are off.
        boolean leftIsActive = true;
        if (currentPage.compareTo(BigInteger.ONE) == 0)
            leftIsActive = false;

        boolean rightIsActive = true;
        if (currentPage.compareTo(totalPages) == 0)
            rightIsActive = false;


        butLeft.setEnabled(leftIsActive);
        butRight.setEnabled(rightIsActive);
    }
}
