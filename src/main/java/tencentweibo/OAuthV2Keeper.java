/*
 * Saves, clears and restores an OAuthV2 authorization in a private SharedPreferences file. Only
 * the access token, expiry, openid and status are stored. readOAuthV2 builds a new OAuthV2 from
 * TencentWeiboConstants each time and copies the stored values into it.
 */
package tencentweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * 在 SharedPreferences 中保存腾讯微博的授权信息
 */
public class OAuthV2Keeper {

	private static final String PREFERENCES_NAME = "tencent_weibo_oauthv2";
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_EXPIRES_IN = "expiresIn";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_STATUS = "status";

	public static void keepOAuthV2(Context context, OAuthV2 oAuth) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_ACCESS_TOKEN, oAuth.getAccessToken());
		// The expiry is kept as the string getExpiresIn returns, with no conversion to a number.
		editor.putString(KEY_EXPIRES_IN, oAuth.getExpiresIn());
		editor.putString(KEY_OPENID, oAuth.getOpenid());
		editor.putInt(KEY_STATUS, oAuth.getStatus());
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key of this file.
		editor.clear();
		editor.commit();
	}

	/**
	 * 读取保存的授权信息;没有保存时 getAccessToken() 为 null,不返回 null
	 */
	public static OAuthV2 readOAuthV2(Context context) {
		// Client id, secret and redirect address are set from the constants on every read, never
		// from storage.
		OAuthV2 oAuth = new OAuthV2(TencentWeiboConstants.redirectUri);
		oAuth.setClientId(TencentWeiboConstants.clientId);
		oAuth.setClientSecret(TencentWeiboConstants.clientSecret);
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		oAuth.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, null));
		oAuth.setExpiresIn(pref.getString(KEY_EXPIRES_IN, null));
		oAuth.setOpenid(pref.getString(KEY_OPENID, null));
		// Without a stored status, the new object's own status is written back, so it stays
		// unchanged.
		oAuth.setStatus(pref.getInt(KEY_STATUS, oAuth.getStatus()));
		return oAuth;
	}

}
