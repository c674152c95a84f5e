/*
 * Lists a project's remittances and lets a permitted user record a new one through a dialog.
 * onCreateView reads the project id and name and wires the add button and the list. It then starts
 * the list load and the rights check. Nothing is reloaded on resume, so the only refresh comes
 * after a successful add. Adding runs from the button click to the dialog and an amount check,
 * then a POST to the add service; its reply dismisses the dialog and refetches the list. Every
 * request sends the logged-in user's id and name from the application's logMap with the project
 * id.
 */
package mmz.com.a08_android_jingcong.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.adapter.Collect_Remit_Adapter;
import mmz.com.a08_android_jingcong.bean.RemitBean;
import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.Collect_Remit_ADD_Dialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_Collect_Remit extends Fragment {


    private String projectId;
    private String projectName;
    private RecyclerView recyclerView;
    private Collect_Remit_Adapter adapter;

    /**
     * Current remittance rows; each successful list load replaces this reference.
     */
    private List<RemitBean> list = new ArrayList<>();
    private Button button_add;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_remit, container, false);
        projectId = getArguments().getString("projectId");//得到项目id
        projectName = getArguments().getString("projectName");//得到项目名称
        Log.i("projectId", projectId);
        initView(view);
        // The list load and the rights check run asynchronously, and either reply can arrive
        // first.
        initData();
        checkUserRight();
        return view;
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
                ResultBean bean = gson.fromJson(s, ResultBean.class);
                int retCode = bean.getCode();
                String msg = bean.getMsg();

                // Code 200 shows the add button; any other code hides it while keeping its space.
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

    private void initView(View view) {
        button_add = (Button) view.findViewById(R.id.button_add);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the project id and the project name; the + "" passes the text
                // null when no name argument was given.
                new Collect_Remit_ADD_Dialog(getContext(), R.style.collect_remit_dialog, new Collect_Remit_ADD_Dialog.MyOnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean ok, String s) {
                        // A cancel (ok false) triggers nothing in this fragment.
                        if (ok) {
                            // An empty amount shows a prompt and returns without dismissing, so
                            // the user can type again in the same dialog.
                            if (TextUtils.isEmpty(s)) {
                                Toast.makeText(getContext(), "请输入金额", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The dialog is handed on so that it is closed only after the server
                            // has answered.
                            addRemit(dialog, s);
                        }
                    }
                }, projectId).setProjectName(projectName + "").show();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Collect_Remit_Adapter(getContext());

        adapter.setOnItemClickListener(new Collect_Remit_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void addRemit(final Dialog dialog, String money) {
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/RemitAddService.php");
        requestParams.addParameter("userId", app.logMap.get("log_userid"));
        requestParams.addParameter("username", app.logMap.get("log_username"));
        requestParams.addParameter("projectId", projectId);
        // The amount is sent as the raw text from the dialog, without parsing it here.
        requestParams.addParameter("pay", money);

        // Sent as a POST, while the list and rights requests use GET.
        x.http().post(requestParams, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.i("------", s.toString());
                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(s, ResultBean.class);
                int retCode = bean.getCode();
                String msg = bean.getMsg();
                // The server's message is shown and the dialog is closed whatever code the reply
                // carries, then the list is refetched so that it includes the new entry.
                Toast.makeText(getContext(), "" + msg, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                initData();//刷新数据
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure the dialog stays open with its amount, so pressing OK again retries
                // the submission.
                if (getContext() != null) Toast.makeText(getContext(), "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    private void initData() {
        //获取汇款列表
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/RemitListService.php");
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
                // Parses the body as a JSON array of RemitBean.
                List<RemitBean> list = gson.fromJson(s, new TypeToken<List<RemitBean>>() {
                }.getType());

                Fragment_Collect_Remit.this.list.clear();
                Fragment_Collect_Remit.this.list = list;

                adapter.setAdapterData(Fragment_Collect_Remit.this.list);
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
    }
}
