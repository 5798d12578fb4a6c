/*
 * Shows an update dialog set up through the three setters, which must be called before show. Any
 * needUpdate other than 2, not only 1, gives the optional dialog. In that dialog, the cancel
 * button and the back key call onCancelClick with an empty string. The update button opens
 * downLoadUrl through ACTION_VIEW in both modes.
 */
package com.norretia.juhesdk.middle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.norretia.juhesdk.sdk.CheckUpdateCallback;

/**
 * 更新弹窗：need为1时可取消，为2时强制更新、无法关闭
 */
public class CheckUpdateView {
    private static final String TAG = "CheckUpdateView";
    private final Activity activity;
    private final CheckUpdateCallback callback;
    private int needUpdate;
    private String downLoadUrl = "";
    private String updateContent = "";

    public CheckUpdateView(Activity activity, CheckUpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void show() {
        final boolean force = needUpdate == 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(updateContent)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancelClick("");
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.onCancelClick("");
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // Outside taps are ignored even for the optional dialog, so it can only be cancelled with
        // the cancel button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns the button only after show; setting its click listener directly
        // replaces AlertDialog's automatic dismiss, which lets a forced dialog stay up.
        dialog.show();
        // 强制更新时点击更新后弹窗保留
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the URL, the ActivityNotFoundException is logged and the
                    // dialog behaves as after a normal click.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downLoadUrl)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "无法打开下载地址: " + downLoadUrl, e);
                }
                // Only the optional dialog closes; dismiss is not a cancel, so onCancelClick is
                // not called after an update click.
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }
}
