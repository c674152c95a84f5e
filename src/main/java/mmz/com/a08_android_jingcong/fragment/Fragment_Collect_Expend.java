/*
 * Shows a project's expense categories in a list, with three totals above it: needed, paid and
 * still to pay. onCreateView reads the project id from the arguments and builds the labels, the
 * list and the adapter. Each onResume then sends two independent GET requests, one for the
 * category list and one for the totals. Both requests send the logged-in user's id and name from
 * the application's logMap together with the project id. The list field and the adapter are given
 * the same parsed list, so a tapped position indexes the data the adapter shows.
 */
package mmz.com.a08_android_jingcong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.Collect_Expend_Detail_Activity;
import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.adapter.Collect_Expend_Adapter;
import mmz.com.a08_android_jingcong.bean.ExpendBean;
import mmz.com.a08_android_jingcong.bean.WaitAndAllBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_Collect_Expend extends Fragment {
    private String projectId;
    /**
     * Labels for the needed, paid and still-to-pay amounts; only getAllAndWaitPay fills them.
     */
    private TextView text_need_expend, text_all_expend, text_wait_expend;
    private RecyclerView recyclerView;
    private Collect_Expend_Adapter adapter;
    /**
     * Rows behind the adapter; the click handler reads typeId and id from it by position, so it
     * must be replaced together with the adapter data.
     */
    private List<ExpendBean> list = new ArrayList<>();
    private boolean hasUserRight = false;

    /**
     * Amount strings kept from the last totals reply whose code was 200.
     */
    private String need_expend;
    private String has_expend;
    private String wait_expend;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a projectId argument; when the fragment has no arguments, getArguments()
        // returns null and this line throws.
        projectId = getArguments().getString("projectId");//得到项目id
        View view = inflater.inflate(R.layout.fragment_collect_expend, container, false);
        Log.i("projectId", projectId);
        initView(view);
        return view;
    }

    private void initData() {
        //获取支出类别列表
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/ExpendListService.php");
        requestParams.addParameter("userId", app.logMap.get("log_userid"));
        requestParams.addParameter("username", app.logMap.get("log_username"));
        requestParams.addParameter("projectId", projectId);

        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.i("------", s.toString());
                Gson gson = new Gson();
                // Parses the body as a JSON array of ExpendBean and replaces the list reference
                // rather than copying rows into the old list.
                List<ExpendBean> list = gson.fromJson(s, new TypeToken<List<ExpendBean>>() {
                }.getType());
                Fragment_Collect_Expend.this.list = list;
                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // getContext() is null once the fragment is detached, so the toast is skipped if
                // the reply arrives late.
                if (getContext() != null) Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    private void getAllAndWaitPay() {
        //获取支出汇总金额信息和待支出金额
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/CostDetialAllAndWaitService.php");
        requestParams.addParameter("userId", app.logMap.get("log_userid"));
        requestParams.addParameter("username", app.logMap.get("log_username"));
        requestParams.addParameter("projectId", projectId);

        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.i("------", s.toString());
                Gson gson = new Gson();
                // Totals are applied only when the reply's code is 200; any other code leaves the
                // labels as they were.
                WaitAndAllBean bean = gson.fromJson(s, WaitAndAllBean.class);
                int retCode = bean.getCode();
                String msg = bean.getMsg();

                if (200 == retCode) {
                    need_expend = bean.getAllPay() + "";
                    has_expend = bean.getHasPay() + "";
                    // Still to pay is derived here as allPay minus hasPay: with 500 needed and 200
                    // paid, the third label shows the difference, 300.
                    wait_expend = bean.getAllPay() - bean.getHasPay() + "";
                    text_need_expend.setText("需支出(元)：" + need_expend);
                    text_all_expend.setText("已支出(元)：" + has_expend);
                    text_wait_expend.setText("待支出(元)：" + wait_expend);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (getContext() != null) Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });

    }

    private void initView(View view) {
        text_need_expend = (TextView) view.findViewById(R.id.text_need_expend);
        text_all_expend = (TextView) view.findViewById(R.id.text_all_expend);
        text_wait_expend = (TextView) view.findViewById(R.id.text_wait_expend);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Collect_Expend_Adapter(getContext());
        // Opens the detail screen for the tapped category, passing the project id plus that row's
        // typeId, and its id as costId.
        adapter.setOnItemClickListener(new Collect_Expend_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), Collect_Expend_Detail_Activity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("typeId", list.get(position).getTypeId());
                intent.putExtra("costId", list.get(position).getId());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, including the first one after onCreateView, so changes
        // made on the detail screen show up on return.
        initData();
        getAllAndWaitPay();
    }
}
