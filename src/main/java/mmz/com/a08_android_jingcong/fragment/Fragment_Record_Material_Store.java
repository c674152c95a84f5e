/*
 * Shows a list of material records fetched from a remote service in a RecyclerView. onCreateView
 * inflates the layout, and initView sets up a vertical LinearLayoutManager and the adapter once.
 * onResume then calls initData each time the fragment comes back to the front, so the list is
 * reloaded on every return. initData sends a GET request with the logged-in user's id and name
 * from MyApplication.logMap. It parses the reply as a JSON array of MaterialRecordBean and hands
 * the new list to the adapter.
 */
package mmz.com.a08_android_jingcong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.adapter.Material_Record_Store_Adapter;
import mmz.com.a08_android_jingcong.bean.MaterialRecordBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 信息中心--周材信息中心--气泡--中心仓库
 */
public class Fragment_Record_Material_Store extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Holds the last list given to the adapter; each successful load replaces it with the freshly
     * parsed list rather than merging into it.
     */
    private List<MaterialRecordBean> list = new ArrayList<>();
    private Material_Record_Store_Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_material_record, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // The adapter has to exist before initData runs, which holds because onCreateView is
        // called before onResume.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // 设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //  设置Adapter
        adapter = new Material_Record_Store_Adapter(getContext());
        adapter.setOnItemClickListener(new Material_Record_Store_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载数据
     */
    private void initData() {
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/MaterialRecordListService.php");
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("type", "1");//材料类型
        params.addParameter("keyword", "");

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds MaterialRecordBean
                // objects instead of generic maps.
                List<MaterialRecordBean> list1 = gson.fromJson(result, new TypeToken<List<MaterialRecordBean>>() {
                }.getType());
                list.clear();
                list = list1;

                // Passes the parsed records to the adapter, which is how the RecyclerView receives
                // them.
                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // getContext() is null once the fragment is detached, so the toast is skipped if
                // the reply arrives after the fragment has gone.
                if (getContext() != null) Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreateView means the data is fetched again each time the
        // fragment resumes.
        initData();
    }

}
