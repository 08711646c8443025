// Stand-in for the Facebook SDK's sharer (shrunk name); a_3 is a share's result, the id of what
// was posted.
package com.facebook.share;

public interface a_2 {

    final class a_3 {

        public final String postId;

        public a_3(String postId) {
            this.postId = postId;
        }
    }
}
