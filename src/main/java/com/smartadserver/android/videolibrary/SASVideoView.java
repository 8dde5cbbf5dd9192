package com.smartadserver.android.videolibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.smartadserver.android.videolibrary.error.SASAdBreakError;
import com.smartadserver.android.videolibrary.error.SASAdError;
import com.smartadserver.android.videolibrary.error.SASAdPlayerError;
import com.smartadserver.android.videolibrary.error.SASVASTAdError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class is a wrapper around Android {@link VideoView}, that allows pre-roll, mid-roll and post-roll video ads to be played before and after
 * and inside (mid-roll) the main video.
 * </p>
 */
public class SASVideoView extends RelativeLayout implements MediaController.MediaPlayerControl
{
    // debug related variables
    private final static String TAG = "SASADPLAYERBRIGE";
    private final static boolean DEBUG_MODE_ENABLED = SASVideoUtil.debugModeEnabled;

    private final static int STATE_INIT = 0;
    private final static int STATE_HTML_PLAYER_READY = 1;
    private final static int STATE_CONTENT_VIDEO_PREPARED = 2;
    private final static int STATE_STARTED = 4;

    private final static String JS_BRIDGE_NAME = "sasNativePlayer";

    private final static String PROD_BASE_URL = "https://cdn.videoads.example";
    private final static String DEV_BASE_URL = "https://dev.videoads.example";

    private static String CURRENT_BASE_URL = DEBUG_MODE_ENABLED ? DEV_BASE_URL : PROD_BASE_URL;

    private final static String HTML_PLAYER_URL = CURRENT_BASE_URL + "/diff/templates/js/mobile/video/player/1.1/android.html";

    /**
     * Current player view state
     */
    private int mCurrentViewState = STATE_INIT;
    private int mTargetViewState = STATE_INIT;

    /**
     * Indicates if progress bar should be displayed during video ads.
     */
    private boolean mDisplayProgressBar = true;

    /**
     * {@link ProgressBar} that is displayed during ads loading.
     */
    private ProgressBar mProgressBar;

    /**
     * The {@link MediaController} to display controls if needed.
     */
    private MediaController mMediaController;

    /**
     * Internal {@link VideoView} used by this class.
     */
    private VideoView mInternalVideoView;

    /**
     * Internal {@link WebView} used to actually display ads.
     */
    private WebView mInternalWebView;

    /**
     * WebViewClient linked to mInternalWebView.
     */
    private WebViewClient mWebViewClient;

    /**
     * Indicates the start call to the JS controller has been done
     */
    private boolean mCallToJSControllerDone;

    /**
     * Indicates if the postroll call failed (response with no ad). This variable is used to choose to send onPlayEnds to delegate OnCompletionListener
     */
    private boolean mPostrollCallFailed = false;

    /**
     * Indicates whether the ads are enabled or not. Playing a VideoAd must check this condition.
     */
    private boolean mAdsEnabled = true;

    private boolean mAdSequencePlaying = false;

    private boolean mIsHTMLPlayerNeedsReload = true;

    private int mHTMLPlayerReloadPendingCount = 0;

    /**
     * Keeps a reference to the current playerAdConfig, used to configure the ad calls and to know if the PlayerAdConfig network id has changed.
     */
    private SASPlayerAdConfig mCurrentPlayerAdConfig;

    /**
     * Listener that is called when playback is completed
     */
    private MediaPlayer.OnCompletionListener mDelegateOnCompletionListener;

    private MediaPlayer mCompletedMediaPlayer = null;

    /**
     * Listener that is called when player is prepared
     */
    private MediaPlayer.OnPreparedListener mDelegateOnPreparedListener;

    /**
     * Listener to listen to general lifecycle events in the ads player
     */
    private OnAdEventListener mOnAdEventListener;

    /**
     * Listener notified when an ad opens an url
     */
    private OnAdOpenedListener mOnAdOpenedListener;


    /**
     * Listener to listen to errors in the ads player
     */
    private OnAdErrorListener mOnAdErrorListener;

    /**
     * Handler called to enter or exit fullscreen mode, null if fullscreen is not available.
     */
    private FullscreenModeHandler mFullscreenModeHandler = null;

    /**
     * Config for display of the SASVideoView
     */
    private SASPlayerDisplayConfig mPlayerDisplayConfig;

    /**
     * Ad player states.
     * AD_PLAYER_UNREACHABLE: it is impossible to load the ad player webpage.
     * AD_PLAYER_NOT_READY: not ready, try later.
     * AD_PLAYER_READY: ad player is ready.
     */
    private final static int AD_PLAYER_UNREACHABLE = 0;
    private final static int AD_PLAYER_NOT_READY = -1;
    private final static int AD_PLAYER_READY = 2;

    //ad player state: AD_PLAYER_UNREACHABLE, AD_PLAYER_NOT_READY, AD_PLAYER_READY.
    private int mAdPlayerState = AD_PLAYER_NOT_READY;

    //ad player loading timeout in seconds, a value <= 0 means the timeout is disabled.
    private double mAdPlayerLoadingTimeout = -1;

    // Timer/timertask responsible for cancelling loading after timeout if enabled.
    private Timer mTimeoutTimer;
    private TimerTask mTimeoutTask;

    // when enabled, the test ad config is used instead of the current one.
    private static boolean sIsAdTestModeEnabled = false;

    long startTime; // for debug purpose: time the ad player loading started.

    public SASVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(new SASPlayerDisplayConfig());
    }

    public SASVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(new SASPlayerDisplayConfig());
    }

    public SASVideoView(Context context, SASPlayerDisplayConfig playerDisplayConfig)
    {
        super(context);
        init(playerDisplayConfig);
    }

    public void setPlayerDisplayConfig(SASPlayerDisplayConfig playerDisplayConfig)
    {
        this.mPlayerDisplayConfig = playerDisplayConfig;
        mIsHTMLPlayerNeedsReload = true;
    }

    /**
     * Indicates if ads are enabled or not. If disabled, all videos will only play the main content and will skip the ad sequences.
     *
     * @return true if ads are enabled, false otherwise.
     */
    public boolean isAdsEnabled()
    {
        return mAdsEnabled;
    }

    public static void setAdTestModeEnabled(boolean adTestModeEnabled)
    {
        //in test mode, the test ad config replaces the current one when starting the ad player.
        sIsAdTestModeEnabled = adTestModeEnabled;
    }

    public static boolean isAdTestModeEnabled()
    {
        return sIsAdTestModeEnabled;
    }

    /**
     * Indicates if ads are enable or not. If ads are disabled, all videos will only play their main content and will skip the ad sequences.
     *
     * @param adsEnabled true to enable ads, false to disable them
     */
    public void setAdsEnabled(boolean adsEnabled)
    {
        if ( !mAdsEnabled && adsEnabled)
        {
            // when enabling ads again, we have to reload
            mIsHTMLPlayerNeedsReload = true;
        }
        mAdsEnabled = adsEnabled;
    }

    /**
     * Returns the current listener to listen to ad events
     *
     * @return videoAdsListener: the current OnAdEventListener
     */
    public OnAdEventListener getOnAdEventListener()
    {
        return mOnAdEventListener;
    }

    /**
     * Sets the new listener to listen to ad errors
     *
     * @param onAdErrorListener: the new OnAdErrorListener
     */
    public void setOnAdErrorListener(OnAdErrorListener onAdErrorListener)
    {
        this.mOnAdErrorListener = onAdErrorListener;
    }

    /**
     * Returns the current listener to listen to any error that might occur during the ad sequence
     *
     * @return videoAdsListener: the current OnAdErrorListener
     */
    public OnAdErrorListener getOnAdErrorListener()
    {
        return this.mOnAdErrorListener;
    }

    /**
     * Sets the new listener to listen to ad events
     *
     * @param onAdEventListener: the new OnAdEventListener
     */
    public void setOnAdEventListener(OnAdEventListener onAdEventListener)
    {
        this.mOnAdEventListener = onAdEventListener;
    }

    /**
     * Returns the current listener notified when an ad opens an url
     *
     * @return videoAdsListener: the current OnAdOpenedListener
     */
    public OnAdOpenedListener getOnAdOpenedListener()
    {
        return this.mOnAdOpenedListener;
    }

    /**
     * Sets the new listener notified when an ad opens an url
     *
     * @param onAdOpenedListener: the new OnAdOpenedListener
     */
    public void setOnAdOpenedListener(OnAdOpenedListener onAdOpenedListener)
    {
        this.mOnAdOpenedListener = onAdOpenedListener;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(17)
    private void init(SASPlayerDisplayConfig playerDisplayConfig)
    {
        this.mPlayerDisplayConfig = playerDisplayConfig;

        // internal videoView
        mInternalVideoView = new VideoView(getContext());

        mInternalVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp)
            {
                logMethodCall("send PLUGIN_MEDIA_END to controller");

                executeJS("var event = {type: 'PLUGIN_MEDIA_END',params: {}};sas_adplayer.getController('native').onSasPluginEvent(event);");

                mCompletedMediaPlayer = mp;

                boolean hasPostroll = (mCurrentPlayerAdConfig != null && mCurrentPlayerAdConfig.postrollFormatId != -1);
                if (!mAdsEnabled || !(mAdPlayerState == AD_PLAYER_READY && hasPostroll) || mPostrollCallFailed)
                {
                    // when a postroll is played, the delegate is notified by JavascriptBridge#adBreakEnd(String) instead.
                    if (mDelegateOnCompletionListener != null)
                    {
                        mDelegateOnCompletionListener.onCompletion(mp);
                    }
                }
            }
        });

        mInternalVideoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mCompletedMediaPlayer = null;
                        // if ads not enabled, hide progressbar since it normally hidden when html is loaded
                        if (!mAdsEnabled) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        // view has prepared: update the state
                        setViewState(mCurrentViewState | STATE_CONTENT_VIDEO_PREPARED);
                        SASVideoUtil.Log.d(TAG, "[onPrepared]: ");
                        if (mDelegateOnPreparedListener != null) {
                            mDelegateOnPreparedListener.onPrepared(mp);
                        }
                        // video size changes are ignored
                        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            }
                        });
                    }
                }
        );

        LayoutParams videoViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoViewLayout.addRule(CENTER_IN_PARENT);
        addView(mInternalVideoView, videoViewLayout);

        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setVisibility(View.GONE);
        LayoutParams progressBarLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarLayout.addRule(CENTER_IN_PARENT, 1);
        mProgressBar.setLayoutParams(progressBarLayout);

        addView(mProgressBar, progressBarLayout);

        // web view
        mInternalWebView = new WebView(getContext());

        if (SASVideoUtil.debugModeEnabled)
        {
            mInternalWebView.clearCache(true);
        }

        WebSettings wSettings = mInternalWebView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // allow autoplay of the ad videos (API>=17)
            wSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        mInternalWebView.setWebChromeClient(new WebChromeClient());

        /**
         * WebviewClient for receiving events from the html video player.
         */
        mWebViewClient = new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                SASVideoUtil.Log.d(TAG, "[onPageFinished]: " + (System.currentTimeMillis() - startTime) + "ms " + url);
                super.onPageFinished(view, url);
                // only the loads of the ad player page are counted
                if (url.startsWith(HTML_PLAYER_URL))
                {
                    mHTMLPlayerReloadPendingCount--;
                    if (mHTMLPlayerReloadPendingCount == 0)
                    {
                        if (mTimeoutTask != null)
                        {
                            SASVideoUtil.Log.d(TAG, "cancel timeout task in latest onPageFinished");
                            mTimeoutTask.cancel();
                        }
                        // consider HTML player ready: update the state
                        setViewState(mCurrentViewState | STATE_HTML_PLAYER_READY);
                    }
                }
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                SASVideoUtil.Log.d(TAG, "[onLoadResource]: " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Context ctx = getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (!(ctx instanceof Activity))
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                if (mOnAdOpenedListener != null)
                {
                    mOnAdOpenedListener.onAdOpened(url);
                }

                ctx.startActivity(intent);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                //if it is unable to load ad player html, send ad error: AD_PLAYER_UNREACHABLE
                if (failingUrl != null && failingUrl.startsWith(HTML_PLAYER_URL))
                {
                    mAdPlayerState = AD_PLAYER_UNREACHABLE;
                    fireVideoAdError(new SASAdPlayerError("Ad player url is unreachable"));
                }
            }
        };

        mInternalWebView.setWebViewClient(mWebViewClient);

        showHTMLPlayer(false);

        LayoutParams webViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewLayout.addRule(CENTER_IN_PARENT);
        addView(mInternalWebView, webViewLayout);

        initJsBridge();

        mTimeoutTimer = new Timer();
    }

    // Responsible for updating view states prepared, started and ready and sending the start command to the controller.
    private void setViewState(int newViewState)
    {
        if (mCurrentViewState != newViewState)
        {
            mCurrentViewState = newViewState;
            if (mTargetViewState == STATE_STARTED)
            {
                if (mCurrentViewState == (STATE_CONTENT_VIDEO_PREPARED | STATE_HTML_PLAYER_READY))
                {
                    sendStartToController();
                }
            }
        }
    }

    private void setTargetViewState(int targetViewState)
    {
        mTargetViewState = targetViewState;

        if (mTargetViewState == STATE_STARTED)
        {
            if (mCurrentViewState == (STATE_CONTENT_VIDEO_PREPARED | STATE_HTML_PLAYER_READY))
            {
                sendStartToController();
            }
        }
    }

    private void sendStartToController()
    {
        mCallToJSControllerDone = true;
        logMethodCall("sendStartToController:" + (System.currentTimeMillis() - startTime) + "ms");

        SASPlayerAdConfig playerAdConfig;
        if (sIsAdTestModeEnabled)
        {
            playerAdConfig = SASPlayerAdConfig.TEST_MODE_PLAYER_AD_CONFIG;
        }
        else
        {
            playerAdConfig = mCurrentPlayerAdConfig;
        }

        if (playerAdConfig == null || mAdPlayerState != AD_PLAYER_READY)
        {
            mProgressBar.setVisibility(View.GONE);
            if (mAdPlayerState == AD_PLAYER_NOT_READY)
            {
                fireVideoAdError(new SASAdPlayerError("Ad player could not initialize properly"));
            }
            startNativePlayer();
        }
        else
        {
            final SASPlayerAdConfig config = playerAdConfig;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    String extraConfigString = "{\"labels\":{\"lbl_countdown_break_preroll\":{\"EN\":\"" + mPlayerDisplayConfig.prerollMessageLabel + "\"},\"lbl_countdown_break_midroll\":{\n" +
                            "\"EN\":\"" + mPlayerDisplayConfig.midrollMessageLabel + "\"},\"lbl_countdown_break_postroll\":{\"EN\":\"" +
                            mPlayerDisplayConfig.postrollMessageLabel + "\"}}}";

                    JSONObject extraConfigJSON = null;
                    try
                    {
                        extraConfigJSON = new JSONObject(extraConfigString);
                    }
                    catch (JSONException jsonException)
                    {
                        // labels that do not form valid JSON leave extraConfigJSON null
                    }

                    String jsCode = "sas_adplayer.loadConfig(" + config.getExtraConfigJSON(extraConfigJSON) + ");" +
                            "var adConfig = " + config.getCallConfigJSON(null) + ";" +
                            "sas_adplayer.registerPlayer(" + JS_BRIDGE_NAME + ",adConfig);" +
                            "var event = {type: 'PLUGIN_MEDIA_BEGIN',params: {}};" +
                            "sas_adplayer.getController('native').onSasPluginEvent(event);";

                    executeJS(jsCode);

                    // send the player button images
                    jsCode = "setPlayerButtonImageData('play','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAB8ElEQVR4nO3az4tNcRjH8c8jUhb2NqzsbNmxkpVsZSUrduRPYCWrO6GIBZlsWCArFmxkRaaIUmwo0sTU1DRN921xnNzbzJjm3u85z72nz+sPeL7P8+mcvufHVzIzMzMzMzMzMzNrHbAvu4eJRuUpcBTYkt3PxGHYJ+AssDO7r4nB2haAHrA3u7906wRU6wOPgcPZfabZIKBB74DTwI7snlu1iYBq88AlYHd2760YIaDaCnAfOJg9Q6PGCGjQa+AksD17nuIKBVT7DlwAdmXPVUzhgGrLwF1gf/Z8Y2sooEEvgePA1jbnilKFAErV2sBXSdck3YiIn00vNo0B1ZYkzUqaiYi5phaZ5oAGPZfUk/QoIvolC3cloNpnSVck3YqI3yUKdi2g2qKk26puv4/jFOpqQLW+pPMR0Ru1QKtbZosWJd1RdQV9GKdQ1wL6IumqpJsR8atEwa4E9ULVLvaw9C42zQEtSbonqRcRb5taZBoD+qbqSfp6G0/SxbTwLvYKOAFsy551JA2FsgzMAgey5xtb4WB+ABfx96BV3gCn8BfFISvAA+BQ9gyNGiGYeeAysCe791ZsIpj3wBn8X2xIH3gCHMnuM806wSwAM/jf/JqnO87h0x3//A3mGXAMnw9aDZ8wMzMzMzMzMzMzM7P/+wMwiEjQ9s1uLAAAAABJRU5ErkJggg==');" +
                            "setPlayerButtonImageData('pause','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAjUlEQVR4nO3QgQmAMAADQev+O9cFhKeooHI3QAK/bQAAAPAy486xOedcOh9j6f/p/TP71YG/EygIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgWBgkBBoCBQECgIFAQKAgEAAMDXHN/cCFwXknJcAAAAAElFTkSuQmCC');" +
                            "setPlayerButtonImageData('enterFullscreen','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABAUlEQVR4nO3ZQQ6CMBBG4cG1l+UUnMJb6Ak4CyfQ/e+mNaRpoSTCEPq+lYLR8aWaEswAAAAAAAAAAMB1SXpr3ct7zhq3nd73XvEa7fTZ55dZLQ9Jnfdcp1H4SREpSqIQKTUL0hEpI5YIj4mUmgcKz4k0lwYKx4gUSRoljZnjRDL7hch+6UKk4egZTy0TafKe6XRCpEHSJKn3ngcAsIGkPvyBD83tk2qEOO1uJteElVO1417amF7WlsuS0qXN5dVGiie85nRVE6npQGbrkZoPZFaOFM4RyGxxJREoKkQiUCoXyXsmN5KeuRVzRKC97s3/W80u+bP7FAAAAAAAAAAAwM8XqxmsUkUn1YIAAAAASUVORK5CYII=');" +
                            "setPlayerButtonImageData('exitFullscreen','iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAABA0lEQVR4nO3a0Q2CMBRG4eKzyzIFU7iFTsAsTKDvvw+2SdO02BjLrfZ8bwqJ15MSEHQOAAAAAAAAAAD8L0mzpE3SImmynqc7Pk5wIVLCrxzVRJI0DRfQf+lLTSRJq6TVYk5TtZHCBqs5TdVEGjqQc+8jDR/IuXIkv41Azu2uJAIFhUgESuUiWc9kRtI1t2J+JdDpgM+ouUp+NJ8CAPA9ku4VJ79b6zmOOIt96lyxT7eXB81lVgt3JmOFQ4pIQRKFSKkoSPXt26HEv9GIlBEH8q+JFEsD+feIFKjwOIhInnYeKBYiLUfP2LVMpM16pu74SIte/wWYrecBAAAAAAAAAAANPQFeC6xSVsYWOAAAAABJRU5ErkJggg==');";
                    executeJS(jsCode);
                }
            });
        }
    }

    private void initHTML5Player(boolean fromScratch)
    {
        mCurrentViewState = STATE_INIT;

        int networkId = (mCurrentPlayerAdConfig != null) ? mCurrentPlayerAdConfig.networkId : -1;
        String playerUrl = HTML_PLAYER_URL + "?nwid=" + networkId;

        if (fromScratch)
        {
            playerUrl.concat("?" + System.currentTimeMillis());
        }

        if (mHTMLPlayerReloadPendingCount < 0)
        {
            mHTMLPlayerReloadPendingCount = 0;
        }
        mHTMLPlayerReloadPendingCount++;
        mAdPlayerState = AD_PLAYER_NOT_READY;
        if (mTimeoutTask != null)
        {
            SASVideoUtil.Log.d(TAG, "cancel timeout task in initHTML5Player");
            mTimeoutTask.cancel();
        }

        mInternalWebView.loadUrl(playerUrl);

        startTime = System.currentTimeMillis();

        // if timeout is enabled, set up a timer.
        if (mAdPlayerLoadingTimeout > 0)
        {
            mTimeoutTask = new TimerTask()
            {
                public void run()
                {
                    SASVideoUtil.Log.d(TAG, "Cancelled ad player (timeout) after: " + (System.currentTimeMillis() - startTime));

                    mInternalWebView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mInternalWebView.stopLoading();
                            mWebViewClient.onPageFinished(mInternalWebView, HTML_PLAYER_URL);
                        }
                    });
                }
            };
            SASVideoUtil.Log.d(TAG, "Schedule timeout task: " + (long)(mAdPlayerLoadingTimeout * 1000));
            mTimeoutTimer.schedule(mTimeoutTask, (long)(mAdPlayerLoadingTimeout * 1000));
        }

        mIsHTMLPlayerNeedsReload = false;
    }

    private void logMethodCall(String methodName)
    {
        SASVideoUtil.Log.d(TAG, "[SAS AD PLAYER BRIDGE]: " + methodName);
    }

    private Object mJsBridge;

    private void initJsBridge()
    {
        mJsBridge = new JavascriptBridge();
        mInternalWebView.addJavascriptInterface(mJsBridge, JS_BRIDGE_NAME);
    }

    public void start()
    {
        if (!mCallToJSControllerDone && isAdsEnabled())
        {
            if (mDisplayProgressBar)
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            // reload the ad player if needed, then set the target state of the player to STATE_STARTED:
            // the controller is started once the HTML player is ready and the content video is prepared.
            if (mIsHTMLPlayerNeedsReload)
            {
                initHTML5Player(false);
            }

            setTargetViewState(STATE_STARTED);
        }
        else if (!mAdSequencePlaying)
        {
            startNativePlayer();
        }
    }

    public void pause()
    {
        mInternalVideoView.pause();
        executeJS("var event = {type: 'PLUGIN_MAIN_PLAYER_PAUSE',params: {}};sas_adplayer.getController('native').onSasPluginEvent(event);");
    }

    public void stopPlayback()
    {
        mInternalVideoView.stopPlayback();
    }

    /**
     * Gets the duration of the video track.
     *
     * @return the duration of the video track.
     */
    public int getDuration()
    {
        return mInternalVideoView.getDuration();
    }

    public int getCurrentPosition()
    {
        return mInternalVideoView.getCurrentPosition();
    }

    public void seekTo(int i)
    {
        mInternalVideoView.seekTo(i);
    }

    public boolean isPlaying()
    {
        return mInternalVideoView.isPlaying();
    }

    public int getBufferPercentage()
    {
        return mInternalVideoView.getBufferPercentage();
    }

    public boolean canPause()
    {
        return mInternalVideoView.canPause();
    }

    public boolean canSeekBackward()
    {
        return mInternalVideoView.canSeekBackward();
    }

    public boolean canSeekForward()
    {
        return mInternalVideoView.canSeekForward();
    }

    /**
     * Gets an audio session Id.
     *
     * @return an audio session Id.
     */
    public int getAudioSessionId()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? mInternalVideoView.getAudioSessionId() : 0;
    }

    public void setMediaController(MediaController mediaController)
    {
        mInternalVideoView.setMediaController(mediaController);
        mMediaController = mediaController;
        if (mMediaController != null)
        {
            mMediaController.setAnchorView(SASVideoView.this);
        }
    }

    /**
     * Registers a callback to be invoked when the end of a media source has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        mDelegateOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when the media source is ready for playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        mDelegateOnPreparedListener = listener;
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or setup
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        mInternalVideoView.setOnErrorListener(listener);
    }

    /**
     * Register a callback to be invoked when an info/warning is available.
     * Only applied on API level 17 and above.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            mInternalVideoView.setOnInfoListener(listener);
        }
    }

    /**
     * Sets the video as Uri.
     *
     * @param uri      : Uri for content
     * @param adConfig : SASPlayerAdConfig containing parameters for SAS ads
     */
    public void setVideoURI(Uri uri, SASPlayerAdConfig adConfig)
    {
        mInternalVideoView.setVideoURI(uri);
        showHTMLPlayer(false);

        // if changing playerAdConfig, set script to be reloaded with the new conf.
        if (adConfig != null && mCurrentPlayerAdConfig != null && mCurrentPlayerAdConfig.networkId != adConfig.networkId)
        {
            mIsHTMLPlayerNeedsReload = true;
        }
        mCurrentPlayerAdConfig = adConfig;
        if (mMediaController != null)
        {
            mMediaController.setMediaPlayer(this);
        }
        mCallToJSControllerDone = false;
        mPostrollCallFailed = false;
    }

    private void showHTMLPlayer(boolean visible)
    {
        if (visible)
        {
            mInternalWebView.setVisibility(View.VISIBLE);
            mInternalVideoView.getLayoutParams().width = 0;
            mInternalVideoView.requestLayout();
        }
        else
        {
            mInternalWebView.setVisibility(View.INVISIBLE);
            mInternalVideoView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mInternalVideoView.requestLayout();
        }
    }

    /**
     * Sets the video as an absolute path or an url in string.
     *
     * @param path     a file path or an URI in string
     * @param adConfig : SASPlayerAdConfig containing parameters for SAS ads
     */
    public void setVideoPath(String path, SASPlayerAdConfig adConfig)
    {
        setVideoURI(Uri.parse(path), adConfig);
    }

    private void loadInStreamAd(final String url, final int adDuration, final int offset, final String clickUrl, final boolean showCloseButton, final int[] closeButtonDelays, final String vastExtensions)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Show html player when in-stream ad is played.
                if (mMediaController != null)
                {
                    mMediaController.setVisibility(View.INVISIBLE);
                }

                showHTMLPlayer(true);

                String jsCode = "loadInStreamAd('" + url + "','" + adDuration + "','" + offset + "','" + clickUrl + "'," + showCloseButton + "," + vastExtensions + ");";
                executeJS(jsCode);

                if (!mAdSequencePlaying)
                {
                    mAdSequencePlaying = true;
                }
            }
        });
    }

    private void fireVideoAdEvent(SASAdEvent sasAdEvent)
    {
        if (mOnAdEventListener != null)
        {
            mOnAdEventListener.onAdEvent(sasAdEvent);
        }
    }

    protected void fireVideoAdError(SASAdError sasAdError)
    {
        if (mOnAdErrorListener != null)
        {
            mOnAdErrorListener.onAdError(sasAdError);
        }
    }

    /**
     * Interface responsible for sending ad events like creation and video ad events.
     */
    public interface OnAdEventListener
    {
        /**
         * Called by the ad to tell the listener that there is an event.
         *
         * @param adEvent : the ad event that occurred.
         */
        void onAdEvent(SASAdEvent adEvent);
    }

    /**
     * Interface responsible for sending errors in ad sequence like failure in ad loading for given breaks or standard errors like skipping.
     */
    public interface OnAdErrorListener
    {
        /**
         * Called by the ad to invoke the listener when an error occurred.
         *
         * @param error SASAdError containing the description and the error type when an error occurred
         */
        void onAdError(SASAdError error);
    }


    /**
     * Interface notified when an ad opens an url.
     */
    public interface OnAdOpenedListener
    {
        /**
         * Called by the ad to notify the delegate that an "open advert" was fired.
         *
         * @param url Url that was called for the ad
         */
        void onAdOpened(String url);
    }

    /**
     * Execute a javascript code in the WebView of the VideoView.
     *
     * @param jsCode the javascript code
     */
    private void executeJS(final String jsCode)
    {
        if (mInternalWebView != null && jsCode != null && mAdsEnabled && mAdPlayerState == AD_PLAYER_READY)
        {
            SASVideoUtil.Log.d(TAG, "[executeJS]: " + jsCode);
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    mInternalWebView.loadUrl("javascript:" + jsCode);
                }
            });
        }
    }

    public interface FullscreenModeHandler
    {
        /**
         * Called when going to fullscreen video state.
         */
        void enterFullscreen();

        /**
         * Called when going to normal video state
         */
        void exitFullscreen();
    }

    public void onDestroy()
    {
        mInternalWebView.clearView();
        mInternalWebView.loadUrl("about:blank");
        mInternalVideoView.stopPlayback();
    }

    public void onPause()
    {
        mInternalWebView.onPause();
    }

    public void onResume()
    {
        mInternalWebView.onResume();
    }

    public boolean isDisplayProgressBar()
    {
        return mDisplayProgressBar;
    }

    public void setDisplayProgressBar(boolean displayProgressBar)
    {
        mDisplayProgressBar = displayProgressBar;
    }

    private void startNativePlayer()
    {
        mInternalVideoView.start();

        executeJS("var event = {type: 'PLUGIN_MAIN_PLAYER_PLAY',params: {}};" +
                "sas_adplayer.getController('native').onSasPluginEvent(event);");
    }

    public VideoView getInternalVideoView()
    {
        return mInternalVideoView;
    }

    public FullscreenModeHandler getFullscreenModeHandler()
    {
        return mFullscreenModeHandler;
    }

    public void setFullscreenModeHandler(FullscreenModeHandler fullscreenModeHandler)
    {
        mFullscreenModeHandler = fullscreenModeHandler;
        if (mMediaController != null && mMediaController instanceof SASMediaController)
        {
            ((SASMediaController)mMediaController).updateFullscreenButton();
        }
    }

    public void setFullscreenState(boolean isFullscreen)
    {
        if (mMediaController != null && mMediaController instanceof SASMediaController)
        {
            ((SASMediaController)mMediaController).setFullscreenState(isFullscreen);
        }
        executeJS("if (typeof sdkPlayerControls != 'undefined') sdkPlayerControls.onFullscreenStateChangeEvent(" + isFullscreen + ");");
    }

    /**
     * @return the ad player loading timeout in seconds (default is -1, meaning the player will wait as long as necessary)
     */
    public double getAdPlayerLoadingTimeout()
    {
        return mAdPlayerLoadingTimeout;
    }

    /**
     * Sets a timeout in seconds after which the loading of the display ad player is considered cancelled.<br/>
     * Default value is -1, meaning the player will wait as long as necessary.
     *
     * @param adPlayerTimeout timeout in seconds (set -1 to disable timeout)
     */
    public void setAdPlayerLoadingTimeout(double adPlayerTimeout)
    {
        mAdPlayerLoadingTimeout = adPlayerTimeout;
    }

    private class JavascriptBridge
    {

        @JavascriptInterface
        public int getWidth()
        {
            logMethodCall("getWidth");
            return SASVideoView.this.getWidth();
        }

        @JavascriptInterface
        public int getHeight()
        {
            logMethodCall("getHeight");
            return SASVideoView.this.getHeight();
        }

        @JavascriptInterface
        public int getDuration()
        {
            int duration = SASVideoView.this.getDuration() / 1000;
            logMethodCall("getDuration:" + duration);
            return duration;
        }

        @JavascriptInterface
        public int getPosition()
        {
            int position = SASVideoView.this.getCurrentPosition() / 1000;
            return position;
        }

        @JavascriptInterface
        public int getAdPosition()
        {
            logMethodCall("getAdPosition");
            return 0;
        }

        @JavascriptInterface
        public void pauseMainPlayer()
        {
            logMethodCall("pauseMainPlayer");
            pause();
        }

        @JavascriptInterface
        public void resumeMainPlayer()
        {
            logMethodCall("resumeMainPlayer");

            post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mMediaController != null)
                    {
                        mMediaController.setVisibility(View.VISIBLE);
                    }

                    if (mDisplayProgressBar)
                    {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    showHTMLPlayer(false);
                }
            });


            mAdSequencePlaying = false;

            startNativePlayer();
        }

        @JavascriptInterface
        public void loadInStreamAd(String url, int duration, int adPosition, String clickUrl, boolean showCloseButton, int[] closeButtonDelays, String vastExtensions)
        {
            logMethodCall("loadInStreamAd(" + url + "," + duration + ")");
            SASVideoView.this.loadInStreamAd(url, duration, adPosition, clickUrl, showCloseButton, closeButtonDelays, vastExtensions);

        }

        @JavascriptInterface
        public void forceHTMLPlay()
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    logMethodCall("forceHTMLPlay --- ");
                    executeJS("player.forcePlay();");
                }
            });
        }

        @JavascriptInterface
        public String getPlayerDisplayConfig()
        {
            return mPlayerDisplayConfig.toJSONString();
        }

        @JavascriptInterface
        public void adBreakStart(String sequenceType)
        {
            logMethodCall("adBreakStart --- breakType:" + sequenceType);

            fireVideoAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_STARTED, sequenceType, -1));
        }

        @JavascriptInterface
        public void adBreakEnd(String sequenceType)
        {
            logMethodCall("adBreakEnd --- breakType:" + sequenceType);

            fireVideoAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_COMPLETED, sequenceType, -1));

            // call delegate onCompletion only if we are in a postroll ad sequence
            if (mDelegateOnCompletionListener != null && SASAdEvent.SEQUENCE_TYPE_POSTROLL.equals(sequenceType))
            {
                mDelegateOnCompletionListener.onCompletion(mCompletedMediaPlayer);
            }
        }

        @JavascriptInterface
        public void adError(String sequenceType, String breakID, int vastErrorCode)
        {
            logMethodCall("adError --- breakType:" + sequenceType + " insertionID:" + breakID + " vastErrorCode:" + vastErrorCode);

            fireVideoAdError(new SASVASTAdError(sequenceType, breakID, vastErrorCode, "VAST ad error"));
        }

        @JavascriptInterface
        public void adBreakError(String sequenceType)
        {
            logMethodCall("adBreakError --- breakType:" + sequenceType);

            if (SASAdEvent.SEQUENCE_TYPE_POSTROLL.equals(sequenceType))
            {
                mPostrollCallFailed = true;
            }

            fireVideoAdError(new SASAdBreakError(sequenceType, "VAST ad break error"));
        }

        @JavascriptInterface
        public void enterFullscreen()
        {
            logMethodCall("enterFullscreen");

            if (mFullscreenModeHandler != null)
            {
                mFullscreenModeHandler.enterFullscreen();
            }
        }

        @JavascriptInterface
        public void exitFullscreen()
        {
            logMethodCall("exitFullscreen");

            if (mFullscreenModeHandler != null)
            {
                mFullscreenModeHandler.exitFullscreen();
            }
        }

        @JavascriptInterface
        public boolean isFullscreenAvailable()
        {
            return getFullscreenModeHandler() != null;
        }

        @JavascriptInterface
        public void setAdPlayerReady(boolean adPlayerIsReady)
        {
            if (adPlayerIsReady)
            {
                mAdPlayerState = AD_PLAYER_READY;
            }
            else
            {
                mAdPlayerState = AD_PLAYER_NOT_READY;
            }
        }

        @JavascriptInterface
        public void sleep(int timeToWait)
        {
            try
            {
                Thread.sleep(timeToWait);
            }
            catch (InterruptedException ignored)
            {
            }
        }

    }
}
