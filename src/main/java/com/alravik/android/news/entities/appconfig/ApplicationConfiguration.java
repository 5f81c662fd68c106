/*
 * Abstract, serializable application configuration whose getters cover publication, ad, location,
 * alert-tag, environment, weather, analytics and purchase-tracking settings, with one process-wide
 * instance kept in a static field. loadAppConfig submits an UntypedRequest for a URL together with
 * a file path under the app's files directory. ListenerWrapper turns the returned map into a
 * configuration with ApplicationConfigurationImpl, stores it as the shared instance, sets
 * remoteConfigLoaded and then notifies the caller. getAppConfig builds the shared instance lazily
 * from UntypedRequest.getContent on the same path when nothing has been stored yet.
 */
package com.alravik.android.news.entities.appconfig;

import android.content.Context;
import android.util.Log;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.CancelableVolleyRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.UntypedRequest;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.impl.appconfig.ApplicationConfigurationImpl;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class ApplicationConfiguration implements Serializable {
    private static final long serialVersionUID = 4449269169850890703L;

    private static ApplicationConfiguration appConfig;
    /**
     * Set to true only after a remote response transforms successfully, and never reset in this
     * class.
     */
    private static boolean remoteConfigLoaded = false;

    public abstract String getPublicationName();
    public abstract String getPurchaseableSku();
    public abstract AdConfiguration getAdConfiguration();

    public abstract String getTwitterHandle();
    public abstract String getWebsite();
    public abstract String getTosUrl();
    public abstract String getPrivacyUrl();
    public abstract String getAdChoicesUrl();

    public abstract List<? extends Location> getLocations();
    public abstract Map<String, ? extends AlertTag> getAlertTags();

    public abstract String getFireflyPublicationCode();
    public abstract String getFireflyMarketId();
    public abstract String getFireflyUnitNumber();
    public abstract boolean isFireflyConfigured();
    public abstract boolean isFireflyDisabled();

    public abstract Map<Environment.EnvironmentType, Environment> getEnvironments();
    public abstract Environment getEnvironment(Environment.EnvironmentType environmentType);

    public abstract String getWhiteListedExternalUrlArticleDomainRegExp();

    public abstract String getWeatherApiUrlSuffix();
    public abstract String getWeatherSearchApiUrlSuffix();

    public abstract boolean isLocalyticsEnabled();
    public abstract long getautoNavUserHomeInactivityPeriodInMillis();

    public abstract boolean getIabPurchaseTrackingApiCallsEnabled();
    public abstract String getIabPurchaseTrackingApiUrl();

    /**
     * loadAppConfig and getAppConfig both call this, so both pass UntypedRequest the same path.
     */
    private static String getFileName(Context context) {
        return context.getFilesDir() + "/appconfig.js";
    }

    /**
     * Replaces the shared instance without touching remoteConfigLoaded.
     */
    public static void setAppConfig(ApplicationConfiguration config) {
        appConfig = config;
    }

    public static CancelableRequest loadAppConfig(Context context, String url,
            ContentRetrievalListener<ApplicationConfiguration> listener) {
        String filename = getFileName(context);
        UntypedRequest request = new UntypedRequest(url, filename, new ListenerWrapper(listener, filename));

        request.submit();

        // The caller gets a cancelable wrapper around the request that has already been submitted.
        return new CancelableVolleyRequest(request);
    }

    public static ApplicationConfiguration getAppConfig(Context context) {
        // The configuration is built only while no instance is stored; if transform throws, the
        // error is printed, null is returned and the next call tries again.
        if (appConfig == null) {
            Log.d("ApplicationConfiguration", "appConfig is null, reloading");

            String fileName = getFileName(context);
            // The bundled raw resource R.raw.dynamic_config is passed alongside the file path.
            Map<String, Object> untyped = UntypedRequest.getContent(context, fileName, R.raw.dynamic_config);

            try {
                ApplicationConfiguration config = new ApplicationConfigurationImpl().transform(untyped);
                ApplicationConfiguration.setAppConfig(config);
            } catch (InvalidEntityException e) {
                e.printStackTrace();
            }
        }

        return appConfig;
    }

    public static boolean isRemoteConfigLoaded() {
        return remoteConfigLoaded;
    }

    private static class ListenerWrapper implements ContentRetrievalListener<Map<String, Object>> {
        ContentRetrievalListener<ApplicationConfiguration> innerListener;
        String filename;

        public ListenerWrapper(ContentRetrievalListener<ApplicationConfiguration> innerListener, String filename) {
            this.innerListener = innerListener;
            this.filename = filename;
        }

        @Override
        public void onResponse(Map<String, Object> content) {
            try {
                ApplicationConfiguration config = new ApplicationConfigurationImpl().transform(content);
                // The shared instance and the flag are set before the caller is notified, so a
                // listener that calls getAppConfig receives the new configuration.
                setAppConfig(config);
                remoteConfigLoaded = true;
                if (innerListener != null) {
                    innerListener.onResponse(config);
                }
            } catch (InvalidEntityException e) {
                // Rejected content leaves the shared instance unchanged and removes the file at
                // the path given to the request, which is the same path getAppConfig reads.
                if (filename != null) {
                    new File(filename).delete();
                }

                if (innerListener != null) {
                    innerListener.onError(e);
                }
            }
        }

        @Override
        public void onError(Exception error) {
            // Request errors are passed through without changing the shared state or deleting the
            // file.
            if (innerListener != null) {
                innerListener.onError(error);
            }
        }
    }
}
