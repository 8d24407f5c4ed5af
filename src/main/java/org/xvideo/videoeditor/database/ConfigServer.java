package org.xvideo.videoeditor.database;

/**
 * Server addresses. They are settings: each is read from a system property and defaults to a local
 * address. isConnRelUrl picks the release (true) or the test (false) setting.
 */
public class ConfigServer {
    public static boolean isConnRelUrl = true;

    private static final String DEFAULT_ADS_URL = "http://127.0.0.1:8080/api?method=";
    private static final String DEFAULT_VS_ZONE_URL = "http://127.0.0.1:8080/";

    public static String getAdsUrl() {
        return System.getProperty(isConnRelUrl ? "videoeditor.ads.url" : "videoeditor.ads.test.url",
                DEFAULT_ADS_URL);
    }

    public static String getVSZoneUrl() {
        return System.getProperty(isConnRelUrl ? "videoeditor.vszone.url" : "videoeditor.vszone.test.url",
                DEFAULT_VS_ZONE_URL);
    }

    /** A page of the app's web content (faq, like_us, terms_privacy), a setting that defaults to under the VS zone address. */
    public static String getWebPageUrl(String page) {
        return System.getProperty("videoeditor.web." + page, getVSZoneUrl() + "content/" + page + ".html");
    }
}
