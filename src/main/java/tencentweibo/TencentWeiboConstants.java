/*
 * Static client id, secret and redirect address that OAuthV2Keeper.readOAuthV2 sets on each
 * OAuthV2 it builds.
 */
package tencentweibo;

/**
 * 腾讯微博应用的配置(占位值,不是真实的应用密钥)
 */
public class TencentWeiboConstants {

	public static final String clientId = "TENCENT_WEIBO_CLIENT_ID";
	public static final String clientSecret = "TENCENT_WEIBO_CLIENT_SECRET";
	public static final String redirectUri = "http://localhost/tencentweibo/callback";

}
