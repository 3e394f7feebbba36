/*
 * Tests the shared Gson instance that ConnectionManager exposes, and its GET call, against the
 * loose JSON the server sends. Flags and numbers arrive as text, dates come in two formats, and a
 * body may contain blank lines. Most cases parse directly with ConnectionManager.gson; the
 * blank-line case is served by a local HttpServer.
 */
package com.tallator.tbm.util;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.tallator.tbm.data.Message;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.login.LoginOrRegisterResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The server's loose JSON, as the app's Gson adapters read it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * An anonymous TypeToken keeps the generic payload type, so the data field is read as
     * LoginOrRegisterResponse.
     */
    private static BaseResponse<LoginOrRegisterResponse> login(String json) {
        return ConnectionManager.gson.fromJson(json, new TypeToken<BaseResponse<LoginOrRegisterResponse>>(){}.getType());
    }

    @Test
    public void envelopeFlagsAndNumbersAreReadFromText() {
        // Worked cases: "3.7" reads as user id 3, "1" and "TRUE" as true, "0" as false, and an
        // empty frec_banner must not stop the parse.
        BaseResponse<LoginOrRegisterResponse> ok = login("{\"resul\":\"OK\",\"msg\":\"\",\"data\":{\"id_user\":\"3.7\","
                + "\"recibir_push_juego\":\"1\",\"recibir_emails\":\"0\",\"ver_publi\":\"TRUE\",\"frec_banner\":\"\"}}");
        assertTrue(ok.getResult());
        assertEquals(3, ok.getData().getUserId());
        assertTrue(ok.getData().getReceivePush());
        assertFalse(ok.getData().getReceiveEmails());
        assertTrue(ok.getData().getShowAds());

        BaseResponse<LoginOrRegisterResponse> ko = login("{\"resul\":\"KO\",\"msg\":\"Usuario incorrecto\",\"data\":null}");
        assertFalse(ko.getResult());
        assertEquals("Usuario incorrecto", ko.getMsg());
        assertNull(ko.getData());
    }

    @Test
    public void datesTakeTheFullOrTheShortFormat() {
        Calendar full = Calendar.getInstance();
        full.setTime(ConnectionManager.gson.fromJson("{\"fecha\":\"2026-03-07 18:30:05\"}", Message.class).getDate());
        assertEquals(18, full.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, full.get(Calendar.SECOND));

        Calendar shortDate = Calendar.getInstance();
        shortDate.setTime(ConnectionManager.gson.fromJson("{\"fecha\":\"2026-03-07\"}", Message.class).getDate());
        assertEquals(7, shortDate.get(Calendar.DAY_OF_MONTH));
        // The date-only form parses to midnight of that day.
        assertEquals(0, shortDate.get(Calendar.HOUR_OF_DAY));
    }

    @Test(expected = JsonSyntaxException.class)
    public void textThatIsNoDateIsRejected() {
        // Text that fits neither date format is expected to throw instead of yielding a null date.
        ConnectionManager.gson.fromJson("{\"fecha\":\"mañana\"}", Message.class);
    }

    @Test
    public void aBlankLineInTheAnswerKeepsTheRestOfIt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The body holds two newlines between fields, and the expected result is the same body
            // without them: the line breaks go while every field is kept.
            byte[] body = "{\"resul\":\"OK\",\n\n\"msg\":\"hola\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            assertEquals("{\"resul\":\"OK\",\"msg\":\"hola\"}", new ConnectionManager()
                    .connectToServiceGet("http://127.0.0.1:" + http.getAddress().getPort() + "/x", null));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void missingValuesAreWrittenAndShown() {
        // A null Boolean must serialize as the JSON literal null.
        assertEquals("null", ConnectionManager.gson.toJson(null, Boolean.class));
        // A message with no date must still give a non-empty formatted date.
        assertFalse(ConnectionManager.gson.fromJson("{\"texto\":\"hola\"}", Message.class).getDateFormatted().isEmpty());
    }
}
