/*
 * Static helpers shared by the screens: the saved login in the "userinfo" preferences, toasts,
 * progress dialogs and an md5 digest.
 */
package com.belvedor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvedor.Model.UserDetail;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OtherManager {
	/**
	 * Fixed at class load from Configuration, so it is false here.
	 */
	public static final boolean DEBUG = Configuration.getDebug();
	private static final String USER_PREF = "userinfo";

	public static UserDetail getUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		UserDetail user = new UserDetail();
		// When nothing is saved, userId is "0", the logged-out value, and the strings are empty.
		user.userId = pref.getString("userId", "0");
		user.userName = pref.getString("userName", "");
		user.password = pref.getString("password", "");
		user.trueName = pref.getString("trueName", "");
		user.bAutoLogin = pref.getBoolean("bAutoLogin", false);
		return user;
	}

	public static void saveUserInfo(Context context, UserDetail user) {
		// commit writes synchronously, so a getUserInfo call right after sees the new values.
		context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit()
				.putString("userId", user.userId)
				.putString("userName", user.userName)
				.putString("password", user.password)
				.putString("trueName", user.trueName)
				.putBoolean("bAutoLogin", user.bAutoLogin)
				.commit();
	}

	/**
	 * Only these three keys change; password and bAutoLogin keep their saved values.
	 */
	public static void saveUserIDAndName(Context context, String userId, String userName, String trueName) {
		context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit()
				.putString("userId", userId)
				.putString("userName", userName)
				.putString("trueName", trueName)
				.commit();
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** Lowercase hex md5 of the text, as the server compares passwords. */
	public static String md5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x pads with leading zeros, so a digest whose first byte is 0x0a still gives 32
			// characters starting with "0a", where BigInteger alone would drop the zero.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to support MD5 and UTF-8, so these branches are not
			// expected to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static ProgressDialog createProgressDialog(Context context, String message) {
		// Returned without being shown; the caller calls show().
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
