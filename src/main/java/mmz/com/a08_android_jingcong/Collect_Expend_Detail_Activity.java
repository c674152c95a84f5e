/*
 * Lists the expense entries of one type for a project and shows three totals: the amount to pay,
 * the amount paid and the amount still to pay. onCreate only reads projectId, typeId and costId
 * from the intent and wires the RecyclerView. Both server requests run in onResume, so the list
 * and the totals are fetched again each time the screen becomes visible. The list field holds the
 * last response, so a tapped row can be mapped to its id, which is passed along with projectId to
 * the payment screen.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.Collect_Expend_Detail_Adapter;
import mmz.com.a08_android_jingcong.bean.CollectExpendDetailBean;
import mmz.com.a08_android_jingcong.bean.WaitAndAllBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Collect_Expend_Detail_Activity extends AppCompatActivity {

    private String projectId;
    private String typeId;

    private RecyclerView recyclerView;
    private Collect_Expend_Detail_Adapter adapter;

    /**
     * Starts empty and is replaced whole by each list response; the click handler reads from it,
     * so it has to match what the adapter shows.
     */
    private List<CollectExpendDetailBean> list = new ArrayList<>();

    private TextView text_need_pay;
    private TextView text_has_pay;
    private TextView text_wait_pay;

    /**
     * Taken from the intent and sent only with the totals request; the click handler uses the
     * tapped row's id instead.
     */
    private String costId;

    private String needPay;
    private String hasPay;
    private String waitPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collect_expend_detail);

        projectId = getIntent().getStringExtra("projectId");
        typeId = getIntent().getStringExtra("typeId");
        costId = getIntent().getStringExtra("costId");

        initView();
    }

    /**
     * Fetches the entries for projectId and typeId as a JSON array and passes them to the adapter.
     * adapter must already exist, which holds because initView runs in onCreate and onResume runs
     * after it.
     */
    private void initData() {
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.23/app/service/ExpendDetailService.php");

        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));

        params.addParameter("projectId", projectId);
        params.addParameter("typeId", typeId);

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson = new Gson();
                TypeToken<List<CollectExpendDetailBean>> typeToken = new TypeToken<List<CollectExpendDetailBean>>(){};
                List<CollectExpendDetailBean> mList = gson.fromJson(result, typeToken.getType());

                // The field and the adapter get the same parsed list, so a click position indexes
                // the entry that is on screen.
                list = mList;
                adapter.setAdapterData(mList);
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(Collect_Expend_Detail_Activity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void initView(){
        text_need_pay = (TextView) this.findViewById(R.id.text_need_pay);
        text_has_pay = (TextView) this.findViewById(R.id.text_has_pay);
        text_wait_pay = (TextView) this.findViewById(R.id.text_wait_pay);

        recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
        // The adapter is built without data; rows appear once initData's response calls
        // setAdapterData.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Collect_Expend_Detail_Adapter(this);

        adapter.setOnItemClickListener(new Collect_Expend_Detail_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(Collect_Expend_Detail_Activity.this,Collect_Expend_Detail_Pay_Activity.class);

                // The tapped row's own id becomes the costId for the payment screen, not the
                // costId this screen received.
                String costId = list.get(position).getId();
                intent.putExtra("costId",costId);
                intent.putExtra("projectId",projectId);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the total and paid amounts for this project, cost and type. On code 200 the amount
     * still to pay is computed here as allPay minus hasPay: 8000 and 4500 give 3500. Any other
     * code leaves the three texts as they were, and a network error shows a toast.
     */
    private void getAllAndWaitPay(){
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.23/app/service/CostDetailPayAllAndWaitService.php");

        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));

        params.addParameter("projectId", projectId);
        params.addParameter("costId", costId);
        params.addParameter("typeId", typeId);



        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson = new Gson();
                WaitAndAllBean bean = gson.fromJson(result, WaitAndAllBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();
                if(200 == code){
                    needPay = ""+bean.getAllPay();
                    hasPay = ""+bean.getHasPay();
                    waitPay = ""+(bean.getAllPay() - bean.getHasPay());

                    text_need_pay.setText("需支出(元)："+needPay);
                    text_has_pay.setText("已支出(元)："+hasPay);
                    text_wait_pay.setText("待支出(元)："+waitPay);
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(Collect_Expend_Detail_Activity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void onClick_back(View view){
        this.finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both requests go out together and update separate views, so their responses may arrive
        // in either order.
        initData();
        getAllAndWaitPay();
    }

}
