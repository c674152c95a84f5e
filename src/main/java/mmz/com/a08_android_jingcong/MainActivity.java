/*
 * Runs the main screen: a two-page ViewPager with two header labels and a sliding bar, plus four
 * bottom buttons whose icons mark the selected one. Page swipes and header clicks both go through
 * changeTab, which keeps the pager, label colours and bar in step and records the shown page in
 * currentIndex. Bottom-button clicks store the chosen index, "0" to "3", under key "0" of the
 * application's shared logMap. The drawables must be loaded before initView, and the views must
 * exist before setTabBar and initViewPage use them. Other handlers, named in the layout, open
 * search, log out, or act on a grid of tagged buttons.
 */
package mmz.com.a08_android_jingcong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mmz.com.a08_android_jingcong.adapter.ProjectVPagerAdapter;
import mmz.com.a08_android_jingcong.utils.UtilsBar;

public class MainActivity extends AppCompatActivity {

    private Button button_4, button_5, button_6, button_7;
    /**
     * Each bottom button has a plain and a checked icon. After a click on the four buttons only
     * the clicked one shows its checked icon, and after onClick_9button none does.
     */
    private Drawable drawable4, drawable4_checked, drawable5, drawable5_checked, drawable6, drawable6_checked, drawable7, drawable7_checked;
    private TextView text_following, text_building;
    private ViewPager viewPage;
    private int screenW;
    private ImageView image_bar;
    private UtilsBar utilBar;
    /**
     * Index of the page in view. It starts at 0 to match the pager's first page and the bar
     * position set in setTabBar.
     */
    private int currentIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded before initView, which puts drawable4_checked on button_4. The click handlers
        // then swap between these icons.
        drawable4 = getResources().getDrawable(R.drawable.main_button_cost);
        drawable4_checked = getResources().getDrawable(R.drawable.main_button_cost_checked);
        drawable5 = getResources().getDrawable(R.drawable.main_button_rate);
        drawable5_checked = getResources().getDrawable(R.drawable.main_button_rate_checked);
        drawable6 = getResources().getDrawable(R.drawable.main_button_collect);
        drawable6_checked = getResources().getDrawable(R.drawable.main_button_collect_checked);
        drawable7 = getResources().getDrawable(R.drawable.main_button_file);
        drawable7_checked = getResources().getDrawable(R.drawable.main_button_file_checked);

        // Order matters: initView binds image_bar and viewPage, which setTabBar and initViewPage
        // then use.
        initData();
        initView();
        setTabBar();
        initViewPage();
    }


    /**
     * Marks the first bottom button as selected in the shared logMap, matching the checked icon
     * initView gives button_4.
     */
    private void initData() {
        ((MyApplication) getApplication()).logMap.put("0", "0");
    }

    private void initView() {
        image_bar = (ImageView) findViewById(R.id.image_bar);
        text_following = (TextView) findViewById(R.id.text_following);
        text_building = (TextView) findViewById(R.id.text_building);
        viewPage = (ViewPager) findViewById(R.id.viewPage);

        button_4 = (Button) findViewById(R.id.button_4);
        button_5 = (Button) findViewById(R.id.button_5);
        button_6 = (Button) findViewById(R.id.button_6);
        button_7 = (Button) findViewById(R.id.button_7);
        button_4.setOnClickListener(onClickListener);
        button_5.setOnClickListener(onClickListener);
        button_6.setOnClickListener(onClickListener);
        button_7.setOnClickListener(onClickListener);
        // The first button starts highlighted; the other three keep their layout icons.
        button_4.setCompoundDrawablesWithIntrinsicBounds(null, drawable4_checked, null, null);
    }

    /**
     * Shared by the four bottom buttons. It compares the clicked view's id with each button's id,
     * stores that button's index under key "0" in logMap, and gives only that button its checked
     * icon. For example, clicking button_6 stores "2" and shows drawable6_checked.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == button_4.getId()) {
                ((MyApplication) getApplication()).logMap.put("0", "0");
                button_4.setCompoundDrawablesWithIntrinsicBounds(null, drawable4_checked, null, null);
                button_5.setCompoundDrawablesWithIntrinsicBounds(null, drawable5, null, null);
                button_6.setCompoundDrawablesWithIntrinsicBounds(null, drawable6, null, null);
                button_7.setCompoundDrawablesWithIntrinsicBounds(null, drawable7, null, null);
            }
            if (v.getId() == button_5.getId()) {
                ((MyApplication) getApplication()).logMap.put("0", "1");
                button_4.setCompoundDrawablesWithIntrinsicBounds(null, drawable4, null, null);
                button_5.setCompoundDrawablesWithIntrinsicBounds(null, drawable5_checked, null, null);
                button_6.setCompoundDrawablesWithIntrinsicBounds(null, drawable6, null, null);
                button_7.setCompoundDrawablesWithIntrinsicBounds(null, drawable7, null, null);
            }
            if (v.getId() == button_6.getId()) {
                ((MyApplication) getApplication()).logMap.put("0", "2");
                button_4.setCompoundDrawablesWithIntrinsicBounds(null, drawable4, null, null);
                button_5.setCompoundDrawablesWithIntrinsicBounds(null, drawable5, null, null);
                button_6.setCompoundDrawablesWithIntrinsicBounds(null, drawable6_checked, null, null);
                button_7.setCompoundDrawablesWithIntrinsicBounds(null, drawable7, null, null);
            }
            if (v.getId() == button_7.getId()) {
                ((MyApplication) getApplication()).logMap.put("0", "3");
                button_4.setCompoundDrawablesWithIntrinsicBounds(null, drawable4, null, null);
                button_5.setCompoundDrawablesWithIntrinsicBounds(null, drawable5, null, null);
                button_6.setCompoundDrawablesWithIntrinsicBounds(null, drawable6, null, null);
                button_7.setCompoundDrawablesWithIntrinsicBounds(null, drawable7_checked, null, null);
            }
        }
    };


    /**
     * Header click handler. The view's tag must hold the page number as text; for example, tag "1"
     * moves to the second page. A non-numeric tag makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void onClick_2bar(View v) {
        int i = Integer.valueOf(v.getTag().toString());
        changeTab(i);
    }

    private void setTabBar() {
        // UtilsBar drives the indicator over image_bar and starts at position 0, matching
        // currentIndex.
        utilBar = new UtilsBar(this, image_bar, new int[]{1, 1});
        utilBar.changeBar(0);
    }

    private void initViewPage() {
        ProjectVPagerAdapter projectVPagerAdapter = new ProjectVPagerAdapter(getSupportFragmentManager(), this);
        viewPage.setAdapter(projectVPagerAdapter);
        // Swipes are routed through changeTab so the labels and bar follow the page; the other two
        // callbacks do nothing.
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
    }

    private void changeTab(int ivPosition) {
        // A repeat of the current position returns at once, so the click path and the
        // page-selection path do not redo the work. currentIndex is updated last, after the pager,
        // text and bar have moved.
        if (currentIndex == ivPosition) return;
        viewPage.setCurrentItem(ivPosition);

        changeTabText(ivPosition);
        changeTabImage(ivPosition);

        currentIndex = ivPosition;
    }

    /**
     * Only positions 0 and 1 are handled: the selected label turns main_green and the other turns
     * main_gray. Any other value leaves both colours unchanged.
     */
    private void changeTabText(int ivPosition) {
        if (ivPosition == 1) {
            text_building.setTextColor(ContextCompat.getColor(this, R.color.main_green));
            text_following.setTextColor(ContextCompat.getColor(this, R.color.main_gray));
        }
        if (ivPosition == 0) {
            text_building.setTextColor(ContextCompat.getColor(this, R.color.main_gray));
            text_following.setTextColor(ContextCompat.getColor(this, R.color.main_green));
        }
    }

    private void changeTabImage(int ivPosition) {
        utilBar.changeBar(ivPosition);
    }

    //搜索
    public void onClick_search(View v) {
        startActivity(new Intent(this, SearchProjectActivity.class));
    }

    //登出
    public void onClick_unlogin(View v) {
        // Logging out overwrites the saved username and password with empty strings in the private
        // "log_info" preferences. commit writes them synchronously, before the login screen
        // starts.
        SharedPreferences.Editor editor = getSharedPreferences("log_info", Context.MODE_PRIVATE).edit();
        editor.putString("log_username", "");
        editor.putString("log_password", "");
        editor.commit();
        // Finishing right after starting the login screen keeps Back from returning to this
        // screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();//销毁此Activity
    }


    /**
     * Handler for a grid of tagged buttons. It first clears the checked icon from all four bottom
     * buttons, then acts on the tag. Tags "0", "1", "2", "7" and "8" open other screens. Tags "3"
     * to "6" only store "0" to "3" in logMap, without highlighting any button. Any other tag just
     * leaves the icons cleared.
     */
    public void onClick_9button(View v) {
        button_4.setCompoundDrawablesWithIntrinsicBounds(null, drawable4, null, null);
        button_5.setCompoundDrawablesWithIntrinsicBounds(null, drawable5, null, null);
        button_6.setCompoundDrawablesWithIntrinsicBounds(null, drawable6, null, null);
        button_7.setCompoundDrawablesWithIntrinsicBounds(null, drawable7, null, null);

        if (v.getTag().toString().equals("0")) startActivity(new Intent(this, NormActivity.class));

        if (v.getTag().toString().equals("1")) startActivity(new Intent(this, NormTitleActivity.class));

        if (v.getTag().toString().equals("2")) startActivity(new Intent(this, MaterialRecordActivity.class));

        if (v.getTag().toString().equals("3")) ((MyApplication) getApplication()).logMap.put("0", "0");

        if (v.getTag().toString().equals("4")) ((MyApplication) getApplication()).logMap.put("0", "1");
        if (v.getTag().toString().equals("5")) ((MyApplication) getApplication()).logMap.put("0", "2");
        if (v.getTag().toString().equals("6")) ((MyApplication) getApplication()).logMap.put("0", "3");

        if (v.getTag().toString().equals("7")) startActivity(new Intent(this, WordActivity.class));

        if (v.getTag().toString().equals("8")) startActivity(new Intent(this, MessageAddActivity.class));
    }
}
