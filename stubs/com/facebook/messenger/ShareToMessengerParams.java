// Stand-in for the Facebook Messenger SDK (served, but it needs a Facebook app id): what to share to Messenger.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {

    private ShareToMessengerParams() {
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setMetaData(String metaData) {
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams();
        }
    }
}
