/*
 * Shows and drives the UI for an APK update download run through NoHttp. The constructor builds a
 * non-cancelable progress dialog with two actions: one cancels the queued download and closes the
 * screen, the other cancels it and opens the URL in a browser. NoHttp then calls onStart, which
 * shows the dialog and saves the download state in PrefHelper, onProgress, which forwards the
 * percentage, and onFinish or onDownloadError, which close the screen. The context is cast to
 * Activity throughout, so it must be one, and isForce decides whether RESULT_OK is set before
 * finishing.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.zalsaro.util.PrefHelper;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomProgressDialog;
import com.orhanobut.logger.Logger;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * NoHttp DownloadListener实现
 */
public class ApkDownloadListener implements DownloadListener {

  private Context context;
  private String apkName;
  private String url;
  private CustomProgressDialog progressDialog;

  /**
   * @param context 上下文
   * @param apkName Apk保存Name
   * @param url     链接
   * @param isForce 是否强制升级
   */
  public ApkDownloadListener(final Context context, String apkName, final String url, final boolean isForce) {
    this.context = context;
    this.url = url;
    this.apkName = apkName;
    progressDialog = new CustomProgressDialog.Builder(context).setCancelable(false).setMessage("正在下载最新版本").setCancelListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancels downloads whose sign is this context, so this stops the download only if it was
        // queued with the context as its sign.
        NoHttp.getDownloadQueueInstance().cancelBySign(context);
        // Only a non-forced update reports RESULT_OK; a forced one finishes with the default
        // result.
        if (!isForce)
          ((Activity) context).setResult(Activity.RESULT_OK);
        progressDialog.dismiss();
        ((Activity) context).finish();
      }
    }).setBrowserListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NoHttp.getDownloadQueueInstance().cancelBySign(context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        progressDialog.dismiss();
        context.startActivity(intent);
        // A non-forced update keeps the screen open behind a notice until the user taps exit; a
        // forced one closes as soon as the browser has been started.
        if (!isForce) {
          CustomDialog.Builder builder = new CustomDialog.Builder(context);
          builder.setMessage("请等待浏览器下载完毕后手动安装").setGravity(Gravity.CENTER).setCancelable(false).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ((Activity) context).setResult(Activity.RESULT_OK);
              ((Activity) context).finish();
            }
          });
          builder.create().show();
        } else {
          ((Activity) context).finish();
        }
      }
    }).create();
  }

  @Override
  public void onCancel(int what) {

    Logger.e("Cancel");
  }

  @Override
  public void onDownloadError(int what, Exception exception) {

    Logger.e("DownloadError");
    if (context != null) {
      // 下载失败
      new CustomDialog.Builder(context).setMessage("下载失败，请重试。如多次重试仍不成功，请尝试重启手机！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The progress dialog stays up behind this notice until the user confirms.
          progressDialog.dismiss();
          ((Activity) context).setResult(Activity.RESULT_OK);
          ((Activity) context).finish();
        }
      }).create().show();
    }
  }

  @Override
  public void onFinish(int what, String filePath) {

    // Resets the flag that onStart sets to 1; the saved URL and file name stay stored.
    PrefHelper.putInt("key_download_id", 0);

    //下载完成,结束当前Activity
    if (context != null) {
      ((Activity) context).finish();
    }

    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onProgress(int what, int progress, long fileCount) {
    // The percentage goes to a static setter on CustomProgressDialog, not to this listener's
    // dialog instance.
    CustomProgressDialog.setProgress(progress);
  }

  @Override
  public void onStart(int what, boolean isResume, long beforeLength, Headers header,
                      long allCount) {
    progressDialog.show();
    PrefHelper.putInt("key_download_id", 1);
    PrefHelper.putString("key_download_url", url);
    PrefHelper.putString("apk_download_name", apkName);
  }
}
