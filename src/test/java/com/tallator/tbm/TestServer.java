package com.tallator.tbm;

import java.net.URI;

/** The port of the game-server stand-in that the build points the app at (tbm.server.url). */
public final class TestServer {

    public static int port() {
        return URI.create(System.getProperty("tbm.server.url")).getPort();
    }
}
