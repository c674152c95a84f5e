/*
 * List screen of standard titles. initView builds a RecyclerView with a LinearLayoutManager and a
 * NormAdapter. Clicking an item opens NormDetailActivity with that item's id. initData then
 * fetches a JSON array of NormBean and hands it to the adapter. The list field is shared: the
 * callback replaces it and the click listener indexes into it by position, so a click maps to the
 * right item only while the adapter shows that same list.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.NormAdapter;
import mmz.com.a08_android_jingcong.bean.NormBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NormTitleActivity extends AppCompatActivity {
    /**
     * Starts empty and is replaced by the parsed list on each successful response. A click before
     * any data arrives has no row to come from.
     */
    private List<NormBean> list=new ArrayList<>();
    private RecyclerView recyclerView;
    private NormAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norm_title);

        initView();
        initData();
    }

    // 初始化数据
    private void initData() {
        // Only the user id and name are sent. The server returns the whole title list.
        MyApplication application=(MyApplication)getApplicationContext();
        RequestParams params=new RequestParams("http://203.0.113.10/app/service/NormTitleListService.php");
        params.addParameter("userId",application.logMap.get("log_userid"));
        params.addParameter("username",application.logMap.get("log_username"));
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Empties the previous list object before the field is pointed at the newly parsed
                // one.
                list.clear();
                Log.i("------",result.toString());
                Gson gson=new Gson();
                // A TypeToken is needed because List<NormBean> loses its element type at runtime.
                // With a plain List class, Gson would produce generic maps instead of NormBean
                // objects.
                List<NormBean> resultList=gson.fromJson(result,new TypeToken<List<NormBean>>(){}.getType());
                list=resultList;
                // The adapter gets the same object the click listener reads, which keeps positions
                // aligned.
                adapter.setAdapterData(list);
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

    // 初始化控件
    private void initView() {
        // 创建RecyclerView
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        // 设置RecyclerView的方向
        LinearLayoutManager manager=new LinearLayoutManager(NormTitleActivity.this);
        // LinearLayoutManager defaults to a vertical, single-column list.
        recyclerView.setLayoutManager(manager);

        // 创建适配器
        adapter=new NormAdapter(NormTitleActivity.this);
        // The position comes from the adapter and is used directly as an index into list.
        adapter.setOnItemClickListener(new NormAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 获取指定条目的数据
                NormBean normBean=list.get(position);
                Intent intent=new Intent(NormTitleActivity.this,NormDetailActivity.class);
                // Read back with getStringExtra in NormDetailActivity and sent as titleId.
                intent.putExtra("titleId",normBean.getId());
                startActivity(intent);
            }
        });
        // 设置数据和适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * Public View handler for a layout onClick. It closes the list.
     */
    public void onClick_back(View view) {
        finish();
    }
}
