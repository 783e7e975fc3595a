package cn.ralrenex.market.testing;

import java.io.IOException;

import standin.server.MarketServer;

/** The stand-in market server of the test JVM, started once on a free loopback port; the app is pointed at it. */
public final class StandInServer {
    private static MarketServer server;

    private StandInServer() {
    }

    public static synchronized MarketServer start() throws IOException {
        if (server == null) {
            server = MarketServer.start(0);
            System.setProperty("market.server", server.baseUrl());
        }
        return server;
    }

    /** Stops the server (the app then finds nothing at its address) until {@link #restart()}. */
    public static synchronized void stop() throws IOException {
        start().stop();
    }

    /** Starts the server again on the same address. */
    public static synchronized void restart() throws IOException {
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server = MarketServer.start(port);
    }
}
