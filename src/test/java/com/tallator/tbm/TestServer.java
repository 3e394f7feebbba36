package com.tallator.tbm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/**
 * The game-server stand-in, started for each test on the port that the build points the app at
 * (tbm.server.url): {@code @Rule public TestServer server = new TestServer();}
 */
public final class TestServer extends ExternalResource {

    private GameServer server;

    public static int port() {
        return URI.create(System.getProperty("tbm.server.url")).getPort();
    }

    /**
     * Calls the stand-in as another device would, as the user with this key (GET, or POST with a
     * JSON body); asserts an OK answer and returns its data object (null when it has none).
     */
    public static JsonObject call(String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tbm.server.url") + path).openConnection();
            c.setRequestProperty("idioma", "en");
            if (token != null) {
                c.setRequestProperty("clave3BM", token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"OK".equals(answer.get("resul").getAsString())) {
                throw new AssertionError(answer.toString());
            }
            JsonElement data = answer.get("data");
            return data.isJsonObject() ? data.getAsJsonObject() : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public GameServer get() {
        return server;
    }

    @Override
    protected void before() {
        server = GameServer.start(port());
    }

    @Override
    protected void after() {
        Ui.finish();
        server.stop();
    }
}
