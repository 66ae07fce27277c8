/*
 * Model for learning entries, built from a list view and LearningBean list; the constructor stores
 * neither.
 */
package com.drararia.klikr.model;

import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.iview.IListView;

import java.util.List;

public class LearningModel {

	public LearningModel(IListView listView, List<LearningBean> learningList) {
	}

}
