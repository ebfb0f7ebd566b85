/*
 * Builds the about dialog: a custom view with an upgrade row, a rate row and an email row, plus a
 * Close button. The upgrade row and its label are hidden when the listener reports premium as
 * bought. A click on the upgrade row hands off to the listener's buyPremium. The listener must be
 * set, through newInstance or setOpenDialogListener, before onCreateDialog runs, since both the
 * visibility check and the upgrade click call it. The two static helpers build the store and email
 * intents that the rate and email rows start.
 */
package com.galvivik.combcalc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AboutDialogFragment extends DialogFragment {

    private OpenDialogListener openDialogListener;

    static AboutDialogFragment newInstance(OpenDialogListener openDialogListener) {
        AboutDialogFragment f = new AboutDialogFragment();
        f.setOpenDialogListener(openDialogListener);
        return f;
    }

    public void setOpenDialogListener(OpenDialogListener openDialogListener) {
        this.openDialogListener = openDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.about_dialog, null);
        builder.setView(dialogView);

        final Context context = getContext();

        LinearLayout llUpgrade = dialogView.findViewById(R.id.ll_upgrade);
        llUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogListener.buyPremium();
            }
        });
        // Checked once, when the dialog is built, so buying premium while the dialog is open does
        // not hide the row.
        if (openDialogListener.isPremiumBought()) {
            llUpgrade.setVisibility(View.GONE);
            dialogView.findViewById(R.id.tv_label_upgrade).setVisibility(View.GONE);
        }

        LinearLayout llRate = dialogView.findViewById(R.id.ll_rete);
        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries this app's own package name, so the store page opened is this
                // app's page.
                startActivity(openPlayStore(context, getContext().getPackageName()));
            }
        });

        LinearLayout llEmail = dialogView.findViewById(R.id.ll_email);
        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an email app, startActivity throws ActivityNotFoundException, and the
                // catch turns that into a long toast instead of a crash.
                try {
                    startActivity(sendEmail(getContext()));
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Toast.makeText(getContext(), R.string.NoEmailApp, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A null listener makes Close only dismiss the dialog.
        builder.setNegativeButton(R.string.Close, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    public static Intent openPlayStore(Context context, String appPackageName) {
        // Prefers the store app's market scheme. resolveActivity returns null when no installed
        // app handles it, and throwing ActivityNotFoundException then routes into the catch, which
        // returns the same details page as a web URL. Both forms put the package name in the id
        // query parameter.
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            if (market.resolveActivity(context.getPackageManager()) == null)
                throw new ActivityNotFoundException();
            return market;
        } catch (ActivityNotFoundException activityNotFoundException) {
            // if market is not available use a web browser instead.
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName));
        }
    }

    public static Intent sendEmail(final Context context) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The recipient
        // and the subject, the app name, come from the extras below.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        return emailIntent;
    }
}
