/*
 * Collects an amount and a remark for one cost item and posts them to the server, together with
 * the logged-in user and the projectId and costId from the intent. onClick_submit stops with a
 * toast if either trimmed field is empty. Otherwise it sends the request and shows the server's
 * message with "..." appended. Only a response with code 200 closes the screen, so the user can
 * correct a rejected entry and submit again.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Collect_Expend_Detail_Add_Activity extends AppCompatActivity {

    private EditText edit_cash;
    private EditText edit_remark;

    private String projectId;
    private String costId;

    private List<String> list_user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_expend_detail_add);

        projectId = getIntent().getStringExtra("projectId");
        costId = getIntent().getStringExtra("costId");

        initData();
        initView();
    }

    private void initView(){
        edit_cash = (EditText) this.findViewById(R.id.edit_cash);
        edit_remark = (EditText) this.findViewById(R.id.edit_remark);
    }

    public void onClick_submit(View view){
        // Only emptiness is checked after trimming; the amount is sent as typed text with no
        // numeric check here.
        final String cash = edit_cash.getText().toString().trim();
        String remark = edit_remark.getText().toString().trim();

        if(cash.isEmpty()){
            Toast.makeText(this,"请输入金额！",Toast.LENGTH_SHORT).show();
            return;
        }

        if(remark.isEmpty()){
            Toast.makeText(this,"请输入备注信息！",Toast.LENGTH_SHORT).show();
            return;
        }

        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.23/app/service/CostDetailAddService.php");

        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));

        params.addParameter("projectId", projectId);
        params.addParameter("cash", cash);
        params.addParameter("costId", costId);
        params.addParameter("remark", remark);

        // This write uses POST, while the screens that read lists and totals use GET.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();

                Toast.makeText(Collect_Expend_Detail_Add_Activity.this,msg+"...",Toast.LENGTH_SHORT).show();

                // Finishing returns to the screen that started this one; the payment list screen
                // reloads its records in its onResume.
                if(200 == code){
                    finish();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(Collect_Expend_Detail_Add_Activity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void initData() {

    }

    public void onClick_back(View view){
        this.finish();
    }
}
