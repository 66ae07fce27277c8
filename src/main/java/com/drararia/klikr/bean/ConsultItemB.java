/*
 * Image record id; fastjson leaves it out when serializing but still reads it.
 */
package com.drararia.klikr.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ConsultItemB
{
	@JSONField(serialize = false)
	public String	bbsImgId;
}
