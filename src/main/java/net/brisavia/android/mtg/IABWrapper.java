/*
 * Static helpers for the in-app purchase UI. One opens the unlock screen, either as a detail
 * fragment in the current activity or as its own activity. Another shows a confirm dialog with the
 * feature name and its price, and on confirm starts billing for that item's code. The price comes
 * from the IabHelperFactory singleton.
 */
package net.brisavia.android.mtg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.iab.IabHelperFactory;
import net.brisavia.android.mtg.utils.InAppPurchase;

public class IABWrapper {

    /**
     * Never instantiated, because every member is static.
     */
    private IABWrapper() {
    }

    public static void openUnlockFeatures(final MtgBaseBaseActivity activity) {
        // Uses the fragment only when the activity both wants drawer options on the detail pane
        // and has one. Otherwise it starts the activity.
        if (activity.openDrawerOptionOnDetailFragment() && activity.hasDetailFragment()) {
            activity.setDetailsFragment(UnlockFeaturesFragment.newInstance());
        } else {
            Intent intent = new Intent(activity, UnlockFeaturesActivity.class);
            // Brings an existing UnlockFeaturesActivity to the front instead of stacking a second
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    public static void showInAppPurchaseOfItem(final MtgBaseBaseActivity activity, final InAppPurchase item) {
        new AlertDialog.Builder(activity).setMessage(getItemFullString(item, activity))
                .setPositiveButton(activity.getString(R.string.unlock_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts billing with the item's code. Cancel below only closes the
                        // dialog.
                        activity.openInAppBillingForItem(item.getIabCode());
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                })
                .create().show();
    }

    private static String getItemFullString(InAppPurchase item, Context ctx) {
        // The unlock_feature template gets two arguments: the feature's name, then its price.
        return String.format(ctx.getString(R.string.unlock_feature),
                ctx.getString(item.getStringResId()), getPrice(item, ctx));
    }

    private static String getPrice(InAppPurchase item, Context ctx) {
        return IabHelperFactory.getInstance().getItemPrice(item.getIabCode(), ctx);
    }

    public static boolean isUnlockFeaturesActivity(String name) {
        // Matches the fully qualified class name, so name must be non-null.
        return name.equals(UnlockFeaturesActivity.class.getName());
    }
}
