/*
 * Searches projects by keyword and, when a result is tapped, asks the server whether the logged-in
 * user may open it before starting CostActivity for that project. onClick_serach fetches a JSON
 * array of ProjectBean into the list field and the adapter. The item listener indexes that list by
 * position and passes the bean to checkUserRight. checkUserRight sends a second GET request, and
 * only a reply code of 200 continues, calling MyUtils.checkJudge and then opening CostActivity.
 * Any other code shows a no-permission toast.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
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

import mmz.com.a08_android_jingcong.adapter.Project_Building_Adapter;
import mmz.com.a08_android_jingcong.bean.ProjectBean;
import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchProjectActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Project_Building_Adapter adapter;
    /**
     * The rows last handed to the adapter. Click positions index into this list, so it must match
     * what the adapter shows.
     */
    private List<ProjectBean> list=new ArrayList<>();

    private EditText edit_keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_project);
        initView();
        initData();
    }

    private void initView() {
        recyclerView=findViewById(R.id.recyclerView);
        edit_keyword = findViewById(R.id.edit_keyword);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Project_Building_Adapter(this);
        adapter.setOnItemClickListener(new Project_Building_Adapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // The permission check is sent again on every tap; no earlier answer is kept.
                checkUserRight(list.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Both user fields come from the application's logMap, which requires the app's Application
     * class to be MyApplication.
     */
    public void onClick_serach(View v){
        String keyword=edit_keyword.getText().toString().trim();
        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(this, "请输入项目", Toast.LENGTH_LONG).show();
            return;
        }
        MyApplication myApp= (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/ProjectListService.php");//项目请求
        params.addParameter("userId", myApp.logMap.get("log_userid"));
        params.addParameter("username", myApp.logMap.get("log_username"));
        params.addParameter("state", "0");
        params.addParameter("keyword",keyword);

        //执行
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false makes xUtils wait for the network rather than use a cached
                // reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                //服务器返回的结果成功时调用
                Log.i("------", result.toString());
                //自定义解析
                Gson gson = new Gson();
                // The reply must be a JSON array. For an empty body Gson returns null, which then
                // becomes both the field value and the adapter data.
                List <ProjectBean> projectList = gson.fromJson(result, new TypeToken<List<ProjectBean>>() {}.getType());
                list=projectList;

                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SearchProjectActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
     * The project is final so the callback can still read its id and name when the reply arrives.
     */
    private void checkUserRight(final ProjectBean projectBean) {
        MyApplication myApp= (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/CheckUserRightService.php");
        params.addParameter("userId",myApp.logMap.get("log_userid"));
        params.addParameter("username",myApp.logMap.get("log_username"));
        // Only the project id identifies the project; the user is identified by the same logMap
        // fields as the search.
        params.addParameter("projectId",projectBean.getId());

        //执行
        x.http().get(params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                //服务器返回的结果成功时调用
                Log.i("------", result.toString());
                //自定义解析
                Gson gson=new Gson();
                // The reply is a single ResultBean, and its code alone decides whether the project
                // opens.
                ResultBean resultBean=gson.fromJson(result, ResultBean.class);
                int code=resultBean.getCode();
                String msg=resultBean.getMsg();
                if(200==code){
                    Intent intent=new Intent(SearchProjectActivity.this,CostActivity.class);
                    intent.putExtra("projectId",projectBean.getId());
                    intent.putExtra("projectName",projectBean.getProject());
                    // checkJudge is called with this activity and the user-type list key before
                    // the new screen starts.
                    MyUtils.checkJudge(SearchProjectActivity.this,MyUtils.LOG_USERTYPELIST);
                    startActivity(intent);
                }else {
                    // Every non-200 code gets this same fixed message, whatever the server
                    // returned in msg.
                    Toast.makeText(SearchProjectActivity.this, "你没有权限查看此页面", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures on the permission check only show a toast, and the current
                // screen stays open.
                Toast.makeText(SearchProjectActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
     * Closes this screen; the handler name must match the one the layout refers to.
     */
    public void onClick_back_search_project(View v){
        finish();
    }

    /**
     * Called from onCreate after initView; its body is empty.
     */
    private void initData() {
    }
}
