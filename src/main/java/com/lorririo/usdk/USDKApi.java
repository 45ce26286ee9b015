/*
 * Static entry points for a login and payment layer: it holds a listener and the main activity,
 * logs login and purchase requests by platform, and keeps the login record in a JSON file under
 * the Cocos2d-x writable path. getLoginRecord and setLoginRecord are the two halves of that file
 * format and use the same keys. logout chains them: load, drop the access token, clear the
 * identity, save. The lifecycle, intent and activity-result hooks take no action, except that
 * onCreate stores the activity.
 */
package com.lorririo.usdk;

import android.app.Activity;
import android.content.Intent;

import com.lorririo.zpoww.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class USDKApi {
	/**
	 * Set and returned as-is by setUserListener and getUserListener; null until a listener is set.
	 */
	static private UserListener userListener = null;
	/**
	 * Set by onCreate; null before onCreate runs.
	 */
	static private Activity main_activity = null;

	/**
	 * 设置截屏接口
	 */
	public static void setScreenCapturer(ScreenImageCapturer capturer) 
	{
	}

	public static void onCreate(Activity mainActivity) {
		main_activity = mainActivity;
		//onCreate
		Log.d("USDKApi::onCreate");
		return;
	}


	public static void onResume(Activity mainActivity) {
		//onResume
		return;
	}

	public static void onPause(Activity mainActivity) {
		//onPause
		return;
	}

	public static void onStop(Activity mainActivity) {
		//onStop
		return;
	}

	public static void onDestroy(Activity mainActivity) {
		//OnDestroy
		return;
	}

	public static void onRestart(Activity mainActivity) {
		//onRestart
		return;
	}

	public static void handleIntent(Intent intent) 
	{
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}
	
	/**
	 * Replaces any earlier listener; passing null clears it.
	 */
	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static UserListener getUserListener() {
		return userListener;
	}

	/**
	 * 登录
	 */
	public static void login(final ePlatform platform) 
	{
		// Each branch only logs; QQ shares the default branch and is logged as an error, the same
		// as any other unlisted value.
		switch(platform) {
		case WX:
			Log.d("USDKApi::login - WX");
			break;
		case Guest:
			Log.d("USDKApi::login - Guest");
			break;
		case QQ:
		default:
			Log.d("USDKApi::login - Err");
			break;
		}
	}
	
	/**
	 * 注销登陆
	 */
	public static void logout() {
		// Works on a fresh UserLoginRet: if no record can be read, the constructor defaults are
		// what gets saved, so the file is rewritten either way.
		Log.d("USDKApi::logout");
		UserLoginRet ret = new UserLoginRet();
		getLoginRecord(ret);
		// Must run before platform is reset, because delAccessToken removes the token whose type
		// equals the current platform; after the reset it would look for the None value instead.
		// Pay and refresh tokens stay in the record.
		ret.delAccessToken();
		ret.open_id = "";
		ret.platform = ePlatform.None.val();
		setLoginRecord(ret);
	}

	/**
	 * 切换用户
	 */
	public static boolean switchUser(boolean isLandscape)
	{
		// Returns true without reading isLandscape.
		return true;
	}

	/**
	 * 购买道具
	 */
	public static void buyGoods(final boolean isLandscape, final String zoneId, final PayItem payItem, final String pf, final byte[] pfKey, final String openId, final String openKey, final PayListener listener) 
	{
		// The platform is fixed here, so the switch takes the WX branch, which only logs; none of
		// the parameters is read.
		ePlatform platform = ePlatform.WX;
		switch(platform) {
		case WX:
			Log.d("USDKApi::buyGoods - WX");
			break;
		case QQ:
		case Guest:
		default:
			Log.d("USDKApi::buyGoods - Err");
			break;
		}
	}
	
	/* 取登陆结果
	 * 
	 */
    public static int getLoginRecord(UserLoginRet loginRet) {
    	// Returns 1 and fills loginRet only when the file reads and every expected key parses;
    	// otherwise returns 0 and leaves loginRet as it was. A missing file raises
    	// FileNotFoundException, an IOException, so the buffer stays empty, the JSON parse fails
    	// and the result is 0.
    	boolean succ = false;
		Log.d("getLoginRecord - begin");
        // Same path setLoginRecord writes; the two must match for a saved login to be found.
        String fileName = Cocos2dxHelper.getCocos2dxWritablePath() + "/usdkdata.json";
		Log.d("getLoginRecord : " + fileName);
		StringBuffer buffer = new StringBuffer();
		BufferedReader br = null;
		try{
			FileInputStream is = new FileInputStream(fileName);
			// InputStreamReader without a charset uses the platform default, the same default the
			// writer in setLoginRecord uses.
			br = new BufferedReader(new InputStreamReader(is));
			int c = 0;
			while(true)
	        {
				// Reads one char at a time until read returns -1 at end of stream.
				if ((c = br.read()) == -1) {
					break;
				}
				buffer.append((char)c);
	        } 
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try{
					br.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("getLoginRecord : length = " + buffer.length());

		JSONObject jobj = null;
		try{
			// An empty or cut-off buffer makes the constructor throw, leaving jobj null.
			jobj = new JSONObject(buffer.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
		if (jobj != null){
			// Values go into a temporary object first: the getters throw on a missing or mistyped
			// key, and that skips the copy into loginRet, so a partial record never reaches the
			// caller.
			UserLoginRet retTemp = new UserLoginRet();
			try {
				retTemp.platform = jobj.getInt("platform");
				retTemp.open_id = jobj.getString("open_id");
				retTemp.nick_name = jobj.getString("nick_name");
				retTemp.setUserType(jobj.getInt("user_type"));
				retTemp.setRegChannel(jobj.getString("reg_channel"));
				retTemp.setLoginType(jobj.getInt("login_type"));
				retTemp.pf = jobj.getString("pf");
				retTemp.pf_key = jobj.getString("pf_key");
				retTemp.create_timestamp = jobj.getLong("create_timestamp");
				retTemp.update_timestamp = jobj.getLong("update_timestamp");
				Log.d("getLoginRecord : platform_1 = " + retTemp.platform);
				// Each element needs type, value and expiration; one bad element fails the whole
				// read.
				JSONArray jtokens = jobj.getJSONArray("tokens");
				for (int i = 0; i < jtokens.length(); ++i) {
					JSONObject jtoken = jtokens.getJSONObject(i);
					UserToken token = new UserToken();
					token.type = jtoken.getInt("type");
					token.value = jtoken.getString("value");
					token.expiration = jtoken.getLong("expiration");
	                retTemp.token.add(token);
	                
	                Log.d("getLoginRecord : token.type = " + token.type);
	                Log.d("getLoginRecord : token.value length = " + token.value.length());
	                Log.d("getLoginRecord : token.expiration = " + token.expiration);
				}
				loginRet.copy(retTemp);
				// Overwrites the ret that copy just took from retTemp, which came from the
				// no-argument constructor.
				loginRet.ret = 0;
				succ = true;
				Log.d("getLoginRecord : platform_2 = " + loginRet.platform);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d("getLoginRecord - end -> " + ((succ)? 1:0));
		return (succ)? 1:0;
    }
    
    /**
     * Writes every field getLoginRecord reads, under the same keys, replacing the file's earlier
     * contents because FileOutputStream truncates. Returns 1 on success and 0 if opening, writing
     * or closing throws.
     */
    public static int setLoginRecord(UserLoginRet ret) {
		Log.d("setLoginRecord - begin");
        String fileName = Cocos2dxHelper.getCocos2dxWritablePath() + "/usdkdata.json";
		Log.d("setLoginRecord : " + fileName);	

		JSONObject jobj = new JSONObject();
		try{
			Log.d("setLoginRecord : open_id = " + ret.open_id);
			Log.d("setLoginRecord : token_count = " + ret.token.size());
			jobj.put("platform", ret.platform);
			jobj.put("open_id", ret.open_id);
			jobj.put("nick_name", ret.nick_name);
			jobj.put("user_type", ret.getUserType());
			jobj.put("reg_channel", ret.getRegChannel());
			jobj.put("login_type", ret.getLoginType());
			jobj.put("pf", ret.pf);
			jobj.put("pf_key", ret.pf_key);
			jobj.put("create_timestamp", ret.create_timestamp);
			jobj.put("update_timestamp", ret.update_timestamp);
			JSONArray jarray = new JSONArray();
			for (int i = 0; i < ret.token.size(); ++i) {
				UserToken token = ret.token.get(i);
				JSONObject jobjTemp = new JSONObject();
				jobjTemp.put("type", token.type);
				jobjTemp.put("value", token.value);
				jobjTemp.put("expiration", token.expiration);
				jarray.put(jobjTemp);
			}
			jobj.put("tokens", jarray);
		}catch(JSONException e) {
			e.printStackTrace();
		}
		String jsons = jobj.toString();
		Log.d("setLoginRecord : jsons length = " + jsons.length());

		BufferedWriter bw = null;
		int result = 1;
		try{
			FileOutputStream os = new FileOutputStream(fileName);
			bw = new BufferedWriter(new OutputStreamWriter(os));
			bw.write(jsons);
		} catch(IOException e) {
			e.printStackTrace();
			result = 0;
		} finally {
			if (bw != null) {
				try{
					// Closing flushes the BufferedWriter, so a failure here also counts as a
					// failed write.
					bw.close();
				} catch(IOException e) {
					e.printStackTrace();
					result = 0;
				}
			}
		}

		Log.d("setLoginRecord - end");

		return result;
    }
}
