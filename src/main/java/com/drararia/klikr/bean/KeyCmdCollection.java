/*
 * Wraps a list of LearningBean key commands under learnList.
 */
package com.drararia.klikr.bean;

import java.util.List;

public class KeyCmdCollection
{
	public List<LearningBean> learnList;
}
