/*
 * Records a stock material entry. Project, material, price and remark are typed as free text, and
 * each must be non-empty after trimming. They are posted to the material-record service with the
 * logged-in user's id and name and a fixed type of "1". The JSON reply is parsed into a
 * ResultBean; its message is always shown, and code 200 closes the screen. No project id comes
 * from the Intent; the project is whatever the user types.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加库存材料记录
 */
public class MaterialRecordStoreAddActivity extends AppCompatActivity {
    private EditText edit_project, edit_material, edit_price, edit_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_record_store_add);

        initView();
    }

    private void initView() {
        edit_project = (EditText) findViewById(R.id.edit_project);
        edit_material = (EditText) findViewById(R.id.edit_material);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
    }

    //提交
    public void onClick_submit(View v) {
        String project = edit_project.getText().toString().trim();
        String material = edit_material.getText().toString().trim();
        String price = edit_price.getText().toString().trim();
        String remark = edit_remark.getText().toString().trim();

        // Validation stops at the first empty field in on-screen order, so one tap shows at most
        // one prompt.
        if (project.isEmpty()) {
            Toast.makeText(this, "请输入项目", Toast.LENGTH_SHORT).show();
            return;
        }
        if (material.isEmpty()) {
            Toast.makeText(this, "请输入材料", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price.isEmpty()) {
            Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
            return;
        }
        if (remark.isEmpty()) {
            Toast.makeText(this, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }

        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/MaterialRecordAddService.php");
        requestParams.addParameter("userId", myApplication.logMap.get("log_userid"));
        requestParams.addParameter("username", myApplication.logMap.get("log_username"));
        requestParams.addParameter("project", project);
        requestParams.addParameter("material", material);
        requestParams.addParameter("price", price);
        requestParams.addParameter("remark", remark);
        // The type is always "1" from this screen; nothing the user enters changes it.
        requestParams.addParameter("type", "1");
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.i("------", result.toString());

                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();
                // "..." is appended to every server message; the form stays open on codes other
                // than 200 so the input can be corrected.
                Toast.makeText(MaterialRecordStoreAddActivity.this, msg + "...", Toast.LENGTH_SHORT).show();

                if (200 == code) {
                    finish();
                }
            }

            // Failures and cancellations are silent: no toast appears and the activity stays open.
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

    /**
     * Leaves without sending, discarding any typed input.
     */
    public void onClick_back(View view) {
        finish();
    }

}
