/*
 * Adds to the refresh hook a call that performs a click on one list position.
 */
package com.drararia.klikr.iview;

public interface ILearningView extends IListView {

	abstract void performanClick(int position);
}
