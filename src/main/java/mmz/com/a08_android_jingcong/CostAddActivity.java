/*
 * Collects one cost entry for a project (type, name, count, unit, unit price, remark) and posts it
 * to the cost-add service along with the logged-in user's id and name. The project id arrives as
 * an Intent extra in onCreate. A shared TextWatcher on the count and price fields recomputes
 * allPrice as their integer product and displays it, and submit sends that stored value rather
 * than recomputing it. All six fields must be non-empty after trimming before any request is made,
 * and the screen closes only when the server's JSON reply carries code 200.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加今日成本
 */
public class CostAddActivity extends AppCompatActivity {

    private EditText edit_type;
    private EditText edit_name;
    private EditText edit_count;
    private EditText edit_unit;
    private EditText edit_price;
    private EditText edit_remark;
    private TextView text_allPrice;

    /**
     * Read once in onCreate from the "projectId" extra and passed through unchanged to the
     * request.
     */
    private String projectId;
    /**
     * Last product computed by the watcher; it stays 0 until the user first edits count or price.
     */
    private int allPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_add);

        projectId = getIntent().getStringExtra("projectId");

        initView();
    }

    private void initView() {
        edit_type = (EditText) findViewById(R.id.edit_type);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_count = (EditText) findViewById(R.id.edit_count);
        edit_unit = (EditText) findViewById(R.id.edit_unit);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
        text_allPrice = (TextView) findViewById(R.id.text_allPrice);

        //数量、单价变化时计算总价
        edit_count.addTextChangedListener(textWatcher);
        // Both fields share one watcher, so editing either one recomputes the total from the
        // current text of both.
        edit_price.addTextChangedListener(textWatcher);
    }

    //提交
    public void onClick_submit(View view) {
        String type = edit_type.getText().toString().trim();
        String name = edit_name.getText().toString().trim();
        String count = edit_count.getText().toString().trim();
        String unit = edit_unit.getText().toString().trim();
        String price = edit_price.getText().toString().trim();
        String remark = edit_remark.getText().toString().trim();

        // Checks run in form order and stop at the first empty field, so one tap shows at most one
        // prompt.
        if (type.isEmpty()) {
            Toast.makeText(this, "请输入类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (count.isEmpty()) {
            Toast.makeText(this, "请输入数量", Toast.LENGTH_SHORT).show();
            return;
        }
        if (unit.isEmpty()) {
            Toast.makeText(this, "请输入单位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price.isEmpty()) {
            Toast.makeText(this, "请输入单价", Toast.LENGTH_SHORT).show();
            return;
        }
        if (remark.isEmpty()) {
            Toast.makeText(this, "请输入备注", Toast.LENGTH_SHORT).show();
            return;
        }

        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/CostAddService.php");
        // User id and name come from the application-wide logMap, which LoginActivity fills on a
        // successful login.
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        params.addParameter("type", type);
        params.addParameter("name", name);
        params.addParameter("count", count);
        params.addParameter("unit", unit);
        params.addParameter("price", price);
        // Sends the watcher's stored int total, not a value recomputed here from count and price.
        params.addParameter("allPrice", allPrice);
        params.addParameter("remark", remark);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();
                // The server message is shown for every reply; only code 200 closes the screen,
                // and any other code leaves the form filled for another try.
                Toast.makeText(CostAddActivity.this, msg + "...", Toast.LENGTH_SHORT).show();
                if (200 == code) {
                    finish();
                }
            }

            // Errors, cancellation and the finish callback do nothing, so a failed request leaves
            // the form open with no prompt.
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

    //点击回退
    public void onClick_back(View view) {
        finish();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field counts as 0: count "3" with an empty price gives 0, while count "3"
            // with price "25" gives 75. Parsing uses Integer.valueOf, so only whole numbers enter
            // the total.
            int a = 0;
            if (!TextUtils.isEmpty(edit_count.getText().toString())) {
                a = Integer.valueOf(edit_count.getText().toString());
            }
            int b = 0;
            if (!TextUtils.isEmpty(edit_price.getText().toString())) {
                b = Integer.valueOf(edit_price.getText().toString());
            }
            allPrice = a * b;
            text_allPrice.setText(allPrice + "");
        }
    };
}
