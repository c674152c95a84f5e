/*
 * Robolectric tests for login, the main screen and project screens, each starting from a fresh
 * backend via TestBackend.start(). Projects are created through ProjectAddActivity's submit
 * handler, and the backend's project rows are read back to check stored values. Main-screen pages
 * are fragments in a ViewPager, looked up by their pager tag and measured and laid out before
 * their rows are read. next() polls until an activity has been started and then consumes it.
 * Several tests switch to user 2 partway through to check that a screen is refused.
 */
package mmz.com.a08_android_jingcong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 登录、首页、项目：每个功能从头到尾 */
@RunWith(RobolectricTestRunner.class)
public class MainProjectsTest {

    /**
     * Lets a test read the stored project rows, e.g. their status.
     */
    private BackendStandIn standIn;

    @Before
    public void setUp() {
        standIn = TestBackend.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        TestBackend.waitFor(() -> true);
        return a;
    }

    private static Intent next(Activity a) {
        // The peek leaves the started intent queued while polling, and the get after it consumes
        // it.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void is(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 填写并提交添加项目界面（radio 为状态） */
    private static void fill(ProjectAddActivity a, String name, int radio) {
        type(a, R.id.edit_add_name, name);
        type(a, R.id.edit_add_price, "1000");
        type(a, R.id.edit_add_start, "2026-01-01");
        type(a, R.id.edit_add_end, "2026-12-31");
        type(a, R.id.edit_add_remark, "r");
        a.findViewById(radio).performClick();
        a.onClick_submit(null);
        TestBackend.waitFor(a::isFinishing);
    }

    private static void addProject(String name, int radio) {
        // Opening with a null intent adds the project outside any caller's result flow.
        fill(open(ProjectAddActivity.class, null), name, radio);
    }

    private static View frag(MainActivity m, int i) {
        // This is the tag FragmentPagerAdapter gives page i. If that page's fragment has not been
        // created, the lookup returns null and getView throws.
        return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + i).getView();
    }

    /** 首页第 i 页的项目列表 */
    private static RecyclerView page(MainActivity m, int i) {
        return laid(frag(m, i).findViewById(R.id.recyclerView));
    }

    private static RecyclerView laid(RecyclerView rv) {
        // Exact measure specs make the list create its row views so their texts can be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static String rows(MainActivity m, int i) {
        return TestBackend.texts(page(m, i));
    }

    @Test
    public void loginThenAddedProjectShowsInList() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edit_username, "admin");
        type(login, R.id.edit_password, "123456");
        login.onClick_login(null);
        Intent toMain = next(login);
        is(MainActivity.class, toMain);
        // A successful login starts MainActivity and finishes the login screen.
        assertTrue(login.isFinishing());
        MyApplication app = (MyApplication) login.getApplication();
        assertEquals("1", app.logMap.get("log_userid"));
        assertEquals("admin", app.logMap.get("log_username"));
        // The user's type list "1,2" is stored under MyUtils.LOG_USERTYPELIST.
        assertEquals("1,2", app.logMap.get(MyUtils.LOG_USERTYPELIST));
        SharedPreferences sp = login.getSharedPreferences("log_info", 0);
        // The saved credentials are what let a later launch log in without input, as
        // keptLoginStartsByItselfAndLogoutClearsIt relies on.
        assertEquals("admin|123456", sp.getString("log_username", "") + "|" + sp.getString("log_password", ""));

        // Added before MainActivity opens, so it must appear on the first load.
        addProject("老项目", R.id.radio_follow);
        MainActivity main = open(MainActivity.class, toMain);
        TestBackend.waitFor(() -> rows(main, 0).contains("老项目"));
        frag(main, 0).findViewById(R.id.button_add).performClick();
        // The add button starts ProjectAddActivity for a result, which is handed back below.
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        is(ProjectAddActivity.class, req.intent);
        ProjectAddActivity add = open(ProjectAddActivity.class, req.intent);
        fill(add, "新项目", R.id.radio_follow);
        assertEquals("添加成功...", toast());
        // Passing the add screen's result back to MainActivity is what makes page 0 reload with
        // the new project.
        shadowOf(main).receiveResult(req.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestBackend.waitFor(() -> rows(main, 0).contains("新项目"));
        assertTrue(rows(main, 0).contains("合同金额：1000\n2026-01-01 至 2026-12-31"));
        // A follow-status project is listed on page 0 only, not on page 1.
        assertFalse(rows(main, 1).contains("新项目"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        login.onClick_login(null);
        // Checks run in order: username first, then password.
        assertEquals("请输入用户名", toast());
        type(login, R.id.edit_username, "admin");
        login.onClick_login(null);
        assertEquals("请输入密码", toast());
        type(login, R.id.edit_password, "bad");
        login.onClick_login(null);
        // The wrong-password reply arrives asynchronously, so the toast is polled.
        TestBackend.waitFor(() -> "用户名或密码错误".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A refused login leaves no user id in the app's map.
        assertNull(((MyApplication) login.getApplication()).logMap.get("log_userid"));
    }

    @Test
    public void keptLoginStartsByItselfAndLogoutClearsIt() {
        // With these saved credentials, LoginActivity starts MainActivity on its own.
        RuntimeEnvironment.getApplication().getSharedPreferences("log_info", 0).edit()
                .putString("log_username", "admin").putString("log_password", "123456").commit();
        LoginActivity login = open(LoginActivity.class, null);
        Intent toMain = next(login);
        is(MainActivity.class, toMain);
        MainActivity main = open(MainActivity.class, toMain);
        // Logging out clears both saved fields, finishes the main screen and starts LoginActivity
        // again.
        main.onClick_unlogin(null);
        assertTrue(main.isFinishing());
        SharedPreferences sp = main.getSharedPreferences("log_info", 0);
        assertEquals("", sp.getString("log_username", "") + sp.getString("log_password", ""));
        Intent back = shadowOf(main).getNextStartedActivity();
        is(LoginActivity.class, back);
        LoginActivity again = open(LoginActivity.class, back);
        // With the preferences empty, the new login screen stays open and starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        assertTrue(TestBackend.texts(again).startsWith("用户名\n密码\n登录"));
    }

    @Test
    public void pagesByStateAndTabsSwitch() {
        TestBackend.login("1", "admin");
        addProject("跟进楼", R.id.radio_follow);
        addProject("在建楼", R.id.radio_build);
        addProject("完工楼", R.id.radio_completed);
        MainActivity main = open(MainActivity.class, null);
        TestBackend.waitFor(() -> rows(main, 0).contains("跟进楼") && rows(main, 1).contains("在建楼"));
        // Each page holds one project; the completed project is on neither page 0 nor page 1.
        assertEquals(1, page(main, 0).getAdapter().getItemCount());
        assertEquals(1, page(main, 1).getAdapter().getItemCount());

        ViewPager pager = main.findViewById(R.id.viewPage);
        TextView following = main.findViewById(R.id.text_following), building = main.findViewById(R.id.text_building);
        int green = ContextCompat.getColor(main, R.color.main_green), gray = ContextCompat.getColor(main, R.color.main_gray);
        View bar = main.findViewById(R.id.image_bar);
        // The bar has no animation until the first tab switch.
        assertNull(bar.getAnimation());
        // A tab click moves the pager, recolours both tab labels and animates the bar.
        main.onClick_2bar(building);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(green, building.getCurrentTextColor());
        assertEquals(gray, following.getCurrentTextColor());
        assertNotNull(bar.getAnimation());
        // Changing the page directly also recolours the tabs, so the colours follow the pager
        // itself, not only the click.
        pager.setCurrentItem(0); // 滑回
        assertEquals(green, following.getCurrentTextColor());
        assertEquals(gray, building.getCurrentTextColor());
        main.onClick_2bar(following);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Checked drawables in the same order as button_4 to button_7.
     */
    private static final int[] CHECKED = {R.drawable.main_button_cost_checked, R.drawable.main_button_rate_checked,
            R.drawable.main_button_collect_checked, R.drawable.main_button_file_checked};

    private static boolean checked(MainActivity m, int id, int b) {
        // Index 1 of getCompoundDrawables is the top drawable. A shared constant state means the
        // button shows the same drawable resource.
        Drawable top = ((Button) m.findViewById(id)).getCompoundDrawables()[1];
        return top.getConstantState() == m.getResources().getDrawable(CHECKED[b]).getConstantState();
    }

    @Test
    public void modesDecideWhatARowOpens() {
        TestBackend.login("1", "admin");
        addProject("在建楼", R.id.radio_build);
        MainActivity main = open(MainActivity.class, null);
        MyApplication app = (MyApplication) main.getApplication();
        int[] buttons = {R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7};
        // The current mode is kept in logMap under key "0", and "0" is the default.
        assertEquals("0", app.logMap.get("0"));
        assertTrue(checked(main, R.id.button_4, 0));
        for (int m = 0; m < 4; m++) {
            main.findViewById(buttons[m]).performClick();
            // Button index m sets mode m and highlights only itself.
            assertEquals("" + m, app.logMap.get("0"));
            for (int b = 0; b < 4; b++) assertEquals(b == m, checked(main, buttons[b], b));
            // Cleared so the next assertion proves the grid cell set the mode itself.
            app.logMap.put("0", "");
            // Grid cells tagged "3" to "6" set modes 0 to 3, like the bottom buttons, but leave
            // every bottom button unhighlighted.
            main.getWindow().getDecorView().findViewWithTag("" + (m + 3)).performClick();
            assertEquals("" + m, app.logMap.get("0"));
            for (int b = 0; b < 4; b++) assertFalse(checked(main, buttons[b], b)); // 九宫格清掉选中
        }

        TestBackend.waitFor(() -> rows(main, 1).contains("在建楼"));
        View row = page(main, 1).getChildAt(0);
        // Mode "1" opens no screen when a row is tapped.
        main.findViewById(R.id.button_5).performClick(); // "1" 没有界面
        row.performClick();
        TestBackend.waitFor(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.button_6).performClick();
        row.performClick();
        Intent i = next(main);
        is(CollectActivity.class, i);
        // In mode 2 the row opens CollectActivity with the project's id, name and contract price.
        assertEquals("1|在建楼|1000", i.getStringExtra("projectId") + "|" + i.getStringExtra("projectName") + "|" + i.getStringExtra("pactPrice"));
        main.findViewById(R.id.button_7).performClick();
        row.performClick();
        i = next(main);
        is(FileActivity.class, i);
        assertEquals("1", i.getStringExtra("projectId"));
        main.findViewById(R.id.button_4).performClick();
        row.performClick();
        i = next(main);
        is(CostActivity.class, i);
        assertEquals("1|在建楼", i.getStringExtra("projectId") + "|" + i.getStringExtra("projectName"));
        // As user 2 the cost screen is refused with a toast and nothing starts.
        TestBackend.login("2", "worker");
        row.performClick();
        TestBackend.waitFor(() -> "你没有权限查看此页面".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addProjectNamesEachEmptyField() {
        TestBackend.login("1", "admin");
        ProjectAddActivity a = open(ProjectAddActivity.class, null);
        int[] ids = {R.id.edit_add_name, R.id.edit_add_price, R.id.edit_add_start, R.id.edit_add_end, R.id.edit_add_remark};
        String[] toasts = {"项目名称不能为空！", "合同价不能为空！", "项目开始时间不能为空！", "项目结束时间不能为空！", "请添加项目描述！"};
        // Each submit reports the first empty field, and that field is then filled, so the toasts
        // follow the fields' order.
        for (int k = 0; k < ids.length; k++) {
            a.onClick_submit(null);
            assertEquals(toasts[k], toast());
            type(a, ids[k], "x");
        }
        a.onClick_submit(null); // 没动状态：按默认的“在建”提交
        TestBackend.waitFor(a::isFinishing);
        // Without touching a radio button, the project is stored with status "0".
        assertEquals("0", standIn.rows("project").get(0).get("status"));
    }

    @Test
    public void searchListsMatchingBuildingProjects() {
        TestBackend.login("1", "admin");
        addProject("一号楼", R.id.radio_build);
        addProject("二号楼", R.id.radio_follow);
        addProject("食堂", R.id.radio_build);
        MainActivity main = open(MainActivity.class, null);
        main.onClick_search(null);
        SearchProjectActivity s = open(SearchProjectActivity.class, next(main));
        s.onClick_serach(null);
        assertEquals("请输入项目", toast());
        type(s, R.id.edit_keyword, "楼");
        s.onClick_serach(null);
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        // "楼" matches 一号楼 and 二号楼, but only 一号楼 is a building project, so exactly one row is
        // listed.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(TestBackend.texts(laid(rv)).startsWith("一号楼\n"));
        rv.getChildAt(0).performClick();
        Intent i = next(s);
        is(CostActivity.class, i);
        assertEquals("一号楼", i.getStringExtra("projectName"));
        TestBackend.login("2", "worker");
        // As user 2, tapping the result is refused and nothing starts.
        rv.getChildAt(0).performClick();
        TestBackend.waitFor(() -> "你没有权限查看此页面".equals(toast()));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void gridOpensItsScreens() {
        TestBackend.login("1", "admin");
        MainActivity main = open(MainActivity.class, null);
        // Grid tags paired index by index with the screens they open.
        String[] tags = {"0", "1", "2", "7", "8"};
        Class<?>[] screens = {NormActivity.class, NormTitleActivity.class, MaterialRecordActivity.class,
                WordActivity.class, MessageAddActivity.class};
        for (int k = 0; k < tags.length; k++) {
            main.getWindow().getDecorView().findViewWithTag(tags[k]).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            is(screens[k], i);
            @SuppressWarnings("unchecked")
            Activity a = open((Class<? extends Activity>) screens[k], i);
            // Each opened screen stays open right after setup.
            assertFalse(a.isFinishing());
        }
    }
}
