/*
 * Wraps the user_info preferences file to read the signed-in user's stored fields, and gathers
 * static helpers for the version name, toasts and reply parsing. When a key is missing, the
 * getters return defaults: empty strings, "0" for the notice count and false for the flags.
 * getJsonString turns a raw reply into a BaseResult through Decrypt_Utils and org.json. JsonToBean
 * then maps the kept JSON text onto a class with Gson.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 登录用户的数据（保存在 SharedPreferences 中）及公共方法
 */
public class PublicUtils {
	private Context context;
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	// 已登录时不为空
	public String getIsLogin() {
		return sp.getString("isLogin", "");
	}

	public String getUid() {
		return sp.getString("uid", "");
	}

	public String getOauth_token() {
		return sp.getString("oauth_token", "");
	}

	public String getOauth_token_secret() {
		return sp.getString("oauth_token_secret", "");
	}

	public String getUname() {
		return sp.getString("uname", "");
	}

	public String getUface() {
		return sp.getString("uface", "");
	}

	public String getBalance() {
		return sp.getString("balance", "");
	}

	public void setBalance(String balance) {
		// commit writes synchronously, so the new balance is stored before this method returns.
		sp.edit().putString("balance", balance).commit();
	}

	// 未读通知数，没有时为 "0"
	public String getNoticeNum() {
		return sp.getString("noticeNum", "0");
	}

	// 是否有未读私信
	public boolean getMailNum() {
		return sp.getBoolean("mailNum", false);
	}

	// 用户是否设置了自己的背景图
	public boolean getIsUserBg() {
		return sp.getBoolean("isUserBg", false);
	}

	public void setIsUserBg(boolean isUserBg) {
		sp.edit().putBoolean("isUserBg", isUserBg).commit();
	}

	// 设备号
	public String getImeiNum() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 解密服务器返回的数据，读出 code 和 msg
	 */
	public static BaseResult getJsonString(String reply) {
		// A null reply, which CCM_File_down_up returns on failure, becomes code 0 with a
		// connection-failure message and no JSON.
		if (reply == null) {
			return new BaseResult(0, "连接服务器失败", null);
		}
		try {
			String data = Decrypt_Utils.decode("YOUR_KEY", reply);
			// A failed decryption, text that is not a JSON object, or a missing or non-integer
			// code all fall into the catch below with code 0.
			JSONObject json = new JSONObject(data);
			// msg is optional and becomes "" when absent; the full decrypted text is kept so that
			// callers can parse the rest with JsonToBean.
			return new BaseResult(json.getInt("code"), json.optString("msg"), data);
		} catch (Exception e) {
			return new BaseResult(0, "服务器返回的数据无法读取", null);
		}
	}

	public static <T> T JsonToBean(String json, Class<T> c) {
		// Builds a new Gson for each call; empty input gives null, and malformed text throws
		// JsonSyntaxException.
		return new Gson().fromJson(json, c);
	}
}
