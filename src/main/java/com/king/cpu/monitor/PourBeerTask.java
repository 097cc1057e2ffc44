/*
 * Animates a BeerProgressView from empty up to a target value on a background thread, one step
 * every 20 ms.
 */
package com.king.cpu.monitor;

import android.content.Context;
import android.os.AsyncTask;

import uk.co.barbuzz.beerprogressview.BeerProgressView;

public class PourBeerTask extends AsyncTask<Boolean, Integer, Boolean> {
    BeerProgressView beer_progress_view;
    int progress;

    public PourBeerTask(Context context, BeerProgressView beer_progress_view, int progress) {
        this.beer_progress_view = beer_progress_view;
        this.progress = progress;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Steps run from 0 to progress inclusive, so a target of 50 gives 51 updates over about
        // one second; cancel() stops the loop at the next check.
        for (int i = 0; i <= progress && !isCancelled(); i++) {
            publishProgress(i);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread, where the view may be changed.
        beer_progress_view.setBeerProgress(values[0]);
    }
}
