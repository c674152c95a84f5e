/*
 * Uploads a local image file to an OSS bucket asynchronously and reports success through
 * PicResultCallback. The OSS client, bucket name and callback are fixed at construction. Each
 * asyncPutImage call checks that the object key is non-empty and that the file exists, then sends
 * a put request for that key.
 */
package mmz.com.a08_android_jingcong.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.HashMap;

public class OssService {
    private OSS oss;
    private String bucket;
    private String path = "";
    private PicResultCallback callback;


    public OssService(OSS oss, String bucket, PicResultCallback callback) {
        this.oss = oss;
        this.bucket = bucket;
        this.callback = callback;

    }

    public void asyncPutImage(final String objectKey, String filePath, final ProgressBar progressBar,
                               final ImageView imageView, final String remark) {
        // An empty or null key, or a missing file, ends the call with only a log line, and the
        // callback is not invoked.
        if (TextUtils.isEmpty(objectKey)) {
            Log.i("----error", "serviceUrl is null");
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i("----error", "file no exists");
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
        // The map is empty, so the request carries no callback parameters.
        put.setCallbackParam(new HashMap<String, String>(){
        });
        // 异步上传，结果交给回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The callback receives the same objectKey used for the upload, so the caller can
                // tell which object was stored.
                callback.getPicData(result, objectKey);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Failures are only logged; the callback is not called in this case.
                Log.i("----error", "upload failed");
            }
        });

    }

    public interface PicResultCallback {
        void getPicData(PutObjectResult result, String path);
    }

}
