package com.fenravio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.recommendation.RecommendationListener;
import com.fenravio.library.recommendation.RecommendationWatcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fenravio API class
 *
 */
public class Fenravio {

    public static final long MILLIS_PER_HOUR = 3600000;


    private static final Pattern FENRAVIO_PATTERN = Pattern.compile("(\\[s\\:(.+?)\\])");
    private static Fenravio sInstance;
    private final Context context;
    private final Locale locale;
    private String domain;
    private String user;
    private String text;
    private TextView textView;


    /**
     * Initialize Fenravio Main Util class with the default locale
     * @param context application context
     * @param domain your domain
     * @param user logged in user
     */
    public static void init(Context context, String domain, String user) {
        sInstance = new Fenravio(context, domain, user, Locale.getDefault());
    }

    /**
     * Initialize Fenravio Main Util class
     * @param context application context
     * @param domain your domain
     * @param user logged in user
     * @param locale to use
     */
    public static void init(Context context, String domain, String user, Locale locale) {
        sInstance = new Fenravio(context, domain, user, locale);
    }

    /**
     * Returns the singleton
     * @return Fenravio
     */
    public static Fenravio get() {
        if (sInstance == null)
            throw new IllegalStateException("You must call init(" +
                    "Context, String, String, Locale, " +
                    "to init Fenravio.");

        return sInstance;
    }

    private Fenravio(Context context, String domain, String user, Locale locale) {
        this.context = context;
        this.domain = domain;
        this.user = user;
        this.locale = locale;

        this.increaseSessionCount();

        FenravioApi.init(context);
        FenravioFont.init(context);
        FenravioImageLoader.init(context);
        TrackerHelper.init(context, domain, user, sessionIdentifier());

        this.trackInitialize();
    }

    /**
     * Extract Stickers from String
     * @param text original text
     * @return a list of found stickers
     */
    public List<StickerTag> extractStickerTags(String text) {
        List<StickerTag> tags = new ArrayList<StickerTag>();
        this.text = text;
        Matcher matcher = FENRAVIO_PATTERN.matcher(text);
        while (matcher.find()) {
            StickerTag stickerTag = new StickerTag(matcher);
            tags.add(stickerTag);
        }

        return tags;
    }

    /**
     * Load all stickers from received text
     * @param textView textView to inline stickers
     * @param text original text
     */
    public void inlineStickers(TextView textView, String text) {
        inlineStickers(textView, text, StickerSize.LARGE);
    }

    /**
     * Load all stickers from received text
     * @param textView textView to inline stickers
     * @param text original text
     * @param stickerSize size of the stickers to fetch
     */
    public void inlineStickers(TextView textView, String text, StickerSize stickerSize) {
        if (!TextUtils.isEmpty(text)) {
            this.textView = textView;
            List<StickerTag> stickerTags = this.extractStickerTags(text);
            SpannableStringBuilder spannable = new SpannableStringBuilder(this.text);
            for (StickerTag stickerTag : stickerTags) {
                addSpanForSticker(spannable, stickerTag, stickerSize);
            }

            textView.setText(spannable);
        }

    }

    private void addSpanForSticker(SpannableStringBuilder spannable, StickerTag stickerTag,
                                   StickerSize size) {
        FenravioImageLoader.get().fetchInto(stickerTag, size, new SpanTarget(this.textView, spannable, stickerTag));
    }

    /**
     * Add a Text Watcher that will receive a list of stickers based on text
     * @param editText edit text to follow
     * @param recommendationController listener that will receive the sticker recommendations
     * @return true if added successfully, false if not
     */
    public boolean addRecommendationWatcher(EditText editText, RecommendationListener recommendationController) {
        if (editText != null && recommendationController != null) {
            RecommendationWatcher watcher = new RecommendationWatcher(editText,
                    recommendationController);
            editText.addTextChangedListener(watcher);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return domain
     * @return domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Return user
     * @return user
     */
    public String getUser() {
        return user;
    }

    /**
     * Return pack Font
     * @return Typeface
     */
    public Typeface getPackFont() {
        return FenravioFont.get().getTypeFace();
    }

    /**
     * Track Insertion for sticker
     * @param sticker sticker inserted
     * @param origin origin sticker was inserted
     */
    public void trackInsertionForSticker(Sticker sticker, StickerSize size, String origin) {
        TrackerHelper.trackInsert(sticker.id, origin, sticker.getImageUrl(size));
    }

    /**
     * Track Initialize, at most once per hour
     */
    public void trackInitialize() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        long lastTrackedInit =
                preferences.getLong("KEY_LAST_INIT_TRACKED_TIME", 0);

        long current = new Date().getTime();

        if (Math.abs(current - lastTrackedInit) > MILLIS_PER_HOUR) {
            TrackerHelper.trackInitialize();
            preferences.edit().putLong("KEY_LAST_INIT_TRACKED_TIME", current).apply();
        }

    }

    /**
     * Sets the environment to track events (Prod and Dev)
     * @param env tracking environment
     */
    public void setTrackerEnv(TrackerEnv env) {
        TrackerHelper.setEnv(env);
    }

    /**
     * Generates the session identifier
     * Built as is:
     * <pre>
     * {user}_{sessionStartTime}_{sessionIndex}
     * </pre>
     * user
     *  - set in Fenravio.init (eg: jdoe)
     * sessionStartTime
     *  - first time the sdk was started
     *  - format in milliseconds, from epoch
     *  - once a session has started it never changes (even after app restart)
     * sessionIndex
     *  - Starts at 0
     *  - every time the app (re)starts, increases
     *  - persists between app sessions (restarts)
     *  - this increase is done at Fenravio.init()
     * @return session identifier
     */
    public String sessionIdentifier() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        long sessionId = sessionIndex();

        long sessionStartTime = preferences.getLong("KEY_FIRST_SESSION_INIT_TIME", 0);

        return String.format("%s_%d_%d", user, sessionStartTime, sessionId);
    }

    /**
     * Return session index. Starts at 0 as first session and increases with every new session
     * @return session index
     */
    public long sessionIndex() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getLong("KEY_SESSION_COUNT", 0);
    }

    /**
     * Increase session counter
     * NOTE: This is already called from Fenravio.init
     */
    public void increaseSessionCount() {

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        long sessionCount = preferences.getLong("KEY_SESSION_COUNT", 0);

        // first session: store its start time and the initial index
        if (!preferences.contains("KEY_SESSION_COUNT")) {
            preferences.edit().putLong("KEY_FIRST_SESSION_INIT_TIME", new Date().getTime()).apply();
            preferences.edit().putLong("KEY_SESSION_COUNT", 0).apply();
        } else {
            preferences.edit().putLong("KEY_SESSION_COUNT", ++sessionCount).apply();
        }
    }

}
