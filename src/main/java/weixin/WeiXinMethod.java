/*
 * Shares text or an image to the WEIXIN_PACKAGE client through ACTION_SEND intents limited to that
 * package. The constructor checks once whether the package is installed and whether it has an
 * activity for plain-text sends. Both send methods return early unless that check passed. send
 * then aims at the friend or timeline screen when that activity resolves, and otherwise leaves the
 * choice to the package.
 */
package weixin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 分享到微信。没有微信 SDK,通过系统分享 Intent 交给微信客户端(com.tencent.mm);
 * 未安装微信时 getWeixinInstalled()/getHasReg() 为 false,发送方法什么也不做。
 */
public class WeiXinMethod {

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";
	/**
	 * 微信中"发送给朋友"和"分享到朋友圈"的界面
	 */
	private static final String WEIXIN_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String WEIXIN_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	private final Context context;
	private final boolean installed;
	private final boolean hasReg;

	public WeiXinMethod(Context context) {
		this.context = context;
		// Both checks run once here, so installing or removing the client later goes unseen by
		// this object.
		this.installed = isWeixinInstalled();
		// 能否把分享交给微信:微信已安装且有接收分享的界面
		this.hasReg = installed && !context.getPackageManager()
				.queryIntentActivities(shareIntent("text/plain"), 0).isEmpty();
	}

	public boolean getWeixinInstalled() {
		return installed;
	}

	public boolean getHasReg() {
		return hasReg;
	}

	/**
	 * 分享图片,isTimeLine 为 true 时分享到朋友圈,否则发送给朋友
	 */
	public void doWEIXIN(Bitmap bitmap, boolean isTimeLine) {
		if (!hasReg) {
			return;
		}
		// The image is first saved into the shared image store under the title carsafe, because
		// the send carries only a Uri; a null path means the insert failed, and nothing is sent.
		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"carsafe", null);
		if (path == null) {
			return;
		}
		Intent intent = shareIntent("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		send(intent, isTimeLine);
	}

	/**
	 * 分享文字,isTimeLine 为 true 时分享到朋友圈,否则发送给朋友
	 */
	public void sendTextWX(String text, boolean isTimeLine) {
		if (!hasReg) {
			return;
		}
		Intent intent = shareIntent("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		send(intent, isTimeLine);
	}

	private boolean isWeixinInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Intent shareIntent(String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.setPackage(WEIXIN_PACKAGE);
		// Needed because context may not be an Activity, and starting an activity from another
		// kind of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 微信有对应界面时直接打开它,否则交给微信自己选择
	 */
	private void send(Intent intent, boolean isTimeLine) {
		// Working on a copy keeps the original intent, limited to the package but without a
		// component, usable as the fallback.
		Intent target = new Intent(intent);
		target.setComponent(new ComponentName(WEIXIN_PACKAGE,
				isTimeLine ? WEIXIN_TIMELINE_UI : WEIXIN_FRIEND_UI));
		if (target.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(target);
		} else {
			context.startActivity(intent);
		}
	}

}
