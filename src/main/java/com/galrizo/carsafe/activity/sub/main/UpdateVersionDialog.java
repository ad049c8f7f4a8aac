/*
 * Shows a confirm-style screen telling the user that a new app version, named by
 * SysModel.serverVersionName, has been downloaded, and starts installing it when confirm is
 * pressed. onCreate inflates the common confirm layout, fills its title and description, and wires
 * the confirm button. The click opens carsafeNew.apk from the app's files directory with the
 * package-installer MIME type and then finishes this screen.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.sysmodel.SysModel;

import java.io.File;

public class UpdateVersionDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("seg", "installing");
        Context context = getApplicationContext();
        View view = View.inflate(context,
                R.layout.common_affirm_dialog, null);
        setContentView(view);
        String title = "发现新的《车安网》安卓软件";
        String describe = "尊敬的用户:\n新版本的《车安网》安卓软件已"
                + "下载到本机，版本号:" + SysModel.serverVersionName
                + ".\n建议您点击确定按钮替换安装，以获取更多功能。\n在"
                + "安装后，所有的数据都将进行保留，不会对以前的数据有"
                + "任何影响！\n祝您使用愉快。";
        Button confirm = (Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The intent is started from the application context rather than an activity,
                // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "carsafeNew.apk")),
                        "application/vnd.android.package-archive");
                getApplicationContext().startActivity(intent);
                finish();
            }
        });
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        TextView describeTextView = (TextView) view.findViewById(R.id.describe);
        titleTextView.setText(title);
        describeTextView.setText(describe);
    }
}
