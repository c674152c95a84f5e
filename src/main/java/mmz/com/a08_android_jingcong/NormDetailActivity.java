/*
 * Shows the body of one standard chosen on the title list. onCreate reads titleId from the Intent,
 * builds the WebView, then requests that id with the user's id and name. A 200 reply's msg is
 * rendered as HTML. Unlike NormActivity, both a non-200 reply and a network failure show a toast.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NormDetailActivity extends AppCompatActivity {

    private String titleId;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norm_detail);

        // Put by NormTitleActivity from NormBean.getId(). getStringExtra returns it only if it was
        // put as a String; otherwise titleId is null.
        titleId=getIntent().getStringExtra("titleId");

        // The view must exist before the request, because the callback loads into webView.
        initView();
        initData();
    }

    // 初始化数据
    private void initData() {
        MyApplication application=(MyApplication)getApplicationContext();
        RequestParams params=new RequestParams("http://203.0.113.10/app/service/NormDetailService.php");
        params.addParameter("userId",application.logMap.get("log_userid"));
        params.addParameter("username",application.logMap.get("log_username"));
        // The id the server uses to select which standard's body to return.
        params.addParameter("titleId",titleId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());
                Gson gson=new Gson();
                ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                int code=resultBean.getCode();
                String msg=resultBean.getMsg();

                if(200==code){
                    // WebView加载HTML字符串
                    String data="<html><head><title>企业标准</title><body>"+msg+"</body></html>";
                    // The explicit utf-8 encoding keeps non-ASCII text readable. The null base URL
                    // leaves the content without an origin.
                    webView.loadDataWithBaseURL(null,data,"text/html","utf-8",null);
                }else{
                    // Any code other than 200 gives the same message as a network failure, so the
                    // two cannot be told apart on screen.
                    Toast.makeText(NormDetailActivity.this,"无法获取数据",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(NormDetailActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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

    // 初始化控件
    private void initView() {
        webView=(WebView)findViewById(R.id.webView);
        // webView设置跳转
        webView.setWebViewClient(new WebViewClient(){
        });
    }

    public void onClick_back(View view) {
        finish();
    }
}
