/*
 * Lets the user write a diary entry with two pictures and submit it to the server. Each image
 * button opens a content picker with request code 1 or 2, and onActivityResult stores that slot's
 * URI and file path, sets image_type and, on API 26 and above after a storage-permission check,
 * calls uploadImage. uploadImage starts an asynchronous OSS upload and shows a preview; a
 * successful upload stores the public address in img_service_path1 or img_service_path2.
 * onClick_submit posts the form only once the text and both addresses are present, and returns a
 * result to the caller when the server answers code 200. image_type is the shared state that tells
 * the upload and preview code which slot the latest pick belongs to, so it must be set before they
 * run.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class DiaryAddActivity extends AppCompatActivity {

    /**
     * Read from the launching intent in onCreate and sent unchanged with the submit request; any
     * of them is null if the caller did not supply that extra.
     */
    private String projectId,diaryId,diaryType;
    private EditText edit_content;
    private ImageButton image_1,image_2;
    private Uri uri1,uri2;
    /**
     * Slot (1 or 2) of the most recent pick, set in onActivityResult before any upload starts and
     * read by uploadOssImage and uploadImage to choose the path, URI and button.
     */
    private int image_type=1;
    /**
     * The real path is the local file from MyUtils.getRealFilePath, used as the upload source; the
     * service path is set only when an upload succeeds and is cleared when a new upload for that
     * slot starts.
     */
    private String img_real_path1,img_service_path1;
    private String img_real_path2,img_service_path2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_add_diary);

        projectId=getIntent().getStringExtra("projectId");
        diaryId=getIntent().getStringExtra("diaryId");
        diaryType=getIntent().getStringExtra("diaryType");


        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        edit_content= (EditText) findViewById(R.id.edit_content);
        image_1= (ImageButton) findViewById(R.id.image_1);
        image_2= (ImageButton) findViewById(R.id.image_2);

        image_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent,1);
            }
        });

        image_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent,2);
            }
        });

    }



    public void onClick_submit(View view) {
        String content=edit_content.getText().toString().trim();

        // Checks run in order and return at the first failure, so at most one toast is shown per
        // click.
        if (TextUtils.isEmpty(content)){
            Toast.makeText(this, "日记内容不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(img_service_path1)){ // 图片上传成功才有地址
            Toast.makeText(this, "请添加图片！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both slots are required; an upload that is still running or has failed leaves its path
        // empty and blocks the submit.
        if (TextUtils.isEmpty(img_service_path2)){
            Toast.makeText(this, "请添加图片！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The cast relies on the application class being MyApplication, whose logMap holds the
        // logged-in user's id and name under these keys.
        MyApplication application= (MyApplication) getApplicationContext();

        RequestParams requestParams=new RequestParams("http://203.0.113.10/18jingcong/service/ProjectDiaryAddService.php");
        requestParams.addParameter("userId",application.logMap.get("log_userid"));
        requestParams.addParameter("username",application.logMap.get("log_username"));
        requestParams.addParameter("diaryId",diaryId);
        requestParams.addParameter("projectId",projectId);
        requestParams.addParameter("content",content);
        requestParams.addParameter("image1",img_service_path1);
        requestParams.addParameter("image2",img_service_path2);
        requestParams.addParameter("diaryType",diaryType);

        // onCache returns false, so a cached copy of the reply is not used as the result.
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson=new Gson();
                // The server's message is shown whatever the code is; only code 200 closes the
                // screen.
                ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                int code=resultBean.getCode();
                String msg=resultBean.getMsg();
                Toast.makeText(DiaryAddActivity.this, msg+"...", Toast.LENGTH_SHORT).show();
                if (200==code){ // 成功添加，返回
                    // Result code 1 with RESULT_IFADD set to true tells the calling screen that an
                    // entry was saved; on other codes the screen stays open so the user can retry.
                    Intent data=new Intent();
                    data.putExtra("RESULT_IFADD",true);
                    setResult(1,data);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(DiaryAddActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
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

    public void onClick_back_add_diary(View view) {
        finish();
    }


    // 上传图片oss
    private void uploadOssImage(){
        String up_path="";
        if (image_type==1){
            up_path=img_real_path1;
        }
        if (image_type==2){
            up_path=img_real_path2;
        }

        // One timestamp feeds both the object key and the public address built in the callback, so
        // they always point to the same object, e.g. 12345 gives key images/diary/diary12345 and
        // an address ending in diary12345.
        final long mTime=System.currentTimeMillis();
        final int type=image_type; // 上传期间可能又选了另一张
        // Clearing the slot's address before uploading means submit is refused until this upload
        // succeeds, even if an earlier picture for the slot had already been uploaded.
        if (type==1){
            img_service_path1=null;
        }
        if (type==2){
            img_service_path2=null;
        }
        PutObjectRequest putObjectRequest = new PutObjectRequest("jingcong", "images/diary/diary"+mTime,up_path);

        //异步上传图片，结果在回调里
        MyApplication.oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                if (type==1){
                    // The address is assembled from a fixed host plus the same key rather than
                    // read from putObjectResult.
                    img_service_path1="https://diary-images.example/images/diary/diary"+mTime;
                }
                if (type==2){
                    img_service_path2="https://diary-images.example/images/diary/diary"+mTime;
                }
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", putObjectResult.getETag());
                Log.d("RequestId", putObjectResult.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException e, ServiceException serviceException) {
                // 图片上传失败
                if (e != null) {
                    e.printStackTrace();
                    Log.i("ClientException:",e.toString());
                }
                if (serviceException != null) {
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Toasts must be shown on the UI thread, so the failure message is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DiaryAddActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }



    private void uploadImage1(){
        RequestParams requestParams=new RequestParams("http://203.0.113.10/18jingcong/service/WordFileAddService.php");
        requestParams.setAsJsonContent(true);

        List<KeyValue> params = new ArrayList<>();
        if (image_type==1){
            params.add(new KeyValue("file",new File(img_real_path1)));
        }
        if (image_type==2){
            params.add(new KeyValue("file",new File(img_real_path2)));
        }
        params.add(new KeyValue("imageName",""+System.currentTimeMillis()));

        MultipartBody multipartBody=new MultipartBody(params,"UTF-8");
        requestParams.setRequestBody(multipartBody);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("-----请求结果",""+result);

                if (image_type==1){
                    img_service_path1=result;
                }
                if (image_type==2){
                    img_service_path2=result;
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("-----上传失败",""+ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks fail the RESULT_OK check and change nothing; both branches differ only
        // in which slot's URI, path and type they record.
        if (requestCode==1&&resultCode==RESULT_OK){
            uri1=data.getData();
            image_type=1;
            img_real_path1= MyUtils.getRealFilePath(DiaryAddActivity.this,uri1);

            // Below API 26 the upload starts at once with no permission check.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){ // 8.0及以上申请权限
                getPermission();
            }else {
                uploadImage();
            }
        }
        if (requestCode==2&&resultCode==RESULT_OK){
            uri2=data.getData();
            image_type=2;
            img_real_path2= MyUtils.getRealFilePath(DiaryAddActivity.this,uri2);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                getPermission();
            }else {
                uploadImage();
            }
        }
    }

    /**
     * With permission already granted the upload starts immediately; otherwise the request uses
     * code 1 and the upload continues in onRequestPermissionsResult with the image_type saved from
     * the pick.
     */
    private void getPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){// 拒绝
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }else { // 同意
            uploadImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Each granted permission starts the upload for the slot recorded in image_type; a
                // denied one only shows a toast naming the permission, and the picture is not
                // uploaded.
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

    /**
     * Starts the remote upload first and then decodes the chosen URI into the matching button as a
     * preview; a failure to open the preview only shows a toast and does not stop the upload.
     */
    private void uploadImage() {
        uploadOssImage();

        if (1==image_type){
            ContentResolver contentResolver=getContentResolver();
            // try-with-resources closes the stream after decoding; decodeStream returns null for
            // data it cannot decode, which leaves the button without an image.
            try (InputStream in=contentResolver.openInputStream(uri1)) {
                Bitmap bitmap=BitmapFactory.decodeStream(in);
                image_1.setImageBitmap(bitmap);
            } catch (IOException e) {
                Toast.makeText(DiaryAddActivity.this, "无法获取图片", Toast.LENGTH_SHORT).show();
            }


        }else {
            ContentResolver contentResolver=getContentResolver();
            try (InputStream in=contentResolver.openInputStream(uri2)) {
                Bitmap bitmap=BitmapFactory.decodeStream(in);
                image_2.setImageBitmap(bitmap);
            } catch (IOException e) {
                Toast.makeText(DiaryAddActivity.this, "无法获取图片", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
