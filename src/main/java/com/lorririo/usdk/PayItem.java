/*
 * Plain purchase item description whose fields start empty or zero; buyGoods takes one.
 */
package com.lorririo.usdk;

public class PayItem 
{
	public String id;
	public String name;
	public String desc;
	public int price;
	public int num;
	public String unit;

	public PayItem()
	{
		id = "";
		name = "";
		desc = "";
		price = 0;
		num = 0;
		unit = "";
	}
}
