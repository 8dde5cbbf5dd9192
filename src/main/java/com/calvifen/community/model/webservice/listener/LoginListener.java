package com.calvifen.community.model.webservice.listener;

import com.calvifen.community.model.entity.User;

/**
 * Receives the outcome of a login or logout started from the application; success and failure come
 * through separate callbacks, and only a login failure carries an error string.
 */
public interface LoginListener {
	/**
	 * Called when the login process initiated from the application is successfull.
	 * @param user
	 */
	public void onLoginSuccessfull(User user);
	
	/**
	 * Called when the login process initiated from the application is not successfull.
	 * @param errorString
	 */
	public void onLoginFail(String errorString);
	
	/**
	 * Called when the logout process initiated from the application is successfull.
	 */
	public void onLogoutSuccessfull();
	
	
	/**
	 * Called when the logout process initiated from the application is not successfull.
	 */
	public void onLogoutFail();
}
