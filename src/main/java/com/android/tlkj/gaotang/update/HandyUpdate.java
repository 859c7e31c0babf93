/*
 * Fetches version JSON from the given URL with Ion and parses it in the callback through
 * GsonUtils. If the first listed version has a higher versionCode than the installed package, an
 * alert offers to open its URL. Otherwise a toast says the app is current, but only when
 * UpdateParam asks for it. Request and parse failures end the check without any feedback.
 */
package com.android.tlkj.gaotang.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.data.model.BaseResult;
import com.android.tlkj.gaotang.util.GsonUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * 检查新版本：服务器版本号高于已安装版本时弹框提供下载
 */
public class HandyUpdate {

    public static void update(Context context, String url) {
        // The default options leave updatePrompt false, so a check that finds no newer version
        // shows nothing.
        update(context, url, new UpdateParam.Builder(context).build());
    }

    public static void update(final Context context, String url, final UpdateParam param) {
        Ion.with(context)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        VersionResult versionResult = GsonUtils.fromJson(result, VersionResult.class);
                        // A malformed or invalid response, a missing list or an empty list ends
                        // the check silently.
                        if (versionResult == null || !versionResult.isValid() || versionResult.list == null || versionResult.list.isEmpty()) {
                            return;
                        }
                        // Only the first list entry is compared; later entries are ignored.
                        final Version version = versionResult.list.get(0);
                        // The comparison is strict, so equal codes count as current. For example,
                        // server 5 against installed 5 takes the toast branch.
                        if (version.versionCode > installedVersionCode(context)) {
                            new AlertDialog.Builder(context)
                                    .setTitle("发现新版本 " + version.versionName)
                                    .setMessage(version.content)
                                    .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The download button hands the URL to whichever app
                                            // handles ACTION_VIEW, such as a browser, instead of
                                            // downloading inside the app.
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        } else if (param.updatePrompt) {
                            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive server code look newer.
            return 0;
        }
    }

    /**
     * Gson fills these fields from JSON keys of the same names.
     */
    static class Version {
        int versionCode;
        String versionName;
        String url;
        String content;
    }

    static class VersionResult extends BaseResult<Version> {
    }
}
