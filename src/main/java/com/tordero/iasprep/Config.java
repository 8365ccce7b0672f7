package com.tordero.iasprep;

public class Config {

    // Key handed to the embedded video player's initialize call. A fixed placeholder, not a real
    // key.
    private static final String API_KEY = "player-api-key";

    public static String getApiKey() {
        return API_KEY;
    }
}
