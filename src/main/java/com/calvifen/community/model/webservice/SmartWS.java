/*
 * Parses site metadata from a web-service response and stores it when its site id is positive.
 */
package com.calvifen.community.model.webservice;

import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.SmartInfoJsonParser;

public class SmartWS {

    protected static SmartInfo getSmartInfo(AufApplication application, String response, String kind) {
        SmartInfo smartInfo = null;


        try {
            smartInfo = SmartInfoJsonParser.parseSmartInfo(response, kind);

            // A missing or non-positive site id is returned but not inserted. A parse error is
            // logged as a warning and null is returned.
            if (smartInfo != null && smartInfo.getSiteId() > 0) {

                application.smartInfoDao.insert(smartInfo);

            }
        } catch (ModelJsonParserException e) {
            Log.w("AUFCOM", "Error while retriving smart info in the request result", e);
        }

        return smartInfo;
    }
}
