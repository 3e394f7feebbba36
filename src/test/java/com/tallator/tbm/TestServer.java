package com.tallator.tbm;

import org.junit.rules.ExternalResource;

import java.net.URI;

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

    public GameServer get() {
        return server;
    }

    @Override
    protected void before() {
        server = GameServer.start(port());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
