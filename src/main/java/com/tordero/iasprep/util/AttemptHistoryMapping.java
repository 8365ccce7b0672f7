package com.tordero.iasprep.util;

import java.util.HashMap;

// Display text for the status codes of a test attempt.
public class AttemptHistoryMapping {

    private static HashMap<String, Object> instance;

    public static HashMap<String, Object> getInstance() {
        if (instance == null) {
            instance = new HashMap<>();
            instance.put("A", "Completed");
            instance.put("I", "Incomplete");
        }
        return instance;
    }
}
