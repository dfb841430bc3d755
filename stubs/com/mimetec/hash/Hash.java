// Stands for the maker's request signer (com.mimetec.hash). Hands on to javax.crypto: an HMAC-SHA256 of the
// MAC base string under the given key, Base64-encoded.
package com.mimetec.hash;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hash {
    /** Signs base with key; with no key there is nothing to sign with and the MAC is empty. */
    public String kdWUxnWxfx(String base, String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        return sign(base, key.getBytes(StandardCharsets.UTF_8));
    }

    public static String sign(String base, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
