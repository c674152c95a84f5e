/*
 * Drives the project summary screens end to end under Robolectric. setUp creates one project
 * through ProjectAddActivity, and each test then opens CollectActivity with matching extras, taps
 * through pages, forms and dialogs, and checks rendered text, toasts and started intents. Helpers
 * turn a RecyclerView's content into one newline-joined string, launch whatever activity was just
 * started, and replay a return to a paused screen. Expected amounts are derived from the costs,
 * incomes and payments the test itself enters.
 */
package mmz.com.a08_android_jingcong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import mmz.com.a08_android_jingcong.fragment.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 项目汇总：收入、支出、付款、汇款、项目明细 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private ActivityController<CollectActivity> collect;

    @Before
    public void setUp() {
        TestBackend.start();
        // Logged in as admin for setup; tests that need a different user log in again before
        // opening screens.
        TestBackend.login("1", "admin");
        ProjectAddActivity a = Robolectric.buildActivity(ProjectAddActivity.class).setup().get();
        set(a, R.id.edit_add_name, "桥");
        set(a, R.id.edit_add_price, "1000");
        set(a, R.id.edit_add_start, "2024-01-01");
        set(a, R.id.edit_add_end, "2024-12-31");
        set(a, R.id.edit_add_remark, "r");
        ((RadioGroup) a.findViewById(R.id.radio_group)).check(R.id.radio_build);
        a.onClick_submit(null);
        TestBackend.waitFor(a::isFinishing);
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView creates no child views until measured and laid out, so the list is forced to
     * 800 by 3000 pixels before its texts are read.
     */
    static String rows(View v) {
        RecyclerView rv = v.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 3000);
        return TestBackend.texts(rv);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) {
        // Reads the intent last started from this activity and rebuilds its target class with that
        // same intent, so extras carry over.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void back(ActivityController<?> c) { // 回到此页
        // Runs the lifecycle steps of a real return, so code in onRestart, onStart and onResume
        // runs again.
        c.pause().stop().restart().start().resume();
        TestBackend.waitFor(() -> true);
    }

    CollectActivity openCollect() {
        // Extras repeat the name and contract price entered in setUp, with projectId 1.
        Intent i = new Intent().putExtra("projectId", "1").putExtra("projectName", "桥").putExtra("pactPrice", "1000");
        collect = Robolectric.buildActivity(CollectActivity.class, i).setup();
        CollectActivity a = collect.get();
        // ViewPager keeps one page on each side of the current one by default, so at page 0 both
        // the income and expend pages exist.
        TestBackend.waitFor(() -> a.getSupportFragmentManager().getFragments().size() >= 2);
        return a;
    }

    <T extends Fragment> T page(Class<T> type) {
        // Waits until a fragment of the requested type exists, then returns the first one found.
        TestBackend.waitFor(() -> collect.get().getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : collect.get().getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    void addCost(String type, String name, String count, String price) {
        // Unit is always 个, which is why expense rows read 数量：2个.
        CostAddActivity a = Robolectric.buildActivity(CostAddActivity.class, new Intent().putExtra("projectId", "1")).setup().get();
        set(a, R.id.edit_type, type);
        set(a, R.id.edit_name, name);
        set(a, R.id.edit_count, count);
        set(a, R.id.edit_unit, "个");
        set(a, R.id.edit_price, price);
        set(a, R.id.edit_remark, "r");
        a.onClick_submit(null);
        TestBackend.waitFor(a::isFinishing);
    }

    @Test
    public void summaryWithRight() {
        CollectActivity a = openCollect();
        // Waits for the settlement price to arrive; with no detail entries it equals the contract
        // price 1000.
        TestBackend.waitFor(() -> text(a, R.id.text_close_price).equals("1000"));
        assertEquals("桥项目汇总", text(a, R.id.text_title));
        assertEquals("1000", text(a, R.id.text_pact_price));
        assertTrue(page(Fragment_Collect_Income.class).isVisible());
        ViewPager pager = a.findViewById(R.id.viewPage);
        int green = a.getColor(R.color.main_green), gray = a.getColor(R.color.main_gray);
        a.findViewById(R.id.text_remit).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(page(Fragment_Collect_Remit.class).isVisible());
        assertEquals(green, ((TextView) a.findViewById(R.id.text_remit)).getCurrentTextColor());
        assertEquals(gray, ((TextView) a.findViewById(R.id.text_income)).getCurrentTextColor());
        Transformation t = new Transformation();
        View bar = a.findViewById(R.id.image_bar);
        // Starting the animation at time 0 and sampling again at 10000 ms reads its offset well
        // past start; m[2] is the matrix's x translation.
        bar.getAnimation().getTransformation(0, t);
        bar.getAnimation().getTransformation(10000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Three equal tabs put the remit tab at index 2 two thirds across, e.g. 320 pixels on a
        // 480-pixel-wide screen.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels * 2 / 3, (int) m[2]); // 横条在第三格
        pager.setCurrentItem(1); // 滑动
        // Swiping must update the tab colours the same way as tapping a tab.
        TestBackend.waitFor(() -> page(Fragment_Collect_Expend.class).isVisible());
        assertEquals(green, ((TextView) a.findViewById(R.id.text_expend)).getCurrentTextColor());
        assertEquals(gray, ((TextView) a.findViewById(R.id.text_remit)).getCurrentTextColor());
        ((View) a.findViewById(R.id.text_pact_price).getParent()).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Collect_Project_Detail_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("projectId"));
    }

    @Test
    public void summaryWithoutRight() {
        TestBackend.login("2", "worker");
        CollectActivity a = openCollect();
        a.findViewById(R.id.text_remit).performClick();
        // After jumping to the remit page the test expects all three pages to exist, and every one
        // must be the no-permission page.
        TestBackend.waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 3);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            assertTrue(f instanceof Fragment_No_Judge);
            assertEquals("你没有权限查看此页面\n", TestBackend.texts(f.getView()));
        }
        ((View) a.findViewById(R.id.text_pact_price).getParent()).performClick();
        // The contract-price row is blocked too: only a toast appears and no activity starts.
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void incomeByType() {
        openCollect();
        Fragment_Collect_Income f = page(Fragment_Collect_Income.class);
        View add = f.getView().findViewById(R.id.button_add);
        TestBackend.waitFor(() -> add.getVisibility() == View.VISIBLE);
        String[][] incomes = {{"进度款", "500", "首付"}, {"奖金", "50", "提前"}, {"进度款", "300", "二期"}};
        for (String[] in : incomes) {
            add.performClick();
            IncomeActivity a = CollectTest.<IncomeActivity>next(f.getActivity()).get();
            assertEquals("桥", text(a, R.id.text_title));
            // The income form lists the project's members; admin alone holds 100% by ratio.
            TestBackend.waitFor(() -> rows(a.getWindow().getDecorView()).equals("老板\nadmin\n100%\n按比例\n"));
            a.onClick_submit(null);
            // Empty fields are rejected in order: type, then amount.
            assertEquals("请输入收入类型", ShadowToast.getTextOfLatestToast());
            set(a, R.id.edit_type, in[0]);
            a.onClick_submit(null);
            assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
            set(a, R.id.edit_pay, in[1]);
            set(a, R.id.edit_remark, in[2]);
            a.onClick_submit(null);
            TestBackend.waitFor(a::isFinishing);
        }
        back(collect);
        // Rows are grouped by income type in first-seen order: both 进度款 entries (500, 300) come
        // before 奖金 50, though 奖金 was entered second.
        TestBackend.waitFor(() -> rows(f.getView()).equals("进度款\n500\n首付\n300\n二期\n奖金\n50\n提前\n"));
    }

    @Test
    public void notBossSeesNoAddButtons() {
        Intent i = new Intent().putExtra("projectId", "1").putExtra("projectName", "桥").putExtra("pactPrice", "1000");
        // Only create() runs before the switch to worker, so whatever the pages check later is
        // answered for the worker.
        collect = Robolectric.buildActivity(CollectActivity.class, i).create();
        TestBackend.login("2", "worker"); // 有项目权限（已查过）但不是老板
        collect.start().postCreate(null).resume().visible();
        Fragment income = page(Fragment_Collect_Income.class);
        collect.get().findViewById(R.id.text_remit).performClick();
        Fragment remit = page(Fragment_Collect_Remit.class);
        // 两页各自查老板权限：两个回答都到了再看
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("------").stream().filter(l -> l.msg.contains("没有权限")).count() == 2);
        for (Fragment f : new Fragment[]{income, remit}) {
            // Not VISIBLE covers both GONE and INVISIBLE.
            assertNotEquals(View.VISIBLE, f.getView().findViewById(R.id.button_add).getVisibility());
        }
    }

    @Test
    public void expendByType() {
        addCost("材料", "钢筋", "2", "50");
        addCost("人工", "小工", "1", "200");
        addCost("材料", "水泥", "3", "10");
        CollectActivity c = openCollect();
        c.findViewById(R.id.text_expend).performClick();
        View v = page(Fragment_Collect_Expend.class).getView();
        // 材料 sums 2×50=100 and 3×10=30 to 130, 人工 is 1×200=200; rows keep the order in which types
        // first appeared.
        TestBackend.waitFor(() -> rows(v).equals("材料\n130\n人工\n200\n"));
        // Owed is 130+200=330, nothing paid, so 330 remains.
        TestBackend.waitFor(() -> TestBackend.texts(v).startsWith("需支出(元)：330\n已支出(元)：0\n待支出(元)：330\n"));
        ((RecyclerView) v.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Tapping the 材料 row opens its detail, listing only that type's items dated today.
        Activity d = next(c).get();
        String day = mmz.com.a08_android_jingcong.utils.MyUtils.getTodayDate();
        TestBackend.waitFor(() -> rows(d.getWindow().getDecorView()).equals("钢筋\n数量：2个\n单价：50\n总价：100\n" + day
                + "\n水泥\n数量：3个\n单价：10\n总价：30\n" + day + "\n"));
        // Detail totals cover that type alone: 130 owed, 0 paid.
        TestBackend.waitFor(() -> TestBackend.texts(d).contains("需支出(元)：130\n已支出(元)：0\n待支出(元)：130\n"));
    }

    @Test
    public void payCost() {
        addCost("材料", "钢筋", "2", "50");
        addCost("材料", "水泥", "3", "10");
        // Opens the expense detail directly with typeId and costId 1, skipping the summary.
        Intent i = new Intent().putExtra("projectId", "1").putExtra("typeId", "1").putExtra("costId", "1");
        ActivityController<Collect_Expend_Detail_Activity> detail = Robolectric.buildActivity(Collect_Expend_Detail_Activity.class, i).setup();
        RecyclerView list = detail.get().findViewById(R.id.recyclerView);
        TestBackend.waitFor(() -> rows(list).contains("水泥"));
        // Child 1 is the second row, 水泥, whose payment list is opened next.
        list.getChildAt(1).performClick();
        ActivityController<Collect_Expend_Detail_Pay_Activity> pay = next(detail.get());
        pay.get().onClick_right_add(null);
        Collect_Expend_Detail_Add_Activity add = CollectTest.<Collect_Expend_Detail_Add_Activity>next(pay.get()).get();
        add.onClick_submit(null);
        // The add form checks amount, then remark, each with its own toast.
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());
        set(add, R.id.edit_cash, "20");
        add.onClick_submit(null);
        assertEquals("请输入备注信息！", ShadowToast.getTextOfLatestToast());
        set(add, R.id.edit_remark, "预付");
        TestBackend.offline(); // 提交失败要告诉用户，界面不关
        add.onClick_submit(null);
        TestBackend.waitFor(() -> "提交失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // A failed submit must keep the form open so the same values can be sent again.
        assertFalse(add.isFinishing());
        TestBackend.online();
        add.onClick_submit(null);
        TestBackend.waitFor(add::isFinishing);
        back(pay);
        // The payment row shows the amount, a date and time separated by a space, then the remark.
        TestBackend.waitFor(() -> rows(pay.get().getWindow().getDecorView()).matches("金额：20\n\\S+ \\S+\n备注：预付\n"));
        back(detail);
        // 130 owed minus the 20 just paid leaves 110 outstanding.
        TestBackend.waitFor(() -> TestBackend.texts(detail.get()).contains("需支出(元)：130\n已支出(元)：20\n待支出(元)：110\n"));
    }

    @Test
    public void remit() {
        CollectActivity c = openCollect();
        c.findViewById(R.id.text_remit).performClick();
        View v = page(Fragment_Collect_Remit.class).getView();
        View add = v.findViewById(R.id.button_add);
        TestBackend.waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The remit dialog is prefilled with the project name from the summary's extras.
        assertEquals("桥", ((TextView) d.findViewById(R.id.text_project)).getText().toString());
        d.findViewById(R.id.button_sure).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // An empty amount keeps the dialog open after the toast.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edit_price)).setText("300");
        d.findViewById(R.id.button_sure).performClick();
        TestBackend.waitFor(() -> !d.isShowing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new remittance appears as the first row.
        TestBackend.waitFor(() -> rows(v).startsWith("300\n"));
    }

    @Test
    public void projectDetail() {
        CollectActivity c = openCollect();
        TestBackend.waitFor(() -> text(c, R.id.text_close_price).equals("1000"));
        ((View) c.findViewById(R.id.text_pact_price).getParent()).performClick();
        // Pausing and stopping the summary mimics it going to the background while the detail
        // screen runs.
        collect.pause().stop();
        // The settlement price shown on the summary is forwarded as closePrice.
        assertEquals("1000", shadowOf(c).peekNextStartedActivity().getStringExtra("closePrice"));
        Collect_Project_Detail_Activity a = CollectTest.<Collect_Project_Detail_Activity>next(c).get();
        assertEquals("1000", text(a, R.id.text_pact_price));
        TestBackend.waitFor(() -> text(a, R.id.text_close_price).equals("1000"));
        a.onClick_add(null);
        Dialog d = ShadowDialog.getLatestDialog();
        // Each empty-field click raises the next toast, after which that field is filled:
        // description, price, then unit.
        String[][] steps = {{"请输入项目描述！", "edit_detail", "拆除"}, {"请输入价格！", "edit_price", "5"}, {"请输入单位！", "edit_unit", "20"}};
        for (String[] s : steps) {
            d.findViewById(R.id.button_sure).performClick();
            assertEquals(s[0], ShadowToast.getTextOfLatestToast());
            ((EditText) d.findViewById(a.getResources().getIdentifier(s[1], "id", a.getPackageName()))).setText(s[2]);
        }
        // The total is filled in automatically from the two numbers entered, 5 × 20 = 100.
        assertEquals("100", ((EditText) d.findViewById(R.id.edit_all_price)).getText().toString());
        ((RadioGroup) d.findViewById(R.id.radio_group)).check(R.id.radio_minus);
        // With radio_minus checked, the entry is a deduction and its total shows as -100.
        d.findViewById(R.id.button_sure).performClick();
        TestBackend.waitFor(() -> !d.isShowing());
        TestBackend.waitFor(() -> rows(a.getWindow().getDecorView()).equals("拆除\n5/20\n总价：-100\n备注：\n"));
        // The settlement price drops from 1000 to 1000 − 100 = 900.
        TestBackend.waitFor(() -> text(a, R.id.text_close_price).equals("900"));
        a.finish();
        // Returning to the summary must show the new settlement price too.
        collect.restart().start().resume();
        TestBackend.waitFor(() -> text(c, R.id.text_close_price).equals("900"));
    }
}
