/*
 * Stand-in for the Keen IO Android SDK (io.keen.client.android.AndroidKeenClientBuilder):
 * analytics are not rebuilt; only the members the app calls. build() returns a client that
 * sends nothing.
 */
package io.keen.client.android;

import android.content.Context;

import io.keen.client.java.KeenClient;

public class AndroidKeenClientBuilder {

    private final Context context;

    public AndroidKeenClientBuilder(Context context) {
        this.context = context;
    }

    public KeenClient build() {
        return new KeenClient();
    }
}
