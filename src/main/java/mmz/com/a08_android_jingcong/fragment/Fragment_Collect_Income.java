/*
 * Lists a project's income records grouped under category headings, with an add button that opens
 * the income entry screen. onCreateView reads the project id and name from the arguments and
 * builds the list and the button. It then asks the server once whether the user may add entries,
 * and shows or hides the button from the reply. The list itself is fetched in onResume, so it
 * reloads each time the fragment comes back, including after the entry screen closes. Fetched
 * records and generated heading rows share one list that is handed to the adapter, which can tell
 * them apart by their group value.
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
import android.widget.Toast;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.IncomeActivity;
import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.adapter.CollectIncomeAdapter;
import mmz.com.a08_android_jingcong.bean.CollectBean;
import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_Collect_Income extends Fragment {

    private RecyclerView recyclerView;
    private CollectIncomeAdapter adapter;

    /**
     * Flattened rows for the adapter: a heading item with group 0, followed by that category's
     * records with group 1.
     */
    private List<CollectBean> list = new ArrayList<>();

    private String projectId;
    private String projectName;

    private Button button_add;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_recyclerview, container, false);
        // Both arguments are read here; projectId must be present because it is logged and sent
        // with every request.
        projectId = getArguments().getString("projectId");//得到项目id
        projectName = getArguments().getString("projectName");//得到项目名称
        Log.i("projectId", projectId);

        initView(view);
        checkUserRight();
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CollectIncomeAdapter(getContext());
        adapter.setOnItemClickListener(new CollectIncomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        recyclerView.setAdapter(adapter);

        // The button's visibility is set later, by the reply to checkUserRight.
        button_add = (Button) view.findViewById(R.id.button_add);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the project id and name on to the entry screen.
                Intent intent = new Intent(getContext(), IncomeActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectName);
                startActivity(intent);
            }
        });
    }

    private void initData(){
        MyApplication app = (MyApplication) getActivity().getApplication();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/IncomeListService.php");
        requestParams.addParameter("userId", app.logMap.get("log_userid"));
        requestParams.addParameter("username", app.logMap.get("log_username"));
        requestParams.addParameter("projectId", projectId);

        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.i("------", s.toString());
                Gson gson = new Gson();
                List<CollectBean> listBeans = gson.fromJson(s, new TypeToken<List<CollectBean>>() {
                }.getType());
                // Cleared first so that each resume rebuilds the rows instead of appending them to
                // the rows from the previous load.
                list.clear();
                //按类别分组：每遇到新的类别先插入一个分组标题项
                int type = 0;
                for (int i = 0; i < listBeans.size(); i++) {
                    CollectBean collectBean = listBeans.get(i);
                    // A heading is added whenever typeId differs from the previous record's, so
                    // records must arrive sorted by type: ids 3,3,5 give heading, record, record,
                    // heading, record, while 3,5,3 would show the heading for 3 twice.
                    if (type != collectBean.getTypeId()) {
                        // The heading row carries only the type name; its other fields keep their
                        // defaults.
                        CollectBean collectBeanTemp = new CollectBean();
                        collectBeanTemp.setTypeName(collectBean.getTypeName());
                        collectBeanTemp.setGroup(0);
                        list.add(collectBeanTemp);

                        type = collectBean.getTypeId();

                    }
                    collectBean.setGroup(1);
                    list.add(collectBean);
                }
                // Logs group, type name and pay of every built row, for checking the grouping.
                for (CollectBean cb : list) {
                    Log.i("---------@@@",cb.getGroup()+"/"+cb.getTypeName()+"/"+cb.getPay());
                }
                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (getContext() != null) Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });

    }

    private void checkUserRight() {
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/CheckUserRightBossService.php");
        requestParams.addParameter("userId", app.logMap.get("log_userid"));
        requestParams.addParameter("username", app.logMap.get("log_username"));
        requestParams.addParameter("projectId", projectId);

        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.i("------", s.toString());
                Gson gson = new Gson();
                // Only code 200 shows the add button; any other code makes it INVISIBLE, which
                // keeps its layout space. A network error leaves the button as the layout defined
                // it.
                ResultBean bean = gson.fromJson(s, ResultBean.class);
                int retCode = bean.getCode();
                String msg = bean.getMsg();

                if (200 == retCode) {

                    button_add.setVisibility(View.VISIBLE);
                } else {
                    button_add.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (getContext() != null) Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, but the rights check is not repeated here.
        initData();
    }
}
