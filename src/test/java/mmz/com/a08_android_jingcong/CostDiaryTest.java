/*
 * Robolectric tests that drive the cost and diary screens end to end against the backend returned
 * by TestBackend.start(). Before each test, setUp logs in as user 1, writes a small PNG into the
 * cache directory and creates project 1 by calling the project-add service directly. Each test
 * then builds activities from the intents the previous screen started. Picking an image is
 * simulated by answering the ACTION_GET_CONTENT request with a file URI, and an upload counts as
 * finished once a new "PutObject" log entry appears. List checks flatten each RecyclerView row
 * into one "index: text" line and poll until the whole list matches.
 */
package mmz.com.a08_android_jingcong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 成本与日记：日记（含 OSS 传图）、修改、支出、详情、搜索 */
@RunWith(RobolectricTestRunner.class)
public class CostDiaryTest {
    /**
     * Tests read its bucket() map of uploaded objects and its rows(table) lists to see what the
     * app actually stored.
     */
    private BackendStandIn standIn;
    /**
     * The one image file every picker receives; uploaded bytes are compared with its bytes.
     */
    private File pic;
    /**
     * Captured once per test instance; rows for today's diary are expected to show this string.
     */
    private final String today = MyUtils.getTodayDate();

    @Before
    public void setUp() throws Exception {
        standIn = TestBackend.start();
        TestBackend.login("1", "admin");
        // Granted up front so any permission check before reading the picked file finds the
        // permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A 7 by 5 bitmap; the width 7 is asserted later to prove a button shows this exact
            // picture.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 种子项目 1（加项目不在本题）
        new URL("http://203.0.113.10/18jingcong/service/ProjectAddService.php?userId=1&username=admin"
                + "&name=p1&price=1000&start=a&end=b&status=0").openStream().close();
    }

    @Test
    public void costScreenShowsNewDiaryOfToday() throws Exception {
        ActivityController<CostActivity> c = cost();
        CostActivity a = c.get();
        // The add-today button becoming visible and the "0元" total together mark the first load as
        // done, with no costs yet.
        TestBackend.waitFor(() -> a.findViewById(R.id.button_add_diary).getVisibility() == View.VISIBLE
                && TestBackend.texts(a).contains("0元"));
        // The add-yesterday button depends on the local clock: it is expected visible before 12
        // o'clock and invisible after.
        assertEquals(MyUtils.getHour() < 12 ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.button_add_diary_yes).getVisibility());
        // A fresh project has no diaries, so the list renders as an empty string.
        assertEquals("", rows(a));
        click(a, "添加今日日记");
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals("today", in.getStringExtra("diaryType"));
        DiaryAddActivity d = Robolectric.buildActivity(DiaryAddActivity.class, in).setup().get();
        pick(d, R.id.image_1);
        pick(d, R.id.image_2);
        // 两张图都上传到桶里，并显示在各自按钮上
        List<String> keys = new ArrayList<>(standIn.bucket().keySet());
        assertEquals(2, keys.size());
        // The test relies on the bucket map's key order: key 0 is image_1's upload and key 1 is
        // image_2's.
        assertTrue(keys.get(0).matches("images/diary/diary\\d+"));
        assertArrayEquals(Files.readAllBytes(pic.toPath()), standIn.bucket().get(keys.get(1)));
        assertEquals(7, ((BitmapDrawable) ((ImageButton) d.findViewById(R.id.image_2)).getDrawable()).getBitmap().getWidth());
        ((EditText) d.findViewById(R.id.edit_content)).setText("今天晴");
        click(d, "提交");
        TestBackend.waitFor(d::isFinishing);
        assertEquals("添加成功...", ShadowToast.getTextOfLatestToast());
        Map<String, Object> r = standIn.rows("diary").get(0);
        // Each stored image field is the bucket key prefixed with a fixed public base.
        assertEquals("https://diary-images.example/" + keys.get(0), r.get("image1"));
        assertEquals("https://diary-images.example/" + keys.get(1), r.get("image2"));
        // Pausing and resuming makes CostActivity reload, so the diary saved in the other activity
        // shows up.
        c.pause().resume();
        see(a, "0: " + today + " 添加支出 今天晴\n");
        // Once today's diary exists, the add-today button hides.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_add_diary).getVisibility());
    }

    @Test
    public void diaryNeedsContentAndBothPictures() throws Exception {
        DiaryAddActivity d = Robolectric.buildActivity(DiaryAddActivity.class, diary("today")).setup().get();
        click(d, "提交");
        // Validation checks content before pictures, so an empty form reports content first.
        assertEquals("日记内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edit_content)).setText("x");
        click(d, "提交");
        assertEquals("请添加图片！", ShadowToast.getTextOfLatestToast());
        int uploaded = ShadowLog.getLogsForTag("PutObject").size();
        // While this lock is held the bucket cannot store anything, so choose must return without
        // waiting for the upload or the test would hang here.
        synchronized (standIn) { // 桶这时存不进：选图不能等着上传
            choose(d, R.id.image_1, pic);
        }
        // The wait is placed after the lock is released, so it ends on this pick's upload.
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("PutObject").size() > uploaded);
        // Cleared so the next assertion can only see a toast from the following click.
        ShadowToast.reset();
        click(d, "提交");
        assertEquals("请添加图片！", ShadowToast.getTextOfLatestToast());
        // 第二张上传失败：也不提交
        choose(d, R.id.image_2, new File(pic.getParent(), "gone.png"));
        TestBackend.waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        click(d, "提交");
        assertEquals("请添加图片！", ShadowToast.getTextOfLatestToast());
        TestBackend.waitFor(() -> true);
        // Neither failed submit wrote a diary, and the form stays open.
        assertTrue(standIn.rows("diary").isEmpty());
        assertFalse(d.isFinishing());
    }

    @Test
    public void diaryDetailEditsThatDiary() throws Exception {
        addDiary(diary("today"), "今天晴");
        CostActivity a = cost().get();
        see(a, "0: " + today + " 添加支出 今天晴\n");
        // Tapping a diary row starts DiaryDetailActivity for that diary.
        row(a, 0).performClick();
        ActivityController<DiaryDetailActivity> c = Robolectric.buildActivity(DiaryDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        TestBackend.waitFor(() -> TestBackend.texts(c.get()).contains("今天晴"));
        click(c.get(), "修改");
        Intent in = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("1", in.getStringExtra("diaryId"));
        // The edit intent carries diaryId "1" into the same DiaryAddActivity, and the single row
        // count afterwards shows it updated rather than added.
        addDiary(in, "改过了");
        c.pause().resume();
        TestBackend.waitFor(() -> TestBackend.texts(c.get()).contains("改过了"));
        assertEquals(1, standIn.rows("diary").size());
        // 昨天的日记只在 12 点前可改
        addDiary(diary("yesterday"), "昨天阴");
        DiaryDetailActivity y = Robolectric.buildActivity(DiaryDetailActivity.class,
                new Intent().putExtra("diaryId", "2")).setup().get();
        TestBackend.waitFor(() -> TestBackend.texts(y).contains("昨天阴"));
        // Cleared so getNextStartedActivity only sees what the 修改 click starts.
        shadowOf(y).clearNextStartedActivities();
        click(y, "修改");
        Intent next = shadowOf(y).getNextStartedActivity();
        // Before noon the edit screen opens for diary 2; after noon nothing starts and a timeout
        // toast appears.
        if (MyUtils.getHour() < 12) {
            assertEquals("2", next.getStringExtra("diaryId"));
        } else {
            assertNull(next);
            assertEquals("超时无法修改日记", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void addCostShowsUnderTodayAndOpensDetail() throws Exception {
        addDiary(diary("today"), "今天晴");
        ActivityController<CostActivity> c = cost();
        CostActivity a = c.get();
        see(a, "0: " + today + " 添加支出 今天晴\n");
        // Each diary row's own add-cost button passes the project id to CostAddActivity.
        row(a, 0).findViewById(R.id.btn_add_cost).performClick();
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals("1", in.getStringExtra("projectId"));
        CostAddActivity add = Robolectric.buildActivity(CostAddActivity.class, in).setup().get();
        click(add, "提交");
        assertEquals("请输入类型", ShadowToast.getTextOfLatestToast());
        // All fields except the remark are filled, so the remark is the one reported missing.
        fill(add, "材料", "水泥", "3", "袋", "25", "");
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        // The total is computed on screen from count times price: 3 × 25 = 75.
        assertEquals("75", ((TextView) add.findViewById(R.id.text_allPrice)).getText().toString());
        fill(add, "材料", "水泥", "3", "袋", "25", "二楼");
        TestBackend.waitFor(add::isFinishing);
        c.pause().resume();
        // The cost is listed under today's diary as type, name, count, price/unit and total.
        see(a, "0: " + today + " 添加支出 今天晴\n1: 材料 水泥 3 25/袋 75\n");
        TestBackend.waitFor(() -> TestBackend.texts(a).contains("75元"));
        row(a, 1).performClick();
        CostDetailActivity d = Robolectric.buildActivity(CostDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The detail screen ends with type, name, count, price/unit, total, remark and the cost's
        // date.
        assertTrue(TestBackend.texts(d).endsWith("材料\n水泥\n3\n25/袋\n75\n二楼\n" + today + "\n"));
    }

    @Test
    public void searchListsOnlyDiariesWithMatchingCosts() throws Exception {
        addDiary(diary("yesterday"), "买水泥");
        addDiary(diary("today"), "今天晴");
        // Both costs are added today, so today's diary is the only one that owns costs.
        for (String name : new String[]{"水泥", "沙子"}) {
            CostAddActivity add = Robolectric.buildActivity(CostAddActivity.class,
                    new Intent().putExtra("projectId", "1")).setup().get();
            fill(add, "材料", name, "3", "袋", "25", "二楼");
            TestBackend.waitFor(add::isFinishing);
        }
        CostActivity a = cost().get();
        click(a, "搜索");
        SearchCostActivity s = Robolectric.buildActivity(SearchCostActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        click(s, "搜索");
        assertEquals("请输入项目", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.edit_keyword)).setText("水泥");
        click(s, "搜索");
        // Only today's diary is listed, with just the 水泥 cost. Yesterday's diary is absent even
        // though its text contains the keyword, so matching is by cost name.
        see(s, "0: " + today + " 添加支出 今天晴\n1: 材料 水泥 3 25/袋 75\n");
        row(s, 0).findViewById(R.id.btn_add_cost).performClick();
        Intent in = shadowOf(s).getNextStartedActivity();
        assertEquals(CostAddActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("1", in.getStringExtra("projectId"));
    }

    /**
     * Opens the cost screen for project 1, named p1 as seeded in setUp.
     */
    private ActivityController<CostActivity> cost() {
        return Robolectric.buildActivity(CostActivity.class, new Intent()
                .putExtra("projectId", "1").putExtra("projectName", "p1")).setup();
    }

    /**
     * The type "today" or "yesterday" tells DiaryAddActivity which day the diary belongs to.
     */
    private static Intent diary(String type) {
        return new Intent().putExtra("projectId", "1").putExtra("diaryType", type);
    }

    /** 选两张图，写内容，提交，等界面关闭 */
    private void addDiary(Intent in, String content) {
        DiaryAddActivity d = Robolectric.buildActivity(DiaryAddActivity.class, in).setup().get();
        pick(d, R.id.image_1);
        pick(d, R.id.image_2);
        ((EditText) d.findViewById(R.id.edit_content)).setText(content);
        click(d, "提交");
        TestBackend.waitFor(d::isFinishing);
    }

    private void pick(Activity a, int id) {
        // The count taken before picking lets the wait end only on this upload's log entry, not an
        // earlier one.
        int uploaded = ShadowLog.getLogsForTag("PutObject").size();
        choose(a, id, pic);
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("PutObject").size() > uploaded); // 上传完成
    }

    /**
     * Taps the image button, takes the picker request it started for a result, and answers it with
     * RESULT_OK and the file URI. It does not wait for the upload.
     */
    private static void choose(Activity a, int id, File file) {
        a.findViewById(id).performClick();
        Intent get = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Values go in this order: type, name, count, unit, price, remark. Fewer than six values
     * throws, and an empty string leaves that field blank.
     */
    private static void fill(Activity a, String... v) {
        int[] ids = {R.id.edit_type, R.id.edit_name, R.id.edit_count, R.id.edit_unit, R.id.edit_price, R.id.edit_remark};
        for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(v[i]);
        click(a, "提交");
    }

    /**
     * findViewsWithText matches text case-insensitively by containment. The first Button found in
     * traversal order is clicked, plain TextViews with the same text are skipped, and the test
     * fails if no Button matches.
     */
    private static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof Button) {
                v.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    private static View row(Activity a, int i) {
        // Measuring and laying out at a fixed size makes the RecyclerView bind its rows. A
        // position outside the laid-out area has no view holder, and itemView then throws.
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** 列表各行的文字，一行一条："序号: 文字 文字" */
    private static String rows(Activity a) {
        StringBuilder sb = new StringBuilder();
        int n = ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        // Each row's texts are trimmed and joined with spaces, e.g. "0: " + date + " 添加支出 今天晴".
        for (int i = 0; i < n; i++) sb.append(i).append(": ").append(TestBackend.texts(row(a, i)).trim().replace('\n', ' ')).append('\n');
        return sb.toString();
    }

    private static void see(Activity a, String expected) {
        // Polls until the list matches. If the wait ends in an AssertionError, assertEquals
        // repeats the check so the failure shows the expected and actual text.
        try {
            TestBackend.waitFor(() -> rows(a).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(a));
        }
    }
}
