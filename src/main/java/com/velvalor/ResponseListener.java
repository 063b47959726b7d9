package com.velvalor;

/**
 * Receives the answer of a dialog: a String, an Integer, a Double, an ArrayList<String> or null,
 * as the dialog sends it.
 */
public interface ResponseListener {
	public void handleResponse(Object response);
}
