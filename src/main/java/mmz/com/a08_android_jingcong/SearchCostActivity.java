/*
 * Searches one project's diary and cost records by keyword and shows them as a flat list of date
 * headers, each followed by its costs. The project id arrives as an Intent extra in onCreate.
 * onClick_serach sends a GET request with the logged-in user taken from MyApplication.logMap, and
 * its success callback rebuilds the shared list field and hands it to CostAdapter. The click
 * listener reads that same list by position: a header row opens DiaryDetailActivity, and a cost
 * row opens CostDetailActivity with the cost's fields copied into extras.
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

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.CostAdapter;
import mmz.com.a08_android_jingcong.bean.CostBean;
import mmz.com.a08_android_jingcong.bean.DiaryBean;
import mmz.com.a08_android_jingcong.bean.DiaryCostBean;
import mmz.com.a08_android_jingcong.bean.ResultProjectBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchCostActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private CostAdapter adapter;
    /**
     * Header entries (group 0) and cost entries (group 1), interleaved in display order. The
     * success callback clears and refills this same instance, so it stays the object last handed
     * to the adapter.
     */
    private List<DiaryCostBean> list=new ArrayList<>();
    private EditText edit_keyword;
    private String projectId,projectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cost);
        // projectId is sent with every search and forwarded to both detail screens.
        projectId=getIntent().getStringExtra("projectId");
        projectName=getIntent().getStringExtra("projectName");
        initView();
    }

    private void initView() {
        edit_keyword = findViewById(R.id.edit_keyword);
        recyclerView =findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CostAdapter(this);
        adapter.setOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row is looked up in this activity's list by adapter position, so the list
                // must keep the order the adapter was last given. The adapter's view type, not the
                // bean's group, picks the target screen.
                DiaryCostBean bean = list.get(position);
                switch (adapter.getItemViewType(position)) {
                    case CostAdapter.VIEW_TYPE_TITLE:
                        Intent intDiary = new Intent(SearchCostActivity.this, DiaryDetailActivity.class);
                        intDiary.putExtra("diaryId", bean.getDiaryId());
                        intDiary.putExtra("projectId", projectId);
                        startActivity(intDiary);
                        break;

                    // Cost rows pass every display field in extras, so the detail screen gets the
                    // values held in this list. diaryDate is the date of the header the cost was
                    // matched to.
                    case CostAdapter.VIEW_TYPE_ITEM:
                        Intent intCost = new Intent(SearchCostActivity.this, CostDetailActivity.class);
                        intCost.putExtra("costId", bean.getCostId());
                        intCost.putExtra("projectId", projectId);
                        intCost.putExtra("type", bean.getType());
                        intCost.putExtra("name", bean.getName());
                        intCost.putExtra("count", bean.getCount());
                        intCost.putExtra("unit", bean.getUnit());
                        intCost.putExtra("price", bean.getPrice());
                        intCost.putExtra("allPrice", bean.getAllPrice());
                        intCost.putExtra("file", bean.getFile());
                        intCost.putExtra("remark", bean.getRemark());
                        intCost.putExtra("diaryDate", bean.getDiaryDate());
                        startActivity(intCost);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    public void onClick_serach(View v){
        // Trimming makes input of only spaces count as empty, so it shows the toast and sends no
        // request.
        final String keyword=edit_keyword.getText().toString().trim();
        if(TextUtils.isEmpty(keyword)){
            Toast.makeText(this, "请输入项目", Toast.LENGTH_LONG).show();
            return;
        }
        // The user id and name come from the application's logMap. The cast requires the app's
        // Application class to be MyApplication.
        MyApplication myApp= (MyApplication) getApplicationContext();
        //发送请求
        RequestParams params=new RequestParams("http://203.0.113.10/app/service/ProjectDiaryListService.php");
        params.addParameter("userId",myApp.logMap.get("log_userid"));
        params.addParameter("username",myApp.logMap.get("log_username"));
        params.addParameter("projectId",projectId);
        params.addParameter("keyword", keyword);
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
                // The body is parsed as one ResultProjectBean that carries a status code and
                // separate diary and cost lists. Only code 200 rebuilds the rows.
                ResultProjectBean resultProjectBean=new Gson().fromJson(result,ResultProjectBean.class);
                int code=resultProjectBean.getCode();
                if(200==code){

                    List<DiaryBean> diaryList=resultProjectBean.getDiaryList();
                    List<CostBean> costList=resultProjectBean.getCostList();

                    // Each diary becomes a header row followed by every cost whose diaryDate
                    // equals its own. For a diary dated D with two costs on D, the list gains
                    // three rows: header, cost, cost.
                    list.clear();
                    for (DiaryBean diaryBean:diaryList) {
                        DiaryCostBean diaryCostBean=new DiaryCostBean();
                        diaryCostBean.setDiaryId(diaryBean.getId());
                        diaryCostBean.setDiary(diaryBean.getContent());
                        diaryCostBean.setDiaryDate(diaryBean.getDiaryDate());
                        diaryCostBean.setProjectId(projectId);
                        diaryCostBean.setGroup(0);

                        //添加日志
                        list.add(diaryCostBean);
                        // hasCost records whether this diary matched any cost. A cost matches
                        // every diary with the same date, so two diaries on one date each get
                        // their own copy of that cost row.
                        boolean hasCost=false;
                        for (CostBean costBean:costList) {

                            if(costBean.getDiaryDate().equals(diaryBean.getDiaryDate())){
                                DiaryCostBean diaryCostBean2=new DiaryCostBean();
                                diaryCostBean2.setCostId(costBean.getId());
                                diaryCostBean2.setName(costBean.getName());
                                diaryCostBean2.setFile(costBean.getFile());
                                diaryCostBean2.setPrice(costBean.getPrice());
                                diaryCostBean2.setAllPrice(costBean.getAllPrice());
                                diaryCostBean2.setCount(costBean.getCount());
                                diaryCostBean2.setType(costBean.getType());
                                diaryCostBean2.setUnit(costBean.getUnit());
                                diaryCostBean2.setRemark(costBean.getRemark());
                                diaryCostBean2.setGroup(1);
                                // The cost row takes the diary's date, which equals the cost's own
                                // date because of the match above.
                                diaryCostBean2.setDiaryDate(diaryBean.getDiaryDate());
                                list.add(diaryCostBean2);
                                hasCost=true;
                            }
                        }
                        if(!hasCost){
                            // remove(Object) drops the first element equal to the header just
                            // added. If no diary has a matching cost, the list ends up empty and
                            // the view shows no rows.
                            list.remove(diaryCostBean);//没有消费数据的时候，移除数据
                        }
                    }
                }
                // This runs for both outcomes, so a reply with any code other than 200 redisplays
                // the rows from the previous successful search.
                adapter.setAdapterData(list);
            }

            // A failed request only shows a toast; the rows already on screen stay as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //访问失败时调用
                Toast.makeText(SearchCostActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
     * Closes this screen and returns to the one that launched it.
     */
    public void onClick_back(View v){
        finish();
    }
}
