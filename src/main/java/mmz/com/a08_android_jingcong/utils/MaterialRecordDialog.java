/*
 * Dialog that fetches HTML text from the company service with type "store" and shows it in a
 * WebView; a single button closes it. onCreate sets the layout, then initView binds the button and
 * the WebView, then initData starts the request. This order is needed because the reply handler
 * writes into webView. The constructors only store the context and an optional listener, and
 * clicking the button just dismisses the dialog.
 */
package mmz.com.a08_android_jingcong.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.Button;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MaterialRecordDialog extends Dialog implements View.OnClickListener {
    private WebView webView;
    private Button button_know;
    private Context mContext;

    private MyOnClickListener mListener;

    public MaterialRecordDialog(Context context) {
        super(context);
        mContext = context;
    }

    public MaterialRecordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public MaterialRecordDialog(Context context, int themeResId, MyOnClickListener listener) {
        super(context, themeResId);
        mContext = context;
        mListener = listener;
    }

    protected MaterialRecordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_material_record);
        // Outside touches do not dismiss the dialog; the button closes it.
        this.setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initView() {
        button_know = (Button) this.findViewById(R.id.button_know);
        webView = (WebView) this.findViewById(R.id.webView);

        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {

        });

        button_know.setOnClickListener(this);

    }

    /**
     * 自定义回调接口
     * 参数分别是：当前的dialog、是否确定、备注
     */
    public interface MyOnClickListener {
        /**
         * Same shape as the other dialogs' callbacks: the dialog, a confirmation flag and a
         * message string.
         */
        void onClick(Dialog dialog, boolean isSure, String message);

    }

    @Override
    public void onClick(View v) {
        // Any click handled here dismisses, since the button is the only view registered with this
        // listener.
        dismiss();
    }

    private void initData() {
        // mContext supplies the application object because the login data lives in
        // MyApplication.logMap.
        MyApplication myApp = (MyApplication)mContext.getApplicationContext();

        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/CompanyService.php");
        params.addParameter("userId", myApp.logMap.get("log_userid"));
        params.addParameter("username", myApp.logMap.get("log_username"));
        params.addParameter("type", "store");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                int code = resultBean.getCode();
                String msg = resultBean.getMsg();
                // On any other code the WebView stays as it was and no message is shown; only
                // network errors show a toast.
                if(200 == code){
                    // The server's msg becomes the body content and is wrapped in a minimal page
                    // with a fixed title before loading.
                    String htmlCont = "<html><head><title>企业文化</title><body>" + msg+"</body></html>";
                    // With a null base URL, relative links or images inside msg have no address to
                    // resolve against.
                    webView.loadDataWithBaseURL(null, htmlCont, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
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


}
