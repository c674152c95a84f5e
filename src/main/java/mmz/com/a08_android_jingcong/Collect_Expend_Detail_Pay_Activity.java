/*
 * Shows the payment records of one cost item for a project and opens the add screen from its
 * right-hand button. The adapter is created in onCreate with the still-empty list. onResume then
 * requests the records each time the screen is shown, so a record added on the add screen appears
 * on return. costId and projectId come from the intent and are passed unchanged to the add screen.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.Collect_Expend_Detail_Pay_Adapter;
import mmz.com.a08_android_jingcong.bean.CollectExpendDetailPayBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Collect_Expend_Detail_Pay_Activity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private Collect_Expend_Detail_Pay_Adapter adapter;

    /**
     * Handed to the adapter in initView, then replaced by the parsed list of each response.
     */
    private List<CollectExpendDetailPayBean> list = new ArrayList<>();

    private String costId;
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collect_expend_detail_pay);

        costId = getIntent().getStringExtra("costId");
        projectId = getIntent().getStringExtra("projectId");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, so this is the only place the records are
        // requested.
        initData();
    }

    /**
     * Loads the records for projectId and costId as a JSON array; a network error shows a toast
     * and leaves the current rows in place.
     */
    private void initData() {
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.23/app/service/CostDetailListService.php");

        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));

        params.addParameter("projectId", projectId);
        params.addParameter("costId", costId);

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson = new Gson();
                TypeToken<List<CollectExpendDetailPayBean>> typeToken = new TypeToken<List<CollectExpendDetailPayBean>>(){};
                List<CollectExpendDetailPayBean> mList = gson.fromJson(result, typeToken.getType());
                // clear() empties whatever list the field points to at that moment, which on the
                // first response is the one handed to the adapter; the field then switches to the
                // parsed list, which setAdapterData also receives.
                list.clear();
                list = mList;
                adapter.setAdapterData(mList);
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(Collect_Expend_Detail_Pay_Activity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
        recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Collect_Expend_Detail_Pay_Adapter(this, list);

        adapter.setOnItemClickListener(new Collect_Expend_Detail_Pay_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        recyclerView.setAdapter(adapter);

    }


    /**
     * Both ids are passed on so the new payment is filed under the same project and cost item.
     */
    public void onClick_right_add(View view){
        Intent intent = new Intent(this,Collect_Expend_Detail_Add_Activity.class);
        intent.putExtra("projectId",projectId);
        intent.putExtra("costId",costId);
        startActivity(intent);
    }

    public void onClick_back(View view){
        this.finish();
    }

}
