/*
 * Base contract that the list screens extend and that each model constructor accepts.
 */
package com.drararia.klikr.iview;

public interface IListView {
	public void refreshList();
}
