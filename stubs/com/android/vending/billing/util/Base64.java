// Stand-in for the billing library's Base64 utility, which is not served here: it hands on to
// java.util.Base64.
package com.android.vending.billing.util;

public class Base64 {

    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
