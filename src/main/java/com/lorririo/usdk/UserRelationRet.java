/*
 * Result that extends BaseRet with a platform id, starting at None, and a list of person records.
 */
package com.lorririo.usdk;

import java.util.Vector;

public class UserRelationRet extends BaseRet 
{
	/**
	 * 平台id标识，QQ、微信等平台的唯一标识
	 */
	public int platform = ePlatform.None.val();
	/**
	 * 用户信息
	 */
	public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
