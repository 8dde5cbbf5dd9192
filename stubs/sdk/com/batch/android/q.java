// Stand-in for an obfuscated internal type of the Batch push SDK (a request factory), present only so
// that src/main/java/com/batch/android/k/c.java compiles. It builds an empty request.
package com.batch.android;

import java.util.List;

public class q {

    public static com.batch.android.c.ac a(com.batch.android.j.c plannedCampaign, List<com.batch.android.d.b> trackers,
                                           com.batch.android.m.a.e protocol) {
        return new com.batch.android.c.ac();
    }
}
