/*
 * Tests the league news list and the create-news screen. The bea helper enrolls a second user
 * through direct server calls and returns her token and team id as strings. The rows helper waits
 * for an exact row count and flattens each row to a string: a header becomes its date, and an item
 * becomes title | user | hour | text. Tests compare these strings to check newest-first order
 * under day headers, publishing seen by both teams, validation and offline handling, the
 * empty-title label, and the loading state after leaving mid-request.
 */
package com.tallator.tbm.news;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Rule
    public TestServer server = new TestServer();
    /** Bea joins my league; returns her token and team id. */
    private static String[] bea(int leagueId) {
        // The token is empty because bea has no account yet.
        JsonObject u = TestServer.call("loginbebasket/creausuario", "", "{\"user\":\"bea\",\"email\":\"bea@example.com\",\"pass\":\"secreto\"}");
        String token = u.get("clave_seguridad").getAsString();
        JsonObject team = TestServer.call("ligabebasket/inscribeequipo/Equipo+de+bea/" + u.get("id_user") + "/" + leagueId + "/laliganotienepass", token, null);
        // The team id is read as a string so it can be concatenated straight into request JSON.
        return new String[] {token, team.getAsJsonObject("equipo").get("id_equipo").getAsString()};
    }

    private static Activity news(Activity menu) {
        Ui.tap(menu, R.id.league_menu_btnNews);
        Activity news = Ui.next(menu);
        assertTrue(news instanceof NewsActivity);
        return news;
    }

    /** What the list shows: a header's date, or an item's title | user | hour | text. */
    private static List<String> rows(Activity news, int count) {
        ListView list = news.findViewById(R.id.news_listNews);
        // The list loads asynchronously, so the helper waits for the exact count before reading
        // rows.
        Ui.until(() -> list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            View row = list.getAdapter().getView(k, null, list);
            TextView date = row.findViewById(R.id.row_news_header_txtDate);
            // A header row is recognised by having row_news_header_txtDate; any other row is read
            // as an item.
            rows.add(date != null ? date.getText().toString() : text(row, R.id.news_row_txtTitle) + " | " + text(row, R.id.news_row_txtUser)
                    + " | " + text(row, R.id.news_row_txtHour) + " | " + text(row, R.id.news_row_txtMessage));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theNewsShowNewestFirstUnderTheirDays() {
        Activity menu = Journey.leagueMenu("ana");
        int league = SessionData.getInstance().getLeague().getLeagueId();
        bea(league);
        // the same day of the month in two months: two days, two headers
        server.get().dateNews(league, new GregorianCalendar(2026, 1, 7, 10, 30).getTime(), new GregorianCalendar(2026, 0, 7, 9, 5).getTime());

        // Four rows: each day header is followed by its single item, and the newer day comes
        // first.
        assertEquals(Arrays.asList("07/02/2026", "New team | Court Game | 10:30 H | bea joins the league with Equipo de bea",
                "07/01/2026", "New league | Court Game | 09:05 H | The league Liga de ana has been created. Good luck, everyone!"),
                rows(news(menu), 4));
    }

    @Test
    public void aPublishedNewsItemShowsInTheListOfEveryTeam() {
        Activity menu = Journey.leagueMenu("ana");
        int league = SessionData.getInstance().getLeague().getLeagueId();
        String[] bea = bea(league);
        // Bea posts directly to the server before ana opens the news, so her item is already
        // listed.
        TestServer.call("noticiabebasket/creanoticia", bea[0], "{\"titulo\":\"Hola\",\"mensaje\":\"Soy Bea\",\"tipo\":4,\"id_liga\":" + league + ",\"id_equipo\":" + bea[1] + "}");
        Activity news = news(menu);

        shadowOf(news).clickMenuItem(R.id.menu_news_action_add);
        Activity create = Ui.next(news);
        Ui.type(create, R.id.news_create_editTitle, "Busco base");
        Ui.type(create, R.id.news_create_editNew, "Pago bien");
        Ui.tap(create, R.id.news_create_btnCreateNew);
        assertEquals(create.getString(R.string.NEWS_NEW_CREATED), Ui.toast());
        assertTrue(create.isFinishing());

        // All four items fall on one day, so there is one header and then items newest first:
        // ana's new item at index 1 and bea's at index 2.
        List<String> rows = rows(news(menu), 5);
        assertTrue(rows.get(1), rows.get(1).matches("Busco base \\| ana \\| \\d\\d:\\d\\d H \\| Pago bien"));
        // The hour is matched with .* because only title, user and text are fixed here.
        assertTrue(rows.get(2), rows.get(2).matches("Hola \\| bea \\| .* \\| Soy Bea"));
        // Read with bea's token, the newest pending item is ana's, so the item reached the other
        // team.
        JsonObject seenByBea = TestServer.call("noticiabebasket/obtenernoticiasdeligapendientes/" + league + "/0", bea[0], null)
                .getAsJsonArray("noticias").get(0).getAsJsonObject();
        assertEquals("Busco base", seenByBea.get("titulo").getAsString());
    }

    @Test
    public void publishingNeedsATextAndTheNetworkAndAnEmptyTitleIsTheTypeLabel() {
        Activity menu = Journey.leagueMenu("ana");
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo network = ((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        Activity news = news(menu);
        // Opening the news while offline shows the offline toast.
        assertEquals(news.getString(R.string.UTIL_OFFLINE), Ui.toast());

        shadowOf(news).clickMenuItem(R.id.menu_news_action_add);
        Activity create = Ui.next(news);
        // With nothing typed the create screen shows NEWS_CREATE_ERROR; with text but no network
        // it shows UTIL_OFFLINE; after the network returns the same tap creates the item.
        Ui.tap(create, R.id.news_create_btnCreateNew);
        assertEquals(create.getString(R.string.NEWS_CREATE_ERROR), Ui.toast());
        Ui.type(create, R.id.news_create_editNew, "Sin título");
        Ui.tap(create, R.id.news_create_btnCreateNew);
        assertEquals(create.getString(R.string.UTIL_OFFLINE), Ui.toast());
        connectivity.setActiveNetworkInfo(network);
        Ui.tap(create, R.id.news_create_btnCreateNew);
        assertEquals(create.getString(R.string.NEWS_NEW_CREATED), Ui.toast());

        // There are three rows here: the header, the new item and the league's creation item. The
        // empty title is shown as the NEWS_TYPE_MESSAGE label.
        assertTrue(rows(news(menu), 3).get(1).startsWith(create.getString(R.string.NEWS_TYPE_MESSAGE) + " | ana | "));
    }

    @Test
    public void leavingWhilePublishingOrLoadingLeavesNoLoadingOverlay() {
        Activity menu = Journey.leagueMenu("ana");
        Activity news = news(menu);
        shadowOf(news).clickMenuItem(R.id.menu_news_action_add);
        Activity create = Ui.next(news);
        Ui.type(create, R.id.news_create_editNew, "Pago bien");
        // The screen is left while publishing; coming back must not leave the loading overlay
        // showing.
        Ui.tapAndLeave(create, R.id.news_create_btnCreateNew);
        Ui.comeBack(create);
        assertFalse(Ui.loading(create));

        // Holding the load with the latch makes the reopened news screen show loading, which the
        // next assertion confirms.
        CountDownLatch gate = Ui.hold();
        Activity later = news(menu);
        assertTrue(Ui.loading(later));
        Ui.leave(later);
        gate.countDown();
        Ui.finish();
        // Offline on return, the list screen must clear the overlay from the load it was waiting
        // on.
        Ui.offline();
        Ui.comeBack(later);
        assertFalse(Ui.loading(later));
    }
}
