/*
 * Host callbacks to check or buy premium and to open a set-viewing dialog.
 */
package com.galvivik.combcalc;

import java.math.BigInteger;

public interface OpenDialogListener {
    boolean isPremiumBought();
    void openDialogSet(String[] set, int type, BigInteger size, int k);
    void buyPremium();
}
