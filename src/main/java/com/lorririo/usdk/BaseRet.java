/*
 * Result holder with a return code, an error flag and a message. The no-argument constructor
 * starts in the error state. The copy constructor begins from that state and then overlays another
 * result when one is given.
 */
package com.lorririo.usdk;

public class BaseRet 
{
	/**
	 * 返回码，0为成功
	 */
	public int ret;
	/**
	 * 错误标识，见eFlag
	 */
	public int flag;
	/**
	 * 信息
	 */
	public String msg;

	public BaseRet()
	{
		ret = eFlag.Error;
		flag = eFlag.Error;
		msg = "";
	}
	public BaseRet(int ret, int flag, String msg)
	{
		this.ret = ret;
		this.flag = flag;
		this.msg = msg;
	}
	public BaseRet(BaseRet other)
	{
		this();
		copy(other);
	}

	public void copy(BaseRet other)
	{
		// A null source leaves every field as it was, so new BaseRet(null) stays in the error
		// state.
		if (null != other) {
			ret = other.ret;
			flag = other.flag;
			msg = other.msg;
		}
	}

	@Override
	public String toString() 
	{
		return "ret: " + ret + ";flag: " + flag + ";msg: " + msg + ";\n";
	}
}
