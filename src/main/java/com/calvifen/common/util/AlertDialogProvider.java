package com.calvifen.common.util;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * Implementers return resource ids; the annotations let lint check each returned id's resource
 * type.
 */
public interface AlertDialogProvider {
	/**
	 * Define if needed the custom icon to use
	 * @return id of the drawable icon to use
	 */
	@DrawableRes public int getAppiraterIcon();
	/**
	 * Define if needed the custom color to use
	 * @return id of the color to use
	 */
	@ColorRes public int getAppiraterColor();
}
