/*
 * Supplies the typeface that holds the pack icons. Building an instance starts an asynchronous
 * HTTP download of the font, and a successful response body is written to a private app file.
 * getTypeFace prefers that downloaded file, then a bundled asset of the same name, then the
 * platform's normal default typeface. init must run before get, which otherwise returns null; each
 * init replaces the shared instance and starts another download.
 */
package com.fenravio.library;

import android.content.Context;
import android.graphics.Typeface;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FenravioFont {

    static FenravioFont instance;

    final String URL = "http://static.stickers.fenravio.com/fonts/flgstickers/latest.ttf";
    final String FONT_FILE = "fenravio_pack_font.ttf";
    final Context context;

    FenravioFont(Context context) {
        this.context = context;
        // The download runs in the background, so getTypeFace calls made soon after init can still
        // see only the asset font or a previously saved file.
        loadNewVersion();
    }

    static void init(Context context) {
        instance = new FenravioFont(context);
    }

    static FenravioFont get() {
        return instance;
    }

    /**
     * Return a Typeface object containing pack icons
     * @return pack typeface
     */
    Typeface getTypeFace() {
        Typeface typeface = getDownloadedFont();
        // Null here means no downloaded file exists yet, for example on first launch before the
        // request finishes.
        if (typeface == null) {
            typeface = getAssetFont();
        }
        return typeface;
    }

    /**
     * Return downloaded font
     * @return typeface
     */
    private Typeface getDownloadedFont() {
        File file = context.getFileStreamPath(FONT_FILE);
        if (file.exists()) {
            return Typeface.createFromFile(file);
        }

        return null;
    }

    /**
     * Return asset font
     * @return typeface
     */
    private Typeface getAssetFont() {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(this.context.getAssets(),
                    FONT_FILE);
        } catch (Exception e) {
            // Any failure loading the asset, such as a missing file, falls back to the platform
            // default so callers still get a usable typeface.
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        return typeface;
    }

    private void loadNewVersion() {
        OkHttpClient client = new OkHttpClient();

        try {
            File directory = context.getCacheDir();

            // When the internal cache directory is unavailable, the external cache directory is
            // tried; if both are null, no HTTP cache is attached.
            if (directory == null) {
                directory = context.getExternalCacheDir();
            }

            // skip the cache if no directory
            if (directory != null) {

                if (!directory.exists()) {
                    directory.mkdir();
                }

                if (directory.isDirectory()) {
                    // 1024 * 1024 = 1,048,576 bytes is the cap for the HTTP response cache.
                    int cacheSize = 1024 * 1024; // 1 MiB
                    Cache cache = new Cache(directory, cacheSize);
                    client.setCache(cache);
                }

            }

        } catch (IOException e) {
            // do nothing
        }

        // The request is sent whether or not a cache could be attached, since an IOException
        // during cache setup is swallowed above.
        Request request = new Request.Builder()
                .url(URL)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //Failed
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An unsuccessful response is only closed, so any previously saved font file stays
                // in place.
                if (!response.isSuccessful()) {
                    response.body().close();
                    return;
                }
                // A successful body overwrites the saved file; an IOException from saveFont is
                // thrown out of this callback.
                saveFont(response.body().bytes());
            }
        });
    }

    private void saveFont(byte[] bytes) throws IOException {
        // MODE_PRIVATE replaces any existing contents, and getDownloadedFont reads the same name
        // back through getFileStreamPath.
        FileOutputStream outputStream =
                context.openFileOutput(FONT_FILE, Context.MODE_PRIVATE);

        try {
            outputStream.write(bytes, 0, bytes.length);
        } finally {
            outputStream.close();
        }

    }

}
