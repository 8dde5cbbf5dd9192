package com.calvifen.common.smart.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.LinkedList;

/**
 * Coordinates Smart ad loading for one screen. Registered providers load their references when
 * they report ready, the first request of a round goes out as the master call and triggers
 * Netmetrix once, and call listeners fire when every ready provider has finished.
 */
public final class SmartActivityTools implements SmartStatusChangeListener {

    private Context context;

    // Interstitial provider, kept separately from the other providers so it can be deactivated instantly
    private SmartInfoProvider interstitialProvider;

    /**
     * boolean to activate or not the Netmetrix Smart code
     */
    private boolean isNetMetrixEnabled = true;

    /**
     * Request timeout for smart services. if smartRequestTimeout < 0, use default timeout of the SmartLibrary
     */
    private int smartRequestTimeout = -1;

    /**
     * set to true when Smart should be called
     */
    private boolean isSmartReady = false;

    /**
     * LinkedList to stock SmartProvider
     */
    private LinkedList<SmartInfoProvider> smartInfoProviderList = new LinkedList<SmartInfoProvider>();

    /**
     * Establish the unique master on the view
     */
    private boolean isSmartMaster = true;

    /**
     * Use to listener when all smart call is finish
     */
    private LinkedList<SmartCallListener> smartCallListeners = new LinkedList<SmartCallListener>();

    /**
     * Default constructor
     * @param context the context used to create the Netmetrix view
     */
    public SmartActivityTools(Context context) {
        // Only used to build the extra banner view for the Netmetrix request.
        this.context = context;
    }

    /**
     * Add a listener notified when all smart calls are finished
     *
     * @param smartCallListeners
     *            an instance of <SmartCallListener>
     */
    public synchronized void addSmartCallListeners(SmartCallListener smartCallListeners) {
        // Duplicates are ignored. Listeners are cleared after they fire once, so they must be
        // added again for each round.
        if (!this.smartCallListeners.contains(smartCallListeners)) {
            this.smartCallListeners.addLast(smartCallListeners);
        }
    }

    /**
     * Add a layout object containing smart
     *
     * @param smartInfoProvider
     *            an instance of <SmartInfoProvider>
     */
    public synchronized void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        // Duplicates are ignored, so this tools object is registered as the provider's listener
        // only once.
        if (!smartInfoProviderList.contains(smartInfoProvider)) {
            Log.d(getClass().getSimpleName(), "New SmartProvider added to the activity : " + smartInfoProvider);
            smartInfoProviderList.addLast(smartInfoProvider);
            smartInfoProvider.addSmartStatusChangeListener(this);
        }
    }

    /**
     * Remove a layout object containing smart
     *
     * @param smartInfoProvider
     *            an instance of <SmartInfoProvider>
     */
    public synchronized void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        // The provider keeps this object as its listener; statusChanged then ignores its events
        // because it is no longer in the list.
        if (smartInfoProviderList != null && smartInfoProviderList.contains(smartInfoProvider)) {
            smartInfoProviderList.remove(smartInfoProvider);
        }
    }

    /* *****************************************************************
     ****   Manage the Load of the Smart view (including Netmetrix)  ****
     *****************************************************************/
    /**
     * Determines whether the netmetrix tag is executed or not. Default : true
     */
    protected boolean isNetmetrixEnabled() {
        return isNetMetrixEnabled;
    }

    /**
     * Sets whether the Netmetrix tag should be executed or not.
     *
     * @param aEnabled
     *            true if the netmetrix tag should be executed, false otherwise.
     */
    public void setNetmetrixEnabled(boolean aEnabled) {
        isNetMetrixEnabled = aEnabled;
    }

    /**
     * Sets the smart request timeout.
     *
     * @param time
     *            the timeout; a negative value uses the library default.
     */
    public void setSmartTimeout(int time) {
        smartRequestTimeout = time;
    }

    /**
     * Start a Netmetrix Smart request
     *
     * @param info
     *            potentials info for Smart call
     */
    private void loadNetMetrix(SmartInfo info) {
        // NetMetrix load
        if (isNetmetrixEnabled() && info != null) {

            Log.d(getClass().getSimpleName(), "Start a Smart request for Netmetrix");
            // Netmetrix uses its own banner view that is never attached to a layout. Both
            // callbacks count toward completion.
            SASAdView adView = new SASBannerView(context);

            adView.loadAd(info.getSiteId(), info.getPageId(), info.getFormatNetmetrix(), isSmartMaster, info.getTarget(),
                new SASAdView.AdResponseHandler() {
                    @Override
                    public void adLoadingCompleted(SASAdElement sasAdElement) {
                        Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call complete with result : " + sasAdElement);
                        notifySmartCallListener();
                    }

                    @Override
                    public void adLoadingFailed(Exception e) {
                        Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call failed with exception : " + e.getMessage());
                        notifySmartCallListener();
                    }
                });
        }
    }

    /**
     * Start a Smart request
     *
     * @param smartInfoProvider
     *            potentials info for Smart call and smartView to load
     * @param reference
     *            the smart reference to load with smart code
     * @param options
     *            if options == 1, automatically resize the view using parameters as width. Ratio is respected
     * @param parameters
     *            when options == 1, an Integer giving the width the view need to be resized to
     */
    private void loadAd(SmartInfoProvider smartInfoProvider, final SmartAdViewReference reference, final int options, final Object parameters) {
        // Create the Smart Response handler
        SASAdView.AdResponseHandler h;

        // Both outcomes end in notifySmartCallListener, and FAIL counts as finished there, so a
        // failed ad never blocks the call listeners.
        h = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingFailed(Exception e) {
                Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call failed with exception : " + e.getMessage());
                reference.setLoadingState(SmartLoadingState.FAIL);

                // execute listener when needed
                notifySmartCallListener();
            }

            @Override
            public void adLoadingCompleted(SASAdElement element) {
                Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call complete with result : " + element);
                reference.setLoadingState(SmartLoadingState.COMPLETE);
                if (reference.getAdView() != null) {
                    // Resize only for options == 1 with an Integer width, and only once per view.
                    if (!reference.getAdView().isResized() && options == 1 && parameters != null && parameters instanceof Integer) {
                        resizeAd(reference.getAdView(), element, (Integer) parameters);
                    }
                }
                // execute listener when needed
                notifySmartCallListener();
            }
        };

        // if location is not null, define it as default location
        if (smartInfoProvider.getSmartInfo().getLocation() != null && reference.getAdView() != null) {
            // Set before loadAd so the request carries the provider's location.
            reference.getAdView().setLocation(smartInfoProvider.getSmartInfo().getLocation());
        }

        // Start the loading process
        reference.setLoadingState(SmartLoadingState.PENDING);

        // Load Ad with correct params
        if (reference.getAdView() != null) {
            // A negative timeout uses the overload without a timeout, so the library default
            // applies.
            if (smartRequestTimeout < 0) {
                reference.getAdView().loadAd(smartInfoProvider.getSmartInfo().getSiteId(), smartInfoProvider.getSmartInfo().getPageId(),
                    reference.getFormatId(), isSmartMaster, smartInfoProvider.getSmartInfo().getTarget(), h);
            } else {
                reference.getAdView().loadAd(smartInfoProvider.getSmartInfo().getSiteId(), smartInfoProvider.getSmartInfo().getPageId(),
                    reference.getFormatId(), isSmartMaster, smartInfoProvider.getSmartInfo().getTarget(), h, smartRequestTimeout);
            }

            // STATE CHECKER
            reference.getAdView().setEnableStateChangeEvent(true);

            // add the state change listener
            reference.getAdView().addStateChangeListener(new SASAdView.OnStateChangeListener() {
                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                    // Event type 2 hides the view and type 3 re-checks completion. The view change
                    // has to run on the UI thread because the callback may come from another
                    // thread.
                    if (stateChangeEvent.getType() == 2) {
                        reference.getAdView().executeOnUIThread(new Runnable() { // important: update UI from within the UIThread
                            @Override
                            public void run() {
                                if (reference != null && reference.getAdView() != null) {
                                    reference.getAdView().setVisibility(View.GONE);
                                }
                            }
                        });
                    } else if (stateChangeEvent.getType() == 3) {
                        notifySmartCallListener();
                    }
                }
            });

            // Call Netmetrix if need to
            if (isSmartMaster) {
                // Force to don't call another netmetrix
                isSmartMaster = false;
                // Called after isSmartMaster is cleared, so this Netmetrix request is never sent
                // as master, and later loadAd calls in the same round do not trigger Netmetrix
                // again.
                loadNetMetrix(smartInfoProvider.getSmartInfo());
            }
        } else {
            reference.setLoadingState(SmartLoadingState.FAIL);
            notifySmartCallListener();
        }
    }

    /**
     * Notify the smart call listener in order to say all smart call is finish
     */
    private synchronized void notifySmartCallListener() {
        // Starts at the provider count and drops by one for each provider that is finished or not
        // ready. Listeners fire only at zero. For example, with 3 providers where one is not ready
        // and two are ready with all references COMPLETE or FAIL, 3 becomes 0 and listeners fire.
        // If one ready provider still has a PENDING reference, the count stays at 1.
        int smartInfoProviderCounter = smartInfoProviderList.size();
        int i = 0;
        // Check all smartProvider and look for not complete loading reference and decrement smartInfoProviderCounter if fine
        while (!smartInfoProviderList.isEmpty() && i < smartInfoProviderList.size()) {
            // A removed provider shifts the next one into index i, so i only advances when nothing
            // was removed.
            SmartInfoProvider provider = smartInfoProviderList.get(i);
            boolean providerCompleted = true;
            // a ready provider is removed once all its references are loaded; a provider not ready is only skipped
            if (provider.isReady()) {
                for (SmartAdViewReference currentRef : provider.getSmartViewReferences()) {
                    if (currentRef.getLoadingState() != SmartLoadingState.COMPLETE && currentRef.getLoadingState() != SmartLoadingState.FAIL) {
                        providerCompleted = false;
                        break;
                    }
                }
                if (providerCompleted) {
                    smartInfoProviderCounter--;
                    smartInfoProviderList.remove(provider);
                } else {
                    i++;
                }
            } else {
                smartInfoProviderCounter--;
                i++;
            }
        }

        // Listeners are cleared after firing, so each registration gets at most one
        // smartCallCompleted.
        if (smartCallListeners != null && !smartCallListeners.isEmpty() && smartInfoProviderCounter == 0) {
            for (SmartCallListener currentListener : smartCallListeners) {
                currentListener.smartCallCompleted();
            }
            smartCallListeners.clear();
        }
    }

    /* *********************************************
     ****   Implementation of SmartStateListener  **
     *********************************************/

    @Override
    public synchronized void statusChanged(@NonNull SmartStatusChangeEvent event) {
        // Events from providers that are not registered, or that have been removed, are ignored.
        if (event.getProvider() != null && smartInfoProviderList.contains(event.getProvider())) {
            // Only a change to true starts loading. Equal values and a change to false do nothing.
            if (event.getOldValue() == event.getNewValue()) {
                Log.d(getClass().getSimpleName(), "No modification occurred for the SmartInfoProvider " + event.getProvider().toString());
            } else if (event.getNewValue()) {
                // A forced event makes its first request the master call again, even after an
                // earlier master call.
                if (!isSmartMaster && event.souldUseTheForce()) {
                    isSmartMaster = true;
                }
                // load all smartReferences defined in the smartInfoProvider
                SmartAdViewReference[] smartViews = event.getProvider().getSmartViewReferences();
                if (smartViews != null && smartViews.length > 0) {
                    for (SmartAdViewReference smartView : smartViews) {
                        // if the smartview is a NetMetrixView, call the smart
                        if (smartView instanceof NetmetrixAdViewReference && isNetmetrixEnabled() && isSmartMaster) {
                            // execute the netmetrix
                            loadNetMetrix(event.getProvider().getSmartInfo());
                            smartView.setLoadingState(SmartLoadingState.COMPLETE);
                            // A Netmetrix reference is only run this way while master and enabled.
                            // Otherwise it falls to the else branch and is loaded as a normal ad.
                            isSmartMaster = false;

                        } else { // if the view is a classical smart view
                            // COMPLETE and PENDING references are skipped to avoid duplicate
                            // requests. FAIL and any other state are requested again.
                            if (smartView.getLoadingState() != SmartLoadingState.COMPLETE && smartView.getLoadingState() != SmartLoadingState.PENDING) {
                                loadAd(event.getProvider(), smartView, event.getOptions(), event.getParam());
                            }
                        }
                    }
                }
            }
        } else {
            Log.d(getClass().getSimpleName(), "No provider defined for the SmartStatusChange, or provider unknown");
        }
    }

    /* ********************************************************
     ****   Manage the resize of the view (for letterbox)  ****
     ******************************************************** */
    // Change the smartView size to fit the width of the screen
    private void resizeAd(final SASAdView adViewToResize, final SASAdElement adElement, final int screenWidth) {
        if (adViewToResize != null) {
            adViewToResize.executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Change the adview visibility to VISIBLE
                    adViewToResize.setVisibility(View.VISIBLE);

                    int creativeHeight = adElement.getPortraitHeight();
                    int creativeWidth = adElement.getPortraitWidth();
                    double ratio = ((double) creativeHeight / (double) creativeWidth);
                    int height = (int) Math.round((screenWidth > 1 ? screenWidth : adViewToResize.getResources().getDisplayMetrics().widthPixels) * ratio);

                    // LinearLayout, RelativeLayout and FrameLayout params extend
                    // MarginLayoutParams, so they must be tested first. New params of the same
                    // class as the old ones keep the parent able to accept them.
                    if (adViewToResize.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        // A width of 1 or less becomes -1 (match parent). The height follows the
                        // creative ratio: a 320x50 creative with width 1080 gives 1080 * 0.15625 =
                        // 168.75, rounded to 169.
                        adViewToResize.setLayoutParams(new LinearLayout.LayoutParams((screenWidth > 1 ? screenWidth : LinearLayout.LayoutParams.MATCH_PARENT), height));
                    } else if (adViewToResize.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new RelativeLayout.LayoutParams((screenWidth > 1 ? screenWidth : RelativeLayout.LayoutParams.MATCH_PARENT), height));
                    } else if (adViewToResize.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new FrameLayout.LayoutParams((screenWidth > 1 ? screenWidth : FrameLayout.LayoutParams.MATCH_PARENT), height));
                    } else if (adViewToResize.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        adViewToResize.setLayoutParams(new ViewGroup.MarginLayoutParams((screenWidth > 1 ? screenWidth : ViewGroup.MarginLayoutParams.MATCH_PARENT), height));
                    } else {
                        adViewToResize.setLayoutParams(new AbsListView.LayoutParams((screenWidth > 1 ? screenWidth : AbsListView.LayoutParams.MATCH_PARENT), height));
                    }

                    // execute listener when needed
                    notifySmartCallListener();
                }
            });
        }
    }

    /* ********************************************************************
     ****   Manage the interstitial call  (autodetect & manual)  *
     *********************************************************************/
    /**
     * Method use to launch interstitial call, in case of fast interstitial loading
     * 
     * @param state
     *            true if need to activate interstitial , false otherwise
     * @param interstitialSmartView
     *            en instance of smartInterstitialView
     * @param smartInfo
     *            Smart Info use to call the smart
     * @param isInterstitialPageIdWakeUp
     *            determine if page id need to be override for interstitial (force call as interstitial
     */
    public synchronized void enableInterticial(boolean state, final SASInterstitialView interstitialSmartView, final SmartInfo smartInfo, final boolean isInterstitialPageIdWakeUp) {
        // On desactive l'interstitiel si on vient de faire un resetMaster pour que l'ancien provider ne soit pas conservé
        if(state) {
            // An earlier interstitial provider is dropped first, so only one stays registered.
            if (interstitialProvider != null) {
                smartInfoProviderList.remove(interstitialProvider);
                interstitialProvider = null;
            }
                // On fait le constructeur de l'anonymous class avec les bons arguments
            interstitialProvider = new SmartInfoProvider() {
                // Holds a single listener. Adding one replaces the previous one, and remove clears
                // it whatever the argument.
                private SmartStatusChangeListener smartStatusChangeListener = null;

                @Override
                public SmartInfo getSmartInfo() {
                    SmartInfo result = null;
                    if (smartInfo != null) {
                        // Works on a copy, so the page id override never changes the caller's
                        // SmartInfo.
                        result = new SmartInfo(smartInfo);

                        if (isInterstitialPageIdWakeUp) {
                            // override the page id with the pageIdWakeUp of the smartInfo
                            result.setPageId(smartInfo.getPageIdWakeUp());
                        }
                    }
                    return result;
                }

                // Built once, so the loading state set by loadAd is the one notifySmartCallListener
                // reads.
                private SmartAdViewReference[] references = null;

                @Override
                public SmartAdViewReference[] getSmartViewReferences() {
                    if (references != null) {
                        return references;
                    }
                    SmartAdViewReference[] result;
                    if (interstitialSmartView != null && smartInfo != null) {
                        SmartAdViewReference reference = new SmartAdViewReference(interstitialSmartView, smartInfo.getFormatInterstitial());
                        result = new SmartAdViewReference[]{
                                reference
                        };

                    } else {
                        Log.e("Smart", "No interstitial view provided, or no smart info. Impossible to load the add");
                        // An empty array means notifySmartCallListener treats this provider as
                        // complete once it is ready.
                        result = new SmartAdViewReference[0];
                    }
                    references = result;
                    return result;
                }

                /* ***********************************************
                 ****   SUPPORT for the SmartStatusListener   ****
                 ************************************************* */

                @Override
                public void addSmartStatusChangeListener(SmartStatusChangeListener newListener) {
                    smartStatusChangeListener = newListener;
                }

                @Override
                public void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
                    smartStatusChangeListener = null;
                }

                @Override
                public void notifySmartStateListener(SmartInfoProvider object, boolean oldState, boolean newState, boolean useTheForce) {
                    if (smartStatusChangeListener != null) {
                        smartStatusChangeListener.statusChanged(new SmartStatusChangeEvent(object, oldState, newState, useTheForce));
                    }
                }

                @Override
                public boolean isReady() {
                    // Readiness follows setSmartReady on the enclosing object.
                    return isSmartReady;
                }
            };

            // Add the provider to the LinkedList
            addSmartInfoProvider(interstitialProvider);
        }
        else if(interstitialProvider != null) {
            smartInfoProviderList.remove(interstitialProvider);
            interstitialProvider = null;
        }
    }

    /**
     * Sets whether smart is ready to be called
     *
     * @param isReady
     *            set this value to true when you want to call smart
     */
    public void setSmartReady(boolean isReady) {
        // Repeated calls with the same value do nothing, so the interstitial is notified at most
        // once per change.
        if (isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
            return;
        }
        boolean oldState = isSmartReady;
        isSmartReady = isReady;

        // Directly notify the listener to call interstitial immediately (especially on fast interstitial
        if(interstitialProvider != null) {
            // Only the interstitial provider is notified here. The force flag makes its request
            // the master call.
            interstitialProvider.notifySmartStateListener(interstitialProvider, oldState, true, true);
        }
    }
    
    /**
     * reset interstitial call (force use to request interstitial for next smart call)
     */
    public void resetSmartMaster() {
        // Réinitialise le masterSmart à true et le Ready à false
        isSmartMaster = true;
        // No listener is notified here. Loading only restarts when setSmartReady or a provider
        // event follows.
        isSmartReady = false;
    }

    /**
     * reset interstitial call, with the ability to re-enable interstitial automatically
     * @param enable set this property to true if need to re-enable interstitial
     * @param interstitialSmartView view need to re-enable the interstitial (must be defined)
     * @param smartInfo smartInfo need to correctly call interstitial and re-enable interstitial
     * @param isInterstitialPageIdWakeUp define if call need to use the pageIdWakeUp
     */
    public void resetSmartMaster(boolean enable, SASInterstitialView interstitialSmartView, SmartInfo smartInfo, boolean isInterstitialPageIdWakeUp) {
        // The reset runs before re-enabling, so the new interstitial provider starts a round in
        // which it can be master.
        resetSmartMaster();
        if(enable) {
            enableInterticial(true, interstitialSmartView, smartInfo, isInterstitialPageIdWakeUp);
        }
    }

    /**
     * Give information about the master status of the view;
     * @return true if the next smart call is the master call
     */
    public boolean isSmartMaster() {
        return isSmartMaster;
    }

    /**
     * Overrides the master flag directly. If set to true, the next loadAd is sent as master and
     * triggers Netmetrix.
     */
    public void setSmartMaster(boolean smartMaster) {
        this.isSmartMaster = smartMaster;
    }
}
