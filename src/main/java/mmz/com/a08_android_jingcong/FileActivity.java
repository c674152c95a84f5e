/*
 * Shows a paged file view for one project, whose pages depend on whether the current user has
 * rights on that project. onCreate reads the project id and finds the ViewPager, then calls the
 * rights-check service. The adapter is attached only once that reply or an error arrives, with
 * true passed only when the reply code is 200. Tab buttons switch pages through their view tags.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.adapter.FileVPagerAdapter;
import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileActivity extends AppCompatActivity {

    private String projectId;

    private ViewPager viewPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        projectId = getIntent().getStringExtra("projectId");

        initView();
        initData();
    }

    private void initView() {
        viewPage = (ViewPager) findViewById(R.id.viewPage);
    }

    // 检查用户权限，设置viewPager适配器
    private void initData() {
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/CheckUserRightService.php");
        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));
        params.addParameter("projectId", projectId);

        // Until this callback fires, the pager has no adapter and shows no pages.
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();
                // Any code other than 200 builds the adapter with false.
                viewPage.setAdapter(new FileVPagerAdapter(getSupportFragmentManager(), FileActivity.this, 200 == code, projectId));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request still installs the pager, treating the user as having no rights
                // rather than leaving it empty.
                viewPage.setAdapter(new FileVPagerAdapter(getSupportFragmentManager(), FileActivity.this, false, projectId));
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

    // 切换页面
    public void onClick_2bar(View v) {
        // Each tab view's tag must hold a page index as text; a tag of "1" selects the second
        // page.
        viewPage.setCurrentItem(Integer.valueOf(v.getTag().toString()));
    }
}
