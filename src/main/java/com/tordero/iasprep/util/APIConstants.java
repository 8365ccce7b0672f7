package com.tordero.iasprep.util;

import okhttp3.MediaType;

public class APIConstants {

    // Content type of every JSON request body.
    public static final MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    // Title and text of the latest push message, set by the messaging service and read when the
    // notification is built.
    public static String notificationTitle;
    public static String notificationMessage;
}
