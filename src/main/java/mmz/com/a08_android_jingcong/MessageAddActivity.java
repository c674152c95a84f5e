/*
 * Posts a message with a type, text and optional picture. Picking an image opens a system content
 * chooser, and its result yields both a content Uri and a file path. On Android 8.0 and above,
 * read-storage permission is checked or requested before uploadImage runs. uploadImage previews
 * the picture from the Uri and uploads the file to object storage under a time-stamped key,
 * setting imageUrl when the upload callback fires. Submit validates type and text and sends
 * whatever imageUrl holds at that moment, which is empty if no upload callback has fired.
 */
package mmz.com.a08_android_jingcong;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;
import mmz.com.a08_android_jingcong.utils.OssService;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageAddActivity extends AppCompatActivity {

    private EditText edit_type, edit_remark;
    private ImageView image_view;
    /**
     * Set from the picker result and read later by uploadImage, which may run only after a
     * permission prompt, so it must persist between those callbacks.
     */
    private Uri uri;
    /**
     * File path for the chosen content, used for the upload, while uri is used for the preview.
     */
    private String img_real_path;
    /**
     * Empty until an upload callback sets it; submit sends it as is.
     */
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_add);

        initView();
    }

    private void initView() {
        edit_type = (EditText) findViewById(R.id.edit_type);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
        image_view = (ImageView) findViewById(R.id.image_view);
    }

    //选择图片
    public void onClick_image(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    //提交消息
    public void onClick_submit(View v) {
        String messageType = edit_type.getText().toString().trim();
        String remark = edit_remark.getText().toString().trim();
        if (TextUtils.isEmpty(messageType)) {
            Toast.makeText(this, "请输入消息类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        MyApplication application = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/MessageAddService.php");
        params.addParameter("userId", application.logMap.get("log_userid"));
        params.addParameter("username", application.logMap.get("log_username"));
        params.addParameter("messageType", messageType);
        params.addParameter("remark", remark);
        params.addParameter("imageUrl", imageUrl);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                int code = resultBean.getCode();
                String msg = resultBean.getMsg();
                Toast.makeText(MessageAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                if (200 == code) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    public void onClick_back(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, leaving any earlier image and imageUrl in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            uri = data.getData();
            img_real_path = MyUtils.getRealFilePath(MessageAddActivity.this, uri);

            // Below 8.0 the upload runs without a permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0及以上申请权限
                getPermission();
            } else {
                uploadImage();
            }
        }
    }

    private void getPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {// 拒绝
            // This request code is answered in onRequestPermissionsResult; the picker also uses 1,
            // but it arrives through a different callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else { // 同意
            uploadImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only one permission is requested, so this runs at most one upload. A denial
                // shows the permission name in a toast and uploads nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        uploadImage();
                    } else {
                        Toast.makeText(this, "权限" + permissions[i] + "申请失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
        }
    }

    // 显示并上传图片oss
    private void uploadImage() {
        ContentResolver contentResolver = getContentResolver();
        // Try-with-resources closes the stream after decoding; a failed open only shows a toast,
        // and the upload below still runs.
        try (InputStream in = contentResolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            image_view.setImageBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(MessageAddActivity.this, "无法获取图片", Toast.LENGTH_SHORT).show();
        }

        // The key is made distinct per upload by appending the current epoch milliseconds to a
        // fixed prefix.
        final String objectKey = "images/message/message" + System.currentTimeMillis();
        // The callback builds imageUrl from the key, not from the returned result or path.
        new OssService(MyApplication.oss, "jingcong", new OssService.PicResultCallback() {
            @Override
            public void getPicData(PutObjectResult result, String path) {
                // 上传成功，保存图片地址
                imageUrl = "https://diary-images.example/" + objectKey;
            }
        }).asyncPutImage(objectKey, img_real_path, null, image_view, "");
    }
}
