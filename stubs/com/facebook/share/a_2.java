// Stand-in for the Facebook SDK's sharer (shrunk name); a_3 is a share's result.
package com.facebook.share;

public interface a_2 {

    final class a_3 {
    }
}
