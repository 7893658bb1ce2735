package com.tornerel.tax;

import static org.junit.Assert.assertTrue;

import com.tornerel.tax.server.config.ConfigManager;

import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

/**
 * The stub ad server that the tests point the SDK's config setting at, and a bounded wait for
 * what the SDK does on its background threads.
 */
public class StubBackend {
    private static StubAdServer server;

    /** Starts the server once, points the config setting at it and clears the config in force. */
    public static StubAdServer pointSdkAtStub() throws Exception {
        if (server == null) {
            server = StubAdServer.start(0);
        }
        System.setProperty(ConfigManager.CONFIG_URL_PROPERTY, server.baseUrl() + StubAdServer.CONFIG_PATH);
        ConfigManager.config = null;
        return server;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
