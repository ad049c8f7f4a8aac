package sinaweibo;

import android.app.Activity;

import com.galrizo.carsafe.carinterface.SinaWeiboInterface;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.UUID;

/**
 * 新浪微博授权。新浪的登录服务在应用之外,这里是它的替身:
 * 生成一个 access token,保存后回调 onComplete。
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
