/*
 * Shows the people on one project and lets the user record an income entry for it. onCreate reads
 * the project id and name from the Intent, sets the title, and attaches an empty
 * IncomePersionAdapter. It then fetches the project's user list as a JSON array and hands it to
 * that adapter. Submitting requires a type and an amount, sends them with the remark and the
 * logged-in user's id and name to the income-add service, and closes the screen only on code 200.
 * The member list is not sent with the income.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import mmz.com.a08_android_jingcong.adapter.IncomePersionAdapter;
import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.bean.UserBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 项目收入：项目人员分成 + 添加收入
 */
public class IncomeActivity extends AppCompatActivity {
    private String projectId;
    private String projectName;

    private TextView text_title;
    private RecyclerView recyclerView;
    /**
     * Created in initView before initData runs, so the asynchronous reply always has an adapter to
     * fill.
     */
    private IncomePersionAdapter adapter;
    private EditText edit_type;
    private EditText edit_pay;
    private EditText edit_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);

        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        projectName = intent.getStringExtra("projectName");

        initView();
        initData();
    }

    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        // The title comes from the projectName extra, not from the server.
        text_title.setText(projectName);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IncomePersionAdapter(this);
        recyclerView.setAdapter(adapter);

        edit_type = (EditText) findViewById(R.id.edit_type);
        edit_pay = (EditText) findViewById(R.id.edit_pay);
        edit_remark = (EditText) findViewById(R.id.edit_remark);
    }

    //获取项目人员
    private void initData() {
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/ProjectUserListService.php");
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                // The reply is parsed as a bare JSON array of users; a TypeToken is needed because
                // a class literal cannot carry the List element type.
                List<UserBean> listBeans = gson.fromJson(result, new TypeToken<List<UserBean>>() {
                }.getType());
                // Replaces the adapter's data with the fetched list; on error the list simply
                // stays empty.
                adapter.setAdapterData(listBeans);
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

    //提交收入
    public void onClick_submit(View view) {
        String typeName = edit_type.getText().toString().trim();
        String pay = edit_pay.getText().toString().trim();
        // The remark is not validated, so an empty remark is sent as an empty string.
        String remark = edit_remark.getText().toString().trim();

        if (typeName.isEmpty()) {
            Toast.makeText(this, "请输入收入类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only presence is checked; pay is sent as the trimmed text, with no numeric parsing on
        // this side.
        if (pay.isEmpty()) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }

        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/IncomeAddService.php");
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        params.addParameter("typeName", typeName);
        params.addParameter("pay", pay);
        params.addParameter("remark", remark);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();
                // The message is shown for every reply; code 200 finishes the activity, and any
                // other code keeps the entered values.
                Toast.makeText(IncomeActivity.this, msg + "...", Toast.LENGTH_SHORT).show();
                if (200 == code) {
                    finish();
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

    //点击回退
    public void onClick_back(View view) {
        finish();
    }
}
