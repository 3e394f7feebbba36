/*
 * Shows the league's transfer market as a list of players for sale, fetched in the background in a
 * sort order the user picks. Each onResume refreshes the toolbar money and starts
 * PlayersInMarketTask. A successful result replaces playersInMarket, updates the pending-offer
 * icon and calls buildItems, which flattens the players into the shared items list and, when
 * sorted by date, adds a DateHeaderItem row before each new sale day. MarketAdapter reads items
 * directly and picks a header or player row layout by item type. Tapping a player opens its
 * details for a result, and the returned offer is stored on selectedPlayer; onStop cancels both
 * tasks and hides the loading overlay.
 */
package com.tallator.tbm.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.Offer;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.offers.OffersActivity;
import com.tallator.tbm.player.PlayerDetailsIntents;
import com.tallator.tbm.service.league.GetPlayersInMarketResponse;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.IapBaseActivity;
import com.tallator.tbm.util.ImageUtils;
import com.tallator.tbm.util.InterstitialManager;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends IapBaseActivity, which supplies initializeIabHelperAndOpenIapDialog, getSkuId and the
 * doActionsAfterPurchase hook used here for the money purchase.
 */
public class MarketActivity extends IapBaseActivity {
    private MyToolbar toolbar;
    private AdView adView;
    private ListView listView;

    private MarketAdapter adapter;
    private PlayersInMarketTask loadTask;
    private DisplayImageOptions imageOptions;
    private InterstitialTask interstitialTask;

    /**
     * Set in onCreateOptionsMenu and null before that, so updateOfferIcon skips the icon if a load
     * finishes first; the icon then waits for the next load.
     */
    private Menu menu;

    /**
     * Replaced as a whole by each successful load; it is never edited in place.
     */
    private List<PlayerInMarket> playersInMarket = new ArrayList<>();
    /**
     * Same list instance the adapter was built on, so it must be cleared and refilled, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The loading overlay appears only while this is true. The first result sets it to false, so
     * later onResume reloads run without the overlay, and reloadSorted sets it back to true.
     */
    private boolean firstLoad = true;
    /**
     * Passed to the service on every load; it also decides whether buildItems inserts date
     * headers.
     */
    private int sortOrder = TeamService.ORDER_MARKET_BY_DATE;
    private int pendingOffers;
    /**
     * The row tapped last; onActivityResult writes the returned offer onto it.
     */
    private PlayerInMarket selectedPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before the setup calls, which all use the view fields. Players are
        // not loaded here, because onResume, which follows onCreate, does that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        initImageOptions();
        bindViews();
        setupAds();
        setupToolbar();
        setupListClick();
        setupAdapter();
        showInterstitial();
    }

    private void initImageOptions() {
        // The same circular placeholder covers both the loading state and a missing image URI.
        Drawable placeholder = ImageUtils.createUserImageDrawableCircleWhite();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplay())
                .build();
    }

    /**
     * All five entries share the id viewId, so onContextItemSelected tells them apart by title
     * text, not by id.
     */
    private void buildSortMenu(ContextMenu menu, int viewId) {
        menu.setHeaderTitle(R.string.MARKET_ORDER_BY_TITLE);
        menu.add(Menu.NONE, viewId, Menu.NONE, R.string.MARKET_ORDER_BY_DATE);
        menu.add(Menu.NONE, viewId, Menu.NONE, R.string.MARKET_ORDER_BY_PLAYER_POSITION);
        menu.add(Menu.NONE, viewId, Menu.NONE, R.string.MARKET_ORDER_BY_PLAYER_VALUE);
        menu.add(Menu.NONE, viewId, Menu.NONE, R.string.MARKET_ORDER_BY_SALE_VALUE);
        menu.add(Menu.NONE, viewId, Menu.NONE, R.string.MARKET_ORDER_BY_VALUATION);
    }

    private void bindViews() {
        toolbar = (MyToolbar) findViewById(R.id.market_myToolbar);
        adView = (AdView) findViewById(R.id.market_adView);
        listView = (ListView) findViewById(R.id.market_listMarket);
    }

    private void setupAds() {
        // With the no-ads purchase the banner is hidden and no ad request is ever made.
        if (IabManager.isNoAdsPurchased()) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Hides a banner that failed to load, so it leaves no blank space above the
                    // list.
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_AD_SHOWN);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_AD_OPENED);
                }
            });
        }
    }

    private void setupToolbar() {
        toolbar.setOnClickAddMoneyListener(new MyToolbar.OnAddMoneyClickListener() {
            @Override
            public void onClick() {
                // The same SKU string is checked in doActionsAfterPurchase to know that the money
                // changed.
                initializeIabHelperAndOpenIapDialog("ingresar_dinero");
            }
        });

        updateMoney();
    }

    private void updateMoney() {
        // Reads the team from the session singleton, so a league with a team must already be
        // loaded when this screen starts.
        Team team = SessionData.getInstance().getLeague().getMyTeam();
        toolbar.setMoney(team.getMoneyString());
    }

    private void goBack() {
        finish();
    }

    private void setupListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items, not playersInMarket, so taps on header rows fail the
                // instanceof check and do nothing.
                Object object = items.get(position);

                if (object instanceof PlayerInMarket) {
                    selectedPlayer = (PlayerInMarket) object;
                    Intent intent;

                    // With a pending offer, the intent is built from the whole PlayerInMarket;
                    // otherwise it is built from the plain Player.
                    if (selectedPlayer.hasOfferPending()) {
                        intent = PlayerDetailsIntents.createIntentFromMarket(selectedPlayer);
                    } else {
                        intent = PlayerDetailsIntents.createIntentFromPlayer(selectedPlayer.getPlayer());
                    }

                    // Request code 0 is the one onActivityResult matches.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new MarketAdapter(MarketActivity.this);
        listView.setAdapter(adapter);
    }

    private void showInterstitial() {
        interstitialTask = new InterstitialTask();
        interstitialTask.execute();
    }

    private void loadPlayers() {
        // When offline, only a toast is shown, and the list keeps whatever it last showed.
        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        } else {
            loadTask = new PlayersInMarketTask();
            loadTask.execute();
        }
    }

    private void trackSortEvent() {
        // Has no default branch, so an unknown order sends no event. It runs after every
        // successful load, including the silent onResume reloads.
        switch (sortOrder) {
            case TeamService.ORDER_MARKET_BY_DATE:
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_ORDER_BY_DATE);
                break;
            case TeamService.ORDER_MARKET_BY_PLAYER_POSITION:
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_ORDER_BY_PLAYER_POSITION);
                break;
            case TeamService.ORDER_MARKET_BY_PLAYER_VALUE:
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_ORDER_BY_PLAYER_VALUE);
                break;
            case TeamService.ORDER_MARKET_BY_SALE_VALUE:
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_ORDER_BY_SALE_VALUE);
                break;
            case TeamService.ORDER_MARKET_BY_PLAYER_VALUATION:
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MARKET_ORDER_BY_PLAYER_VALUATION);
                break;
        }
    }

    private void updateOfferIcon() {
        if (menu != null) {
            // Picks the badge by count, for example 0 gives the inbox icon, 3 gives
            // navbar_offer_3, and 12 (or any negative value) falls through to navbar_offer_9_more.
            int resourceId = pendingOffers == 0 ? R.drawable.navbar_offer_inbox
                    : pendingOffers == 1 ? R.drawable.navbar_offer_1
                    : pendingOffers == 2 ? R.drawable.navbar_offer_2
                    : pendingOffers == 3 ? R.drawable.navbar_offer_3
                    : pendingOffers == 4 ? R.drawable.navbar_offer_4
                    : pendingOffers == 5 ? R.drawable.navbar_offer_5
                    : pendingOffers == 6 ? R.drawable.navbar_offer_6
                    : pendingOffers == 7 ? R.drawable.navbar_offer_7
                    : pendingOffers == 8 ? R.drawable.navbar_offer_8
                    : pendingOffers == 9 ? R.drawable.navbar_offer_9 : R.drawable.navbar_offer_9_more;

            menu.findItem(R.id.menu_market_action_offers).setIcon(resourceId);
        }
    }

    /**
     * The adapter reads items itself, so the rebuild must come before the notify.
     */
    private void refreshList() {
        buildItems();
        adapter.notifyDataSetChanged();
    }

    private void buildItems() {
        // Clearing in place keeps the adapter's reference valid. An empty playersInMarket leaves
        // items empty, so the list shows no rows.
        items.clear();

        if (!playersInMarket.isEmpty()) {

            // Sorted by date: insert a header row whenever the sale day changes
            if (sortOrder == TeamService.ORDER_MARKET_BY_DATE) {
                Date currentDate;

                PlayerInMarket firstPlayerInMarket = playersInMarket.get(0);
                Player player = firstPlayerInMarket.getPlayer();
                Date saleDate = player.getSaleDate();
                currentDate = saleDate;

                DateHeaderItem header = new DateHeaderItem();
                header.date = saleDate;

                items.add(header);
                items.add(firstPlayerInMarket);

                // Example: sale dates Mon 10:00, Mon 18:00, Tue 09:00 give header(Mon), p0, p1,
                // header(Tue), p2.
                for (int i = 1; i < playersInMarket.size(); i++) {
                    PlayerInMarket offerPlayer = playersInMarket.get(i);

                    player = offerPlayer.getPlayer();
                    saleDate = player.getSaleDate();

                    // Date Header
                    if (saleDate.getDate() != currentDate.getDate() || saleDate.getMonth() != currentDate.getMonth() || saleDate.getYear() != currentDate.getYear()) {
                        currentDate = saleDate;
                        header = new DateHeaderItem();
                        header.date = saleDate;

                        items.add(header);
                        items.add(offerPlayer);
                    }
                    // Player row
                    else {
                        items.add(offerPlayer);
                    }
                }
            } else {
                // The other orders show a flat list with no headers.
                items.addAll(playersInMarket);
            }
        }
    }

    /**
     * Cancelled tasks skip onPostExecute, so no list update or interstitial happens after the
     * screen stops, and the loading overlay they would hide is hidden here; onResume starts a
     * fresh load.
     */
    private void cancelTasks() {
        // cancel(true) may also interrupt the running background call, and it stops onPostExecute
        // from being delivered.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (interstitialTask != null) {
            interstitialTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getWindow());
    }

    private void openOffers() {
        startActivity(new Intent(this, OffersActivity.class));
    }

    private void openSearch() {
        startActivity(new Intent(this, PlayerSearchActivity.class));
    }

    /**
     * The toolbar is registered on each call so that openContextMenu builds its menu through
     * onCreateContextMenu.
     */
    private void showSortMenu() {
        registerForContextMenu(toolbar);
        openContextMenu(toolbar);
    }

    private void reloadSorted() {
        // Setting firstLoad again brings back the loading overlay while the re-sorted list is
        // fetched.
        firstLoad = true;
        loadPlayers();
    }

    @Override
    public void doActionsAfterPurchase() {
        super.doActionsAfterPurchase();

        // Only the money purchase changes the toolbar balance; for any other SKU only the base
        // class handling runs.
        if ("ingresar_dinero".equals(getSkuId())) {
            updateMoney();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK, returned extras holding an EXTRA_OFFER set that offer, no extras at all
        // clear the offer, and extras without an offer leave it unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                Offer offer = (Offer) extras.getSerializable("EXTRA_OFFER");

                if (offer != null && selectedPlayer != null) {
                    selectedPlayer.setOffer(offer);
                }
            } else {
                if (selectedPlayer != null) {
                    selectedPlayer.setOffer(null);
                }
            }

            // Redraws the rows so the highlight, which depends on hasOfferPending, follows the
            // change without a reload.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity and skips any other default back handling.
        goBack();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // All sort entries carry the toolbar's id, which buildSortMenu gave them.
            case R.id.market_myToolbar:
                String menuTitle = menuItem.getTitle().toString();

                // Titles are compared with the localized strings. Choosing the order already
                // active does nothing, so it causes no reload.
                if (getString(R.string.MARKET_ORDER_BY_DATE).equals(menuTitle) && sortOrder != TeamService.ORDER_MARKET_BY_DATE) {
                    sortOrder = TeamService.ORDER_MARKET_BY_DATE;
                    reloadSorted();
                } else if (getString(R.string.MARKET_ORDER_BY_PLAYER_POSITION).equals(menuTitle) && sortOrder != TeamService.ORDER_MARKET_BY_PLAYER_POSITION) {
                    sortOrder = TeamService.ORDER_MARKET_BY_PLAYER_POSITION;
                    reloadSorted();
                } else if (getString(R.string.MARKET_ORDER_BY_PLAYER_VALUE).equals(menuTitle) && sortOrder != TeamService.ORDER_MARKET_BY_PLAYER_VALUE) {
                    sortOrder = TeamService.ORDER_MARKET_BY_PLAYER_VALUE;
                    reloadSorted();
                } else if (getString(R.string.MARKET_ORDER_BY_SALE_VALUE).equals(menuTitle) && sortOrder != TeamService.ORDER_MARKET_BY_SALE_VALUE) {
                    sortOrder = TeamService.ORDER_MARKET_BY_SALE_VALUE;
                    reloadSorted();
                } else if (getString(R.string.MARKET_ORDER_BY_VALUATION).equals(menuTitle) && sortOrder != TeamService.ORDER_MARKET_BY_PLAYER_VALUATION) {
                    sortOrder = TeamService.ORDER_MARKET_BY_PLAYER_VALUATION;
                    reloadSorted();
                }

                break;
        }

        // Returns true for any item, so no context selection is passed on to other handlers.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        switch (view.getId()) {
            case R.id.market_myToolbar:
                // Only the toolbar gets a context menu here, and it is the sort menu.
                buildSortMenu(menu, view.getId());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for updateOfferIcon, which swaps the offers icon after each load.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_market, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // Menu actions
            case R.id.menu_market_action_offers:
                openOffers();
                break;
            case R.id.menu_market_action_search:
                openSearch();
                break;
            case R.id.menu_market_action_sort:
                showSortMenu();
                break;
            // Action bar actions
            case android.R.id.home:
                goBack();
                break;
            default:
                // Any item not handled here is passed to the base class, and its result is
                // returned.
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so offers and money changed on other screens show
        // up here.
        updateMoney();
        loadPlayers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops pending results from touching the list or showing the interstitial once the screen
        // is hidden.
        cancelTasks();
    }

    /**
     * Backed by the outer items list. It has two row kinds, DateHeaderItem headers and
     * PlayerInMarket players.
     */
    private class MarketAdapter extends ArrayAdapter<Object> {
        /**
         * Header dates appear as day/month/year in the device's default locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        private Activity activity;

        MarketAdapter(Activity activity) {
            // Passes items itself as the backing list; getCount also reads items.size, so both
            // stay in step with buildItems.
            super(activity, R.layout.row_player_in_market, items);
            this.activity = activity;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a header and type 1 is a player. getItemViewType must stay within this
            // count, or ListView recycling breaks.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof PlayerInMarket ? 1 : 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // ListView only hands back a convertView of the same view type, so the holder cast in
            // each bind method matches the tag that view was given.
            return getItemViewType(position) == 1
                    ? bindPlayerView(position, convertView, parent, inflater)
                    : bindHeaderView(position, convertView, parent, inflater);
        }

        private View bindHeaderView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
            View view = convertView;
            HeaderViewHolder holder;

            // New views get a holder that caches their child views in the tag, so recycled rows
            // skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.row_market_header, parent, false);

                holder = new HeaderViewHolder();
                holder.dateText = (TextView) view.findViewById(R.id.row_market_header_txtDate);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }

            DateHeaderItem header = (DateHeaderItem) items.get(position);

            holder.dateText.setText(dateFormat.format(header.date));

            return view;
        }

        private View bindPlayerView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
            View view = convertView;
            PlayerViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.row_player_in_market, parent, false);

                holder = new PlayerViewHolder();
                holder.root = (RelativeLayout) view.findViewById(R.id.player_in_market_root);
                holder.photo = (ImageView) view.findViewById(R.id.player_in_market_imgPlayer);
                holder.position = (TextView) view.findViewById(R.id.player_in_market_txtPlayerPosition);
                holder.name = (TextView) view.findViewById(R.id.player_in_market_txtPlayerName);
                holder.team = (TextView) view.findViewById(R.id.player_in_market_txtPlayerTeam);
                holder.valuation = (TextView) view.findViewById(R.id.player_in_market_txtPlayerValuation);
                holder.valuationLastDay = (TextView) view.findViewById(R.id.player_in_market_txtPlayerValuationLastDay);
                holder.saleValue = (TextView) view.findViewById(R.id.player_in_market_txtPlayerSaleValue);
                view.setTag(holder);
            } else {
                holder = (PlayerViewHolder) view.getTag();
            }

            PlayerInMarket offerPlayer = (PlayerInMarket) items.get(position);

            // Rows with a pending offer get the selected background, and every other row is reset
            // explicitly, because recycled views keep their old color.
            if (offerPlayer.hasOfferPending()) {
                holder.root.setBackgroundColor(getResources().getColor(R.color.row_selected_background));
            } else {
                holder.root.setBackgroundColor(getResources().getColor(R.color.background));
            }

            Player player = offerPlayer.getPlayer();

            holder.position.setText(player.getPosition1stLetter());
            holder.name.setText(player.getName());
            holder.team.setText(player.getTeam().getName());
            holder.valuation.setText(player.getValuationStringInRow());
            holder.valuationLastDay.setText(player.getValuationLastDayStringInRow());
            holder.saleValue.setText(player.getSaleValueString());

            // Loads the image asynchronously with the circular options. Calling it on a reused
            // ImageView retargets it to the current player's image.
            ImageLoader.getInstance().displayImage(player.getImage(), holder.photo, imageOptions);

            return view;
        }

        private class HeaderViewHolder {
            TextView dateText;
        }

        private class PlayerViewHolder {
            RelativeLayout root;
            ImageView photo;
            TextView position;
            TextView name;
            TextView team;
            TextView valuation;
            TextView valuationLastDay;
            TextView saleValue;
        }
    }

    private class PlayersInMarketTask extends AsyncTask<Void, Void, GetPlayersInMarketResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The overlay is shown only on the first load or after a sort change.
            if (firstLoad) {
                LoadingAnimation.getInstance().show(getWindow());
            }
        }

        @Override
        protected GetPlayersInMarketResponse doInBackground(Void... params) {
            // Runs off the main thread with the current sortOrder and passes the activity as
            // context.
            return TeamService.getInstance().getPlayersInMarket(sortOrder, MarketActivity.this);
        }

        @Override
        protected void onPostExecute(GetPlayersInMarketResponse response) {
            super.onPostExecute(response);

            // The overlay is hidden and firstLoad cleared even when the response is null, so a
            // failed first load will not show the overlay on the next onResume.
            LoadingAnimation.getInstance().hide(getWindow());
            firstLoad = false;

            // A null response leaves the list, offer count and analytics as they were.
            if (response != null) {
                playersInMarket = response.getPlayersInMarket();
                pendingOffers = response.getPendingOffers();

                // These run after the fields are set, because the icon and the list read
                // pendingOffers and playersInMarket.
                trackSortEvent();
                updateOfferIcon();
                refreshList();
                updateMoney();
            }
        }
    }

    /**
     * doInBackground does no work, so the task's only effect is to run showIfNecessary on the main
     * thread once onCreate has returned, unless onStop cancels it first.
     */
    private class InterstitialTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            InterstitialManager.getInstance().showIfNecessary(InterstitialManager.MARKET);
        }
    }

    /**
     * Marks a header row in items. Its date is the first sale date of its day group, which the
     * adapter formats.
     */
    private static class DateHeaderItem {
        private Date date;
    }
}
