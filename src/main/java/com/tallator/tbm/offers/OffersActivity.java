/*
 * Lists the user's offers; each row shows the player's image, name and two valuations, plus the
 * offer value and the offering team. Tapping a row opens player details built from that offer.
 * Every onResume starts an OffersLoadTask when online, and its result replaces the offers field
 * and notifies OffersAdapter, which reads that field for both count and rows. The loading
 * animation is shown only on the first load, and is hidden on completion or by cancelLoad in
 * onStop.
 */
package com.tallator.tbm.offers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.Offer;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.player.PlayerDetailsIntents;
import com.tallator.tbm.service.offer.OfferService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.ImageUtils;
import com.tallator.tbm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class OffersActivity extends BaseActivity {

    /**
     * Replaced whole by each successful load; the adapter and the click listener both index this
     * field, so a row position always refers to the same offer in each.
     */
    private List<Offer> offers = new ArrayList<>();
    private DisplayImageOptions imageOptions;

    // Interface elements
    private ListView listView;
    private OffersLoadTask loadTask;
    private OffersAdapter adapter;
    /**
     * Cleared after the first load finishes, even on failure, so later reloads from onResume do
     * not show the animation.
     */
    private boolean firstLoad = true;

    /**
     * Initialize image loading library options
     */
    private void initImageOptions() {
        Drawable iconWhite = ImageUtils.createUserImageDrawableCircleWhite();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(iconWhite)
                .showImageForEmptyUri(iconWhite)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplay())
                .build();
    }

    /**
     * Get references to interface elements
     */
    private void bindViews() {
        listView = (ListView) findViewById(R.id.offers_listOffers);
    }

    /**
     * Close this screen, returning to previous one
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Open the player details when an offer is clicked
     */
    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the clicked position maps directly to an index
                // in offers.
                Intent intent = PlayerDetailsIntents.createIntentFromOffer(offers.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Setup list adapter
     */
    private void setupList() {
        adapter = new OffersAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Load offers. Show "no internet connection" message if device is offline.
     */
    private void loadOffers() {
        // When offline no task is started and the current list stays as it is.
        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        } else {
            loadTask = new OffersLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Cancel loading offers data
     */
    private void cancelLoad() {
        // loadTask is null if no load was ever started; a cancelled task skips onPostExecute, so
        // the animation must be hidden here.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getWindow());
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        // Initialization
        bindViews();
        // bindViews must run before setupListeners and setupList, which use listView, and
        // imageOptions must exist before the first row is drawn.
        initImageOptions();
        setupListeners();
        setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                closeScreen();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the offers when returning from player details.
        loadOffers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps a late result from being applied once the screen is no longer
        // visible; cancelLoad hides the loading animation that the result would have hidden.
        cancelLoad();
    }

    /**
     * Task for loading offers data
     */
    private class OffersLoadTask extends AsyncTask<Void, Void, List<Offer>> {

        @Override
        protected List<Offer> doInBackground(Void... voids) {
            // Runs off the UI thread; a null result means the load failed.
            return OfferService.getInstance().getMyOffers(OffersActivity.this);
        }

        @Override
        protected void onPostExecute(List<Offer> loadedOffers) {
            super.onPostExecute(loadedOffers);
            LoadingAnimation.getInstance().hide(getWindow());
            firstLoad = false;
            if (loadedOffers != null) {
                // Assigning a new list still updates the screen, because getCount and getView read
                // the offers field rather than the list passed to the ArrayAdapter constructor.
                offers = loadedOffers;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (firstLoad) {
                LoadingAnimation.getInstance().show(getWindow());
            }
        }
    }

    /**
     * Adapter to show the offers
     */
    private class OffersAdapter extends ArrayAdapter<Offer> {

        private Activity activity;

        OffersAdapter(Activity activity) {
            // The list passed here is the one held at construction time; the overrides below read
            // the current offers instead.
            super(activity, R.layout.row_offer, offers);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View rowView = oldView;
            ViewHolder holder;

            // A new row is inflated only when nothing can be recycled; recycled rows carry their
            // holder as the tag.
            if (rowView == null) {
                // Get interface references
                rowView = inflater.inflate(R.layout.row_offer, parent, false);
                holder = new ViewHolder();
                holder.playerImage = (ImageView) rowView.findViewById(R.id.offer_row_imgPlayer);
                holder.playerName = (TextView) rowView.findViewById(R.id.offer_row_txtPlayerName);
                holder.valuation = (TextView) rowView.findViewById(R.id.offer_row_txtPlayerValuation);
                holder.valuationLastDay = (TextView) rowView.findViewById(R.id.offer_row_txtPlayerValuationLastDay);
                holder.offerValue = (TextView) rowView.findViewById(R.id.offer_row_txtOfferValue);
                holder.offerTeam = (TextView) rowView.findViewById(R.id.offer_row_txtOfferTeam);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Get data for this row
            Offer offer = offers.get(position);
            // Every view is set on each bind so a recycled row shows nothing from its previous
            // offer.
            Player player = offer.getPlayer();

            // Set player data
            holder.playerName.setText(player.getName());

            // Set player valuations
            holder.valuation.setText(player.getValuationStringInRow());
            holder.valuationLastDay.setText(player.getValuationLastDayStringInRow());

            // Set offer value
            holder.offerValue.setText(offer.getValueString());

            // Offer team
            holder.offerTeam.setText(offer.getTeam().getName());

            // Show image
            ImageLoader.getInstance().displayImage(player.getImage(), holder.playerImage, imageOptions);

            // The image is loaded asynchronously by ImageLoader, using imageOptions for the
            // placeholder and the circular display.
            return rowView;
        }

        /**
         * Interface elements holder
         */
        private class ViewHolder {
            ImageView playerImage;
            TextView playerName;
            TextView valuation;
            TextView valuationLastDay;
            TextView offerValue;
            TextView offerTeam;
        }
    }
}
