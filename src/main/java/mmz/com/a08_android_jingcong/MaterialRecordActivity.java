/*
 * Shows material records on two pages, a provider list and a store list, switched by swiping or by
 * two radio buttons, with currentIndex remembering the page in view. On creation it asks the
 * server whether the user held in the application's logMap may add records. The add button is made
 * visible only when the reply's code is 200. The search and add handlers open the provider or
 * store screen that matches currentIndex.
 */
package mmz.com.a08_android_jingcong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.adapter.MaterialRecordVPagerAdapter;
import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.MaterialRecordDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MaterialRecordActivity extends AppCompatActivity {

    private ViewPager viewPage;
    private RadioButton radio_provider, radio_store;

    private ImageButton image_button_add;

    /**
     * 0 is the provider page and 1 is the store page; the search and add handlers branch on this
     * value.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because a window feature cannot be requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_material_record);

        initData();
        // initView must run first, because the permission reply shows image_button_add.
        initView();

        //检查用户权限
        initUserRight();

    }

    /**
     * 检查用户权限
     */
    private void initUserRight() {
        MyApplication myApplication = (MyApplication) getApplicationContext();

        RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/CheckUserRight2Service.php");
        params.addParameter("userId", myApplication.logMap.get("log_userid"));
        params.addParameter("username", myApplication.logMap.get("log_username"));

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());

                Gson gson = new Gson();
                // Only the reply's numeric code is used. Any code but 200, or a request error,
                // leaves the add button as the layout defines it.
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();

                if (200 == code) {
                    image_button_add.setVisibility(View.VISIBLE);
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

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    private void initView() {
        image_button_add = (ImageButton) findViewById(R.id.image_button_add);

        viewPage = (ViewPager) findViewById(R.id.viewPage);
        // Page swipes feed changeTab, so the radio buttons follow the pager.
        MaterialRecordVPagerAdapter materialRecordVPagerAdapter = new MaterialRecordVPagerAdapter(getSupportFragmentManager());
        viewPage.setAdapter(materialRecordVPagerAdapter);
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        radio_provider = (RadioButton) findViewById(R.id.radio_provider);
        radio_store = (RadioButton) findViewById(R.id.radio_store);
    }

    private void changeTab(int position) {
        // A repeat of the current position does nothing. Position 0 checks the provider radio and
        // any other value checks the store radio; the pager and currentIndex then follow.
        if (currentIndex == position) return;

        if (position == 0) radio_provider.setChecked(true);
        else radio_store.setChecked(true);

        viewPage.setCurrentItem(position);
        currentIndex = position;
    }


    /**
     * Radio click handler: tag "0" or "1" picks the page, and any other tag is ignored.
     */
    public void onClick_radio(View v) {
        if (v.getTag().toString().equals("0")) changeTab(0);
        if (v.getTag().toString().equals("1")) changeTab(1);
    }

    public void onClick_tab_info(View v) {
        // The listener reacts only when the dialog is submitted with empty content, by asking for
        // an amount. Nothing else is done with the content here.
        MaterialRecordDialog materialRecordDialog = new MaterialRecordDialog(this, R.style.collect_remit_dialog, new MaterialRecordDialog.MyOnClickListener() {
            @Override
            public void onClick(Dialog dialog, boolean isSubmit, String content) {
                if (isSubmit && TextUtils.isEmpty(content)) {
                    Toast.makeText(MaterialRecordActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
                }
            }
        });
        materialRecordDialog.show();
    }

    //搜索
    public void onClick_serach(View v) {
        // Chooses the search screen for the page in view: provider for 0, store for 1.
        Intent intent = null;
        if (currentIndex == 0) intent = new Intent(this, SearchMaterialProviderActivity.class);
        if (currentIndex == 1) intent = new Intent(this, SearchMaterialStoreActivity.class);
        startActivity(intent);
    }

    //增加
    public void image_button_add(View v) {
        // Chooses the add screen in the same way: provider form for page 0, store form for page 1.
        Intent intent = null;
        if (currentIndex == 0) intent = new Intent(this, MaterialRecordProviderAddActivity.class);
        if (currentIndex == 1) intent = new Intent(this, MaterialRecordStoreAddActivity.class);
        startActivity(intent);
    }

    public void onClick_back(View v) {
        finish();
    }

    private void initData() {
    }

}
