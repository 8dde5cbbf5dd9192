package com.calvifen.common.smart.provider;

/**
 * Provides the base URL used to call smart; implementations can return an alternative one
 */
public interface SmartProvider {

    /* ******************************
     ****  BASE URL LOCATION       **
     ******************************* */

    /**
     * Return the base URL use to load smart
     * @return the smart base url
     */
    String getSmartBaseUrl();
}
