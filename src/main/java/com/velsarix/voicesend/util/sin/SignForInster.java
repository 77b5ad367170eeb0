/*
 * Turns a parameter map into a URL-encoded form string with a trailing sign field. Sorting by key
 * means both sides build the same text to sign whatever order the map had.
 */
package com.velsarix.voicesend.util.sin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the signed form body of a request: the parameters in key order, URL-encoded k=v joined
 * with &, then sign = HMAC-SHA256 (hex) of the same pairs unencoded, under the secret the server
 * holds too.
 */
public class SignForInster {
    private static final String SECRET = "voicesend-stand-in-secret";

    public static String maptobody(Map<String, String> params) {
        StringBuilder plain = new StringBuilder();
        StringBuilder body = new StringBuilder();
        try {
            // TreeMap orders keys in natural String order, so for {b=2, a=1} the signed text is
            // a=1&b=2. A null key or value throws here.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                // The separator is decided from the plain text, so both strings get & at the same
                // places.
                String and = plain.length() == 0 ? "" : "&";
                plain.append(and).append(entry.getKey()).append('=').append(entry.getValue());
                body.append(and).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(plain.toString().getBytes(Charset.forName("UTF-8")))) {
                // Two lowercase hex digits per byte turn the 32-byte digest into 64 characters.
                sign.append(String.format("%02x", b));
            }
            // sign is appended last and is not part of the signed text. An empty map gives a body
            // holding only the sign field.
            return body.append(body.length() == 0 ? "" : "&").append("sign=").append(sign).toString();
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            // Both checked exceptions are wrapped unchecked, because Java platforms are required
            // to support UTF-8 and HmacSHA256.
            throw new IllegalStateException(e);
        }
    }
}
