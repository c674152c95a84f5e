package mmz.com.a08_android_jingcong;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 测试共用：本进程里的后端替身（stubs/），登录状态，等待网络结果 */
public final class TestBackend {
    private static BackendStandIn standIn;
    /**
     * The selector in effect when the class loads, kept so that online can undo offline.
     */
    private static final ProxySelector PROXY = ProxySelector.getDefault();

    /** 启动（只启动一次）并恢复种子数据；端口即 JVM 的代理端口（http 与 https） */
    public static BackendStandIn start() {
        if (standIn == null) {
            // Integer.getInteger gives null when a property is not set, and unboxing that into
            // start's int parameters then throws.
            standIn = BackendStandIn.start(Integer.getInteger("http.proxyPort"), Integer.getInteger("https.proxyPort"));
        }
        standIn.reset();
        online();
        return standIn;
    }

    /** 断网：请求都连到没人听的端口 */
    public static void offline() {
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
    }

    public static void online() {
        ProxySelector.setDefault(PROXY);
    }

    /** 以种子用户身份进入（admin = "1"，worker = "2"），如登录界面所做 */
    public static void login(String userId, String username) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.logMap.put("log_userid", userId);
        app.logMap.put("log_username", username);
        // The user-type list is set to "1" whatever the user id.
        app.logMap.put(MyUtils.LOG_USERTYPELIST, "1");
    }

    /** 空转主线程直到条件成立（xUtils 在自己的线程请求，结果投递到主线程） */
    public static void waitFor(BooleanSupplier condition) {
        // Polls at most 400 times with 20 ms sleeps, about eight seconds plus idling time, before
        // the final check.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This final idle also runs work posted during the last poll, so the assertion sees its
        // effects.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** 界面上所有文字（空输入框取提示），按出现顺序 */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty TextView contributes its hint, and a null hint appends the text "null".
            // Only the TextView's own visibility is checked, so children of a hidden group are
            // still visited.
            sb.append(text.length() > 0 ? text.getText() : text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
