/*
 * Routes a finished video to a particular installed app, chosen by an integer target code.
 * shareFile always lets BaseShareHelper handle the target first. For five codes it then checks
 * that the matching package is enabled, and either shows a centred "not installed" toast or hands
 * the Uri to IntentUtils. Any other code gets no extra handling, canShare always allows sharing,
 * and activity results are ignored.
 */
package com.jalralin.utils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class ShareTargetHandler extends BaseShareHelper {
    public ShareTargetHandler(AppCompatActivity activity, ShareListener listener,
                              String videoPath, String shareTitle) {
        super(activity, listener, videoPath, shareTitle);
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void shareFile(int target, Uri uri) {
        // The base handling runs for every target, including codes this switch does not list.
        super.shareFile(target, uri);
        switch (target) {
            case 12307:
                // A disabled or missing package shows the toast and breaks out of the switch
                // without sharing.
                if (!AppUtils.isAppEnabled(activity, "com.tencent.mm")) {
                    showNotInstalledToast(activity.getString(
                            R.string.app_wechat_name));
                    break;
                }
                shareToWeChat(uri ,0);
                break;
            case 12306:
                if (!AppUtils.isAppEnabled(activity, "com.sina.weibo")) {
                    showNotInstalledToast(activity.getString(R.string.app_weibo_name));
                    break;
                }
                shareToWeibo(uri);
                break;
            case 12305:
                if (!AppUtils.isAppEnabled(activity, "com.ss.android.ugc.aweme")) {
                    showNotInstalledToast(activity.getString(R.string.app_tiktok_name));
                    break;
                }
                IntentUtils.shareToTikTok(activity, shareTitle, uri);
                break;
            case 12309:
                if (!AppUtils.isAppEnabled(activity, "com.smile.gifmaker")) {
                    showNotInstalledToast(activity.getString(R.string.app_kwai_name));
                    break;
                }
                IntentUtils.shareToKwai(activity, shareTitle, uri);
                break;
            case 12310:
                if (!AppUtils.isAppEnabled(activity, "tv.danmaku.bili")) {
                    showNotInstalledToast(activity.getString(R.string.app_bilibili));
                    break;
                }
                // This case passes the base class's shareSource instead of the uri argument.
                IntentUtils.shareToBilibili(activity, shareSource);
                break;

            default:
                break;
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showNotInstalledToast(String support) {
        Toast toast = Toast.makeText(activity,
                String.format(activity.getString(R.string.app_not_installed_title), support),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }



    private void shareToWeChat(Uri uri, int targetScene) {
        IntentUtils.shareToWeChat(activity, "video/*", uri);
    }

    private void shareToWeibo(Uri uri) {
        IntentUtils.shareToWeibo(activity, "video/*", uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
