/*
 * Shows a project's summary screen: a title built from the project name, the contract price from
 * the launching intent, a close price fetched from the server each time the screen resumes, and a
 * three-tab ViewPager with a sliding indicator bar. onCreate sends the permission request, which
 * sets has_user_right when its response arrives and only then builds the pager adapter, so every
 * page gets the permission result. initViewPage needs viewPage, which initView looks up
 * synchronously inside onCreate, before the response callback can run on the main thread. Swipes
 * and bottom-tab clicks both go through changeTab, which keeps currentIndex, the text colours and
 * the bar in step.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.adapter.CollectVPagerAdapter;
import mmz.com.a08_android_jingcong.bean.CollectCloseBean;
import mmz.com.a08_android_jingcong.bean.ResultBean;
import mmz.com.a08_android_jingcong.utils.UtilsBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectActivity extends AppCompatActivity {

    private String projectId;
    private String projectName;
    private String pactPrice;
    /**
     * Set only by a successful getClosePrice response; until then it is null, and that is the
     * value onClick_to_project_detail would forward.
     */
    private String closePrice;

    private TextView text_pact_price;
    private TextView text_close_price;
    private ImageView image_bar;

    // 底部tab三个控件
    private TextView text_income;
    private TextView text_expend;
    private TextView text_remit;

    private ViewPager viewPage;

    /**
     * Index of the selected tab, 0 to 2; it starts at 0 to match the changeBar(0) call in
     * setTabBar.
     */
    private int currentIndex = 0;
    private int screenW;

    private UtilsBar utilBar;

    /**
     * Stays false until the permission response arrives; a non-200 code sets it false, and a
     * network error leaves it false.
     */
    private boolean has_user_right = false; // 是否有查看权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        // Any of these is null if the caller did not put the extra; the title would then read
        // "null项目汇总".
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        pactPrice = getIntent().getStringExtra("pactPrice");

        TextView text_title = (TextView)this.findViewById(R.id.text_title);
        text_title.setText(projectName+"项目汇总");

        // The call only sends the request and returns, so initView and setTabBar run before any
        // response.
        initData(); // 内部会调用 initViewPage()
        initView();
        setTabBar();
    }

    /**
     * Asks the server for this project's settlement figures, identified by the logged-in user from
     * the application's logMap and by projectId. On code 200 the shown close price is pactPrice
     * plus detailPrice from the response: "50000" and "1200" give 51200. Any other code shows the
     * "cannot obtain" text, and a network error only shows a toast and leaves the text unchanged.
     */
    private void getClosePrice() {
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.23/app/service/CollectClosePriceService.php");

        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));

        params.addParameter("projectId", projectId);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson = new Gson();
                CollectCloseBean bean = gson.fromJson(result, CollectCloseBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();

                if(200 == code){
                    // Both prices are parsed as whole numbers and added as int, so the result has
                    // no decimal part; closePrice keeps it as a String because the detail screen
                    // receives it as a String extra.
                    int total = Integer.valueOf(bean.getPactPrice()) + Integer.valueOf(bean.getDetailPrice());
                    closePrice = ""+total;
                    text_close_price.setText(closePrice);
                }else{
                    text_close_price.setText("无法获取");
                }
            }

            @Override
            public boolean onCache(String result) {
                // Returning false declines the cached copy, so the result comes from the network
                // request.
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CollectActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
     * Checks with the server whether the logged-in user may view this project; code 200 grants the
     * right, any other code denies it, and in both cases the pager is built with that result. On a
     * network error only a toast appears and initViewPage is not called, so the pager has no
     * adapter.
     */
    private void initData() {
        MyApplication app = (MyApplication) getApplicationContext();
        RequestParams params = new RequestParams("http://203.0.113.23/app/service/CheckUserRightService.php");

        params.addParameter("userId", app.logMap.get("log_userid"));
        params.addParameter("username", app.logMap.get("log_username"));

        params.addParameter("projectId", projectId);

        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson = new Gson();
                ResultBean bean = gson.fromJson(result, ResultBean.class);

                int code = bean.getCode();
                String msg = bean.getMsg();

                if(200 == code){
                    has_user_right = true;
                }else{
                    has_user_right = false;
                }

                // Building the adapter here, not in onCreate, is what makes the pages see the
                // finished permission result.
                initViewPage();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CollectActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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
     * closePrice is usually still null here, because only getClosePrice's response sets it and
     * that request is sent from onResume, after onCreate.
     */
    private void initView(){
        text_pact_price = (TextView) this.findViewById(R.id.text_pact_price);
        text_close_price = (TextView) this.findViewById(R.id.text_close_price);

        // 设置合同金额
        text_pact_price.setText(pactPrice);  // 合同金额
        text_close_price.setText(closePrice);

        //底部Tab
        image_bar = (ImageView) this.findViewById(R.id.image_bar);
        text_income = (TextView) this.findViewById(R.id.text_income);
        text_expend = (TextView) this.findViewById(R.id.text_expend);
        text_remit = (TextView) this.findViewById(R.id.text_remit);

        //获取控件实例
        viewPage = (ViewPager) this.findViewById(R.id.viewPage);

    }

    private void setTabBar(){
        //设置宽度
        utilBar = new UtilsBar(this, image_bar, new int[]{1,1,1});
        // Puts the bar under the first tab, matching the initial currentIndex of 0.
        utilBar.changeBar(0);
    }

    //实例化并设置viewPager适配器和监听器
    private void initViewPage() {
        // has_user_right is a boolean passed by value, so a later change to the field does not
        // reach this adapter.
        CollectVPagerAdapter viewPageAdapter = new CollectVPagerAdapter(getSupportFragmentManager(), projectId, projectName, pactPrice, this, has_user_right);
        viewPage.setAdapter(viewPageAdapter);

        // A swipe calls changeTab, the same path a bottom-tab click takes, so both keep
        // currentIndex, colours and bar aligned.
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
    }

    // viewPage页面切换时，改变tab（底部三个菜单）
    private void changeTab(int i) {
        // Nothing happens when the requested tab is already current; currentIndex is updated last,
        // after the page, text colours and bar have moved.
        if (currentIndex == i)
            return;
        viewPage.setCurrentItem(i);
        changeTabText(i);
        changeTabImage(i);
        currentIndex = i;
    }

    // 底部tab 点击
    public void onClick_3bar(View v){
        // The clicked view's tag must hold the tab index as text: a tag of "1" selects the second
        // tab.
        changeTab(Integer.valueOf(v.getTag().toString()));
    }

    // 改变tab中的文字颜色
    private void changeTabText(int i){
        // Exactly one label turns main_green and the other two main_gray; an index outside 0 to 2
        // changes no colour.
        if(i == 0){
            text_income.setTextColor(ContextCompat.getColor(this,R.color.main_green));
            text_expend.setTextColor(ContextCompat.getColor(this,R.color.main_gray));
            text_remit.setTextColor(ContextCompat.getColor(this,R.color.main_gray));
        }
        if(i == 1){
            text_income.setTextColor(ContextCompat.getColor(this,R.color.main_gray));
            text_expend.setTextColor(ContextCompat.getColor(this,R.color.main_green));
            text_remit.setTextColor(ContextCompat.getColor(this,R.color.main_gray));
        }
        if(i == 2){
            text_income.setTextColor(ContextCompat.getColor(this,R.color.main_gray));
            text_expend.setTextColor(ContextCompat.getColor(this,R.color.main_gray));
            text_remit.setTextColor(ContextCompat.getColor(this,R.color.main_green));
        }
    }

    // 跳到项目详情
    public void onClick_to_project_detail(View v){
        // Uses has_user_right as it stands at click time, so a click before the permission
        // response arrives is refused.
        if(has_user_right){
            Intent intent = new Intent(this,Collect_Project_Detail_Activity.class);
            intent.putExtra("projectId", projectId);
            intent.putExtra("pactPrice",pactPrice);
            intent.putExtra("closePrice",closePrice);
            startActivity(intent);
        }else{
            Toast.makeText(this,"没有权限",Toast.LENGTH_SHORT).show();
        }
    }

    // 改变Bar的位置
    private void changeTabImage(int i) {
        utilBar.changeBar(i);
    }

    // 返回按钮
    public void onClick_back(View view){
        this.finish();
    }

    // 回到页面时刷新结算金额
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate on first start, so this is the only place the close price
        // is requested.
        getClosePrice();
    }
}
