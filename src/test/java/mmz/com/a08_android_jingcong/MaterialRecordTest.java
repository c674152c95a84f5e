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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import mmz.com.a08_android_jingcong.fragment.Fragment_Record_Material_Provider;
import mmz.com.a08_android_jingcong.fragment.Fragment_Record_Material_Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 材料记录：两页、说明、添加（供应商 / 入库）、搜索 */
@RunWith(RobolectricTestRunner.class)
public class MaterialRecordTest {
    /**
     * Controller of the activity built by the latest open(); addProvider and addStore pause and
     * resume the list screen through it, so calling open() again replaces the screen they act on.
     */
    private ActivityController<MaterialRecordActivity> main;
    private MaterialRecordActivity a;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login("1", "admin");
    }

    private void open() {
        // setup runs the activity through create, start and resume, so the first backend requests
        // may already be in flight when open returns.
        main = Robolectric.buildActivity(MaterialRecordActivity.class).setup();
        a = main.get();
    }

    @SuppressWarnings("unchecked")
    private Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once; if nothing was started, the null intent makes this line throw.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static void set(Activity x, int id, String s) {
        ((EditText) x.findViewById(id)).setText(s);
    }

    private static void call(Activity x, String m) throws Exception {
        // Calls a public click handler by name with a null view, so a handler that reads its View
        // argument would fail here.
        x.getClass().getMethod(m, View.class).invoke(x, (View) null);
    }

    private static void submit(Activity x, String toast) throws Exception {
        call(x, "onClick_submit");
        // A null toast skips the check; callers pass null where the toast only appears after the
        // asynchronous backend answer.
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** 某页列表上看到的文字 */
    private String page(Class<?> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!c.isInstance(f)) continue;
            View rv = f.getView().findViewById(R.id.recyclerView);
            // Measures and lays out the list at a fixed 1000 by 3000 pixels so the RecyclerView
            // binds its rows; without a layout pass it has no child views and texts would find
            // nothing.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1000, 3000);
            return TestBackend.texts(rv);
        }
        // When no fragment of that class is attached yet, the method returns an empty string, so
        // waitFor keeps polling instead of failing at once.
        return "";
    }

    private void waitAdd() {
        // The tests treat the visible add button as the point where the screen is ready for
        // adding.
        TestBackend.waitFor(() -> a.findViewById(R.id.image_button_add).getVisibility() == View.VISIBLE);
    }

    private void addProvider() throws Exception {
        waitAdd();
        a.findViewById(R.id.image_button_add).performClick();
        Activity p = next(a);
        assertTrue(p instanceof MaterialRecordProviderAddActivity);
        Spinner type = p.findViewById(R.id.spinner_type), unit = p.findViewById(R.id.spinner_unit);
        // Waits for the unit list of the default type before changing the type, so the later wait
        // can only be satisfied by a reload for the new type.
        TestBackend.waitFor(() -> unit.getAdapter() != null && "吨".equals(unit.getAdapter().getItem(0)));
        assertEquals(3, type.getAdapter().getCount());
        type.setSelection(1); // 水泥
        // Choosing another type must reload the units; this wait ends only once the list starts
        // with the unit that belongs to the new type.
        TestBackend.waitFor(() -> "袋".equals(unit.getAdapter().getItem(0)));
        set(p, R.id.edit_material, "钢板水泥");
        set(p, R.id.edit_price, "12");
        set(p, R.id.edit_parameter, "P42");
        set(p, R.id.edit_provider, "张记");
        set(p, R.id.edit_address, "东街1号");
        set(p, R.id.edit_mobile, "138");
        submit(p, null);
        // The success toast comes from the backend answer, so it is checked only after the add
        // screen has finished.
        TestBackend.waitFor(p::isFinishing);
        assertEquals("添加成功...", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list screen stands in for returning from the add screen, so its
        // pages can fetch the new record.
        main.pause().resume();
    }

    private void addStore() throws Exception {
        waitAdd();
        // Switches to the store page first, so the add button opens the store add screen instead
        // of the provider one.
        a.onClick_radio(a.findViewById(R.id.radio_store));
        a.findViewById(R.id.image_button_add).performClick();
        Activity s = next(a);
        assertTrue(s instanceof MaterialRecordStoreAddActivity);
        set(s, R.id.edit_project, "一号楼");
        set(s, R.id.edit_material, "钢管");
        set(s, R.id.edit_price, "30");
        set(s, R.id.edit_remark, "入库");
        submit(s, null);
        TestBackend.waitFor(s::isFinishing);
        main.pause().resume();
    }

    @Test
    public void pagesRadioSwipeInfo() throws Exception {
        open();
        waitAdd();
        ViewPager vp = a.findViewById(R.id.viewPage);
        a.onClick_radio(a.findViewById(R.id.radio_store));
        // The pager and the radio group must stay in sync both ways: the store radio selects page
        // 1, and swiping back to page 0 must check the provider radio.
        assertEquals(1, vp.getCurrentItem());
        vp.setCurrentItem(0); // 滑动
        assertTrue(((RadioButton) a.findViewById(R.id.radio_provider)).isChecked());
        vp.setCurrentItem(1);
        assertTrue(((RadioButton) a.findViewById(R.id.radio_store)).isChecked());
        a.onClick_tab_info(null);
        Dialog d = ShadowDialog.getLatestDialog();
        WebView web = d.findViewById(R.id.webView);
        // The info dialog loads its HTML into the WebView asynchronously, so the test waits for a
        // loadDataWithBaseURL call before reading the store notice from it.
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("仓库须知"));
        d.findViewById(R.id.button_know).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void noRightNoAddButton() throws Exception {
        TestBackend.login("2", "worker");
        open();
        // Waiting for the logged denial makes the GONE check below run after the backend has
        // answered, not before.
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("------").stream().anyMatch(l -> l.msg.contains("没有权限")));
        assertEquals(View.GONE, a.findViewById(R.id.image_button_add).getVisibility());
    }

    @Test
    public void addedProviderShowsOnItsPage() throws Exception {
        open();
        addProvider();
        // The provider row is expected to show the price joined to the unit of the chosen type, 12
        // with 袋, which is why the wait looks for "12袋".
        TestBackend.waitFor(() -> page(Fragment_Record_Material_Provider.class).contains("12袋"));
        assertTrue(page(Fragment_Record_Material_Provider.class).contains("张记"));
    }

    @Test
    public void addedStoreShowsOnlyOnItsPage() throws Exception {
        open();
        addProvider();
        addStore();
        open(); // 两页各加载一次：都显示出自己的记录后，再看对方那页
        TestBackend.waitFor(() -> page(Fragment_Record_Material_Store.class).contains("钢管")
                && page(Fragment_Record_Material_Provider.class).contains("钢板水泥"));
        assertTrue(page(Fragment_Record_Material_Store.class).contains("备注：入库"));
        // Each page lists only its own record type: the store material must be absent from the
        // provider page and the provider material from the store page.
        assertFalse(page(Fragment_Record_Material_Provider.class).contains("钢管"));
        assertFalse(page(Fragment_Record_Material_Store.class).contains("钢板水泥"));
    }

    @Test
    public void searchByPage() throws Exception {
        open();
        addProvider();
        addStore(); // 现在在第 1 页
        // addStore leaves the screen on the store page. Switching back to provider makes the first
        // round search providers, and the radio click at the end of each round makes the second
        // round search the store.
        a.onClick_radio(a.findViewById(R.id.radio_provider));
        for (int i = 0; i < 2; i++) {
            a.onClick_serach(null);
            Activity s = next(a);
            assertEquals(i == 0 ? SearchMaterialProviderActivity.class : SearchMaterialStoreActivity.class, s.getClass());
            // A search with an empty keyword must be refused with the current page's own toast.
            call(s, "onClick_search");
            assertEquals(i == 0 ? "请输入供应商名称" : "请输入仓库材料", ShadowToast.getTextOfLatestToast());
            set(s, R.id.edit_keyword, "钢");
            call(s, "onClick_search");
            RecyclerView r = s.findViewById(R.id.recyclerView);
            TestBackend.waitFor(() -> r.getAdapter().getItemCount() > 0);
            // Both added materials contain the keyword 钢, so a count of exactly one shows the
            // search is limited to the current page's record type.
            assertEquals(1, r.getAdapter().getItemCount());
            String seen = TestBackend.texts(s);
            assertTrue(seen, seen.contains(i == 0 ? "钢板水泥" : "钢管"));
            a.onClick_radio(a.findViewById(R.id.radio_store));
        }
    }

    /** 两个添加界面：每个空项给出自己的提示 */
    @Test
    public void emptyFieldsToast() throws Exception {
        open();
        waitAdd();
        a.findViewById(R.id.image_button_add).performClick();
        Activity p = next(a);
        int[] ids = {R.id.edit_material, R.id.edit_price, R.id.edit_parameter, R.id.edit_provider, R.id.edit_address, R.id.edit_mobile};
        String[] t = {"请输入材料名称！", "请输入价格！", "请输入材料参数！", "请输入供应商名称！", "请输入供应商地址！", "请输入供应商电话！"};
        // Each round submits, expects the toast for the first still-empty field, then fills that
        // field with "1". The toasts must therefore come in this field order, and the loop never
        // submits with every field filled.
        for (int i = 0; i < ids.length; i++) {
            submit(p, t[i]);
            set(p, ids[i], "1");
        }
        a.onClick_radio(a.findViewById(R.id.radio_store));
        a.findViewById(R.id.image_button_add).performClick();
        Activity s = next(a);
        // The store add screen is walked the same way, with its own four fields and messages.
        ids = new int[]{R.id.edit_project, R.id.edit_material, R.id.edit_price, R.id.edit_remark};
        t = new String[]{"请输入项目", "请输入材料", "请输入价格", "请输入备注"};
        for (int i = 0; i < ids.length; i++) {
            submit(s, t[i]);
            set(s, ids[i], "1");
        }
    }
}
