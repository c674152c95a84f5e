/*
 * Shows one message passed in through the launching Intent: its remark, its type text and an image
 * that also opens enlarged in a dialog when tapped. onCreate reads the extras, builds the dialog's
 * image options, fills the views, prepares the dialog, and then asks the server whether the
 * logged-in user may act on this messageId. A 200 reply to that check makes button_over visible.
 * onClick_right sends an update for the same messageId and closes the screen on a 200 reply. User
 * id and name for both requests come from the application-wide logMap.
 */
package mmz.com.a08_android_jingcong;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MessageDetailActivity extends AppCompatActivity {
    /**
     * Copied from the launching Intent in onCreate; each is null if the caller did not put that
     * extra.
     */
    private String remark;
    private String messageType;
    private String messageId;
    private String imageUrl;

    private TextView text_remark;
    private TextView text_message_type;
    private ImageView image_view;
    private Button button_over;

    /**
     * Used only for the enlarged image in the dialog: GIF frames are kept and the picture is
     * fit-centred. The inline image is bound without options.
     */
    private ImageOptions imageOptions;
    /**
     * Created once in initDialog and shown again on every tap of the inline image; dismissed in
     * onDestroy.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // 取出传递过来的数据
        remark=getIntent().getStringExtra("remark");
        messageType=getIntent().getStringExtra("messageType");
        imageUrl=getIntent().getStringExtra("imageUrl");
        messageId=getIntent().getStringExtra("messageId");

        // Must be built before initDialog runs, because initDialog passes imageOptions to bind.
        imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)//不忽略gif图
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        // initView installs a listener that calls dialog.show(), but dialog is only assigned by
        // initDialog on the next line. This order works because the listener reads the field at
        // tap time, and no tap can arrive before onCreate returns.
        initView();
        initDialog();

        // 获取用户权限
        initUserRight();
    }

    // 布局控件初始化
    private void initView() {
        button_over=(Button)findViewById(R.id.button_over);
        text_remark=(TextView)findViewById(R.id.text_remark);
        text_message_type=(TextView)findViewById(R.id.text_message_type);
        image_view=(ImageView)findViewById(R.id.image_view);

        // 图片显示单独点击功能
        image_view.setOnClickListener(new View.OnClickListener() {
            // Reads the dialog field when tapped, not when the listener is created.
            @Override
            public void onClick(View v) {
                // 显示大图
                dialog.show();
            }
        });

        text_remark.setText(remark);
        text_message_type.setText(messageType);
        // Bound with default options, unlike the dialog copy.
        x.image().bind(image_view,imageUrl);
    }

    // 弹出Dialog对话框
    private void initDialog() {
        dialog=new Dialog(MessageDetailActivity.this,R.style.collect_remit_dialog);
        dialog.setContentView(R.layout.dialog_image);
        ImageView image=(ImageView)dialog.findViewById(R.id.image_dialog);
        // Bound once here, when the dialog is created, so the enlarged image is ready whenever the
        // dialog is shown.
        x.image().bind(image,imageUrl,imageOptions);
        // The dialog closes on a tap outside it or on a tap on the image itself (listener below).
        dialog.setCanceledOnTouchOutside(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭大图
                dialog.dismiss();
            }
        });
    }

    // 获取用户权限
    private void initUserRight() {
        // The user id and name are read from logMap under the keys log_userid and log_username,
        // which are filled elsewhere after login.
        MyApplication application=(MyApplication)getApplicationContext();
        RequestParams params=new RequestParams("http://203.0.113.10/app/service/CheckUserRight2Service.php");
        params.addParameter("userId",application.logMap.get("log_userid"));
        params.addParameter("username",application.logMap.get("log_username"));
        params.addParameter("messageId",messageId);
        // onCache returns false, so a cached response is not accepted in place of the network
        // result.
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());
                Gson gson=new Gson();
                ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                int code=resultBean.getCode();
                String msg=resultBean.getMsg();
                // Only code 200 reveals the button. Any other code leaves it as the layout set it
                // and shows no message.
                if(200==code){
                    // 消息处理
                    button_over.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Covers failed requests. On failure the button stays in its layout state.
                Toast.makeText(MessageDetailActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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

    // 处理消息点击事件
    public void onClick_right(View view) {
        // Sends the same three parameters as initUserRight, but to the update endpoint.
        MyApplication application=(MyApplication)getApplicationContext();
        RequestParams params=new RequestParams("http://203.0.113.10/app/service/MessageUpdateService.php");
        params.addParameter("userId",application.logMap.get("log_userid"));
        params.addParameter("username",application.logMap.get("log_username"));
        params.addParameter("messageId",messageId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());
                Gson gson=new Gson();
                ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                int code=resultBean.getCode();
                String msg=resultBean.getMsg();
                // On 200 the activity finishes. The toast below runs in either case, so the
                // server's msg is shown whether or not the update succeeded.
                if(200==code){
                    finish();
                }
                Toast.makeText(MessageDetailActivity.this,""+msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shown when the request itself fails. The screen stays open, so the user can
                // press the button again.
                Toast.makeText(MessageDetailActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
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

    // 关闭界面时关掉大图
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity's window, for example if the
        // activity is destroyed while the enlarged image is open.
        dialog.dismiss();
    }
}
