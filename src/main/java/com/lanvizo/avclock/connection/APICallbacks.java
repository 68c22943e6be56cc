/*
 * Receives an API call's outcome, tagged with an integer that names the call.
 */
package com.lanvizo.avclock.connection;

public interface APICallbacks {

	public void onSuccess(int apiEnum, Object dto);

	public void onFailure(int apiEnum, Object error);
}
