/*
 * Adds the sizes of a list of URLs one after another in list order, with a HEAD request per URL
 * and a streamed GET only as a fallback. checkStatus runs on both requests, so any reply outside
 * 2xx ends the whole estimate with an IOException. Each connection is disconnected in a finally
 * block, whether or not its request failed.
 */
package com.ralronia.aegis.offline.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adds up the sizes of the given URLs. Each size is the Content-Length of a HEAD request; when the
 * server gives none, the body of a GET is counted instead.
 */
public class SizeEstimator {

  /**
   * An empty list gives 0. The first URL that fails throws out of the loop, so the partial total
   * is discarded rather than returned.
   */
  public long estimate(ArrayList<String> urls) throws IOException {
    long total = 0;
    for (String url : urls) {
      total += sizeOf(url);
    }
    return total;
  }

  private static long sizeOf(String url) throws IOException {
    HttpURLConnection head = open(url, "HEAD");
    long length;
    try {
      checkStatus(head, url);
      length = head.getContentLengthLong();
    } finally {
      head.disconnect();
    }
    // getContentLengthLong gives -1 when the header is missing or unparsable, and only that case
    // falls through to the GET. A reported length of 0 is returned as it is.
    if (length >= 0) {
      return length;
    }
    HttpURLConnection get = open(url, "GET");
    try {
      checkStatus(get, url);
      // The body is counted through one 8192-byte buffer and never kept, so memory use does not
      // grow with the size of the body.
      long count = 0;
      byte[] buffer = new byte[8192];
      try (InputStream in = get.getInputStream()) {
        int read;
        while ((read = in.read(buffer)) != -1) {
          count += read;
        }
      }
      return count;
    } finally {
      get.disconnect();
    }
  }

  private static HttpURLConnection open(String url, String method) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod(method);
    return connection;
  }

  private static void checkStatus(HttpURLConnection connection, String url) throws IOException {
    int code = connection.getResponseCode();
    // Only 200 through 299 pass. A 404, for example, throws "HTTP 404 for " followed by the URL.
    if (code < 200 || code > 299) {
      throw new IOException("HTTP " + code + " for " + url);
    }
  }
}
