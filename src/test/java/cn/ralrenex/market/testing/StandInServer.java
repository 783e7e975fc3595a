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
}
