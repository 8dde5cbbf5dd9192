// Stand-in for an obfuscated internal type of the Batch push SDK (a protocol), present only so that
// src/main/java/com/batch/android/k/c.java compiles.
package com.batch.android.m.a;

public class e {
}
