/*
 * String key constants named url, title and my_user_server_seq.
 */
package com.lorririo.zpoww.util;

public class ParamInfo {

	public static final String URL = "url";

	public static final String TITLE = "title";

	public static final String MY_USER_SERVER_SEQ = "my_user_server_seq";

}
