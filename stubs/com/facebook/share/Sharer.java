// Stand-in for the Facebook SDK share (served, but it needs a Facebook app id): the share result type; none is ever made.
package com.facebook.share;

public interface Sharer {

    final class Result {

        private Result() {
        }
    }
}
