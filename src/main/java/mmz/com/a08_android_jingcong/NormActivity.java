/*
 * Title-less screen that fetches one HTML fragment from the company service, with type "norm", and
 * renders it in a WebView. initView must run before initData, because the success callback writes
 * into webView. Failures and non-200 replies leave the page blank with no message.
 */
package mmz.com.a08_android_jingcong;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NormActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_norm);

        initView();
        initData();
    }

    private void initData() {
        MyApplication application = (MyApplication) getApplicationContext();
        // Sent with the same user id and name as every other request, plus a fixed type value.
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/CompanyService.php");
        params.addParameter("userId", application.logMap.get("log_userid"));
        params.addParameter("username", application.logMap.get("log_username"));
        params.addParameter("type", "norm");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                int code = resultBean.getCode();
                String msg = resultBean.getMsg();

                // The msg field carries the HTML body, which is wrapped in a minimal document. For
                // example, msg "<p>A</p>" becomes
                // <html><head><title>…</title><body><p>A</p></body></html>.
                if (200 == code) {

                    // WebView加载HTML字符串
                    String data = "<html><head><title>企业文化</title><body>" + msg + "</body></html>";
                    // The encoding is given explicitly as utf-8 so non-ASCII text in msg is
                    // decoded correctly. A null base URL means the page has no origin for relative
                    // links.
                    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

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

    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links clicked in the page load inside this WebView instead of
        // opening an external browser.
        webView.setWebViewClient(new WebViewClient() {
        });
    }

    /**
     * Public View handler named for a layout onClick attribute. It only closes the screen.
     */
    public void onClick_back(View view) {
        finish();
    }
}
