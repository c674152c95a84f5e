/*
 * Searches material records by keyword and lists the results, with taps ignored. onClick_search
 * sends a GET request to the material record service with the logged-in user and the keyword. The
 * success callback parses the body as a JSON array of MaterialRecordBean and hands it to
 * Material_Record_Provider_Adapter. The request matches the store search screen except that the
 * type parameter is fixed to "0" here.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.Material_Record_Provider_Adapter;
import mmz.com.a08_android_jingcong.bean.MaterialRecordBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchMaterialProviderActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Material_Record_Provider_Adapter adapter;
    /**
     * Holds the rows last shown. Each successful search points this field at the newly parsed
     * list.
     */
    private List<MaterialRecordBean> list=new ArrayList<>();
    private EditText edit_keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_material_provider);
        initView();
    }

    private void initView() {
        recyclerView=findViewById(R.id.recyclerView);
        edit_keyword=findViewById(R.id.edit_keyword);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Material_Record_Provider_Adapter(this);
        // Taps are received but trigger nothing.
        adapter.setOnItemClickListener(new Material_Record_Provider_Adapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
            }
        });


        recyclerView.setAdapter(adapter);
    }
    public void onClick_search(View v){
        String keyword=edit_keyword.getText().toString().trim();
        // Trimmed input of only spaces counts as empty, so no request is sent.
        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(this, "请输入供应商名称", Toast.LENGTH_LONG).show();
            return;
        }

        MyApplication myApp= (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/MaterialRecordListService.php");
        params.addParameter("userId", myApp.logMap.get("log_userid"));
        params.addParameter("username", myApp.logMap.get("log_username"));
        params.addParameter("type", "0"); //0供应商  1仓库
        params.addParameter("keyword",keyword);

        //执行
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false makes xUtils ignore any cached reply and wait for the network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                //服务器返回的结果成功时调用
                Log.i("------", result.toString());
                //自定义解析
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds MaterialRecordBean
                // objects rather than maps. An empty body makes Gson return null, and that value
                // is what reaches the adapter.
                List <MaterialRecordBean> materialList = gson.fromJson(result, new TypeToken<List<MaterialRecordBean>>() {}.getType());
                list.clear();
                // From here the field refers to Gson's list instead of the one created with the
                // activity.
                list=materialList;

                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast; the previous results stay visible.
                Toast.makeText(SearchMaterialProviderActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                //访问取消时调用
            }

            @Override
            public void onFinished() {
                //访问结束时一定调用的
            }
        });
    }
    /**
     * Closes this screen.
     */
    public void onClick_back(View v){
        finish();
    }
}
