/*
 * Holds user profile strings, each starting empty so toString prints blank values rather than null
 * unless a caller assigns null. toString starts from Object's identity text and adds one labeled
 * line per field, with snake-case labels in an order that differs from the field order.
 */
package com.lorririo.usdk;

/** 用户信息 */
public class PersonInfo 
{
	public String openId = "";
	public String nickName = "";
	public String userId = "";
	public String gender = "";
	public String pictureSmall = "";
	public String pictureMiddle = "";
	public String pictureLarge = "";
	public String country = "";
	public String province = "";
	public String city = "";

	public String toString() {
		String txt;
		txt = super.toString();
		txt += "UserInfoResponse json: \n";
		txt += "nick_name: " + nickName + "\n";
		txt += "open_id: " + openId + "\n";
		txt += "userId: " + userId + "\n";
		txt += "gender: " + gender + "\n";
		txt += "picture_small: " + pictureSmall + "\n";
		txt += "picture_middle: " + pictureMiddle + "\n";
		txt += "picture_large: " + pictureLarge + "\n";
		txt += "provice: " + province + "\n";
		txt += "city: " + city + "\n";
		txt += "country: " + country + "\n";
		return txt;
	}

}
