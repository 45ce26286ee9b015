/*
 * A typed token value with an expiration. The constants name token kinds, but UserLoginRet also
 * stores access tokens under platform values.
 */
package com.lorririo.usdk;

public class UserToken 
{
	public static final int TOKEN_TYPE_QQ_ACCESS = 1;
	public static final int TOKEN_TYPE_QQ_PAY = 2;
	public static final int TOKEN_TYPE_WX_ACCESS = 3;
	public static final int TOKEN_TYPE_WX_REFRESH = 4;
	public static final int TOKEN_TYPE_GUEST_PAY = 5;
	
	public int    type;
	public String value;
	public long   expiration;

	public UserToken()
	{
		// Type 0 matches none of the constants.
		type = 0;
		value = "";
		expiration = 0;
	}
	public UserToken(int type, String value, long expiration)
	{
		this.type = type;
		this.value = value;
		this.expiration = expiration;
	}
	public UserToken(UserToken other)
	{
		// Shares the value string, which is immutable.
		type = other.type;
		value = other.value;
		expiration = other.expiration;
	}
};
