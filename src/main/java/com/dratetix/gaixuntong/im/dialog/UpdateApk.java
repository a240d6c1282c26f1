/*
 * Checks the installed version against a server-supplied ApkInfoBean and, if they differ, offers
 * an update, downloads the APK with DownloadTask and opens it with the package installer. The
 * constructor only posts UPDATEAPP to mHandler, so initDialog builds the prompt afterwards.
 * Tapping 更新 shows mProgressDialog and calls downLoadFile. DownloadTask gets mHandler, whose
 * PROGRESSING and UPDATERR messages route to calculatePercent and connetErrDialog. downLoadFile
 * sets dt and filepath, which calculatePercent reads, so progress must only arrive after a
 * download has started.
 */
package com.dratetix.gaixuntong.im.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dratetix.gaixuntong.im.bean.ApkInfoBean;
import com.dratetix.gaixuntong.im.util.DownloadTask;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;

import java.io.File;

/**
 * 版本更新和下载文件
 */
public class UpdateApk {

    private static final int UPDATEAPP = 2;
    public static final int UPDATERR = 0;
    public static final int PROGRESSING = 1;
    /**
     * Set once by the static block and ends with a slash, so downLoadFile appends the file name
     * straight onto it.
     */
    public static String ROOT_PATH;

    private String filepath;
    private DownloadTask dt;
    private ProgressDialog mProgressDialog;
    private Activity mContext;
    private ApkInfoBean mBean;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs UpdateApk;
     * overriding dispatchMessage sends every message through this switch, and unknown codes are
     * dropped.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case PROGRESSING:
                    calculatePercent();
                    break;

                case UPDATERR:
                    connetErrDialog();
                    break;
                case UPDATEAPP:
                    initDialog();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Must run on a thread with a Looper for mHandler; posting UPDATEAPP instead of calling
     * initDialog defers the dialog to a later pass of that loop, after the constructor returns.
     */
    public UpdateApk(Activity context, ApkInfoBean bean) {
        super();
        this.mContext = context;
        this.mBean = bean;
        mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        mHandler.sendEmptyMessage(UPDATEAPP);
    }

    private void initDialog() {
        String apkv = getAppInfo();

        String msg = mBean.getShowText();
        String apkv2 = mBean.getVersion();

        // A forceUpdate of "0" adds a 取消 button; any other value shows only 更新 on a dialog built
        // non-cancelable.
        if (mBean.getForceUpdate().equals("0")) {
            // Plain string inequality, so any difference prompts: installed 1.2 against server 1.3
            // prompts, and so does 1.3 against 1.2; equal strings show nothing.
            if (!apkv2.equals(apkv)) {
                final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder()
                        .setTitle("有新版本更新")
                        .setMsg(msg)
                        .setTitieVisibility(false).setCancelable(false).showBottomLine()
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dialog.setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        mProgressDialog
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setTitle("提示");
                        mProgressDialog
                                .setMessage("正在加载资源 , 请勿退出!");
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        downLoadFile();
                    }
                });

                dialog.show();
            }
        } else {
            if (!apkv2.equals(apkv)) {
                final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder()
                        .setTitle("有新版本更新")
                        .setMsg(msg)
                        .setTitieVisibility(false).setCancelable(false).showBottomLine();
                dialog.setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressDialog
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setTitle("提示");
                        mProgressDialog
                                .setMessage("正在加载资源 , 请勿退出!");
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        downLoadFile();

                    }
                });

                dialog.show();
            }
        }
    }


    /**
     * 新版本下载
     */
    private void downLoadFile() {
        // create a subdir
        File pathroot = new File(ROOT_PATH);
        if (!pathroot.exists()) {
            pathroot.mkdirs();
        }
        // set a filepath for file

        String ApkUrl = mBean.getUrl();
        // The file name is everything after the last slash, e.g. .../dl/app.apk gives app.apk;
        // with no slash start is -1 and the whole string is used.
        int start = ApkUrl.lastIndexOf("/");
        String name = ApkUrl.substring(start + 1);
        filepath = ROOT_PATH + name;
        System.out.println("ApkUrl : " + ApkUrl + "--- : " + filepath);
        // mHandler is passed in so the task's messages come back to this class's switch.
        dt = new DownloadTask(ApkUrl, 1, filepath, mHandler, 0, 0);
        dt.start();
    }


    /**
     * 文件下载进度设置
     */
    protected void calculatePercent() {
        // Multiplying by 1.0 keeps the division in floating point: 512000 of 1024000 gives 0.5,
        // then 50.
        double per = dt.downloadedSize * 1.0 / dt.fileSize;
        // intValue truncates, so 99.9% becomes 99 and only a fully downloaded file reaches 100 and
        // launches the installer.
        Integer temp = Double.valueOf(per * 100).intValue();

        if (temp == 100) {
            mProgressDialog.cancel();
            System.out.println("filepath : " + filepath);
            openFile(new File(filepath));
        } else {
            mProgressDialog.setProgress(temp);
        }
    }

    /**
     * 直接启动文件
     */
    private void openFile(File f) {
        System.out.println("OpenFile : " + f.getName() + "---" + f.exists());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // ACTION_VIEW with the APK MIME type hands the downloaded file to the package installer.
        intent.setDataAndType(Uri.fromFile(f),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    protected void connetErrDialog() {
        // Only reacts while the progress dialog is showing, so an error message with no download
        // in progress is ignored.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            final CommonAlertDialog dialog = new CommonAlertDialog(mContext).builder().setTitle("提示")
                    .setMsg("下载地址无法访问或已失效")
                    .setTitieVisibility(false).setCancelable(false)
                    .showBottomLine();
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    out();
                }
            });
            dialog.show();
        }

    }

    /**
     * Finishes the activity and then ends the process outright, so nothing after a call to out
     * runs.
     */
    public void out() {
        mContext.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    static {
        // Uses external storage when it is mounted, otherwise the data directory, as the base for
        // ROOT_PATH.
        String sdcardpath = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() + "" : Environment
                .getDataDirectory().getAbsolutePath() + "";
        if (sdcardpath.equals(Environment.getExternalStorageDirectory() + "")) {
            ROOT_PATH = sdcardpath + "/GXT/GXTAPPDownload/";
        } else {
            ROOT_PATH = sdcardpath + "/GXT/GXTAPPDownload/";
        }
    }

    // 得到版本号
    private String getAppInfo() {
        // Reads this app's own versionName; if the lookup fails, the fallback text is compared in
        // initDialog like any version string.
        try {
            String pkName = mContext.getPackageName();
            String versionName = mContext.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "找不到版本号";
    }


}
