/*
 * Background task that takes string arguments and returns an empty PlaneswalkerPointsInfo without
 * doing any work.
 */
package net.brisavia.android.mtg.profiles;

import android.os.AsyncTask;

public class GetPlaneswalkerPointsTask extends AsyncTask<String, String, PlaneswalkerPointsInfo> {

    @Override
    protected PlaneswalkerPointsInfo doInBackground(String... strings) {
        return new PlaneswalkerPointsInfo();
    }
}
