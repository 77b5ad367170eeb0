package com.velsarix.voicesend.util.sin;

import java.util.Map;

/**
 * Builds the signed form body of a request.
 */
public class SignForInster {
    public static String maptobody(Map<String, String> params) {
        throw new UnsupportedOperationException("signing is not written yet");
    }
}
