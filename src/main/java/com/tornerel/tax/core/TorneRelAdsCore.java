/*
 * Holds process-wide SDK state in one lazily created instance that callers reach through
 * getInstance. init must run first: it keeps the application context and app id, marks the
 * instance initialized, stores the app id in preferences and sets a WebView data directory suffix
 * once per process on Android P and later. It then creates the DataFlyer and either fills it from
 * locally stored config or posts a config request whose callback gets the same DataFlyer. The
 * consent fields stay -1 until a setter changes them. checkAdExpired compares the time since an ad
 * loaded against a lifetime.
 */
package com.tornerel.tax.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAdsConfiguration;
import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.net.HttpRequest;
import com.tornerel.tax.server.config.ConfigCallback;
import com.tornerel.tax.server.config.ConfigManager;
import com.tornerel.tax.util.ContextUtil;
import com.tornerel.tax.util.PreferenceHelper;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class TorneRelAdsCore {

    static {
        StringCipher.INSTANCE.decrypt(new byte[]{55, -27, 22, -10, 22, -9, 59, -59, 7, -9, 32, -21, 17, -31}, new byte[]{99, -124});
    }

    public static volatile TorneRelAdsCore instance = null;

    // Ensures the WebView data directory suffix is set only once per process
    public static AtomicBoolean dataDirectorySuffixSet = new AtomicBoolean(false);

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each creating an instance. The volatile
     * field makes the finished object visible to other threads.
     */
    public static TorneRelAdsCore getInstance() {
        if (instance == null) {
            synchronized (TorneRelAdsCore.class) {
                if (instance == null) {
                    instance = new TorneRelAdsCore();
                }
            }
        }
        return instance;
    }

    public Context appContext;

    public boolean initialized;
    public boolean testMode;
    public String appId;
    public String channel;
    /**
     * The four consent fields start at -1 until a setter runs; the setters store any int without a
     * range check.
     */
    public int ccpaDoNotSell = -1;
    public int coppaIsAgeRestrictedUser = -1;
    public int gdprDataCollection = -1;
    public int lgpdConsent = -1;
    public com.tornerel.tax.common.flyer.DataFlyer dataFlyer;
    public TorneRelAdsConfiguration configuration;

    public void init(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException(StringCipher.INSTANCE.decrypt(new byte[]{-2, -17, -13, -12, -8, -8, -23, -96, -16, -11, -18, -12, -67, -18, -14, -12, -67, -30, -8, -96, -13, -11, -15, -20}, new byte[]{-99, -128}));
        } else {
            // Only the application context is kept, so an Activity passed in is not held by this
            // long-lived instance.
            this.appContext = context.getApplicationContext();
            this.appId = appId;
            // The flag is set before the preference, WebView and config steps, so isInitialized
            // returns true even if a later step throws.
            initialized = true;
        }

        ContextUtil.init(appContext);

        PreferenceHelper.getInstance().putString(
                appContext,
                StringCipher.INSTANCE.decrypt(new byte[]{-24, -68, -7, -91, -19, -109, -32, -94, -17, -93}, new byte[]{-119, -52}),
                StringCipher.INSTANCE.decrypt(new byte[]{-45, -93, -62, -70, -42}, new byte[]{-78, -45}),
                appId
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getAndSet returns the old value, so only the first init call in the process enters
            // this block. Later calls skip it even if the first attempt threw. The platform allows
            // the suffix to be set only before any WebView is created in the process, and the
            // catch below logs such a failure.
            if (!dataDirectorySuffixSet.getAndSet(true)) {
                try {
                    // In a secondary process the process name differs from the package name and
                    // becomes the suffix. In the main process the package name plus a fixed suffix
                    // is used instead.
                    if (!appContext.getPackageName().equals(com.tornerel.tax.common.utils.CommonUtil.getProcessName(appContext))) {
                        android.webkit.WebView.setDataDirectorySuffix(com.tornerel.tax.common.utils.CommonUtil.getProcessName(appContext));
                    } else {
                        String packageName = appContext.getPackageName() + StringCipher.INSTANCE.decrypt(new byte[]{-75, 105, -117, 115, -126}, new byte[]{-22, 7});
                        android.webkit.WebView.setDataDirectorySuffix(packageName);
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringCipher.INSTANCE.decrypt(new byte[]{116, 58, 117, 41, 117, 40, 120}, new byte[]{0, 91}), new StringBuilder().append(StringCipher.INSTANCE.decrypt(new byte[]{-106, 109, -127, 112, -127, 63, -55, 63}, new byte[]{-13, 31})).append(e).toString());
                }
            }
        }

        dataFlyer = new com.tornerel.tax.common.flyer.DataFlyer(appContext);
        // When no new request is due, the stored config is loaded into dataFlyer. Otherwise the
        // current time in milliseconds is saved under a preference key before the POST is sent.
        if (!ConfigManager.shouldRequestConfig(appContext)) {
            ConfigManager.loadLocalConfig(appContext, dataFlyer);
        } else {
            PreferenceHelper.getInstance().putLong(appContext, StringCipher.INSTANCE.decrypt(new byte[]{-121, -99, -110, -119, -88, -125, -106, -100, -125, -80, -108, -128, -103, -119, -98, -120, -88, -99, -110, -98, -88, -101, -98, -126, -110}, new byte[]{-9, -17}), System.currentTimeMillis());
            LogUtil.iv(StringCipher.INSTANCE.decrypt(new byte[]{51, -31, 50, -14, 50, -13, 63}, new byte[]{71, -128}), new StringBuilder()
                    .append(StringCipher.INSTANCE.decrypt(new byte[]{123, 52, 118, 61, 113, 60, 56, 46, 106, 55, 56, 97, 56}, new byte[]{24, 91}))
                    .append(ConfigManager.getConfigUrl()).toString());
            HttpRequest request = new HttpRequest(com.tornerel.tax.net.http.HttpConstants.Method.POST);
            request.url = ConfigManager.getConfigUrl();
            request.headers = com.tornerel.tax.common.utils.CommonUtil.buildHeaders();
            request.body = com.tornerel.tax.common.utils.CommonUtil.buildConfigBody(appContext, appId, null);
            request.contentType = ConfigManager.contentType;
            // ConfigCallback gets the same dataFlyer built above, so the response is applied to
            // the object that getDataFlyer returns.
            HttpClient.execute(request, 1, new ConfigCallback(appContext, dataFlyer));
        }
    }

    public com.tornerel.tax.common.flyer.DataFlyer getDataFlyer() {
        return dataFlyer;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public TorneRelAdsConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(TorneRelAdsConfiguration configuration) {
        this.configuration = configuration;
    }

    public String getAppId() {
        // Never returns null: a null or empty appId gives "".
        return TextUtils.isEmpty(appId) ? "" : appId;
    }

    public Context getContext() {
        // Returns null until init has set appContext.
        return appContext != null ? appContext.getApplicationContext() : null;
    }

    /**
     * Returns true once more than the lifetime has passed since loadedAtMillis. A lifetimeMillis
     * above 0 overrides the default lifetime. Example: lifetimeMillis 3600000 with loadedAtMillis
     * 4000000 ms ago gives 4000000 > 3600000, so the ad is expired. Exactly 3600000 ms ago is not
     * expired.
     */
    public boolean checkAdExpired(long lifetimeMillis, long loadedAtMillis) {
        // A lifetimeMillis of 0 or below falls back to the default from ConfigManager.
        long expiredTime = lifetimeMillis > 0 ? lifetimeMillis : ConfigManager.getDefaultExpireTime();
        long nowTime = System.currentTimeMillis();
        // A loadedAtMillis later than now gives a negative difference, so the ad counts as not
        // expired.
        long sinceLoadMillis = nowTime - loadedAtMillis;
        LogUtil.iv(StringCipher.INSTANCE.decrypt(new byte[]{9, 82, 8, 65, 8, 64, 5}, new byte[]{125, 51}), new StringBuilder().append(StringCipher.INSTANCE.decrypt(new byte[]{-85, -68, -95, -71, -88, -79, -19, -95, -92, -72, -88, -11, -9, -11}, new byte[]{-51, -43})).append(sinceLoadMillis).append(StringCipher.INSTANCE.decrypt(new byte[]{90, 26, 90, 83, 2, 70, 19, 68, 31, 22, 14, 95, 23, 83, 90, 12, 90}, new byte[]{122, 54})).append(expiredTime).toString());
        return sinceLoadMillis > expiredTime;
    }

    public int getCcpaDoNotSell() {
        return ccpaDoNotSell;
    }

    public void setCcpaDoNotSell(int ccpaDoNotSell) {
        this.ccpaDoNotSell = ccpaDoNotSell;
    }

    public int getCoppaIsAgeRestrictedUser() {
        return coppaIsAgeRestrictedUser;
    }

    public void setCoppaIsAgeRestrictedUser(int coppaIsAgeRestrictedUser) {
        this.coppaIsAgeRestrictedUser = coppaIsAgeRestrictedUser;
    }

    public int getGdprDataCollection() {
        return gdprDataCollection;
    }

    public void setGdprDataCollection(int gdprDataCollection) {
        this.gdprDataCollection = gdprDataCollection;
    }

    public int getLgpdConsent() {
        return lgpdConsent;
    }

    public void setLgpdConsent(int lgpdConsent) {
        this.lgpdConsent = lgpdConsent;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
