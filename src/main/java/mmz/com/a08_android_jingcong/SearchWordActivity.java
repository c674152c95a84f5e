/*
 * Searches word entries by keyword and lists them through WordAdapter, with taps ignored.
 * onClick_search sends a GET request carrying the logged-in user and the keyword. The success
 * callback turns the JSON array reply into WordBean objects. Unlike the other search screens, a
 * null parse result is replaced with an empty list, so the adapter always receives a list object.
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

import mmz.com.a08_android_jingcong.adapter.WordAdapter;
import mmz.com.a08_android_jingcong.bean.WordBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchWordActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private WordAdapter adapter;
    /**
     * The rows last given to the adapter. Each successful search replaces this field.
     */
    private List<WordBean> list=new ArrayList<>();
    private EditText edit_keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_word);
        initView();
        initData();
    }

    public void onClick_search(View v){
        String keyword=edit_keyword.getText().toString().trim();
        // After trimming, input of only spaces is empty, so the toast shows and no request is
        // made.
        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(this, "请输入项目", Toast.LENGTH_LONG).show();
            return;
        }
        MyApplication myApp=(MyApplication) getApplicationContext();
        RequestParams params=new RequestParams("http://203.0.113.10/app/service/WordListService.php");
        params.addParameter("userId",myApp.logMap.get("log_userid"));
        params.addParameter("username",myApp.logMap.get("log_username"));
        params.addParameter("keyword",keyword);
        //执行
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false makes xUtils ignore cached data and wait for the server's reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                //服务器返回的结果成功时调用
                Log.i("------", result.toString());
                // The old list is emptied before the field is pointed at the parsed one below.
                list.clear();
                //自定义解析
                Gson gson = new Gson();
                // The TypeToken tells Gson to build WordBean elements. An empty body makes
                // fromJson return null.
                List <WordBean> wordBeanList = gson.fromJson(result, new TypeToken<List<WordBean>>() {}.getType());
                // Substituting an empty list for null means an empty reply clears the view instead
                // of passing null to the adapter.
                list=wordBeanList==null?new ArrayList<WordBean>():wordBeanList;

                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast; the rows from the last search remain.
                Toast.makeText(SearchWordActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
     * Binds edit_keyword, which onClick_search reads. It therefore has to run in onCreate after
     * setContentView and before any search.
     */
    private void initView() {
        edit_keyword = findViewById(R.id.edit_keyword);
        recyclerView= findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WordAdapter(this);
        adapter.setOnItemClickListener(new WordAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Closes this screen.
     */
    public void onClick_back(View v){
        finish();
    }

    private void initData() {
    }
}
