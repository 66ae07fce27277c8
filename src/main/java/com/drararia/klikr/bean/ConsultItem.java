/*
 * Response page: total, a list of ConsultBean rows, and a return code and message.
 */
package com.drararia.klikr.bean;

import java.util.List;

public class ConsultItem
{
	public String total;
	public List<ConsultBean>	rows;
	public String returnCode;
	public String returnMsg;
}
