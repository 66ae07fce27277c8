/*
 * Main screen contract with separate calls to build and to display a terms dialog.
 */
package com.drararia.klikr.iview;

public interface IMainView {
	public void createTermsDialog();
	
	public void showTermsDialog();
}
