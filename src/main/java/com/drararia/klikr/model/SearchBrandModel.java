/*
 * Model for brand search, built from a list view and SearchDeviceBean list; the constructor stores
 * neither.
 */
package com.drararia.klikr.model;

import com.drararia.klikr.bean.SearchDeviceBean;
import com.drararia.klikr.iview.IListView;

import java.util.List;

public class SearchBrandModel {

	public SearchBrandModel(IListView listView, List<SearchDeviceBean> deviceList) {
	}

}
