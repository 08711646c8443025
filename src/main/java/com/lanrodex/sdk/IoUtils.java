/*
 * Static stream and string helpers shared by the SDK classes. The copy helpers move data in
 * 4096-byte chunks and flush at the end. The closer and the error paths report failures through
 * Log2 instead of throwing.
 */
package com.lanrodex.sdk;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class IoUtils {

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // Stops at the first read that returns 0 or -1; the flush below then runs once.
        while ((read = is.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
        os.flush();
    }

    // returns false if was over the limit.
    static boolean copyStreamLimited(InputStream is, OutputStream os, int limit) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        int sum = 0;
        while ((read = is.read(buffer)) > 0) {
            // Writes at most what is left of the limit, so the output never exceeds it. Example:
            // with limit 5000, reads of 4096 and 4096 write 4096 then 904, sum reaches 8192 and
            // false is returned. Reaching exactly the limit still returns true.
            os.write(buffer, 0, Math.min(read, limit - sum));
            sum += read;
            if (sum > limit) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Log2.logError(e);
                }
            }
        }
    }

    static boolean isHexString(byte[] buffer) {
        // An odd length can never be whole byte pairs, and an empty buffer passes as hex.
        if (buffer.length % 2 != 0) {
            return false;
        }
        for (byte b : buffer) {
            // Accepts only the ASCII digits 0-9 and the letters a-f in either case.
            if ((48 <= b && b <= 57) || (97 <= b && b <= 102) || (65 <= b && b <= 70)) {
                continue;
            }
            return false;
        }
        return true;
    }
}
