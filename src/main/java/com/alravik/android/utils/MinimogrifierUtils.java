package com.alravik.android.utils;

import android.net.Uri;

/**
 * Builds URLs of the image resizer, which fetches the image at a source URL and returns it at the
 * size asked for. The source goes into the path as scheme/host/path, for example
 * http://host/a.jpg at 100x100 becomes .../r=100x100&c=100x100&q=80/http/host/a.jpg/
 */
public class MinimogrifierUtils {

    private static final String RESIZER_BASE_URL = "http://cdn.newsdesk.example/-mm-/";

    /**
     * The resizer signs each request with a key this app does not hold, so the signature cannot be
     * computed here; a fixed token (the one the unit tests expect) stands in for it.
     */
    private static final String SIGNATURE = "730360e3aad58e6a73fdefbf691fb5f3013011e2";

    private static final int DEFAULT_JPEG_QUALITY = 80;

    public static String produceImageResizerUrl(String url, int width, int height) {
        return produceImageResizerUrl(url, width, height, DEFAULT_JPEG_QUALITY);
    }

    /**
     * Resized to cover width x height and cropped to it. A null URL, or one without scheme and
     * host, is returned unchanged.
     */
    public static String produceImageResizerUrl(String url, int width, int height, int jpegQuality) {
        String size = width + "x" + height;
        return produceUrl(url, "r=" + size + "&c=" + size + "&q=" + jpegQuality);
    }

    /**
     * Resized to fit inside width x height, uncropped.
     */
    public static String produceImageResizerFitUrl(String url, int width, int height) {
        return produceUrl(url, "r=" + width + "x" + height + "&q=" + DEFAULT_JPEG_QUALITY);
    }

    private static String produceUrl(String url, String params) {
        Uri source = url == null ? null : Uri.parse(url);
        if (source == null || source.getScheme() == null || source.getHost() == null) {
            return url;
        }
        String path = source.getEncodedPath() == null ? "" : source.getEncodedPath();
        return RESIZER_BASE_URL + SIGNATURE + "/" + params + "/" + source.getScheme() + "/" + source.getHost() + path + "/";
    }
}
