/*
 * Lists a project's daily diary entries, each followed by the costs recorded on the same date,
 * together with the project's total spending. Loading happens in onResume, so the list and total
 * are fetched again each time the screen returns from the add, detail or search screens. initData
 * merges the separately returned diary and cost arrays into one flat list of group-0 diary rows
 * and group-1 cost rows. That list feeds the adapter, the click handler (by position) and
 * checkButtonDiary, which shows the add-today button only when today has no entry and the
 * add-yesterday button only before noon when yesterday has none. Tapping a row opens diary detail
 * or cost detail according to the row's view type.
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
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.adapter.CostAdapter;
import mmz.com.a08_android_jingcong.bean.CostBean;
import mmz.com.a08_android_jingcong.bean.DiaryBean;
import mmz.com.a08_android_jingcong.bean.DiaryCostBean;
import mmz.com.a08_android_jingcong.bean.ResultProjectBean;
import mmz.com.a08_android_jingcong.bean.WaitAndAllBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CostActivity extends AppCompatActivity {
    private String projectId;
    private String projectName;
    private RecyclerView recyclerView;
    private CostAdapter adapter;

    /**
     * The single flattened list shared by the adapter, the click handler's position lookup and
     * checkButtonDiary; it is cleared and refilled in place on each successful load.
     */
    private List<DiaryCostBean> list = new ArrayList<>();
    private Button button_add_diary;
    private Button button_add_diary_yes;
    /**
     * Recomputed from the list on every checkButtonDiary call; they only drive button visibility.
     */
    private boolean hasToday = false;
    private boolean hasYesterday = false;
    private TextView text_allPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cost);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        projectName = intent.getStringExtra("projectName");
        Log.i("-------", projectId);
        // Only views are set up here; data is first loaded by onResume, which the activity
        // lifecycle runs right after onCreate.
        initView();
    }


    //点击回退
    public void onClick_back(View view) {
        finish();
    }

    //判断是否显示添加记录按钮
    private void checkButtonDiary() {
        // Dates are matched by string equality against each row's diaryDate, so a match needs
        // MyUtils to format dates exactly as the server does.
        String yesterDay = MyUtils.getYesterday();
        String today = MyUtils.getTodayDate();
        int hour = MyUtils.getHour();
        // Reset before scanning so a flag left from an earlier load cannot keep a button hidden
        // after its entry is gone.
        hasToday = false;
        hasYesterday = false;
        // Cost rows carry their diary's date too, so they can also set a flag; they only exist
        // under a diary of that date, so the result is the same.
        for (DiaryCostBean bean : list) {
            if (bean.getDiaryDate().equals(today)) {
                hasToday = true;
            }
            if (bean.getDiaryDate().equals(yesterDay)) {
                hasYesterday = true;
            }
        }
        if (hasToday) {
            button_add_diary.setVisibility(View.INVISIBLE);
        } else {
            button_add_diary.setVisibility(View.VISIBLE);
        }
        if (hasYesterday) {
            button_add_diary_yes.setVisibility(View.INVISIBLE);
        } else {
            // The yesterday button shows only when the hour minus 12 is negative: hour 9 gives -3
            // and shows it, hour 12 gives 0 and hides it.
            hour = hour - 12;
            if (hour < 0) {
                button_add_diary_yes.setVisibility(View.VISIBLE);
            } else {
                button_add_diary_yes.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fetches the project's total spending; on success with code 200 it shows the total followed
     * by the currency unit, on any other code "0元".
     */
    private void initAllPay() {
        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/CostAllCashService.php");
        params.addParameter("userId", myApplication.logMap.get("log_userid"));
        params.addParameter("username", myApplication.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                WaitAndAllBean waitAndAllBean = gson.fromJson(result, WaitAndAllBean.class);
                int code = waitAndAllBean.getCode();
                String msg = waitAndAllBean.getMsg();
                if (200 == code) {
                    text_allPay.setText(waitAndAllBean.getAllPay() + "元");
                } else {
                    text_allPay.setText("0元");
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CostActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData() {
        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/ProjectDiaryListService.php");
        params.addParameter("userId", myApplication.logMap.get("log_userid"));
        params.addParameter("username", myApplication.logMap.get("log_username"));
        params.addParameter("projectId", projectId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                // The response carries a status code plus separate diary and cost arrays, which
                // are joined below by diary date.
                ResultProjectBean resultProjectBean = gson.fromJson(result, ResultProjectBean.class);
                int code = resultProjectBean.getCode();
                if (200 == code) {
                    List<DiaryBean> diaryList = resultProjectBean.getDiaryList();
                    List<CostBean> costList = resultProjectBean.getCostList();
                    // Rows are cleared only when the response code is 200; on any other code the
                    // earlier rows stay in place.
                    list.clear();
                    //遍历记录
                    for (DiaryBean bean : diaryList) {
                        //封装记录数据
                        DiaryCostBean diaryCostBean = new DiaryCostBean();
                        diaryCostBean.setDiaryId(bean.getId());
                        diaryCostBean.setDiary(bean.getContent());
                        diaryCostBean.setDiaryDate(bean.getDiaryDate());
                        diaryCostBean.setProjectId(projectId);
                        diaryCostBean.setGroup(0);
                        list.add(diaryCostBean);
                        //遍历支出
                        for (CostBean costBean : costList) {
                            //判断是否是对应的支出
                            if (costBean.getDiaryDate().equals(bean.getDiaryDate())) {
                                //封装支出数据
                                DiaryCostBean diaryCostBean_For = new DiaryCostBean();
                                diaryCostBean_For.setCostId(costBean.getId());
                                diaryCostBean_For.setName(costBean.getName());
                                diaryCostBean_For.setFile(costBean.getFile());
                                diaryCostBean_For.setPrice(costBean.getPrice());
                                diaryCostBean_For.setAllPrice(costBean.getAllPrice());
                                diaryCostBean_For.setCount(costBean.getCount());
                                diaryCostBean_For.setType(costBean.getType());
                                diaryCostBean_For.setUnit(costBean.getUnit());
                                diaryCostBean_For.setRemark(costBean.getRemark());
                                diaryCostBean_For.setGroup(1);
                                diaryCostBean_For.setDiaryDate(bean.getDiaryDate());
                                list.add(diaryCostBean_For);
                            }
                        }
                    }
                }
                // This runs whatever the response code, so the adapter and the button check always
                // see the current contents of the list.
                adapter.setAdapterData(list);
                checkButtonDiary();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CostActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        text_allPay = (TextView) findViewById(R.id.text_allPay);

        button_add_diary = (Button) findViewById(R.id.button_add_diary);
        button_add_diary_yes = (Button) findViewById(R.id.button_add_diary_yes);
        button_add_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CostActivity.this, DiaryAddActivity.class);
                intent.putExtra("projectId", projectId);
                // "today" or "yesterday" tells the add screen which day the new diary belongs to,
                // matching the button that was visible.
                intent.putExtra("diaryType", "today");
                startActivity(intent);
            }
        });
        button_add_diary_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CostActivity.this, DiaryAddActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("diaryType", "yesterday");
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // No list is passed to the constructor; rows arrive only through setAdapterData after each
        // load.
        adapter = new CostAdapter(this);
        adapter.setOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //当前点击数据集
                DiaryCostBean bean = list.get(position);
                //判断是进入支出还是进入记录
                switch (adapter.getItemViewType(position)) {
                    case CostAdapter.VIEW_TYPE_TITLE: {//判断是进入记录
                        Intent intent = new Intent(CostActivity.this, DiaryDetailActivity.class);
                        intent.putExtra("diaryId", bean.getDiaryId());
                        intent.putExtra("projectId", projectId);
                        startActivity(intent);
                    }
                    break;
                    case CostAdapter.VIEW_TYPE_ITEM: {
                        // Every field of the cost row, with its diary date, is copied into the
                        // intent so the detail screen receives the whole record.
                        Intent intent = new Intent(CostActivity.this, CostDetailActivity.class);
                        intent.putExtra("costId", bean.getCostId());
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("type", bean.getType());
                        intent.putExtra("name", bean.getName());
                        intent.putExtra("count", bean.getCount());
                        intent.putExtra("unit", bean.getUnit());
                        intent.putExtra("price", bean.getPrice());
                        intent.putExtra("allPrice", bean.getAllPrice());
                        intent.putExtra("file", bean.getFile());
                        intent.putExtra("remark", bean.getRemark());
                        intent.putExtra("diaryDate", bean.getDiaryDate());
                        startActivity(intent);
                    }
                    break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The search screen gets the project id and name from this activity's own intent extras.
     */
    public void onClick_search(View view) {
        Intent intent = new Intent(CostActivity.this, SearchCostActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("projectName", projectName);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loads restart on every resume, so changes made on the add or detail screens appear
        // on return; the two requests run independently.
        initData();
        initAllPay();
    }
}
