package com.tallator.tbm.player;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.tallator.tbm.R;
import com.tallator.tbm.Ui;

import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's ways from the league menu to the lists that open a player's card. */
public final class Cards {

    /** League menu › my team › its players tab, once the squad is listed. */
    public static Activity team(Activity menu) {
        Ui.tap(menu, R.id.league_menu_btnTeam);
        Activity team = Ui.next(menu);
        Ui.tap(team, R.id.team_btnPlayers);
        Ui.until(() -> list(team).getAdapter() != null && list(team).getCount() > 2);
        return team;
    }

    /** League menu › market, once the market is listed. */
    public static Activity market(Activity menu) {
        Ui.tap(menu, R.id.league_menu_btnMarket);
        Activity market = Ui.next(menu);
        Ui.until(() -> list(market).getCount() > 0);
        return market;
    }

    /** Market › search: types the text, taps search and waits for the rows. */
    public static Activity search(Activity menu, String text) {
        Activity market = market(menu);
        shadowOf(market).clickMenuItem(R.id.menu_market_action_search);
        Activity search = Ui.next(market);
        Ui.type(search, R.id.player_search_editSearch, text);
        Ui.tap(search, R.id.player_search_btnSearch);
        Ui.until(() -> list(search).getCount() > 0);
        return search;
    }

    /** The screen's list (team players, market, search, offers or history). */
    public static ListView list(Activity activity) {
        for (int id : new int[] {R.id.team_players_listPlayers, R.id.market_listMarket, R.id.player_search_listPlayers,
                R.id.offers_listOffers, R.id.offers_historic_listOffers}) {
            if (activity.findViewById(id) != null) {
                return activity.findViewById(id);
            }
        }
        throw new AssertionError("no list on " + activity);
    }

    /** The position of the first row whose item passes the test, or -1. */
    @SuppressWarnings("unchecked")
    public static <T> int find(Activity activity, Class<T> type, Predicate<T> test) {
        ListView list = list(activity);
        for (int k = 0; k < list.getCount(); k++) {
            Object item = list.getItemAtPosition(k);
            if (type.isInstance(item) && test.test((T) item)) {
                return k;
            }
        }
        return -1;
    }

    public static <T> T item(Activity activity, Class<T> type, int position) {
        return type.cast(list(activity).getItemAtPosition(position));
    }

    public static View row(Activity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    /** Taps the row and returns the screen it opens. */
    public static Activity open(Activity activity, int position) {
        ListView list = list(activity);
        View row = row(activity, position);
        if (!list.performItemClick(row, position, position)) {
            assertTrue(row.performClick());
        }
        Ui.idle();
        return Ui.next(activity);
    }

    public static boolean highlighted(Activity activity, int position) {
        View root = row(activity, position).findViewById(R.id.player_in_market_root);
        return ((ColorDrawable) root.getBackground()).getColor() == activity.getColor(R.color.row_selected_background);
    }
}
