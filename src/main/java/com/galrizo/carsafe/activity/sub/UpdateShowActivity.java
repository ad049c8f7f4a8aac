/*
 * Shows a blocking install prompt for a new app version, and hands the downloaded package to the
 * system installer only when that package matches this app. When the launching intent carries a
 * "vercode" extra, onCreate builds a dialog that swallows every key, so only its accept button
 * closes it. Accepting calls installNewSys, which checks the file with isSignedAsThisApp before
 * starting the installer view. The activity also adds itself to the application's activity list
 * and turns the HOME key into a no-op.
 */
package com.galrizo.carsafe.activity.sub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.activity.SubBaseActivity;
import com.galrizo.carsafe.app.CheannetApllication;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateShowActivity extends SubBaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.welcome);
		CheannetApllication.sysApp.activityList.add(this);
		Intent intent = getIntent();
		if(intent.hasExtra("vercode")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					return true;
				}
			});
			// The version text shown in the title comes straight from the "vercode" extra.
			builder.setTitle("发现新的《车安网》安卓软件版本："+intent.getStringExtra("vercode"));
			String message = "尊敬的用户:\n新版本的车圣宝典已下载到本机，点击确定按钮安装。\n如果您在使用过程中有任何建议，请通过《车圣宝典官网》或者《问题建议》功能提出，我们将在第一时间答复您。";
			builder.setMessage(message);
			builder.setIcon(R.drawable.help_set_car);
			builder.setPositiveButton("我接受", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					installNewSys();
				}
			});
			builder.create().show();
		}
	}
	private void installNewSys(){
		// The new package is expected under this fixed name in the app's own files, where the services store it.
		File apkFile = new File(getFilesDir(), "carsafeNew.apk");
		// The install intent is only built when the package name and signature check passes.
		if(isSignedAsThisApp(apkFile)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile),
					    "application/vnd.android.package-archive");
			startActivity(intent);
		}
		// Runs whether or not the installer was started, so a file that fails the check just
		// closes this screen with no message.
		finish();
	}
	/**
	 * Returns true only when the archive parses, carries at least one signature, declares the
	 * running app's package name, and has a signature set equal to the installed one. Comparing as
	 * sets ignores order and duplicates: archive [B, A] matches installed [A, B], but [A] does not
	 * match [A, B]. getPackageArchiveInfo gives null for an unreadable file, which also yields
	 * false, as does a NameNotFoundException for this app's own package.
	 */
	private boolean isSignedAsThisApp(File apkFile){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| ownInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@Override
	public void onAttachedToWindow() {
	   // from Android 4.0 on, a type change of an added window throws
	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	      getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	   super.onAttachedToWindow();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // HOME is reported as handled without reaching super; every other key gets the default
	   // handling.
	   return (keyCode == KeyEvent.KEYCODE_HOME) ? true : super.onKeyDown(keyCode, event);
	}
}
