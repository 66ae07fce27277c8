/*
 * Holds one learned remote key: its names and icon, the learned command, learning progress, upload
 * and share status, and owner and device links. The two constant sets share values: START_LEARN
 * and PICTURE are both 0, and LEARNING and TEXT are both 1.
 */
package com.drararia.klikr.bean;

public class LearningBean
{
	public static final int LEARNING = 1;
	public static final int LEARN_FINISH = 2;
	public static final int PICTURE = 0;
	public static final int START_LEARN = 0;
	public static final int TEXT = 1;
	public int		type	= 0;
	public String	key_name	= "";
	public String	name;			// 学习按键的名称
	public String	study_icon;		// 学习的icon
	public String	isNew;			// 0为学过 1 没有学习过
	public boolean	hasLearned	= false;
	public boolean	learned		= false;
	public int		learnState	= START_LEARN;	// 默认未开始学习
	public int		counts;						// 记录上传，下载的总次数，判断上传，下载是否成功
	public int		key_code;
	public String	study_cmd	= "";
	public int		is_uploaded;				// 0,no,1,yes；该按键是否上传
	public int		is_share;
	public String	unique_id	= "";
	public String	dev_local	= "";
	public String 	create_time="";			// 创建时间
	public boolean isNewItem ;				//是否是新建的按键
	public String	user		= "";
	public boolean	isClick		= false;
	public boolean	changed;					// 该按键的内容是否改变过
	public boolean	hasStudyBefore;				// 是否曾经学习过
	public String 	local_id="";

	public LearningBean()
	{

	}

	public LearningBean(String name)
	{
		this.name = name;
	}

	/**
	 * Copies this bean's values into temp, not the other way round. The fields learned, isNewItem,
	 * isClick, changed and hasStudyBefore are not copied, so temp keeps its own values for those
	 * five.
	 */
	public void copy(LearningBean temp)
	{
		temp.key_name = key_name;
		temp.type = type;
		temp.name = name;
		temp.study_icon = study_icon;
		temp.hasLearned = hasLearned;
		temp.learnState = learnState;
		temp.counts = counts;
		temp.key_code = key_code;
		temp.study_cmd = study_cmd;
		temp.is_uploaded = is_uploaded;
		temp.is_share = is_share;
		temp.unique_id = unique_id;
		temp.dev_local = dev_local;
		temp.create_time=create_time;
		temp.user = user;
		temp.isNew = isNew;
		temp.local_id = local_id;

	}
}
