/*
 * Tests the messages screens for ana against a second user, bea, who is created through direct
 * server calls. conversationsAfterBeaWrote enrolls bea's team in ana's league, sends ana a message
 * and fills the fields menu, beaToken, anaTeam and beaTeam. The other helpers and tests read those
 * fields, so that setup must run first in each test. Helpers read rows straight from list
 * adapters, open the single conversation and wait for a given number of messages, and ask the
 * server whether ana's side is marked read.
 */
package com.tallator.tbm.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.Team;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Ana's league menu; conversations() reopens the messages screen from it, and the last test
     * reopens it after leaving.
     */
    private Activity menu;
    /**
     * Bea's security key from the user-creation response, used for every call made as bea.
     */
    private String beaToken;
    private int anaTeam, beaTeam;
    /** Ana's league menu, after Bea joined the league and wrote to Ana; then Ana's conversations. */
    private Activity conversationsAfterBeaWrote() {
        // Ana logs in first, so the session holds her league and team, which is where anaTeam is
        // read from.
        menu = Journey.leagueMenu("ana");
        anaTeam = SessionData.getInstance().getLeague().getMyTeam().getTeamId();
        // The token is empty because bea has no account yet; the clave_seguridad in the response
        // is what her later calls need.
        JsonObject bea = TestServer.call("loginbebasket/creausuario", "", "{\"user\":\"bea\",\"email\":\"bea@example.com\",\"pass\":\"secreto\"}");
        beaToken = bea.get("clave_seguridad").getAsString();
        // The path carries the team name with + for the space, bea's user id, ana's league id and
        // the league's password segment; equipo.id_equipo in the response is bea's team.
        beaTeam = TestServer.call("ligabebasket/inscribeequipo/Equipo+de+bea/" + bea.get("id_user") + "/" + SessionData.getInstance().getLeague().getLeagueId()
                + "/laliganotienepass", beaToken, null).getAsJsonObject("equipo").get("id_equipo").getAsInt();
        // A message from beaTeam to anaTeam gives ana exactly one unread conversation.
        TestServer.call("mensajebebasket/enviarmensaje", beaToken, "{\"id_equipo_envia\":" + beaTeam + ",\"id_equipo_recibe\":" + anaTeam + ",\"texto\":\"Hola Ana\"}");
        return conversations();
    }

    private Activity conversations() {
        Ui.tap(menu, R.id.league_menu_btnMessages);
        Activity conversations = Ui.next(menu);
        assertTrue(conversations instanceof ConversationsActivity);
        ListView list = conversations.findViewById(R.id.conversations_listConversations);
        // The list loads asynchronously; the helper returns once the adapter holds the single
        // conversation with bea.
        Ui.until(() -> list.getAdapter().getCount() == 1);
        return conversations;
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Passing a null convertView makes the adapter build a fresh row, so contents can be read
        // without the list laying it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The row root's background colour marks a conversation as unread or read; the cast expects a
     * plain ColorDrawable.
     */
    private static int background(Activity conversations) {
        return ((ColorDrawable) row(conversations, R.id.conversations_listConversations, 0).findViewById(R.id.conversation_row_layoutRoot)
                .getBackground()).getColor();
    }

    /** Taps the conversation with Bea; waits for its messages. */
    private static Activity open(Activity conversations, int messages) {
        ListView list = conversations.findViewById(R.id.conversations_listConversations);
        // Position and id 0 are used because there is only one conversation.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = Ui.next(conversations);
        assertTrue(details instanceof ConversationDetailsActivity);
        ListView bubbles = details.findViewById(R.id.conversation_details_listMessages);
        // Waits until the details list holds the expected number of bubbles.
        Ui.until(() -> bubbles.getAdapter().getCount() == messages);
        return details;
    }

    /** Whether the stand-in has the conversation as read by Ana. */
    private boolean readByAna() {
        // Asks the server with ana's session token for her conversations and reads the first one's
        // leida flag.
        return TestServer.call("mensajebebasket/obtenerconversaciones/" + anaTeam, SessionData.getInstance().getToken(), null)
                .getAsJsonArray("conversaciones").get(0).getAsJsonObject().get("leida").getAsBoolean();
    }

    @Test
    public void myConversationsShowTheOtherTeamAndMarkTheUnreadOnes() {
        Activity conversations = conversationsAfterBeaWrote();
        View row = row(conversations, R.id.conversations_listConversations, 0);
        assertEquals("Equipo de bea", text(row, R.id.conversation_row_txtTeam));
        assertEquals("bea", text(row, R.id.conversation_row_txtUser));
        assertTrue(text(row, R.id.conversation_row_txtLastMessageDate).matches("\\d\\d:\\d\\d"));
        // An unread conversation's row takes the row_selected_background colour.
        assertEquals(conversations.getColor(R.color.row_selected_background), background(conversations));
    }

    @Test
    public void aReadConversationShowsItsMessagesAndIsNoLongerUnread() {
        Activity details = open(conversationsAfterBeaWrote(), 1);
        // The team passed in the intent extra is the other side of the conversation, bea's team.
        assertEquals("Equipo de bea", ((Team) details.getIntent().getSerializableExtra("EXTRA_TEAM")).getName());
        View bubble = row(details, R.id.conversation_details_listMessages, 0);
        assertEquals("Hola Ana", text(bubble, R.id.row_message_received_txtMessage));
        // The date line is the sender's team name, three spaces, then day/month/year and the hour.
        assertTrue(text(bubble, R.id.row_message_received_txtDate).matches("Equipo de bea   \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        // The read mark reaches the server after the details open, so the test waits for it before
        // reopening the list; otherwise the row could still show the unread colour.
        Ui.until(this::readByAna);
        Activity again = conversations();
        assertEquals(again.getColor(R.color.background), background(again));
    }

    @Test
    public void aSentMessageShowsAsMineAndTheOtherTeamReadsIt() {
        Activity details = open(conversationsAfterBeaWrote(), 1);
        Ui.type(details, R.id.conversation_details_editMessage, "Hola Bea");
        Ui.tap(details, R.id.conversation_details_btnSend);
        assertEquals(details.getString(R.string.MESSAGES_SENT), Ui.toast());
        // The sent message is the second bubble (index 1), after bea's message, and uses the sent
        // layout.
        assertEquals("Hola Bea", text(row(details, R.id.conversation_details_listMessages, 1), R.id.row_message_sent_txtMessage));
        assertEquals("", Ui.text(details, R.id.conversation_details_editMessage));

        // Reading the conversation as bea, with her token, shows the message reached the server
        // and is attributed to ana's team.
        JsonArray seenByBea = TestServer.call("mensajebebasket/obtenerconversacion/" + beaTeam + "/" + anaTeam, beaToken, null).getAsJsonArray("mensajes");
        assertEquals("Hola Bea", seenByBea.get(1).getAsJsonObject().get("texto").getAsString());
        assertEquals(anaTeam, seenByBea.get(1).getAsJsonObject().getAsJsonObject("equipo").get("id_equipo").getAsInt());
    }

    @Test
    public void sendingNeedsATextAndTheNetworkAndTheBubbleShowsWhatWasSent() {
        Activity details = open(conversationsAfterBeaWrote(), 1);
        // An empty field gives MESSAGES_ERROR_MESSAGE before any network check.
        Ui.tap(details, R.id.conversation_details_btnSend);
        assertEquals(details.getString(R.string.MESSAGES_ERROR_MESSAGE), Ui.toast());

        ConnectivityManager manager = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // With no active network the app reports UTIL_OFFLINE; the earlier network info is kept so
        // it can be restored.
        connectivity.setActiveNetworkInfo(null);
        Ui.type(details, R.id.conversation_details_editMessage, "Primero");
        Ui.tap(details, R.id.conversation_details_btnSend);
        assertEquals(details.getString(R.string.UTIL_OFFLINE), Ui.toast());

        // what is typed while the message is on its way is not what was sent
        connectivity.setActiveNetworkInfo(network);
        // The click is made directly, then new text is typed before the result arrives; the bubble
        // must still hold "Primero", the text at the moment of the click.
        details.findViewById(R.id.conversation_details_btnSend).performClick();
        Ui.type(details, R.id.conversation_details_editMessage, "Primero y segundo");
        assertEquals(details.getString(R.string.MESSAGES_SENT), Ui.toast());
        assertEquals("Primero", text(row(details, R.id.conversation_details_listMessages, 1), R.id.row_message_sent_txtMessage));
    }

    @Test
    public void leavingWhileLoadingOrSendingAndComingBackOfflineLeavesNoLoadingOverlay() {
        Activity details = open(conversationsAfterBeaWrote(), 1);
        Ui.type(details, R.id.conversation_details_editMessage, "Hola Bea");
        Ui.tapAndLeave(details, R.id.conversation_details_btnSend);

        // The test holds the conversations load with this latch, so the new screen is seen in its
        // loading state; countDown then releases it.
        CountDownLatch gate = Ui.hold();
        Ui.tap(menu, R.id.league_menu_btnMessages);
        Activity conversations = Ui.next(menu);
        assertTrue(Ui.loading(conversations));
        Ui.leave(conversations);
        gate.countDown();
        Ui.finish();

        // Offline on return, neither screen may still show the loading overlay left from the
        // request it was waiting on.
        Ui.offline();
        Ui.comeBack(details);
        assertFalse(Ui.loading(details));
        Ui.comeBack(conversations);
        assertFalse(Ui.loading(conversations));
    }
}
