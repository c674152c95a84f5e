/*
 * Lists the user's projects for one state and routes a tap according to the home screen's current
 * mode. The state comes from the fragment arguments and is sent with the logged-in user id and
 * name in every list request. Loading happens in onResume, so the list is fetched each time the
 * page returns to the front, and again when ProjectAddActivity reports a new project. In mode 0 a
 * tap first asks the server whether the user may see the project and only then opens CostActivity;
 * modes 2 and 3 open CollectActivity and FileActivity directly.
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
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.CollectActivity;
import mmz.com.a08_android_jingcong.CostActivity;
import mmz.com.a08_android_jingcong.FileActivity;
import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.ProjectAddActivity;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.adapter.Project_Building_Adapter;
import mmz.com.a08_android_jingcong.bean.ProjectBean;
import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页项目列表（state 1 跟进，0 在建）
 */
public class Fragment_Project_List extends Fragment {

    private String state;

    private RecyclerView recyclerView;
    private Project_Building_Adapter adapter;
    /**
     * Replaced wholesale by each successful load; row taps index into it, so positions match only
     * while the adapter shows this same list.
     */
    private List<ProjectBean> list = new ArrayList<>();

    private Button button_add;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_list, container, false);
        state = getArguments().getString("state");//得到项目状态

        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Project_Building_Adapter(getContext());
        adapter.setOnItemClickListener(new Project_Building_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyApplication app = (MyApplication) getContext().getApplicationContext();
                ProjectBean projectBean = list.get(position);
                // The mode is stored in logMap under the key "0"; any value other than 0, 2 or 3,
                // or a missing one, makes the tap do nothing.
                String mode = app.logMap.get("0");//首页当前模式
                // The three checks are independent, but since mode holds one string at most one of
                // them matches.
                if ("0".equals(mode)) {
                    checkUserRight(projectBean);
                }
                if ("2".equals(mode)) {
                    Intent intent = new Intent(getContext(), CollectActivity.class);
                    intent.putExtra("projectId", projectBean.getId());
                    intent.putExtra("projectName", projectBean.getProject());
                    // CollectTest sends this same extra and expects it shown as the contract price
                    // on the summary.
                    intent.putExtra("pactPrice", projectBean.getPrice());
                    startActivity(intent);
                }
                if ("3".equals(mode)) {
                    Intent intent = new Intent(getContext(), FileActivity.class);
                    intent.putExtra("projectId", projectBean.getId());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        button_add = (Button) view.findViewById(R.id.button_add);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked in onActivityResult; only the RESULT_IFADD extra
                // decides whether to reload.
                startActivityForResult(new Intent(getContext(), ProjectAddActivity.class), 1);
            }
        });
    }

    private void initData() {
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        // The project list and permission check go to one host under /app/service, while the other
        // screens here use /18jingcong/service.
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/ProjectListService.php");//项目请求
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("state", state);

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                // The reply is a bare JSON array of projects, hence the TypeToken for
                // List<ProjectBean>.
                List<ProjectBean> projectList = gson.fromJson(result, new TypeToken<List<ProjectBean>>() {}.getType());
                list = projectList;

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
        });
    }

    /**
     * projectBean is final so the anonymous callback can still read it after the request returns.
     */
    private void checkUserRight(final ProjectBean projectBean) {
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/CheckUserRightService.php");
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("projectId", projectBean.getId());

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                int code = resultBean.getCode();
                // Only code 200 grants access; any other code, including a missing one that Gson
                // leaves at 0, shows the no-permission toast.
                if (200 == code) {
                    Intent intent = new Intent(getContext(), CostActivity.class);
                    intent.putExtra("projectId", projectBean.getId());
                    intent.putExtra("projectName", projectBean.getProject());
                    MyUtils.checkJudge(getContext(), MyUtils.LOG_USERTYPELIST);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "你没有权限查看此页面", Toast.LENGTH_SHORT).show();
                }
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
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加项目成功，刷新列表
        if (data != null && data.getBooleanExtra("RESULT_IFADD", false)) {
            // data is null when the add screen sets no result intent; then nothing reloads here,
            // though onResume still refetches.
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so edits made on other screens show up when
        // returning.
        initData();
    }
}
