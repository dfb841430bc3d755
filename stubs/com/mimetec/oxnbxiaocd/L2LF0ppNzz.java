// Stands for the maker's "hmac2" request signer (com.mimetec.oxnbxiaocd). Hands on to Hash's HMAC. The maker's
// own key can't be had, so this signs with a key made at random for the process, which no portal can check.
package com.mimetec.oxnbxiaocd;

import com.mimetec.hash.Hash;

import java.security.SecureRandom;

public class L2LF0ppNzz {
    private static final L2LF0ppNzz instance = new L2LF0ppNzz();
    private final byte[] key = new byte[32];

    private L2LF0ppNzz() {
        new SecureRandom().nextBytes(key);
    }

    public static L2LF0ppNzz getInstance() {
        return instance;
    }

    public String esGFLTG0Sq(String base) {
        return Hash.sign(base, key);
    }
}
