package com.alravik.android.content.gup;

import com.alravik.android.content.CachingJacksonRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.CancelableVolleyRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.HeaderRequest;
import com.alravik.android.content.ResourceRequest;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.gup.impl.GupUserImpl;

import java.io.InputStream;
import java.util.Map;

public class GupContent {

    /**
     * Retrieves/ updates gup user information
     *
     * @param url request URL
     * @param listener resulting callback
     * @return CancelableRequest object for cancellation of the request
     */
    public static CancelableRequest gupUserAction(String url,
            ContentRetrievalListener<GupUser> listener) {
        // Built as UNCACHED with a zero lifetime, so every call goes to the network; the body is
        // parsed into GupUserImpl and handed to the listener as a GupUser.
        CachingJacksonRequest<GupUser, GupUser> cachingRequest = new CachingJacksonRequest.Builder<GupUser, GupUser>(
                url, GupUserImpl.class).withCaching(ContentRetriever.CachePolicy.UNCACHED, (long)0).withListener(listener).build();
        // Submitted before the wrapper is made, so the returned handle cancels a request that is
        // already in flight.
        cachingRequest.submit();
        return new CancelableVolleyRequest(cachingRequest);
    }

    /**
     * Reads a gup user from an input stream.
     *
     * @param is an InputStream
     * @return a parsed GupUser.
     */
    public static GupUser deserializeGupUser(InputStream is) {
        ResourceRequest<GupUser> resource = new ResourceRequest<GupUser>();
        GupUser gupUser = resource.load(is, GupUserImpl.class);
        return gupUser;
    }

    /**
     * Sends a logout request to the given URL
     *
     * @param url request URL
     * @param listener resulting callback
     * @return CancelableRequest object for cancellation of the request
     */
    public static CancelableRequest gupLogout(String url, ContentRetrievalListener<Map<String, String>> listener) {
        // The listener gets a string-to-string map rather than a parsed body, so this call yields
        // no GupUser.
        HeaderRequest headerRequest = new HeaderRequest(url, false, false, listener);
        headerRequest.submit();
        return new CancelableVolleyRequest(headerRequest);
    }
}
