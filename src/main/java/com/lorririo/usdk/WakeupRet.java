/*
 * Wakeup data handed to UserListener.OnWakeupNotify; platform starts as None, the strings start
 * empty and ext_info starts as an empty Vector. toString adds only open_id and the inherited msg
 * to BaseRet's text.
 */
package com.lorririo.usdk;

import java.util.Vector;

public class WakeupRet  extends BaseRet 
{
	/**
	 * 平台id标识，QQ、微信等平台的唯一标识
	 */
	public int platform;
	/**
	 * Open id，QQ、微信等平台的唯一标识
	 */
	public String open_id;
	/**
	 * 拉起终端标识自定义字段
	 */
	public String media_tag_name;
	/**
	 * 拉起终端标识自定义信息
	 */
	public String message_ext;
	/**
	 * 国家代码
	 */
	public String country;
	/**
	 * 语言
	 */
	public String lang;
	
	public Vector ext_info;

	public WakeupRet()
	{
		platform = ePlatform.None.val();
		open_id = "";
		media_tag_name = "";
		message_ext = "";
		country = "";
		lang = "";
		ext_info = new Vector();
	}

	@Override
	public String toString() 
	{
		String desc = super.toString();
		desc += "open_id: " + open_id + ";";
		desc += "msg: " + msg + ";";
		
		return desc;
	}

}
