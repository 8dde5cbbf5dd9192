// Stand-in for an obfuscated internal type of the Batch push SDK (a planned campaign), present only
// so that src/main/java/com/batch/android/k/c.java compiles.
package com.batch.android.j;

public class c {
}
