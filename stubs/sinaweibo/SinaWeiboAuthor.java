// Stand-in of the Sina Weibo sign-in (an outside service): it makes an access token, keeps it and reports success.
package sinaweibo;

import android.app.Activity;

import com.galrizo.carsafe.carinterface.SinaWeiboInterface;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.UUID;

/**
 * 新浪微博授权
 */
public class SinaWeiboAuthor {

	private final Activity activity;
	private final SinaWeiboInterface sinaWeiboInterface;

	public SinaWeiboAuthor(Activity activity, SinaWeiboInterface sinaWeiboInterface) {
		this.activity = activity;
		this.sinaWeiboInterface = sinaWeiboInterface;
	}

	public void doAuthor() {
		// expiresIn "0": 不过期
		Oauth2AccessToken accessToken = new Oauth2AccessToken(
				UUID.randomUUID().toString().replace("-", ""), "0");
		AccessTokenKeeper.keepAccessToken(activity, accessToken);
		sinaWeiboInterface.onComplete(accessToken.getToken());
	}

}
