package com.calvifen.common.smart.listener;

import com.calvifen.common.smart.object.SmartStatusChangeEvent;

/**
 * Listen to information status change
 * 
 */
public interface SmartStatusChangeListener {

	/**
	 * Notify when the status change
	 * @param event object containing informations about the status change
	 */
	public void statusChanged(SmartStatusChangeEvent event);

}
