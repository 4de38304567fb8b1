/*
 * Supplies the API key that youtube_channel appends to its search URL.
 */
package com.fenlatec.cotwcom;

public class youtube_config {
    private static final String API_KEY = "YOUR_API_KEY";

    public static String getApiKey() {
        return API_KEY;
    }
}
