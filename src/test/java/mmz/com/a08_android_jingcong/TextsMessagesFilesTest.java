package mmz.com.a08_android_jingcong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import backend.BackendStandIn;
import mmz.com.a08_android_jingcong.utils.OssService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 企业文化、规范、词库、留言、消息详情、档案、图片页、OSS 上传 */
@RunWith(RobolectricTestRunner.class)
public class TextsMessagesFilesTest {
    private BackendStandIn standIn;

    @Before
    public void setUp() {
        standIn = TestBackend.start();
        TestBackend.login("1", "admin");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 首页上点某文字的按钮，打开随之启动的界面 */
    private static <T extends Activity> T fromMain(String button, Class<T> type) {
        // Building with a null intent gives each call a fresh main screen; the assertion fails
        // before opening anything if the click started a different activity.
        MainActivity main = open(MainActivity.class, null);
        click(main, button);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitive substrings, so only a view whose text equals
        // the label is clicked, and only the first such view. Nothing is clicked when none
        // matches, and the cast fails for a matching view that is not a TextView.
        for (View v : views) if (((TextView) v).getText().toString().equals(text)) { v.performClick(); break; }
        // Idles the main looper once, so work posted by the click runs before the caller goes on.
        TestBackend.waitFor(() -> true);
    }

    private static RecyclerView list(View root, int count) {
        RecyclerView r = root.findViewById(R.id.recyclerView);
        // Waits for exactly count items and for the last row to be bound, so the caller can click
        // any row by its position.
        TestBackend.waitFor(() -> r.getAdapter().getItemCount() == count && r.findViewHolderForAdapterPosition(count - 1) != null);
        return r;
    }

    private static String html(Activity a) {
        WebView web = a.findViewById(R.id.webView);
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void toast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 种子里没有的数据（项目、消息）直接交给后端 */
    private static void call(String service, String query) throws Exception {
        new URL("http://203.0.113.10/app/service/" + service + "?" + query).openStream().close();
    }

    @Test
    public void culture() {
        NormActivity norm = fromMain("企业文化", NormActivity.class);
        assertTrue(html(norm).contains("诚信为本，质量第一"));
    }

    @Test
    public void normsListAndDetail() {
        NormTitleActivity titles = fromMain("规范", NormTitleActivity.class);
        // Clicks the second of the three titles and then checks that all three are shown in seed
        // order.
        list(titles.getWindow().getDecorView(), 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(TestBackend.texts(titles).contains("施工安全标准\n墙面施工标准\n水电验收标准"));
        NormDetailActivity detail = open(NormDetailActivity.class, shadowOf(titles).getNextStartedActivity());
        assertTrue(html(detail).contains("基层找平后方可刷漆"));

        open(NormDetailActivity.class, new Intent().putExtra("titleId", "99"));
        toast("无法获取数据");
    }

    @Test
    public void wordsAndSearch() {
        WordActivity words = fromMain("词库", WordActivity.class);
        list(words.getWindow().getDecorView(), 3);
        assertTrue(TestBackend.texts(words).contains("吊顶\n在房间顶部做的装饰层"));
        click(words, "搜索");
        SearchWordActivity search = open(SearchWordActivity.class, shadowOf(words).getNextStartedActivity());
        // A search with an empty keyword must be refused with a toast.
        click(search, "搜索");
        toast("请输入项目");
        ((EditText) search.findViewById(R.id.edit_keyword)).setText("防水");
        click(search, "搜索");
        list(search.getWindow().getDecorView(), 1);
        assertTrue(TestBackend.texts(search).contains("闭水试验\n防水做完后"));
    }

    @Test
    public void addMessageWithPicture() throws Exception {
        MessageAddActivity add = fromMain("留言", MessageAddActivity.class);
        click(add, "提交");
        toast("请输入消息类型");
        ((EditText) add.findViewById(R.id.edit_type)).setText("材料");
        click(add, "提交");
        toast("请输入内容");

        add.onClick_image(null);
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("pic", ".png");
        Files.write(picture.toPath(), "picture-bytes".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants the read permission first, then returns the file URI as the ACTION_GET_CONTENT
        // result, as a picker would.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Reads the private field by reflection. The test takes a non-empty imageUrl as the sign
        // that the upload finished, so the address is known before submitting.
        TestBackend.waitFor(() -> !"".equals(ReflectionHelpers.getField(add, "imageUrl")));

        ((EditText) add.findViewById(R.id.edit_remark)).setText("水泥不够了");
        click(add, "提交");
        toast("提交成功");
        assertTrue(add.isFinishing());
        Map<String, Object> row = standIn.rows("message").get(0);
        assertEquals("水泥不够了", row.get("remark"));
        String url = (String) row.get("imageUrl");
        // The stored address must point into the message image folder. Cutting off its host part
        // gives the bucket key, and the bytes stored under that key must equal the picked file.
        assertTrue(url, url.startsWith("https://diary-images.example/images/message/message"));
        assertEquals("picture-bytes", new String(standIn.bucket().get(url.substring("https://diary-images.example/".length()))));
    }

    @Test
    public void messageDetailProcessOnlyWithRight() throws Exception {
        call("MessageAddService.php", "userId=2&messageType=t1&remark=r1&imageUrl=");
        Intent intent = new Intent().putExtra("remark", "r1").putExtra("messageType", "t1")
                .putExtra("imageUrl", "").putExtra("messageId", "1");
        TestBackend.login("2", "worker");
        MessageDetailActivity denied = open(MessageDetailActivity.class, intent);
        // For the worker, waiting on the logged denial makes the GONE check run after the answer;
        // the type and remark come from the intent, so they show either way.
        TestBackend.waitFor(() -> ShadowLog.getLogsForTag("------").stream().anyMatch(l -> l.msg.contains("没有权限")));
        assertEquals(View.GONE, denied.findViewById(R.id.button_over).getVisibility());
        assertTrue(TestBackend.texts(denied).contains("t1\nr1"));

        TestBackend.login("1", "admin");
        MessageDetailActivity detail = open(MessageDetailActivity.class, intent);
        View over = detail.findViewById(R.id.button_over);
        TestBackend.waitFor(() -> over.getVisibility() == View.VISIBLE);
        over.performClick();
        toast("处理成功");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void filesOpenOrDownload() throws Exception {
        call("ProjectAddService.php", "userId=1&name=p1&price=100&start=a&end=b&status=1");
        MainActivity main = open(MainActivity.class, null);
        click(main, "文件");
        list(main.getWindow().getDecorView(), 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FileActivity files = open(FileActivity.class, intent);
        TestBackend.waitFor(() -> TestBackend.texts(files).contains("公司管理制度\n安全培训资料")
                && TestBackend.texts(files).contains("施工图纸说明\n工程合同范本"));

        // 手机里没有：下载到 /1-jingcong/，下载完成后打开
        // 应用 targetSdk 28：旧式外部存储，设备照样建目录；Robolectric 只按 SDK_INT 判断
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // Clicking a file that is not on the device is expected to queue a DownloadManager
            // request for it in the app folder.
            page(files, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        DownloadManager dm = (DownloadManager) files.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("http://203.0.113.10/files/drawing.txt", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/1-jingcong/drawing.txt"));
        // Marks the queued request successful and sends the completion broadcast for id 0, so the
        // screen goes on to open the downloaded file.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        files.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        TestBackend.waitFor(() -> true);
        viewed(files, "/1-jingcong/drawing.txt");

        // 手机里已有：直接打开
        File dir = new File(Environment.getExternalStorageDirectory(), "1-jingcong");
        dir.mkdirs();
        new File(dir, "rules.txt").createNewFile();
        // A file already in the app folder is opened at once; the request count staying at one
        // shows that no second download was queued.
        page(files, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        viewed(files, "/1-jingcong/rules.txt");
        assertEquals(1, shadowOf(dm).getRequestCount());

        TestBackend.login("2", "worker");
        FileActivity denied = open(FileActivity.class, intent);
        TestBackend.waitFor(() -> TestBackend.texts(denied).contains("工程合同范本\n你没有权限查看此页面"));
    }

    private static RecyclerView page(FileActivity a, int i) {
        // Finds the page's fragment by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:" plus the pager id and position.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + i)
                .getView().findViewById(R.id.recyclerView);
    }

    private static void viewed(Activity a, String path) {
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file must be opened as plain text by a view intent whose path ends with the app
        // folder and the file name.
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith(path));
    }

    @Test
    public void imageScreenOpens() {
        Main2Activity image = open(Main2Activity.class, null);
        assertEquals(View.VISIBLE, image.findViewById(R.id.image_view).getVisibility());
    }

    @Test
    public void ossUploadNeedsKeyAndFile() throws Exception {
        String[] got = {null};
        OssService oss = new OssService(MyApplication.oss, "jingcong", (result, key) -> got[0] = key + " " + result.getETag());
        File file = File.createTempFile("pic", ".png");
        Files.write(file.toPath(), "abc".getBytes());
        oss.asyncPutImage("", file.getPath(), null, null, "");
        oss.asyncPutImage("images/t", file.getPath() + "-gone", null, null, "");
        // An empty key and a missing file each fail early, logged in this order under the error
        // tag, and nothing reaches the bucket.
        assertEquals("serviceUrl is null", ShadowLog.getLogsForTag("----error").get(0).msg);
        assertEquals("file no exists", ShadowLog.getLogsForTag("----error").get(1).msg);
        assertTrue(standIn.bucket().isEmpty());

        oss.asyncPutImage("images/t", file.getPath(), null, null, "");
        TestBackend.waitFor(() -> got[0] != null);
        assertEquals("images/t 900150983CD24FB0D6963F7D28E17F72", got[0]);
        assertEquals("abc", new String(standIn.bucket().get("images/t")));
    }
}
