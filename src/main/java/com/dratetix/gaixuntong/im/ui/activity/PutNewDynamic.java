/*
 * Composes and publishes a post made of text, pictures or both. The selected pictures live in the
 * static list Bimp.tempSelectBitmap, which the album screen or the camera result fills and the
 * grid adapter displays, and which is refreshed on every resume. Publishing runs in order:
 * requestDataInfo posts the text, then requestDataUploadPic sends the pictures for the returned
 * id, then RecoveryP is called for that id. Only after that is the list cleared and the screen
 * finished with result 1001. Leaving the screen through back() also clears the shared list, so the
 * next compose screen starts empty.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.PutNewDynamicPicAdapter;
import com.dratetix.gaixuntong.im.bean.DyInfo;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.dialog.ActionSheetDialog;
import com.dratetix.gaixuntong.im.dialog.FlippingLoadingDialog;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.ImageTools;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.dratetix.gaixuntong.im.util.StringUtils;
import com.dratetix.gaixuntong.im.util.SystemUtil;
import com.dratetix.gaixuntong.im.view.CommonAlertDialog;
import com.dratetix.gaixuntong.im.xmpp.service.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import photo.activity.AlbumActivity;
import photo.activity.GalleryActivity;
import photo.util.Bimp;
import photo.util.ImageItem;

public class PutNewDynamic extends Activity {
    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    private final int TAKE_PICTURE = 0x000000;
    /**
     * Public and static, so it outlives this instance; each onCreate replaces it with a newly
     * decoded launcher icon.
     */
    public static Bitmap bimap;
    private GridView mGridView;
    private EditText mEditText;
    private PutNewDynamicPicAdapter mPicAdapter;
    // 拍照客户端使用的参数
    private ActionSheetDialog mActionSheetDialog;
    /**
     * MediaStore row created just before the camera starts; the camera writes the photo into it,
     * and onActivityResult reads it or deletes it.
     */
    private Uri photoUri;
    private String fileName;
    private com.dratetix.gaixuntong.im.dialog.FlippingLoadingDialog mFlippingLoadingDialog;
    private PageMap mPageMapItem = new PageMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera can cause this activity to be recreated, so the pending photo Uri is restored
        // here; without it, onActivityResult would see null.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.putnewdynamic);
        mGridView = (GridView) findViewById(R.id.putnewdynamic_gridView);
        mEditText = (EditText) findViewById(R.id.putnewdynamic_edt);
        MyApplication.getInstance().addActivity(this);
        // Must run after mGridView is looked up, because it attaches the item click listener to
        // it.
        init_pic();
        mPicAdapter = new PutNewDynamicPicAdapter(this);
        mGridView.setAdapter(mPicAdapter);
        initDialog();
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera's target Uri survives recreation.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PutNewDynamic");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    private void init_pic() {
        mFlippingLoadingDialog = new FlippingLoadingDialog(this, "正在提交...");
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SystemUtil.hideSoftKeyborad(PutNewDynamic.this);
                // The cell just past the last selected image is treated as the add button; every
                // other cell is an existing image.
                if (position == Bimp.tempSelectBitmap.size()) {
                    // 根本无sdcard时不能打开ActionSheet
                    String sdcardState = Environment.getExternalStorageState();
                    // The string equals Environment.MEDIA_MOUNTED; without mounted external
                    // storage the tap does nothing.
                    if ("mounted".equals(sdcardState)) {
                        showActionSheet();
                    }
                } else {
                    // Opens the tapped image in GalleryActivity, passing its grid position and
                    // path.
                    ImageItem mImageItem = (ImageItem) (parent
                            .getItemAtPosition(position));
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    intent.putExtra("imagepath", mImageItem.getImagePath());
                    intent.setClass(PutNewDynamic.this, GalleryActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void initDialog() {
        // Two-item sheet: the first item opens the album, the second launches the system camera.
        mActionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("相 册", ActionSheetDialog.SheetItemColor.Gra,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Any change the album makes to the shared list shows up when
                                // onResume refreshes the grid.
                                startActivity(new Intent(PutNewDynamic.this,AlbumActivity.class));
                            }
                        }).addSheetItem("相  机", ActionSheetDialog.SheetItemColor.Gra,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The current time, formatted with underscores, becomes the title
                                // of the new MediaStore image.
                                SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                                        "yyyy_MM_dd_HH_mm_ss");
                                String filename = timeStampFormat
                                        .format(new Date());
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE,
                                        filename);
                                // Inserting first gives the camera a content Uri to write to
                                // through EXTRA_OUTPUT; a cancelled capture later deletes this
                                // row.
                                photoUri = PutNewDynamic.this
                                        .getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                values);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        photoUri);
                                startActivityForResult(intent,
                                        TAKE_PICTURE);
                            }
                        });
        mActionSheetDialog.set();
    }

    public void showActionSheet() {
        mActionSheetDialog.shownew();
    }

    //发布动态
    private void requestDataInfo() {
        // Needs non-empty text or at least one picture; otherwise pressing publish does nothing at
        // all.
        if (!mEditText.getText().toString().equals("") || Bimp.tempSelectBitmap.size() != 0) {
            mFlippingLoadingDialog.show();
            Map<String, String> map = new HashMap<String, String>();
            // The numeric user id, -1 when none is stored, is RSA-encrypted with the app's public
            // key before sending.
            map.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(UserSp.getInstance(this).getId(-1))));
            // A picture-only post gets the fixed caption "分享图片" and type 2; any text gives type 1,
            // after the emoji check.
            if (mEditText.getText().toString().equals("") && Bimp.tempSelectBitmap.size() > 0) {
                map.put("content", "分享图片");
                map.put("type", "2");
            } else {
                if (StringUtils.containsEmoji(mEditText.getText().toString())) {
                    // The loading dialog is already showing, so it has to be cancelled before the
                    // early return.
                    mFlippingLoadingDialog.cancel();
                    T.showShort(PutNewDynamic.this, "不支持表情符号");
                    return;
                } 
                map.put("content", mEditText.getText().toString());
                map.put("type", "1");
            }
            if (Bimp.tempSelectBitmap.size() > 0) {
                // Sent only when pictures are attached; once their upload succeeds, RecoveryP is
                // called for the same post id.
                map.put("is_show", "0");
            }

            Netroid.getEloquenceList(PutNewDynamic.this, Config.JSON_DY_INFO_POST_PATH, map, new Listener<String>() {
                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        // The login check gets the raw result code before it is tested, whatever
                        // the outcome.
                        MyApplication.getInstance().checkLoginStatus(PutNewDynamic.this, obj.optString("result"));
                        if ("1".equals(obj.optString("result"))) {//发送成功

                            // getJSONObject throws if "entity" is missing; the catch below then
                            // cancels the dialog and shows the failure toast.
                            JSONObject entity = obj.getJSONObject("entity");

                            // Builds a local copy of the new post from the stored user profile,
                            // the same caption rule and the server id. Its creation time is the
                            // literal text "刚刚".
                            DyInfo Dyitem = new DyInfo();
                            UserEntity userEntity = new UserEntity();
                            userEntity.setUserNickname(UserSp.getInstance(PutNewDynamic.this).getUserNickName(""));
                            userEntity.setUserId(UserSp.getInstance(PutNewDynamic.this).getUserId(""));
                            userEntity.setId(UserSp.getInstance(PutNewDynamic.this).getId(0));
                            userEntity.setUserName(UserSp.getInstance(PutNewDynamic.this).getUserName(""));
                            userEntity.setUserHead(UserSp.getInstance(PutNewDynamic.this).getUserHead(""));

                            if (mEditText.getText().toString().equals("")) {
                                Dyitem.setContent("分享图片");
                            } else {
                                Dyitem.setContent(mEditText.getText().toString());
                            }
                            Dyitem.setCreateTime("刚刚");
                            Dyitem.setId(entity.optInt("id"));
                            Dyitem.setUserEntity(userEntity);

                            mPageMapItem.setDyInfo(Dyitem);
                            mPageMapItem.setmPhotos(null);

                            if (entity != null) {
                                // With pictures, the dialog stays open with new text and the
                                // upload follows. Without them, the post is complete, so the
                                // screen returns 1001 with refresh=true.
                                if (Bimp.tempSelectBitmap.size() > 0) {
                                    mFlippingLoadingDialog.setText("正在上传图片...");
                                    requestDataUploadPic(entity.optInt("id"));
                                } else {
                                    mPageMapItem.setPhotoList(null);
                                    Intent in = new Intent();
                                    in.putExtra("refresh", true);
                                    setResult(1001, in);
                                    finish();
                                }
                            }
                        } else {
                            mFlippingLoadingDialog.cancel();
                            T.showShort(PutNewDynamic.this, "发表动态失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mFlippingLoadingDialog.cancel();
                        T.showShort(PutNewDynamic.this, "发表动态失败！");
                    }
                }

                @Override
                public void onError(NetroidError error) {
                    // Network failure ends the wait: toast, then the dialog is cancelled.
                    super.onError(error);
                    T.showShort(PutNewDynamic.this, "网络异常");
                    mFlippingLoadingDialog.cancel();
                }
            });

        }

    }

    /**
     * Called from inside requestDataInfo's success handler, so any RuntimeException thrown here is
     * caught there and reported as a failed post.
     */
    private void requestDataUploadPic(final int infoId) {
        int i = 0;
        List<String> listPaths = new ArrayList<String>();
        while (i < Bimp.tempSelectBitmap.size()) {
            if (Bimp.tempSelectBitmap.get(i).getThumbnailPath() != null) {
                listPaths.add(Bimp.tempSelectBitmap.get(i).getImagePath()
                        .toString().replace("file://", ""));
            } else {
                listPaths.add(Bimp.tempSelectBitmap.get(i).getImagePath()
                        .toString().replace("file://", ""));
            }
            i++;
        }

        RequestParams params = new RequestParams();
        // The user id, token and post id go as RSA-encrypted query parameters, and the images go
        // as multipart body parts.
        params.addQueryStringParameter("tokenUserId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(PutNewDynamic.this).getUserId("")));
        params.addQueryStringParameter("token", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(PutNewDynamic.this).getToken("")));
        params.addHeader("picName", "head");
        params.addQueryStringParameter("info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(infoId)));
        final List<File> tmps = new ArrayList<File>();
        try {
            // Walks the paths in reverse, so with paths [a, b, c] the parts are file0=c, file1=b,
            // file2=a.
            for (i = 0; i < listPaths.size(); i++) {
                String path = listPaths.get(listPaths.size() - i - 1);
                // The temp file repeats the extension next to the original: "/x/p.jpg" becomes
                // "/x/p.jpg.jpg". A path without a dot makes substring(-1) throw, which the catch
                // below handles.
                String houzui = path.substring(path.lastIndexOf("."));
                File tmp = new File(path + houzui);

                Bitmap bitmap = BitmapFactory.decodeFile(path);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                // Only a lowercase ".png" ending keeps PNG, and all other paths are re-encoded as
                // JPEG at quality 30. PNG is lossless, so the quality value only affects JPEG.
                if (path.endsWith(".png")) {//png
                    format = Bitmap.CompressFormat.PNG;
                }
                // The file is recorded before it is written, so a failure mid-write still gets it
                // deleted by the catch.
                tmps.add(tmp);
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    bitmap.compress(format, 30, out);
                } finally {
                    // The stream is closed even if compress throws.
                    out.close();
                }
                params.addBodyParameter("file" + i, tmp);
            }
        } catch (Exception e1) {
            // Temp files made so far are removed before the error is rethrown unchecked to the
            // caller.
            delTmpFile(tmps);
            throw new RuntimeException(e1);
        }

        HttpUtils http = new HttpUtils();
        // xUtils sends the multipart POST asynchronously; the callbacks below run when it finishes
        // or is cancelled.
        http.send(HttpRequest.HttpMethod.POST,
                Config.JSON_DY_INFO_UPLOAD_PIC_PATH,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            MyApplication.getInstance().checkLoginStatus(PutNewDynamic.this, obj.optString("result"));
                            if ("1".equals(obj.optString("result"))) {
                                // RecoveryP is started without waiting for its reply, and the
                                // screen finishes right away.
                                RecoveryP(infoId);
                                Bimp.tempSelectBitmap.clear();
                                Intent in = new Intent();
                                in.putExtra("refresh", true);
                                setResult(1001, in);
                                finish();
                            } else {
                                mFlippingLoadingDialog.cancel();
                                T.showShort(PutNewDynamic.this, "上传图片失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mFlippingLoadingDialog.cancel();
                            T.showShort(PutNewDynamic.this, "上传图片失败！");
                        }
                        // Runs after both the success and the failure branch, so temp files never
                        // outlive a finished upload.
                        delTmpFile(tmps);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mFlippingLoadingDialog.cancel();
                        T.showLong(PutNewDynamic.this, "网络异常！上传图片失败！");
                        delTmpFile(tmps);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Converts bytes to a whole percent: current 512 of total 2048 gives
                        // 512/2048*100 = 25, shown as "上传图片25%". A non-positive total dismisses
                        // the dialog.
                        if (total > 0) {
                            mFlippingLoadingDialog.setText("上传图片"
                                    + ((int) ((double) current / total * 100.0)) + "%");

                        } else {
                            mFlippingLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Cancelling the upload also removes the temp files.
                        delTmpFile(tmps);
                    }

                });

    }

    /**
     * Removes entries while deleting them, so a second call on the same list does nothing. The
     * result of delete() is ignored.
     */
    void delTmpFile(final List<File> tmps) {
        while (!tmps.isEmpty()) {
            File tmp = tmps.remove(0);
            tmp.delete();
        }
    }

    //恢复动态
    private void RecoveryP(int id) {
        // Posts the encrypted user id and post id. The reply only feeds the login check, and a
        // network error only shows a toast.
        Map<String, String> map = new HashMap<String, String>();
        map.put("u_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(UserSp.getInstance(this).getId(-1))));
        map.put("info_id", RSACoder.encryptByPubkey(MyEncryptor.pubkey, String.valueOf(id)));
        Netroid.getEloquenceList(PutNewDynamic.this, Config.JSON_DY_INFO_RecoveryP_PATH, map, new Listener<String>() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    MyApplication.getInstance().checkLoginStatus(PutNewDynamic.this, obj.optString("result"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                T.showShort(PutNewDynamic.this, "网络异常");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is added only on RESULT_OK while fewer than 9 pictures are selected; its
                // path is resolved from photoUri.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setSelected(true);
                    takePhoto.setImagePath(ImageTools.getAbsoluteImagePath(
                            PutNewDynamic.this, photoUri));
                    Bimp.tempSelectBitmap.add(takePhoto);
                } else if (resultCode != RESULT_OK && photoUri != null) {
                    getContentResolver().delete(photoUri, null, null);
                    photoUri = null;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album and gallery screens may have changed the shared list, so the grid is redrawn
        // on every return.
        mPicAdapter.notifyDataSetChanged();
        MobclickAgent.onPageStart("PutNewDynamic");
        MobclickAgent.onResume(this);
    }

    /**
     * Dispatches by view id: back goes through the discard check, and put starts publishing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.putnewdynamic_back:
                back();
                break;
            case R.id.putnewdynamic_put:
                requestDataInfo();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that unsaved input always goes through the confirmation in
        // back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        SystemUtil.hideSoftKeyborad(PutNewDynamic.this);
        // Asks for confirmation only when text or pictures exist. Both exits clear the static
        // selection; otherwise it would carry over into the next compose screen.
        if (mEditText.getText().toString().length() > 0 || Bimp.tempSelectBitmap.size() > 0) {
            final CommonAlertDialog dialog = new CommonAlertDialog(this)
                    .builder().setTitle("提示").setMsg("确定放弃编辑吗")
                    .setTitieVisibility(false).showBottomLine()
                    .setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
            dialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Bimp.tempSelectBitmap.clear();
                    finish();
                }
            });
            dialog.show();
        } else {
            Bimp.tempSelectBitmap.clear();
            finish();
        }
    }
}
