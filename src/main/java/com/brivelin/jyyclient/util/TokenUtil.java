/*
 * Builds a TokenAPI for the first stored user, stamped with an estimate of the server clock. The
 * estimate comes from a server time and device time pair saved in the "userTime" preferences. The
 * stored password is Base64-decoded and then DES-decrypted before it is passed on.
 */
package com.brivelin.jyyclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.util.DESUtil;

import com.brivelin.jiaoyuyun.token.TokenAPI;

/**
 * 校准时间并获取Token
 * 
 */
public class TokenUtil {

	/**
	 * Holds serverTime and currentTime, which are read here as a pair.
	 */
	private SharedPreferences sp;
	private UserInfoDaoImpl<UserInfo> dao;
	private Context context;

	public TokenUtil(Context context) {
		this.context = context;
		dao = new UserInfoDaoImpl<UserInfo>(context);
		sp = context.getSharedPreferences("userTime", Context.MODE_PRIVATE);
	}

	/**
	 * 获取Token
	 */
	public TokenAPI getToken() {
		long old_serverTime = sp.getLong("serverTime", 0);
		long old_currentTime = sp.getLong("currentTime", 0);

		// For example, a saved server time of 1,000,000 and a saved device time of 990,000, with
		// the device now at 995,000, give 1,005,000: the 10,000 ms offset is kept.
		long current_currentTime = System.currentTimeMillis();
		// The saved server time moves on with the device clock, since the elapsed time starts
		// again at each boot. With no time saved yet this is the device clock.
		long current_serverTime = old_serverTime + (current_currentTime - old_currentTime);
		// Only the first stored user is used; no choice is made among several.
		UserInfo userInfo = dao.findFirst();
		// The decrypted bytes become a String in the platform default charset and are passed as
		// TokenAPI's password argument.
		byte[] desDecode = DESUtil.desDecode(Base64.decode(userInfo.getPassword(), Base64.DEFAULT), "CHANGEME");
		String MD5Pwd = new String(desDecode);
		TokenAPI tokenAPI = TokenAPI.create(userInfo.getUserID(), MD5Pwd, current_serverTime);

		return tokenAPI;
	}

}
