// Stand-in for an obfuscated internal type of the Batch push SDK (a web service request), present
// only so that src/main/java/com/batch/android/k/c.java compiles.
package com.batch.android.c;

public class ac {
}
