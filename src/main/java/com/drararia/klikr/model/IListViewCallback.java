/*
 * Callback that hands one string message to its receiver.
 */
package com.drararia.klikr.model;

public interface IListViewCallback {

	public void receive(String message);
}
