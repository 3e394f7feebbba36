/*
 * Shows the offer history of one player, who arrives as a serializable "EXTRA_PLAYER" extra. The
 * player's name titles the toolbar, and the player's id drives the query. HistoricOffersLoadTask
 * loads the history from onCreate. onStop cancels a task that is still running, and onStart
 * restarts the load only when the task was cancelled, so a finished load is not repeated. Rows
 * show the offer value, date and status, with the status green when accepted, translucent white
 * when pending and red otherwise.
 */
package com.tallator.tbm.offers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.Offer;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.service.offer.OfferService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class OffersHistoricActivity extends BaseActivity {

    /**
     * Set only from the intent; showTitle and the background query both dereference it, so the
     * launching intent must carry this extra.
     */
    private Player player;
    private List<Offer> offers = new ArrayList<>();

    // Interface elements
    private MyToolbar toolbar;
    private ListView listView;
    private HistoricOffersAdapter adapter;
    private HistoricOffersLoadTask loadTask;

    /**
     * Read extra data passed to this activity
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key must match the one the launching screen uses when it puts the player in the
            // intent.
            player = (Player) extras.getSerializable("EXTRA_PLAYER");
        }
    }

    /**
     * Get references for interface elements
     */
    private void bindViews() {
        toolbar =  (MyToolbar) findViewById(R.id.offers_historic_myToolbar);
        listView = (ListView) findViewById(R.id.offers_historic_listOffers);
    }

    /**
     * Close this screen, returning to previous one
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Show the player name in the toolbar
     */
    private void showTitle() {
        // Requires that both readExtras and bindViews have already run.
        toolbar.setTitle(player.getName());
    }

    /**
     * Setup list adapter
     */
    private void setupList() {
        adapter = new HistoricOffersAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Load offers. Show "no internet connection" message if device is offline.
     */
    private void loadOffers() {
        // When offline no task is created, and the list stays empty until a later load succeeds.
        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        } else {
            loadTask = new HistoricOffersLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Cancel loading offers data
     */
    private void cancelLoad() {
        // Only a task that has not finished is cancelled, so isCancelled in onStart marks only
        // interrupted loads and a completed history is kept without reloading.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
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
        setContentView(R.layout.activity_offers_historic);

        // The order matters: readExtras supplies player before showTitle, bindViews supplies the
        // toolbar and list, and setupList must create the adapter before a load result notifies
        // it.
        readExtras();
        bindViews();
        showTitle();
        setupList();
        // Offers are loaded once per creation, not on resume; a load cancelled by onStop is
        // restarted in onStart.
        loadOffers();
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
    protected void onStart() {
        super.onStart();
        // A null task means the first load never started, for example because the device was
        // offline; that case is not retried here.
        if (loadTask != null && loadTask.isCancelled()) {
            loadOffers();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelLoad();
    }

    /**
     * Task for loading offer history data
     */
    private class HistoricOffersLoadTask extends AsyncTask<Void, Void, List<Offer>> {

        @Override
        protected List<Offer> doInBackground(Void... voids) {
            // Runs off the UI thread and queries the history of the player from the intent; a null
            // result means failure.
            return OfferService.getInstance().getOffersHistoric(player.getPlayerId(), OffersHistoricActivity.this);
        }

        @Override
        protected void onPostExecute(List<Offer> loadedOffers) {
            super.onPostExecute(loadedOffers);
            LoadingAnimation.getInstance().hide(getWindow());
            // A null or empty result leaves the current list, initially empty, unchanged.
            if (loadedOffers != null && !loadedOffers.isEmpty()) {
                offers = loadedOffers;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on every run, since loads happen only on creation or after an interrupted
            // load.
            LoadingAnimation.getInstance().show(getWindow());
        }
    }

    /**
     * Adapter for offer history list
     */
    private class HistoricOffersAdapter extends ArrayAdapter<Offer> {

        private Activity activity;

        /**
         * The colours are resolved once, when the adapter is created, instead of on every bind.
         */
        private int defaultColor = getResources().getColor(R.color.white_50_alpha);
        private int redColor = getResources().getColor(R.color.red);
        private int greenColor = getResources().getColor(R.color.green);

        HistoricOffersAdapter(Activity activity) {
            super(activity, R.layout.row_offer_historic, offers);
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

            if (rowView == null) {
                // Get interface references
                rowView = inflater.inflate(R.layout.row_offer_historic, parent, false);
                holder = new ViewHolder();
                holder.valueText = (TextView) rowView.findViewById(R.id.offer_historic_row_txtOfferValue);
                holder.statusText = (TextView) rowView.findViewById(R.id.offer_historic_row_txtStatus);
                holder.dateText = (TextView) rowView.findViewById(R.id.offer_historic_row_txtDate);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Get data for this row
            Offer offer = offers.get(position);

            // Every text field is set on each bind so that a recycled row never keeps another
            // offer's values.
            holder.valueText.setText(offer.getValueString());
            holder.dateText.setText(offer.getDateFormatted());
            holder.statusText.setText(offer.getStatusString());

            // Color depending on the status
            if (offer.isAccepted()) {
                // Every branch sets a colour, because a recycled row would otherwise keep the
                // colour of the offer it showed before.
                holder.statusText.setTextColor(greenColor);
            } else if (offer.isPending()) {
                holder.statusText.setTextColor(defaultColor);
            } else {
                holder.statusText.setTextColor(redColor);
            }

            return rowView;
        }

        /**
         * Interface elements holder
         */
        private class ViewHolder {
            TextView valueText;
            TextView statusText;
            TextView dateText;
        }
    }
}
