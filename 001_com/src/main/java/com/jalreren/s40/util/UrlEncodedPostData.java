/*
 * Builds a form-encoded parameter string. Each appendParam adds a key=value pair, with both parts
 * encoded by Utils.formEncode, and puts "&" before every pair after the first.
 */
package com.jalreren.s40.util;

import java.io.IOException;

public final class UrlEncodedPostData {
    private StringBuffer buffer;
    private String baseUrl;
    private int count;

    public UrlEncodedPostData(String baseUrl) {
        this.count = 0;
        this.buffer = new StringBuffer();
        this.baseUrl = baseUrl;
    }

    public final void appendParam(String key, String value) {
        try {
            // count is the number of pairs added so far and decides whether a separator is needed.
            // Example: ("a","1") then ("b","2") gives "a=1&b=2" when the encoder leaves those
            // characters unchanged.
            if (this.count != 0) {
                this.buffer.append("&");
            }
            this.buffer.append(new StringBuffer().append(Utils.formEncode(key)).append("=").append(Utils.formEncode(value)).toString());
            this.count++;
        } catch (IOException e) {
            // An encoding failure is logged, and the pair is not counted.
            Logger.describeError(e, "URLEncodedPostData", "append");
        }
    }

    public final int getCount() {
        return this.count;
    }

    public final String getEncodedData() {
        return this.buffer.toString();
    }
}
