/*
 * Signs the user in and fills the application-wide logMap that other screens read for userId and
 * username. Credentials saved in the "log_info" preferences by an earlier success are put back
 * into the fields and sent automatically when the screen opens. Otherwise the login button
 * validates and sends the typed values. A code-200 reply stores the user id, name and type list,
 * saves the credentials, opens MainActivity and closes this screen; any other code shows the
 * server message.
 */
package mmz.com.a08_android_jingcong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends AppCompatActivity {

    private EditText edit_username, edit_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initData();
    }

    private void initView() {
        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_password = (EditText) findViewById(R.id.edit_password);
    }

    // 已保存用户名密码时自动登录
    private void initData() {
        SharedPreferences sp = getSharedPreferences("log_info", Context.MODE_PRIVATE);
        String username = sp.getString("log_username", "");
        String password = sp.getString("log_password", "");
        // Auto-login runs only when both saved values are non-empty, which happens only after an
        // earlier successful login wrote them.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            edit_username.setText(username);
            edit_password.setText(password);
            login(username, password);
        }
    }

    //登录
    public void onClick_login(View v) {
        String username = edit_username.getText().toString().trim();
        String password = edit_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        login(username, password);
    }

    /**
     * username and password are final so the anonymous callback can save them after success.
     */
    private void login(final String username, final String password) {
        RequestParams params = new RequestParams("http://203.0.113.10/app/service/LoginService.php");
        params.addParameter("username", username);
        params.addParameter("password", password);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------", result.toString());
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
                // Read from a JsonObject rather than a ResultBean because the success reply
                // carries userId, username and userTypeList besides code and msg.
                int code = jsonObject.get("code").getAsInt();
                String msg = jsonObject.get("msg").getAsString();

                if (200 == code) {
                    // logMap is filled before MainActivity starts, since other screens build their
                    // requests from these keys.
                    MyApplication app = (MyApplication) getApplicationContext();
                    app.logMap.put("log_userid", jsonObject.get("userId").getAsString());
                    app.logMap.put("log_username", jsonObject.get("username").getAsString());
                    app.logMap.put(MyUtils.LOG_USERTYPELIST, jsonObject.get("userTypeList").getAsString());

                    //保存用户名密码
                    SharedPreferences.Editor editor = getSharedPreferences("log_info", Context.MODE_PRIVATE).edit();
                    editor.putString("log_username", username);
                    editor.putString("log_password", password);
                    // commit writes synchronously, so the values are stored before the screen
                    // switch.
                    editor.commit();

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen from the back stack, so pressing back
                    // from MainActivity does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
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
}
