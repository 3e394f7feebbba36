/*
 * Searches the market for players by name and lists the results. Tapping an available player opens
 * their details, and tapping an unavailable one starts an in-app purchase flow. Each search runs
 * in SearchPlayersTask: onPreExecute reads the query from the text field and may show the loading
 * overlay, doInBackground asks TeamService, and onPostExecute replaces the contents of the shared
 * players list. The adapter is built on that same list, so every change to it is followed by
 * notifyDataSetChanged on the UI thread. A search starts without the overlay on each resume and
 * with it from the search button, and stopping the screen cancels the latest task.
 */
package com.tallator.tbm.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.player.PlayerDetailsIntents;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.IapBaseActivity;
import com.tallator.tbm.util.ImageUtils;
import com.tallator.tbm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PlayerSearchActivity extends IapBaseActivity {

    private EditText searchField;
    private TextView searchButton;
    private ListView playerList;

    private DisplayImageOptions imageOptions;
    private PlayerListAdapter adapter;
    /**
     * Backing list for the adapter and for item clicks, since ListView positions index straight
     * into it; it is only changed on the UI thread, by the text watcher and by onPostExecute.
     */
    private List<PlayerInMarket> players = new ArrayList<PlayerInMarket>();
    /**
     * Only the most recently started task is kept here, so cancelSearch reaches just that one.
     */
    private SearchPlayersTask searchTask;
    /**
     * Read in onPreExecute to decide whether to show the overlay; startSearch sets it for each
     * search and onPostExecute resets it to false once results arrive.
     */
    private boolean showLoading = true;
    
    @Override
    public void onBackPressed() {
        finishScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_search);

        initImageOptions();
        bindViews();
        setListeners();
        setupAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
        case android.R.id.home:
            // User has tapped the Home button: close screen
            finishScreen();
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reruns the search for whatever text the field holds each time the screen comes back to
        // the foreground, without the overlay and without the length and connectivity checks of
        // performSearch.
        startSearch(false);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Cancelling means onPostExecute is not called for that task, so results that arrive after
        // the screen is stopped never reach the list.
        cancelSearch();
    }

    private void startSearch(boolean showLoading) {
        // Set before execute because onPreExecute reads it synchronously on this thread during
        // execute.
        this.showLoading = showLoading;
        this.searchTask = new SearchPlayersTask();
        this.searchTask.execute();
    }

    private void initImageOptions() {
        Drawable temp = ImageUtils.createUserImageDrawableCircleWhite();
        // The same circular white placeholder is shown while an image loads and when its URI is
        // empty; images are cached in memory and on disk and drawn through CircleBitmapDisplay.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(temp).showImageForEmptyUri(temp).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplay()).build();
    }

    private boolean isPlayerAvailable(Player player) {
        // A player counts as unavailable only when they are a free agent who is not on sale; for
        // example, a free agent with isOnSale false gives false, and any player who is not a free
        // agent gives true.
        return !player.isFreeAgent() || (player.isFreeAgent() && player.isOnSale());
    }

    private void bindViews() {
        searchField = (EditText) findViewById(R.id.player_search_editSearch);
        searchButton = (TextView) findViewById(R.id.player_search_btnSearch);
        playerList = (ListView) findViewById(R.id.player_search_listPlayers);
    }

    private void setListeners() {
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field clears the results at once without running a search; any
                // other edit leaves the list unchanged until the next search.
                if (s.toString().isEmpty()) {
                    // Delete all elements in search list
                    players.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
        searchButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The position maps directly to players because the adapter shows that list in
                // order.
                PlayerInMarket playerInMarket = players.get(position);
                Player player = playerInMarket.getPlayer();
                // The market entry's offer is copied onto the Player first, so the details intent
                // built from it carries the offer.
                player.setOffer(playerInMarket.getOffer());
                if (isPlayerAvailable(player)) {
                    Intent intent = PlayerDetailsIntents.createIntentFromPlayer(player);
                    startActivity(intent);
                } else {
                    // Unavailable players open the purchase dialog for the
                    // "avisar_jugador_mercado" SKU, passing the player's id along.
                    initializeIabHelperAndOpenIapDialog("avisar_jugador_mercado", player.getPlayerId());
                }

            }
        });
        
    }

    private void performSearch() {
        // The checks run in order: text shorter than 3 characters, such as "ab", shows a hint
        // toast; otherwise an offline device shows the offline toast; only text of 3 or more
        // characters on an online device starts a search with the overlay.
        if (searchField.getText().toString().length() < 3) {
            Toast.makeText(this, getString(R.string.PLAYERS_SEARCH_AT_LEAST_3_CHARS), Toast.LENGTH_SHORT).show();
        } else if (!Util.isOnline()) {
            Toast.makeText(PlayerSearchActivity.this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        } else {
            startSearch(true);
        }
    }

    private void finishScreen() {
        finish();
    }

    private void setupAdapter() {

        adapter = new PlayerListAdapter(this);
        playerList.setAdapter(adapter);

    }

    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }
    
    /**
     * Adapter over the activity's players list; each row keeps a ViewHolder in its tag, so
     * findViewById runs only when the row is first inflated.
     */
    private class PlayerListAdapter extends ArrayAdapter<PlayerInMarket> {

        private Activity activity;

        PlayerListAdapter(Activity activity) {
            // Passing players here makes the adapter read that same list, which is why the
            // activity only has to change the list and then notify.
            super(activity, R.layout.row_player_in_market, players);

            this.activity = activity;
        }

        /**
         * Clase local que almacena los findViewById de las diferentes vistas
         * para no tener que llamar a la función reiteradamente.
         */
        private class ViewHolder {
            RelativeLayout rowRoot;
            ImageView imagePlayer;
            TextView positionText;
            TextView nameText;
            TextView teamText;
            TextView valuationText;
            TextView valuationLastDayText;
            TextView saleValueText;
            ImageView arrowImage;
            ImageView warningImage;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            ViewHolder holder;

            View rowView = v;
            if (rowView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_player_in_market, parent, false);
                holder = new ViewHolder();

                holder.rowRoot = (RelativeLayout) rowView.findViewById(R.id.player_in_market_root);
                holder.imagePlayer = (ImageView) rowView.findViewById(R.id.player_in_market_imgPlayer);
                holder.positionText = (TextView) rowView.findViewById(R.id.player_in_market_txtPlayerPosition);
                holder.nameText = (TextView) rowView.findViewById(R.id.player_in_market_txtPlayerName);
                holder.teamText = (TextView) rowView.findViewById(R.id.player_in_market_txtPlayerTeam);
                holder.valuationText = (TextView) rowView.findViewById(R.id.player_in_market_txtPlayerValuation);
                holder.valuationLastDayText = (TextView) rowView.findViewById(R.id.player_in_market_txtPlayerValuationLastDay);
                holder.saleValueText = (TextView) rowView.findViewById(R.id.player_in_market_txtPlayerSaleValue);
                holder.arrowImage = (ImageView) rowView.findViewById(R.id.player_in_market_imgArrow);
                holder.warningImage = (ImageView) rowView.findViewById(R.id.player_in_market_imgWarning);
                rowView.setTag(holder);
            } else {
                // A recycled row reuses the holder stored with setTag when the row was first
                // inflated.
                holder = (ViewHolder) rowView.getTag();
            }

            PlayerInMarket playerInMarket = players.get(position);
            
            // Both branches set a color because a recycled row keeps the background of the player
            // it showed before.
            if (playerInMarket.hasOfferPending()) {
                holder.rowRoot.setBackgroundColor(getResources().getColor(R.color.row_selected_background));
            } else {
                holder.rowRoot.setBackgroundColor(getResources().getColor(R.color.background));
            }
            
            Player player = playerInMarket.getPlayer();
            
            holder.positionText.setText(player.getPosition1stLetter());
            holder.nameText.setText(player.getName());
            holder.teamText.setText(player.getTeam().getName());
            holder.valuationText.setText(player.getValuationStringInRow());
            holder.valuationLastDayText.setText(player.getValuationLastDayStringInRow());
            holder.saleValueText.setText(player.getValueString());

            // The image loads asynchronously with the shared options, and the placeholder shows
            // until it arrives.
            ImageLoader.getInstance().displayImage(player.getImage(), holder.imagePlayer, imageOptions);

            // Available rows show the arrow that leads to details and unavailable rows show the
            // warning; each branch sets both views, so a recycled row never shows both at once.
            if (isPlayerAvailable(player)) {
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.warningImage.setVisibility(View.GONE);
            } else {
                holder.arrowImage.setVisibility(View.GONE);
                holder.warningImage.setVisibility(View.VISIBLE);
            }

            return rowView;
        }

    }
    
    /**
     * The query is captured on the UI thread in onPreExecute because doInBackground runs on a
     * worker thread and does not read the EditText.
     */
    private class SearchPlayersTask extends AsyncTask<Void, Void, List<PlayerInMarket>> {

        private String query;

        @Override
        protected List<PlayerInMarket> doInBackground(Void... params) {
            // The result may be null, and onPostExecute treats null as no change.
            return TeamService.getInstance().searchPlayers(query, PlayerSearchActivity.this);
        }

        @Override
        protected void onPostExecute(List<PlayerInMarket> playersInMarket) {
            super.onPostExecute(playersInMarket);
            
            // Hide is called whether or not this task showed the overlay.
            LoadingAnimation.getInstance().hide(getWindow());
            showLoading = false;

            // A null result leaves the previous results on screen, while a non-null result
            // replaces them completely, even when it is empty.
            if (playersInMarket != null) {
                players.clear();
                players.addAll(playersInMarket);

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                LoadingAnimation.getInstance().show(getWindow());
            }
            this.query = searchField.getText().toString();
        }

    }

}
