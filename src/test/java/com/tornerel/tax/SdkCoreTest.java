/*
 * Tests the SDK core against the stub ad server under Robolectric: fetching and reusing the
 * config, ignoring unusable answers, ad expiry, mapping error codes, device info, and builder
 * snapshots. Before each test, setUp points the SDK at the shared stub and clears
 * ConfigManager.config, so config left by an earlier test does not carry over.
 */
package com.tornerel.tax;

import static com.tornerel.tax.StubBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.core.SdkConfig;
import com.tornerel.tax.core.TaxAdSettings;
import com.tornerel.tax.core.TaxLibInterface;
import com.tornerel.tax.core.TorneRelAdsCore;
import com.tornerel.tax.core.TorneRelAdsUtils;
import com.tornerel.tax.server.config.ConfigCallback;
import com.tornerel.tax.server.config.ConfigManager;
import com.tornerel.tax.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    static StubAdServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.pointSdkAtStub();
        app = RuntimeEnvironment.getApplication();
    }

    long configRequests() {
        // The server is shared across tests and keeps earlier requests. Tests therefore compare
        // the count of config requests before and after init instead of checking an absolute
        // number.
        return server.requests.stream().filter(r -> r.endsWith(StubAdServer.CONFIG_PATH)).count();
    }

    @Test
    public void initRequestsConfigThenReusesSavedConfigInsideInterval() throws Exception {
        TorneRelAdsCore core = TorneRelAdsCore.getInstance();
        long before = configRequests();
        core.init(app, "demo-app");
        await(() -> ConfigManager.config != null);
        assertEquals(before + 1, configRequests());
        assertEquals(server.baseUrl() + StubAdServer.REPORT_PATH, core.getDataFlyer().getReportUrl());
        assertTrue(SdkConfig.getInstance().trackingEnabled);
        long now = System.currentTimeMillis();
        // With adoTime 0 the lifetime comes from the fetched config, here 1 800 000 ms. An ad
        // loaded 1 s less than that long ago is still live, and one loaded 1 s more than that long
        // ago has expired.
        assertFalse(core.checkAdExpired(0, now - 1800000 + 1000));
        assertTrue(core.checkAdExpired(0, now - 1800000 - 1000));

        // With the in-memory config cleared but the saved copy still inside its interval, init
        // restores the config before returning, as the assertNotNull shows, and sends no new
        // config request.
        ConfigManager.config = null;
        core.init(app, "demo-app");
        assertNotNull(ConfigManager.config);
        assertEquals(server.baseUrl() + StubAdServer.REPORT_PATH, core.getDataFlyer().getReportUrl());
        // The sleep gives any background fetch time to reach the server before the request count
        // is checked again.
        Thread.sleep(300);
        assertEquals(before + 1, configRequests());
    }

    @Test
    public void unknownAppIdOrNonJsonAnswerKeepsConfigInForce() throws Exception {
        TorneRelAdsCore core = TorneRelAdsCore.getInstance();
        core.init(app, "quiet-app");
        await(() -> ConfigManager.config != null);
        // Clearing the saved prefs makes the next init go to the server. There the unknown app id
        // gets an answer that the callback logs, which is what the await watches for.
        app.getSharedPreferences(PreferenceHelper.SDK_PREFS, 0).edit().clear().commit();
        core.init(app, "no-such-app");
        await(() -> ShadowLog.getLogsForTag("ConfigCallback").size() > 0);
        // A non-JSON body is fed straight to the callback. The asserts then expect tracking off, a
        // default expiry of 3 600 000 ms and the stub's report URL, which are the values neither
        // bad answer may replace.
        new ConfigCallback(app, core.getDataFlyer()).onSuccess("<html>not a config</html>");
        assertFalse(SdkConfig.getInstance().trackingEnabled);
        assertEquals(3600000, ConfigManager.getDefaultExpireTime());
        assertEquals(server.baseUrl() + StubAdServer.REPORT_PATH, core.getDataFlyer().getReportUrl());
    }

    @Test
    public void initWithNullContextThrows() {
        assertThrows(IllegalArgumentException.class, () -> TorneRelAdsCore.getInstance().init(null, "demo-app"));
    }

    @Test
    public void checkAdExpiredUsesAdoTimeOrDefaultLifetime() {
        TorneRelAdsCore core = TorneRelAdsCore.getInstance();
        long now = System.currentTimeMillis();
        // A nonzero adoTime is the lifetime itself: with 5000 ms an ad 4 s old is live and one 6 s
        // old has expired. With 0, and no config fetched in this test because setUp cleared it,
        // the lifetime falls back to DEFAULT_EXPIRE_TIME.
        assertFalse(core.checkAdExpired(5000, now - 4000));
        assertTrue(core.checkAdExpired(5000, now - 6000));
        assertFalse(core.checkAdExpired(0, now - ConfigManager.DEFAULT_EXPIRE_TIME + 1000));
        assertTrue(core.checkAdExpired(0, now - ConfigManager.DEFAULT_EXPIRE_TIME - 1000));
    }

    @Test
    public void getAdErrorMapsSdkAndHttpCodes() {
        // For codes 1 to 7 the code is kept as given. An empty message is replaced by a built-in
        // text, and a given message is kept.
        for (int code = 1; code <= 7; code++) {
            TorneRelAdError fallback = TorneRelAdsUtils.getAdError(code, "");
            assertEquals(code, fallback.getCode());
            assertFalse(fallback.getMessage().isEmpty());
            assertEquals("given", TorneRelAdsUtils.getAdError(code, "given").getMessage());
        }
        // HTTP statuses map onto SDK codes: 204 to 3, 408 and 504 to 4, and 500 and 404 to 7. The
        // 504 message contains the status and ends with the text that was passed in.
        assertEquals(3, TorneRelAdsUtils.getAdError(204, "x").getCode());
        assertEquals(4, TorneRelAdsUtils.getAdError(408, "x").getCode());
        TorneRelAdError gateway = TorneRelAdsUtils.getAdError(504, "slow");
        assertEquals(4, gateway.getCode());
        assertTrue(gateway.getMessage().contains("504") && gateway.getMessage().endsWith("slow"));
        assertEquals(7, TorneRelAdsUtils.getAdError(500, "x").getCode());
        assertEquals(7, TorneRelAdsUtils.getAdError(404, "x").getCode());
        // A null message is kept in the text as the word null rather than rejected.
        assertTrue(TorneRelAdsUtils.getAdError(0, null).getMessage().endsWith("null"));
    }

    @Test
    public void getDeviceInfoDescribesThisMachine() {
        String info = TaxLibInterface.getDeviceInfo();
        // Under Robolectric the info describes the JVM host, so it starts with the os.name system
        // property.
        assertTrue(info, info.startsWith(System.getProperty("os.name")));
    }

    @Test
    public void builtSettingsIgnoreLaterBuilderChanges() {
        // build() takes a snapshot. Later changes to the builder appear only in a settings object
        // built afterwards, such as the 728 width on the last line.
        TaxAdSettings.Builder builder = new TaxAdSettings.Builder().setBannerSize(320, 50).setMute(true).setAdType("banner");
        TaxAdSettings settings = builder.build();
        builder.setBannerSize(728, 90).setMute(false).setAdType("video").setCustomData("d");
        assertEquals(320, settings.getAdWidth());
        assertEquals(50, settings.getAdHeight());
        assertTrue(settings.isMute());
        assertEquals("banner", settings.getAdType());
        assertEquals(null, settings.getCustomData());
        assertEquals(728, builder.build().getAdWidth());
    }
}
