/*
 * Holds one posting, all as strings: ids, title and subtitle, author, timestamps, a validity flag,
 * comment counts, contact name and phone, province, city and area ids and names, price and image
 * URL.
 */
package com.drararia.klikr.bean;

public class ConsultItemA
{
	public String	bbsId;
	public String	categoryId;
	public String	propertyId;
	public String	title;
	public String	subTitle;
	public String	userId;
	public String	createTime;
	public String	updateTime;
	public String	isValid;
	public String	categoryName;
	public String	propertyName;
	public String	userName;
	public String	commentCount;
	public String	commentJoinCount;
	public String	commentGoodCount;
	public String	commentTime;
	public String	contactName;
	public String	mobile;
	public String	provinceId;
	public String	province;
	public String	cityId;
	public String	city;
	public String	areaId;
	public String	area;
	public String	price;

	public String	imgUrl;

}
