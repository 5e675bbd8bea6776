package com.bravimex.apps.library;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Encodes form and Measurement Protocol bodies.
 */
public class FormEncoder {

    /**
     * Builds a form or Measurement Protocol query
     *
     * @param queryParams query params that should be urlencoded
     * @return a URL-encoded query string
     */
    public static String encode(List<Pair> queryParams)
            throws UnsupportedEncodingException {
        // The params are joined as key=value pairs separated by "&", with no leading "&". For
        // example, [(v,1),(t,event)] becomes "v=1&t=event".
        boolean firstLoop = true;
        // An empty list gives an empty string.
        StringBuilder builder = new StringBuilder();

        for (Pair p : queryParams) {
            if (firstLoop) {
                firstLoop = false;
            } else {
                builder.append("&");
            }

            // Each param is cast to String and then encoded. A null or non-String key or value
            // throws here, and the caller's request is dropped.
            builder.append(URLEncoder.encode((String) p.first, "UTF-8"));
            // URLEncoder uses form encoding. A space becomes "+", and "&" or "=" inside a key or
            // value becomes %26 or %3D, so the pairs stay separable.
            builder.append("=");
            builder.append(URLEncoder.encode((String) p.second, "UTF-8"));
        }

        return builder.toString();
    }
}
