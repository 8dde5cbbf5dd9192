// Stand-in for an obfuscated internal type of the Batch push SDK (a web service task base class),
// present only so that src/main/java/com/batch/android/k/c.java compiles. Nothing in the app runs it.
package com.batch.android.d;

import java.util.List;

public abstract class c {

    protected com.batch.android.j.c a_3;

    protected final a a_4;

    public c(com.batch.android.j.c plannedCampaign, a resultHandler) {
        this.a_3 = plannedCampaign;
        this.a_4 = resultHandler;
    }

    protected abstract String c();

    protected abstract com.batch.android.c.ac a(List<b> trackers, com.batch.android.m.a.e protocol);

    public interface a {
    }
}
