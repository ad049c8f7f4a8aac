// Stand-in for the Tencent Weibo SDK: the sign-in page; it finishes at once, returning (result code 2) the OAuthV2 from extra "oauth" signed in.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity {
	public static final int RESULT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oauth == null) oauth = new OAuthV2();
		// Sets only the token and status; the SDK's page also fills openid and expiresIn.
		oauth.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
		oauth.setStatus(0);
		Intent result = new Intent();
		result.putExtra("oauth", oauth);
		setResult(RESULT_CODE, result);
		finish();
	}
}
