/*
 * Shows the detail rows of one collected project, its contract price and its computed settlement
 * price, using the project id and contract price passed in the launching intent. onCreate reads
 * those extras, builds the views, then fires two independent GET requests that both send the
 * logged-in user's id and name from the application's logMap. One request parses a JSON array into
 * detail beans and hands it to the adapter. The other reads a code and two price strings and shows
 * their sum. Confirming the add dialog re-runs both requests so the list and the total reflect the
 * new entry.
 */
package mmz.com.a08_android_jingcong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.Collect_Project_Detail_Adapter;
import mmz.com.a08_android_jingcong.bean.CollectCloseBean;
import mmz.com.a08_android_jingcong.bean.CollectProjectDetailBean;
import mmz.com.a08_android_jingcong.utils.Collect_Project_ADD_Dialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 代收项目的的明细在这里进行
 */
public class Collect_Project_Detail_Activity extends AppCompatActivity {

    /**
     * Taken from the intent's "projectId" extra; sent with both requests and handed to the add
     * dialog.
     */
    private String projectId;
    private TextView text_pact_price;
    private TextView text_close_price;
    //合同金额-----
    private String pactPrice;

    /**
     * The adapter starts with the empty list and is given each parsed result later through
     * setAdapterData.
     */
    private RecyclerView recyclerView;
    private Collect_Project_Detail_Adapter adapter;
    //数据
    private List<CollectProjectDetailBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collect_project_detail);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        pactPrice = intent.getStringExtra("pactPrice");
        // initView must run first, because both request callbacks write to adapter and
        // text_close_price, which it assigns; the two requests then complete in either order.
        initView();
        initData();
        getClosePrice();
    }

    private void initData() {
        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/ProjectDetailListService.php");
        params.addParameter("userId", myApplication.logMap.get("log_userid"));
        params.addParameter("username", myApplication.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<List<CollectProjectDetailBean>>() {
                }.getType();
                // The whole response body is expected to be a JSON array of detail objects; the
                // list is built directly from it.
                List<CollectProjectDetailBean> listResult = gson.fromJson(result, type);
                list.clear();
                // The field is pointed at the freshly parsed list, and that same reference is
                // passed to the adapter so both see the new rows.
                list = listResult;
                adapter.setAdapterData(list);
            }

            @Override
            public boolean onCache(String result) {
                // Returning false declines the cached body, so the result used is the one from the
                // network request.
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(Collect_Project_Detail_Activity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取工程量结算价
    private void getClosePrice() {
        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/CollectClosePriceService.php");
        params.addParameter("userId", myApplication.logMap.get("log_userid"));
        params.addParameter("username", myApplication.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("------结算价", s.toString());
                CollectCloseBean collectCloseBean = new Gson().fromJson(s, CollectCloseBean.class);
                int code = collectCloseBean.getCode();
                String msg = collectCloseBean.getMsg();
                if (200==code){
                    // The settlement price is the contract price plus the detail price, both
                    // parsed from strings as whole numbers; for example "5000" and "1200" give
                    // 6200, which is shown as "6200".
                    int closePrice = Integer.valueOf(collectCloseBean.getPactPrice()) + Integer.valueOf(collectCloseBean.getDetailPrice());
                    text_close_price.setText(closePrice+"");
                }else {
                    // Any code other than 200 replaces the price with a fixed "cannot get" text
                    // instead of a number.
                    text_close_price.setText("无法获取");
                }
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(Collect_Project_Detail_Activity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        text_close_price = (TextView) findViewById(R.id.text_close_price);

        text_pact_price = (TextView) findViewById(R.id.text_pact_price);
        // The contract price is shown exactly as received in the intent; it is not fetched or
        // recalculated here.
        text_pact_price.setText(pactPrice);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Collect_Project_Detail_Adapter(this, list);
        adapter.setOnItemClickListener(new Collect_Project_Detail_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void onClick_back(View view) {
        finish();
    }

    public void onClick_add(View view) {
        //弹出对话框
        final Collect_Project_ADD_Dialog collect_project_add_dialog = new Collect_Project_ADD_Dialog(
                Collect_Project_Detail_Activity.this,
                R.style.collect_remit_dialog,
                new Collect_Project_ADD_Dialog.MyOnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm, String msg) {
                        // Only a confirmed add refreshes both requests and closes the dialog; any
                        // other result leaves the screen unchanged and the dialog open.
                        if (confirm == true) {
                            Toast.makeText(Collect_Project_Detail_Activity.this, msg + "", Toast.LENGTH_SHORT).show();
                            initData();
                            getClosePrice();
                            dialog.dismiss();
                        }
                    }
                },
                projectId
        );
        collect_project_add_dialog.setProjectName("xxx项目名称111");
        collect_project_add_dialog.show();
    }
}
