/*
 * Robolectric tests for the rank viewer dialog, the About dialog and the premium purchase flow,
 * all driven through AppDriver. Each test starts from the MainActivity built by the app field, and
 * tests that loop or need a new activity replace that field with a fresh AppDriver. Dialogs are
 * reached through the fragment tag they were shown under ("Viewer", "About app"). premiumShown
 * asserts that the drawer header, the premium menu item and the ad banner all agree with isPremium
 * before returning it, so every call doubles as a consistency check.
 */
package com.galvivik.combcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndPremiumTest {

    /**
     * Not final: setViewerShowsVariationsAndCombinations and the premium test assign a new
     * AppDriver to get a fresh activity.
     */
    private AppDriver app = new AppDriver();

    /**
     * If nothing was added under the tag, the cast yields null and getDialog throws
     * NullPointerException, so a call also fails the test when the dialog never opened.
     */
    private Dialog dialog(String tag) {
        return ((DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Counts on the realization tab of the page behind menuId, then opens the viewer. */
    private Dialog openViewer(int menuId, String set, String k, boolean repetition, int countEntry) {
        app.drawer(menuId);
        app.tab(1);
        // With k null, as on the permutation page, entry 1 is left untouched; there it is the
        // count field, not k.
        app.type(1, set, k);
        // Entry 2 of the realization tab is the repetition switch on the variation and combination
        // pages; the permutation caller passes false, so it is never touched there.
        if (repetition) app.repetition(1, 2, true);
        app.ok();
        // countEntry is the entry holding the count and its open button: 1 on the permutation page
        // (set, count, rank, item) and 3 on the other pages (set, k, repetition, count, rank,
        // item).
        app.tap(app.entry(1, countEntry).findViewById(R.id.but_open));
        return dialog("Viewer");
    }

    /**
     * row is a child index within the current page of ll_items, and column is the id of the
     * TextView to read, either the item or its rank.
     */
    private static String row(Dialog viewer, int row, int column) {
        View item = ((ViewGroup) viewer.findViewById(R.id.ll_items)).getChildAt(row);
        return ((TextView) item.findViewById(column)).getText().toString();
    }

    private static String label(Dialog viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_pagginh)).getText().toString();
    }

    private boolean premiumShown() {
        NavigationView drawer = app.activity.findViewById(R.id.nav_view);
        String header = ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_header_title)).getText().toString();
        boolean premium = app.activity.isPremium();
        // The header must read the premium title exactly when premium is on, the drawer's Premium
        // item must be hidden then, and the banner must be GONE.
        assertEquals(premium, header.equals("Combinatorics Calculator Premium \u2b50"));
        assertEquals(premium, !drawer.getMenu().findItem(R.id.menu_premium).isVisible());
        assertEquals(premium, app.activity.findViewById(R.id.adView2).getVisibility() == View.GONE);
        return premium;
    }

    @Test
    public void setViewerPagesThroughPermutations() {
        // Four elements give 4! = 24 permutations at ten per page, so there are three pages: ranks
        // 0–9, 10–19 and 20–23.
        Dialog viewer = openViewer(R.id.menu_permutation, "a,b,c,d", null, false, 1);
        View left = viewer.findViewById(R.id.but_left);
        View right = viewer.findViewById(R.id.but_right);
        assertEquals("1/3", label(viewer));
        // Row 1 of page 1 is rank 1, the second permutation in order.
        assertEquals("a,b,d,c", row(viewer, 1, R.id.tv_item));
        assertFalse(left.isEnabled());
        assertTrue(right.isEnabled());
        app.tap(right);
        assertEquals("2/3", label(viewer));
        // Page 2 begins at rank 10, which shows that ranks are counted from zero and pages hold
        // ten rows.
        assertEquals("10", row(viewer, 0, R.id.tv_index));
        EditText rank = viewer.findViewById(R.id.et_index);
        rank.setText("23");
        app.tap(viewer.findViewById(R.id.but_go));
        assertEquals("3/3", label(viewer));
        // Rank 23 is the last permutation. Go jumps to page 3, where it sits in row 3 (23 − 20),
        // and row 4 has no index because the page holds only four items.
        assertEquals("d,c,b,a", row(viewer, 3, R.id.tv_item));
        assertEquals("", row(viewer, 4, R.id.tv_index));
        assertTrue(left.isEnabled());
        assertFalse(right.isEnabled());
        // After the viewer closes, a new n on the count tab does not change the realization tab's
        // set, so the reopened viewer still pages over 24 items and starts again at page 1.
        app.tap(((AlertDialog) viewer).getButton(DialogInterface.BUTTON_NEGATIVE));
        app.tab(0);
        app.type(0, "5");
        app.ok();
        app.tab(1);
        app.tap(app.entry(1, 1).findViewById(R.id.but_open));
        assertEquals("1/3", label(dialog("Viewer")));
    }

    @Test
    public void setViewerShowsVariationsAndCombinations() {
        // Each row holds the set, the expected first-page label and the item in row 1. V(4,2) = 12
        // needs two pages, while 3² = 9, C(4,2) = 6 and the six repeated pairs from three elements
        // each fit on one. Row 1 is rank 1: "a,c" without repetition and "a,b" with it, after
        // "a,a".
        String[][] kinds = {{"a,b,c,d", "1/2", "a,c"}, {"a,b,c", "1/1", "a,b"}, {"a,b,c,d", "1/1", "a,c"}, {"a,b,c", "1/1", "a,b"}};
        int[] pages = {R.id.menu_variation, R.id.menu_variation, R.id.menu_combination, R.id.menu_combination};
        for (int i = 0; i < kinds.length; i++) {
            app = new AppDriver();
            // Odd i turns repetition on, matching the second and fourth rows of kinds.
            Dialog viewer = openViewer(pages[i], kinds[i][0], "2", i % 2 == 1, 3);
            assertEquals(kinds[i][1], label(viewer));
            assertEquals(kinds[i][2], row(viewer, 1, R.id.tv_item));
        }
    }

    @Test
    public void setViewerToastsOnEmptyOrTooLargeRank() {
        // C(3,2) = 3 combinations, so valid ranks are 0 to 2 and "3" below is one too many.
        Dialog viewer = openViewer(R.id.menu_combination, "a,b,c", "2", false, 3);
        // Go with the rank field still empty.
        app.tap(viewer.findViewById(R.id.but_go));
        assertEquals(app.activity.getString(R.string.FieldIsEmpty), ShadowToast.getTextOfLatestToast());
        ((EditText) viewer.findViewById(R.id.et_index)).setText("3");
        app.tap(viewer.findViewById(R.id.but_go));
        assertEquals(app.activity.getString(R.string.RankIsGreaterThanMaxRank), ShadowToast.getTextOfLatestToast());
        // A rejected rank leaves the viewer on its current page.
        assertEquals("1/1", label(viewer));
    }

    @Test
    public void aboutDialogUpgradeRateEmailAndClose() {
        // Opening the About dialog goes through a fragment transaction, which only runs once the
        // looper is idled.
        shadowOf(app.activity).clickMenuItem(R.id.action_abbout_app);
        app.idle();
        Dialog about = dialog("About app");
        // Tapping upgrade alone grants nothing; premium needs a completed purchase, as the last
        // test shows.
        app.tap(about.findViewById(R.id.ll_upgrade));
        assertFalse(premiumShown());
        app.tap(about.findViewById(R.id.ll_rete));
        // No activity resolves the market-scheme intent here, so rating falls back to a view
        // intent for the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=com.galvivik.combcalc",
                shadowOf(app.activity).getNextStartedActivity().getDataString());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galvivik.combcalc"));
        // Once a resolver is registered for the market intent, the next rate tap must start that
        // intent instead.
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(store, ShadowResolveInfo.newResolveInfo("Store", "store.app"));
        app.tap(about.findViewById(R.id.ll_rete));
        Intent rate = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store.getDataString(), rate.getDataString());
        app.tap(about.findViewById(R.id.ll_email));
        Intent email = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("Combinatorics Calculator", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // With this flag Robolectric's startActivity throws when no activity resolves the intent,
        // and nothing handles mailto, so the tap below must end in the NoEmailApp toast.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        app.tap(about.findViewById(R.id.ll_email));
        assertEquals(app.activity.getString(R.string.NoEmailApp), ShadowToast.getTextOfLatestToast());
        app.tap(((AlertDialog) about).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(about.isShowing());
    }

    @Test
    public void premiumStaysUnpaidUntilAPurchaseCompletes() throws Exception {
        // A fresh activity starts unpaid, and choosing Premium in the drawer neither grants
        // premium nor starts an activity.
        assertFalse(premiumShown());
        app.drawer(R.id.menu_premium);
        assertFalse(premiumShown());
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        // A purchase of product "premium" that has not yet been acknowledged, built from the
        // billing library's JSON form with a signature.
        Purchase purchase = new Purchase("{\"productId\":\"premium\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The activity acts as the purchase listener; an OK result with this purchase must turn
        // premium on and toast the thanks.
        app.activity.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        app.idle();
        assertTrue(premiumShown());
        assertEquals(app.activity.getString(R.string.ThankYouForBuyingPremium), ShadowToast.getTextOfLatestToast());

        shadowOf(app.activity).clickMenuItem(R.id.action_abbout_app);
        app.idle();
        // With premium on, the About dialog hides its upgrade row.
        assertEquals(View.GONE, dialog("About app").findViewById(R.id.ll_upgrade).getVisibility());

        // A new activity still reports premium, so the purchase outlives the activity instance.
        app = new AppDriver();
        assertTrue(premiumShown());
    }
}
