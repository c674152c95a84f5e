/*
 * Process-wide state set up before any activity runs. onCreate stores the instance and creates
 * logMap, from which the activities read log_userid and log_username for every request. It then
 * initialises xUtils, which must happen before any x.http() or x.image() call, and builds the
 * static OSS client.
 */
package mmz.com.a08_android_jingcong;

import android.app.Application;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application{
    // 声明OSSClient
    public static OSS oss;
    // 声明单例对象
    private static MyApplication mInstance;
    // 声明数据存储Map集合
    public Map<String, String> logMap;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else in onCreate, so the instance is set by the time the helpers
        // below run.
        MyApplication.mInstance = this;

        // 存储简单的数据
        logMap = new HashMap<>();

        // xUtil配置
        x.Ext.init(this);

        // 初始化OSSClient
        setOssClient();
    }

    // 初始化OSSClient对象
    private void setOssClient() {
        // The provider fetches temporary credentials from this STS endpoint for the OSS client to
        // use.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider("https://203.0.113.10/sts-server/sts.php");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数, 5个
        conf.setMaxErrorRetry(2); // 失败后重试次数，2次
        oss = new OSSClient(this, "http://oss-cn-hangzhou.aliyuncs.com",
                credentialProvider, conf);

        // Enables the OSS SDK's own log output for every client in the process.
        OSSLog.enableLog();
    }
}
