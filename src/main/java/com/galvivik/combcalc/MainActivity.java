/*
 * Hosts the app's single fragment container, a navigation drawer, a banner ad and the premium
 * purchase. Pages are numbered 0 to 3 (home, permutation, variation, combination), and that one
 * index picks the drawer entry, the fragment and the toolbar title. currentPageIndex tracks the
 * page on screen, so a repeat selection is ignored. Drawer clicks, home panel clicks and back
 * presses all resolve to that index. The premium flag lives in the activity's SharedPreferences,
 * and onCreate reads it to decide whether to load the ad. onCreate then connects to Play Billing,
 * which reconciles the flag with the store's purchases and serves the purchase flow started from
 * the drawer or the about dialog.
 */
package com.galvivik.combcalc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.galvivik.combcalc.pages.CombinationFragment;
import com.galvivik.combcalc.pages.PermutationFragment;
import com.galvivik.combcalc.pages.VariationFragment;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements HomeFragment.OnPanelItemSelected, OpenDialogListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Ordered by page index, so MENU_ITEMS[i] is the drawer entry for page i, and getMenuIndex
     * inverts this mapping.
     */
    private static final int[] MENU_ITEMS = new int[]{R.id.menu_home, R.id.menu_permutation, R.id.menu_variation, R.id.menu_combination};

    private BillingClient billingClient;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    /**
     * Starts at 0 because a fresh start shows home; on restore, onCreate recomputes it from the
     * fragment in the container.
     */
    private int currentPageIndex = 0;
    private AdView mAdView;

    /**
     * Both stay null until initSharedPrefs runs, so isPremium and setPremium only work after that
     * call in onCreate.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mAdView = findViewById(R.id.adView2);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    select(menuItem);
                    return true;
                });

        // Only a fresh start adds the home fragment. After recreation, the fragment manager
        // restores the previous fragment, and only the index and the title are rebuilt from it.
        if (savedInstanceState == null) {
            showHome();
        } else {
            currentPageIndex = getFragmentId(getSupportFragmentManager().findFragmentById(R.id.container));
            actionBar.setTitle(currentPageIndex == 0 ? getString(R.string.app_name) : getString(HomeFragment.ITEM_NAMES[currentPageIndex - 1]));
        }
        // Must come before the isPremium calls below, which read sharedPref.
        initSharedPrefs();

        if (!isPremium()) {
            loadAd();
        }
        // Acts only when the stored flag is already true. The billing check below can still change
        // the flag later, asynchronously.
        setPremiumFeature(isPremium());

        // Billing answers asynchronously, so a purchase known only to the store takes effect once
        // onBillingSetupFinished runs.
        connectAndCheckPremium();
    }

    private void loadAd() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initSharedPrefs() {
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // onCreate gave the toolbar's up button a menu icon, and here it opens the drawer instead
        // of navigating up.
        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        if (id == R.id.action_abbout_app) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Passing this gives the dialog its premium listener; onAttachFragment sets the
            // listener again if the dialog is recreated.
            AboutDialogFragment aboutDialogFragment = AboutDialogFragment.newInstance(this);
            aboutDialogFragment.show(ft, "About app");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first, so the fragment checked below is the one now on screen.
        // If nothing is visible after the pop, the activity finishes.
        super.onBackPressed();

        Fragment currentFragment = getVisibleFragment();
        if (currentFragment == null) {
            finish();
            return;
        }

        int currentId = getFragmentId(currentFragment);
        currentPageIndex = currentId;
        // -1 means the visible fragment is not one of the four pages.
        if (currentId == -1) {
            finish();
            return;
        }

        String title = (currentId == 0) ? getString(R.string.app_name) : getString(HomeFragment.ITEM_NAMES[currentId - 1]);

        // currentId is 0 to 3 here, so it indexes MENU_ITEMS directly to sync the drawer's checked
        // entry.
        int menuId = MENU_ITEMS[currentId];
        navigationView.setCheckedItem(menuId);
        getSupportActionBar().setTitle(title);

        invalidateOptionsMenu();
    }

    /**
     * Returns -1 for any id not in MENU_ITEMS.
     */
    private int getMenuIndex(int menuId) {
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            if (MENU_ITEMS[i] == menuId) return i;
        }
        return -1;
    }

    /**
     * Returns the first visible fragment in the manager's list order, which can be any added
     * fragment, not only the container's page.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    private void select(MenuItem menuItem) {
        // The premium entry is an action, not a page. It starts the purchase, stays unchecked, and
        // leaves the drawer open.
        if (menuItem.getItemId() == R.id.menu_premium) {
            buyPremium();
            menuItem.setChecked(false);
            return;
        }
        menuItem.setChecked(true);
        mDrawerLayout.closeDrawers();

        showPageIndex(getMenuIndex(menuItem.getItemId()));
    }

    private void showHome() {
        Fragment fragment = new HomeFragment();
        showFragment(fragment, getString(R.string.app_name));
    }

    private void showFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Every page change, including the first home page, goes onto the back stack, which lets
        // onBackPressed walk back through earlier pages.
        transaction.addToBackStack(null);
        transaction.commit();
        toolbar.setTitle(title);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Re-wires listeners each time a fragment attaches. Fragments that the framework recreates
        // after a configuration change get their callbacks back this way, because fields set
        // through setters or newInstance are not saved with the fragment.
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).setOnPanelItemSelected(MainActivity.this);
        } else if (fragment instanceof AboutDialogFragment) {
            ((AboutDialogFragment) fragment).setOpenDialogListener(this);
        } else if (fragment instanceof PermutationFragment) {
            ((PermutationFragment) fragment).setDialogButtonListener(this);
        } else if (fragment instanceof VariationFragment) {
            ((VariationFragment) fragment).setDialogButtonListener(this);
        } else if (fragment instanceof CombinationFragment) {
            ((CombinationFragment) fragment).setDialogButtonListener(this);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Home panel positions are 0-based while page 0 is home itself, so position 0, the first
        // panel, opens page 1.
        showPageIndex(position + 1);
    }

    private void showPageIndex(int index) {
        // Selecting the page already shown adds no new fragment and no back-stack entry.
        if (index == currentPageIndex) return;

        currentPageIndex = index;
        // getItem takes a position, not an id, so the drawer menu must list its entries in page
        // order.
        navigationView.getMenu().getItem(index).setChecked(true);

        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new PermutationFragment().setDialogButtonListener(this);
                break;
            case 2:
                fragment = new VariationFragment().setDialogButtonListener(this);
                break;
            case 3:
                fragment = new CombinationFragment().setDialogButtonListener(this);
                break;
        }

        // Titles reuse HomeFragment.ITEM_NAMES shifted by one: index 2 gives ITEM_NAMES[1], the
        // variation name.
        String title = (index == 0) ? getString(R.string.app_name) : getString(HomeFragment.ITEM_NAMES[index - 1]);
        showFragment(fragment, title);
    }

    /**
     * Inverse of the switch in showPageIndex. Anything else, including null and dialog fragments,
     * maps to -1.
     */
    public static int getFragmentId(Fragment fragment) {
        if (fragment instanceof HomeFragment) return 0;
        if (fragment instanceof PermutationFragment) return 1;
        if (fragment instanceof VariationFragment) return 2;
        if (fragment instanceof CombinationFragment) return 3;
        return -1;
    }

    @Override
    public void openDialogSet(String[] set, int type, BigInteger size, final int k) {
        // Shows the set in a dialog on top of the current page. show with a tag commits without
        // adding a back-stack entry.
        SetViewerFragment setViewerFragment = SetViewerFragment.newInstance(set, type, size, k);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setViewerFragment.show(ft, "Viewer");
    }

    private void connectAndCheckPremium() {
        // The billing library refuses to build without enablePendingPurchases. Purchase results
        // from launched flows come back to this activity through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Lists the owned in-app purchases. The flag is set only for an entry whose
                    // SKU matches the premium_1 string.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    System.out.println("Billing here");
                    boolean found = false;
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    for (Purchase purchase : purchases) {
                        List<String> skus = purchase.getSkus();
                        for (String sku : skus) {
                            if (sku.equals(getString(R.string.premium_1))) {
                                found = true;
                                System.out.println("Billing Pruchased allready bought");
                                // Only a change from false to true persists the flag and applies
                                // the premium look, so a user already marked premium is not
                                // updated twice.
                                if (!isPremium()) {
                                    setPremium(true);
                                    onBoughtPremium();
                                }
                                // This break leaves only the SKU loop. The remaining purchases are
                                // still scanned, which cannot change found back to false.
                                break;
                            }
                        }
                    }
                    // Only the stored flag is cleared; the ad and the drawer keep their current
                    // state until the next onCreate reads the flag. A setup result other than OK
                    // leaves the flag untouched.
                    if (!found) {
                        setPremium(false);
                        System.out.println("Billing pruchase not found");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("Billing Disconnect");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list falls past both branches to the error toast, the same as a failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            System.out.println("Billing is updated user canceld");
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.BillingPurchasedFailed) + " " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }

    void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped here; only the PURCHASED state unlocks premium.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            setPremium(true);
            Toast.makeText(getApplicationContext(), getString(R.string.ThankYouForBuyingPremium), Toast.LENGTH_LONG).show();
            // Acknowledged only once. The result goes to onAcknowledgePurchaseResponse, which
            // takes no action.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
            setPremiumFeature(true);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    public void onBoughtPremium() {
        setPremiumFeature(true);
    }

    private void setPremiumFeature(boolean isPremium) {
        // Only turns premium on. With false nothing is undone, so the startup call for a
        // non-premium user leaves the ad and the premium entry as they are.
        if (isPremium) {
            mAdView.setVisibility(View.GONE);
            mAdView.destroy();
            navigationView.getMenu().findItem(R.id.menu_premium).setVisible(false);

            TextView title = navigationView.getHeaderView(0).findViewById(R.id.tv_header_title);
            title.setText(getString(R.string.app_name) + " Premium \u2b50");
        }
    }

    public boolean isPremium() {
        // Defaults to false when the key was never written.
        return sharedPref.getBoolean(getString(R.string.save_premium), false);
    }

    public void setPremium(boolean isPremium) {
        editor.putBoolean(getString(R.string.save_premium), isPremium);
        // commit writes synchronously, so the flag is stored before the next read.
        editor.commit();
    }

    @Override
    public void buyPremium() {
        // Looks up the premium product's details asynchronously, because the purchase flow is
        // started from the returned SkuDetails.
        List<String> skuList = new ArrayList<>();
        skuList.add(getString(R.string.premium_1));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            System.out.println("Billing buy ok " + skuDetailsList.size());

                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                System.out.println("Billing buy items: " + skuDetailsList.get(i).getSku());

                                // The break stops the loop at the first entry whose SKU is
                                // premium_1, so at most one flow starts. Its outcome arrives later
                                // in onPurchasesUpdated.
                                if (skuDetailsList.get(i).getSku().equals(getString(R.string.premium_1))) {
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    BillingResult result = billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                                    System.out.println("Billing responce + " + result.getDebugMessage());
                                    break;
                                }
                            }
                        } else {
                            System.out.println("Billing failed " + billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * Lets the about dialog hide its upgrade row through the same stored flag.
     */
    @Override
    public boolean isPremiumBought() {
        return isPremium();
    }
}
