/*
 * Subclass of the common ad settings that keeps the two native-ad format ids in its own fields and
 * overrides the parent's getters and setters to use them.
 */
package com.calvifen.community.helper.smart;

import android.annotation.SuppressLint;

import com.calvifen.common.smart.object.SmartInfo;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class Smart extends SmartInfo {

    protected int formatNative1;
    protected int formatNative2;

    /**
     * Both native ids start at 0, which the native ad fragments treat as unset and replace with
     * their fallbacks.
     */
    public Smart(JSONObject jsonObject) {

    }

    @Override
    public int getFormatNative1() {
        return formatNative1;
    }

    @Override
    public int getFormatNative2() {
        return formatNative2;
    }

    @Override
    public void setFormatNative1(int formatNative1) {
        this.formatNative1 = formatNative1;
    }

    @Override
    public void setFormatNative2(int formatNative2) {
        this.formatNative2 = formatNative2;
    }
}
