/*
 * Wraps a list of ConsultItemB image records under bbsImg.
 */
package com.drararia.klikr.bean;

import java.util.List;

public class ConsultBean
{
	public List<ConsultItemB> bbsImg;
}
