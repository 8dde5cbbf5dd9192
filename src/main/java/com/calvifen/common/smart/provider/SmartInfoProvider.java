package com.calvifen.common.smart.provider;

import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;

/**
 * This interface need to be implemented by all objects which want to handle smart code
 */
public interface SmartInfoProvider {

    /* ***********************************
     ****  SMART INFO & VIEWS METHODS  ****
     *********************************** */

    /**
     * Return the smart info object for information gathering
     *
     * @return the smart info object
     */
    SmartInfo getSmartInfo();

    /**
     * Return an array of all smart view to display in the current context
     *
     * @return the arrays <SmartAdViewReference> need to be displayed
     */
    SmartAdViewReference[] getSmartViewReferences();

    /**
     * Add an listener to receive information after smart is loaded
     *
     * @param listener listener to add to the smart provider
     */
    void addSmartStatusChangeListener(SmartStatusChangeListener listener);

    /**
     * Remove an listener to receive information after smart is loaded
     *
     * @param listener listener to remove from the smart provider
     */
    void removeSmartStatusChangeListener(SmartStatusChangeListener listener);

    /**
     * Call when status change to all listener
     *
     * @param source the provider whose status changed
     * @param oldValue the previous ready state
     * @param newValue the new ready state
     * @param useTheForce true to force the call as master call
     */
    void notifySmartStateListener(SmartInfoProvider source, boolean oldValue, boolean newValue, boolean useTheForce);

    /**
     * return the status of the smartProvider
     * @return true if the provider is ready
     */
    boolean isReady();
}
