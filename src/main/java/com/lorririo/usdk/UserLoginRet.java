/*
 * Login state for one user: platform, identity, channel, timestamps and a token list, with deep
 * copying and lookup of tokens by type. Tokens share one list but are keyed two ways. The
 * platform's access token is stored with a type equal to the platform value, while the QQ pay, WX
 * refresh and guest pay tokens keep their own UserToken type. setToken applies that rule on
 * insert, and getAccessToken, getPayToken, getRefreshToken and delAccessToken look tokens up by
 * the same keys, so tokens added to the list directly must follow it too. USDKApi saves and loads
 * this object as JSON.
 */
package com.lorririo.usdk;

import com.lorririo.zpoww.util.Log;

import java.util.Vector;

public class UserLoginRet extends BaseRet 
{
	/**
	 * 后台返回的信息表明是老用户
	 */
	public static final int USER_TYPE_OLD = 0;
	/**
	 * 后台返回的信息表明是新用户
	 */
	public static final int USER_TYPE_NEW = 1;

	/**
	 * 默认渠道
	 */
	public static final String DEFAULT_CHANNEL = "00000000";

	/** 未授权登录 */
	public static final int LOGIN_TYPE_AUTH    = 0;
	/** 已授权登录 */
	public static final int LOGIN_TYPE_AUTO    = 1;
	/** Token计时器唤起的登陆 */
	public static final int LOGIN_TYPE_TIMER   = 2;
	/** 注销后的登陆 */
	public static final int LOGIN_TYPE_LOGOUT  = 3;

	/**
	 * 标识登陆后是否是新用户
	 */
	private int user_type;

	/**
	 * 渠道id：标识此账号当前是从哪个渠道登录
	 */
	private String reg_channel;

	/**
	 * 登陆类型
	 */
	private int login_type;

	/**
	 * 平台id标识，QQ、微信等平台的唯一标识
	 */
	public int platform;

	/**
	 * Open id，QQ、微信等平台的唯一标识
	 */
	public String open_id;

	/**
	 * 昵称
	 */
	public String nick_name;

	public String pf;

	public String pf_key;

	/**
	 * 创建时间戳
	 */
	public long create_timestamp;

	/**
	 * 更新时间戳
	 */
	public long update_timestamp;

	/**
	 * Raw Vector assigned to a typed field; copies made by copy and the copy constructor hold
	 * their own UserToken objects.
	 */
	public Vector<UserToken> token = new Vector();

	/**
	 * login_type is not assigned here, so it keeps the int default 0, which equals
	 * LOGIN_TYPE_AUTH; the token list starts empty.
	 */
	public UserLoginRet()
	{
		platform = ePlatform.None.val();
		open_id = "";
		user_type = USER_TYPE_OLD;
		reg_channel = DEFAULT_CHANNEL;
		nick_name = "";
		pf = "";
		pf_key = "";
		create_timestamp = 0;
		update_timestamp = 0;
	}
	/**
	 * Same defaults as the no-argument constructor except platform, which comes from the caller;
	 * ret, flag and msg go to the BaseRet constructor.
	 */
	public UserLoginRet(int ret, int flag, String msg, int platform)
	{
		super(ret, flag, msg);
		this.platform = platform;
		open_id = "";
		user_type = USER_TYPE_OLD;
		reg_channel = DEFAULT_CHANNEL;
		nick_name = "";
		pf = "";
		pf_key = "";
		create_timestamp = 0;
		update_timestamp = 0;
	}
	/**
	 * Deep-copies the token list by building a new UserToken from each entry; unlike copy, it
	 * leaves ret to the BaseRet constructor.
	 */
	public UserLoginRet(UserLoginRet other)
	{
		super(other);
		if (null != other) {
		    platform = other.platform;
		    open_id = other.open_id;
		    user_type = other.user_type;
		    reg_channel = other.reg_channel;
			login_type = other.login_type;
			pf = other.pf;
			pf_key = other.pf_key;
			create_timestamp = other.create_timestamp;
			update_timestamp = other.update_timestamp;
			nick_name = other.nick_name;

			for (UserToken token : other.token)
			{
				this.token.add(new UserToken(token));
			}
		}
	}

	/**
	 * Overwrites this object in place. It clears the existing tokens before copying, so no old
	 * token survives, and it assigns ret itself after super.copy.
	 */
	public void copy(UserLoginRet other)
	{
		super.copy(other);
		if (null != other) {
			platform = other.platform;
			open_id = other.open_id;
			user_type = other.user_type;
			reg_channel = other.reg_channel;
			login_type = other.login_type;
			pf = other.pf;
			pf_key = other.pf_key;
			create_timestamp = other.create_timestamp;
			update_timestamp = other.update_timestamp;
			nick_name = other.nick_name;
			ret = other.ret;

			this.token.clear();
			for (UserToken token : other.token)
			{
				this.token.add(new UserToken(token));
			}
		}
	}

	/**
	 * 获取用户类型<br>
	 * 后台返回的信息表明是老用户{@link #USER_TYPE_OLD}还是新用户{@link #USER_TYPE_NEW}
	 */
	public int getUserType() {
		return user_type;
	}

	/**
	 * 设置用户类型<br>
	 * 后台返回的信息表明是老用户{@link #USER_TYPE_OLD}还是新用户{@link #USER_TYPE_NEW}
	 */
	public void setUserType(int type) {
		user_type = type;
	}

	/**
	 * 获取登录渠道
	 */
	public String getRegChannel() {
		return reg_channel;
	}

	/**
	 * 设置登录渠道
	 */
	public void setRegChannel(String channel) {
		reg_channel = channel;
	}

    public int getLoginType() {
    	return login_type;
    }
    
    /**
     * Stores any int without checking it against the LOGIN_TYPE_ constants.
     */
    public void setLoginType(int type) {
    	login_type = type;
    }

	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("platform : " + platform + "\n");
		builder.append("open_id : " + open_id + "\n");
		builder.append("user_type : " + user_type + "\n");
		builder.append("login_type : " + getLoginType() + "\n");
		builder.append("pf :" + pf +"\n");
		builder.append("pf_key : " + pf_key + "\n");
		
		// Labels come from the token's type. A type matching none of the five constants, such as
		// an access token stored under a platform value that equals none of them, prints as
		// Token_Unkown. Token values are printed in full.
		for (byte i=0;i<token.size();i++) 
		{
			String desc = "";
			
			// The local shadows the token field, which is why the list is reached through
			// this.token.
			UserToken token = this.token.get(i);
		    switch (token.type) 
		    {
		        case UserToken.TOKEN_TYPE_QQ_ACCESS:
		        	desc = "Token_QQ_Access";
		        	break;
		        case UserToken.TOKEN_TYPE_QQ_PAY:
		        	desc = "Token_QQ_Pay";
		        	break;
		        case UserToken.TOKEN_TYPE_WX_ACCESS:
		        	desc = "Token_WX_Access";
		        	break;
		        case UserToken.TOKEN_TYPE_WX_REFRESH:
		        	desc = "Token_WX_Refresh";
		        	break;
		        case UserToken.TOKEN_TYPE_GUEST_PAY:
		        	desc = "Token_GUEST_PAY";
		        	break;
		        default:
		        	desc = "Token_Unkown";
		        	break;
		    }
		    
		    builder.append(desc + " : " + token.value + " expiration : " + token.expiration + "\n");
		}
		
		// BaseRet's text sits between the header and this class's fields.
		return "UserLoginRet : \n" + super.toString() + builder.toString();
	}
	
	/**
	 * 设置token
	 */
	public void setToken(UserToken token)
	{
		// token must not be null, since its type is read right away.
		Log.d("setToken : begin - token_size = " + this.token.size());
		// 支付和刷新Token按各自类型保存，其余作为平台的AccessToken
		int type = (token.type == UserToken.TOKEN_TYPE_QQ_PAY || token.type == UserToken.TOKEN_TYPE_WX_REFRESH
				|| token.type == UserToken.TOKEN_TYPE_GUEST_PAY) ? token.type : platform;
		// Example: with platform P, a token of type TOKEN_TYPE_WX_REFRESH (4) is stored under 4,
		// while one of type TOKEN_TYPE_QQ_ACCESS (1) is stored under P.
		UserToken existToken = this.getTokenByType(type);
		// An existing entry of that type is updated in place, so repeated calls keep one entry per
		// type.
		if(existToken != null)
		{
			Log.d("setToken 1");
			existToken.value = token.value;
		    existToken.expiration = token.expiration;
		}
		else
		{
			Log.d("setToken 2");
			// A new entry is appended and the caller's object is not stored, so later changes to
			// it do not affect the list.
			UserToken newToken = new UserToken();
			newToken.type = type;
			newToken.value = token.value;
			newToken.expiration = token.expiration;
			this.token.add(newToken);
			Log.d("setToken 3 - token_size = " + this.token.size());			
		}
		Log.d("setToken : end");
	}
	
	/**
	 * 通过Type取Token
	 */
	public UserToken getTokenByType(int type)
	{
		// Linear scan returning the first match, or null; the returned object is the one in the
		// list, so changing it changes this record.
		for (int i=0;i<this.token.size();i++)
		{
			if(this.token.get(i).type == type)
			{
				return this.token.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 删除AccessToken
	 */
	public void delAccessToken()
	{
		// Removes only the first token whose type equals platform and does nothing if none
		// matches, so platform must still hold the value the token was saved under.
		int pos = -1;
		for (int i=0;i<token.size();i++)
		{
			if(token.get(i).type == platform)
			{
				pos = i;
				break;
			}
		}
		if(pos != -1)
		{
			token.remove(pos);
		}
	}
	
	/**
	 * 取AccessToken
	 */
	public String getAccessToken()
	{
		// Access tokens are keyed by the platform value, as setToken stores them; gives an empty
		// string when no token matches.
		UserToken token = getTokenByType(platform);
		if(null != token)
		{
			return token.value;
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * 取PayToken：QQ和游客有各自的PayToken，其余平台用AccessToken支付
	 */
	public String getPayToken()
	{
		// Example: for the QQ platform this looks up TOKEN_TYPE_QQ_PAY (2), for Guest
		// TOKEN_TYPE_GUEST_PAY (5), and for any other platform the access token stored under the
		// platform value.
		UserToken token = getTokenByType(platform == ePlatform.QQ.val() ? UserToken.TOKEN_TYPE_QQ_PAY
				: platform == ePlatform.Guest.val() ? UserToken.TOKEN_TYPE_GUEST_PAY : platform);
		if(null != token)
		{
			return token.value;
		}
		else
		{
			return "";
		}
	}

	/**
	 * 取RefreshToken
	 */
	public String getRefreshToken()
	{
		// Looked up by its own type, whatever the platform.
		UserToken token = getTokenByType(UserToken.TOKEN_TYPE_WX_REFRESH);
		if(null != token)
		{
			return token.value;
		}
		else
		{
			return "";
		}
	}

};
