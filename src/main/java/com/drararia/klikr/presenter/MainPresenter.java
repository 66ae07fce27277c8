/*
 * Tells the main view to build the terms dialog and then show it, in that order.
 */
package com.drararia.klikr.presenter;

import com.drararia.klikr.iview.IMainView;

public class MainPresenter {

    private IMainView iview;

    public MainPresenter(IMainView iview) {
        this.iview = iview;
    }

    public void showTermsPage() {
        iview.createTermsDialog();
        iview.showTermsDialog();
    }
}
