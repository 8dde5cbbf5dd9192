package com.fenravio.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.keen.client.android.AndroidKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used for default implementation of track event.
 */
class TrackerHelper {

    static void init(Context context, String domain, String remote_id, String session_id) {
        // KeenClient configuration
        KeenClient client = new AndroidKeenClientBuilder(context).build();
        // Must run before setEnv and addDefaultProperties below, because both go through
        // KeenClient.client().
        KeenClient.initialize(client);

        // Picks the project and write key from the host app's BuildConfig.DEBUG. If that class is
        // not found, the app's debuggable flag decides; otherwise the result is Prod when the flag cannot be read.
        if (isDebug(context)) {
            setEnv(TrackerEnv.Dev);
        } else {
            setEnv(TrackerEnv.Prod);
        }

        addDefaultProperties(context, domain, remote_id, session_id);
    }

    private static void addDefaultProperties(Context context, String domain, String remote_id, String session_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("is_simulator", isSimulator());
        map.put("is_debug", isDebug(context));
        map.put("android_version", android.os.Build.VERSION.RELEASE);

        // Custom kv added for library
        map.put("hostname", domain);
        map.put("remote_id", remote_id);
        map.put("session_id", session_id);

        // Only device_type is dropped on NullPointerException. Every other key is still set.
        try {
            map.put("device_type", isTablet(context) ? "tablet" : "phone");
        } catch (NullPointerException e) {
            // Omit this info silently
        }
        map.put("device_model", android.os.Build.MODEL.toLowerCase());
        map.put("device_brand", android.os.Build.BRAND);
        map.put("bundle_id", context.getPackageName());
        try {
            map.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
         // own package is always installed; omit this info silently
        }
        // These properties are attached to every event sent later by this client.
        KeenClient.client().setGlobalProperties(map);
    }

    //check debug mode without dependency to BuildConfig class
    private static boolean isDebug(Context c) {
        boolean val = false;
        try {
            ClassLoader cl = c.getClassLoader();

            // Looks up BuildConfig under the runtime package name. If no class of that name exists
            // there, this ends in ClassNotFoundException and the debuggable flag is used instead.
            Class clazz = cl.loadClass(c.getPackageName() + ".BuildConfig");
            Field f = clazz.getField("DEBUG");

            // DEBUG is static, so the argument to get is ignored as a receiver.
            val = (Boolean) f.get(clazz);

        } catch (ClassNotFoundException e) {
            //Package name differs from the code package, so use the debuggable flag
            val = (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (IllegalAccessException e) {
            //Failed, so we have to be in non-debug mode
        } catch (NoSuchFieldException e) {
            //Failed, so we have to be in non-debug mode
        }
        return val;
    }

    private static boolean isSimulator(){
        return "google_sdk".equals(android.os.Build.PRODUCT) ||
                android.os.Build.FINGERPRINT.startsWith("generic");
    }

    // specific to device resolution declare as tablet or phone
    public static boolean isTablet(Context c){
        // Uses the smallest width, so rotation does not change the result. A value of exactly 600
        // counts as tablet, 599 as phone.
        return  (c.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    public static void trackInitialize(){

        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("user_email", null);

        KeenClient.client().addEventAsync("grin_initialize", eventData);
        // Flushes the queue right after each event instead of batching.
        KeenClient.client().sendQueuedEventsAsync();
    }

    public static void trackInsert(int sticker_id, String state, String image_url){
        Map<String, Object> eventData = new HashMap<String, Object>();
        // The same id goes under both sticker_id and id, and the state goes under both origin and
        // state.
        eventData.put("sticker_id", sticker_id);
        eventData.put("id", sticker_id);
        eventData.put("origin", state);
        eventData.put("state", state);
        eventData.put("image_url", image_url);

        KeenClient.client().addEventAsync("grin_input_sticker", eventData);
        KeenClient.client().sendQueuedEventsAsync();
    }

    public static void setEnv(TrackerEnv env){
        KeenProject project = new KeenProject(env.getProject(), env.getWriteKey(), null);
        KeenClient.client().setDefaultProject(project);
    }


}
