/*
 * Supplies the rows of a home-screen stack widget that shows the feechas of one user channel.
 * onDataSetChanged requests the channel's feechas synchronously, making up to four attempts, and
 * replaces the list that getCount and getViewAt read. Each row shows the first sentence or first
 * line of the description and carries a fill-in click intent with the feecha and channel ids. For
 * image items, getViewAt blocks while the image loader, posted to the main looper, hands back the
 * large media bitmap through a shared field and a per-position flag map.
 */
package com.mibedor.feecha.android.homescreen.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpRequestor;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaSearchServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaSearchResult;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Filled only by onDataSetChanged and emptied by onDestroy; the positions passed to getViewAt
     * index into it.
     */
    private List<Feecha> feechas = new ArrayList<Feecha>();
    private Context mContext;
    private int mAppWidgetId;
    private String userChannelId;
    private FeechaSearchServiceInitiator feechaSearchService;
    private boolean contentLoaded = false;
    private boolean imageLoaded = false;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the launching intent has no
        // widget id extra.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // This id selects the channel fetched in onDataSetChanged and also travels back in every
        // row's click intent.
        userChannelId = intent.getStringExtra("userChannel_id");
        feechaSearchService = new FeechaSearchServiceInitiator(context, null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        feechas.clear();
    }

    @Override
    public int getCount() {
        return feechas.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Position will always range from 0 to getCount() - 1.

        // We construct a remote views item based on our widget item xml file, and set the
        // text based on the position.

        final Feecha feecha = feechas.get(position);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);

        //process description
        BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.getDefault());
        // Example: "Great view. More later." gives start 0 and end 12, so the header is "Great
        // view. " with its trailing space. For an empty description next() returns DONE, end
        // becomes start, and the header is empty.
        iterator.setText(feecha.getDescription());
        int start = iterator.first();
        int end = iterator.next();
        if (end == BreakIterator.DONE) end = start;
        int f = feecha.getDescription().indexOf("\n");
        // A newline inside the first sentence cuts it short: for "Title\nBody. More", f is 5,
        // which lies between 0 and the sentence end, so the header becomes "Title". A newline at
        // index 0 is ignored.
        if(f > 0 && f<end && f>start) end = f;
        String firstSentence = feecha.getDescription().substring(start, end);
        // The header is stored on the Feecha object in the list, so it stays set after this row is
        // built.
        feecha.setHeader(firstSentence);

        rv.setTextViewText(R.id.widget_description, firstSentence);

        // Set the click intent so that we can handle it
        final Bundle extras = new Bundle();
        extras.putLong("widgetFeechaId", feecha.getFeechaId());
        extras.putString("userChannel_id", userChannelId);
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The extras identify the clicked item and its channel; the framework merges this fill-in
        // intent into the collection's pending intent template when widget_parent is tapped.
        rv.setOnClickFillInIntent(R.id.widget_parent, fillInIntent);

        // Each row starts with no image; only a bitmap delivered to loadImage replaces it.
        rv.setImageViewBitmap(R.id.widget_image, null);
        imageLoaded = true;


        if(feecha.getMediaType() == FeechaMediaType.image){
            try {
                // Blocks until the loader reports back; an interrupt skips the image, and the row
                // is returned without it.
                loadImage(feecha, position, rv);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        return rv;
    }
        /**
         * Hands the bitmap from the loader callback on the main thread to the waiting loadImage
         * call; it is reset to null after each use.
         */
        Bitmap mBitmap;
        private Object lock;
        /**
         * Per-position done flags, synchronized because the main-thread callbacks write them while
         * the widget thread polls them.
         */
        Map<Integer, Boolean> flags = Collections.synchronizedMap(new HashMap<Integer, Boolean>());

        /**
         * Posts work to the main looper, where the image loader call is made.
         */
        Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Polls every 200 ms until one of the callbacks marks this position done, then copies any
     * bitmap into the row. The wait has no timeout, so the row is returned only after the loader
     * calls back.
     */
    private void loadImage(final Feecha feecha, final int position, final RemoteViews row) throws InterruptedException {

        // Marked pending before the load is posted, so the wait below cannot pass on a true left
        // over from an earlier load of the same position.
        flags.put(position, false);

        // load on the main thread and block this thread until the loader reports back
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failure, cancellation and completion each set the flag to true and end the wait;
                // only completion stores a bitmap.
                ImageLoader.getInstance().loadImage(feecha.getMedia().getLargeMedia(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        flags.put(position, true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        flags.put(position, true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        mBitmap = bitmap;
                        flags.put(position, true);
                    }
                });
            }
        });


        while(flags.get(position) == false) Thread.sleep(200);
        flags.put(position, false);

        // mBitmap stays null after a failure or cancellation, which leaves the row's image empty.
        if(mBitmap != null){
            row.setImageViewBitmap(R.id.widget_image, mBitmap);
        }
        mBitmap = null;

        flags.put(position, false);



    }




    @Override
    public RemoteViews getLoadingView() {
        // Layout the widget shows in place of a row until getViewAt returns it.
        return new RemoteViews(mContext.getPackageName(), R.layout.widget_loading);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Looks the channel up by the id from the launching intent; the request then uses that
        // channel's own channel id.
        UserChannel uc = SharedFeechaData.getInstance().getChannel(userChannelId);

        // retry the search up to four times
        int i = 0;

        // i runs from 0 to 3, giving four attempts. A non-2xx status or any exception moves on to
        // the next try, and success returns at once. If all four attempts fail, the list keeps its
        // previous contents.
        while(i++ <= 3) {
            try {
                HttpResponse response = feechaSearchService.getFeechasFromChannelForAnonUserSync(uc.getChannelId(), 100, "", false, false, null, "singapore");
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode < 200 || statusCode > 299) {
                    continue;
                }

                // Cleared before parsing, so a parse failure leaves the list empty and the loop
                // retries; a later success refills it.
                feechas.clear();
                FeechaSearchResult res = JSON.DeserializeObjectResponse(HttpRequestor.getResponseAsString(response), FeechaSearchResult.class).getData();
                feechas.addAll(res.getMainFeechaList());

                return;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }






    }



}
