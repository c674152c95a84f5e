/*
 * Form for adding a project: five text fields plus a three-way status radio group. onClick_submit
 * trims each field and checks them in the order name, price, start, end, remark, showing a toast
 * for the first empty one. Only when all five are filled does it POST them with the user id, name
 * and status. On a 200 reply it returns result code 1 with RESULT_IFADD set to true and closes.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProjectAddActivity extends AppCompatActivity {

    private EditText edit_name;
    private EditText edit_price;
    private EditText edit_start;
    private EditText edit_end;
    private EditText edit_remark;
    private RadioButton radio_build;
    private RadioButton radio_follow;
    private RadioButton radio_completed;
    private RadioGroup radioGroup;
    /**
     * Filled from the edit fields at each submit, so they always hold the last submitted values.
     */
    private String name;
    private String price;
    private String start;
    private String end;
    private String remark;
    /**
     * "0" for radio_build, "1" for radio_follow, "2" for radio_completed. It is set through the
     * group's listener, not read from the buttons at submit.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_add);

        initView();
    }

    // 初始化控件
    private void initView() {
        edit_name=(EditText)findViewById(R.id.edit_add_name);
        edit_price=(EditText)findViewById(R.id.edit_add_price);
        edit_start=(EditText)findViewById(R.id.edit_add_start);
        edit_end=(EditText)findViewById(R.id.edit_add_end);
        edit_remark=(EditText)findViewById(R.id.edit_add_remark);
        radioGroup=(RadioGroup)findViewById(R.id.radio_group);

        // 项目状态监听事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside these three cases leaves status unchanged.
                switch(checkedId){
                    case R.id.radio_build:
                        status="0";
                        break;
                    case R.id.radio_follow:
                        status="1";
                        break;
                    case R.id.radio_completed:
                        status="2";
                        break;
                }
            }
        });
        radioGroup.check(R.id.radio_build); // 默认在建，同时设好status
    }

    // 添加项目
    public void onClick_submit(View view) {
        // Trimming makes whitespace-only input count as empty. For example, "   " becomes "", and
        // TextUtils.isEmpty returns true.
        name = edit_name.getText().toString().trim();
        price = edit_price.getText().toString().trim();
        start = edit_start.getText().toString().trim();
        end = edit_end.getText().toString().trim();
        remark = edit_remark.getText().toString().trim();

        // Only the first empty field is reported. With price and end both empty, the user sees the
        // price message and must submit again to reach end.
        if(TextUtils.isEmpty(name)){
            Toast.makeText(ProjectAddActivity.this,"项目名称不能为空！",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(price)){
            Toast.makeText(ProjectAddActivity.this,"合同价不能为空！",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(start)){
            Toast.makeText(ProjectAddActivity.this,"项目开始时间不能为空！",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(end)){
            Toast.makeText(ProjectAddActivity.this,"项目结束时间不能为空！",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(remark)){
            Toast.makeText(ProjectAddActivity.this,"请添加项目描述！",Toast.LENGTH_SHORT).show();
        }else{
            MyApplication application=(MyApplication)getApplicationContext();
            // All values are sent as typed text. Price and dates are not parsed or range-checked
            // before the request.
            RequestParams params=new RequestParams("http://203.0.113.10/app/service/ProjectAddService.php");
            params.addParameter("userId",application.logMap.get("log_userid"));
            params.addParameter("username",application.logMap.get("log_username"));
            params.addParameter("name",name);
            params.addParameter("price",price);
            params.addParameter("start",start);
            params.addParameter("end",end);
            params.addParameter("status",status);
            params.addParameter("remark",remark);
            // POST is used here, while the other screens' requests use GET.
            x.http().post(params, new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("------",result.toString());
                    Gson gson=new Gson();
                    ResultBean resultBean=gson.fromJson(result,ResultBean.class);
                    int code=resultBean.getCode();
                    String msg=resultBean.getMsg();
                    // The toast runs before the code check, so the server's message (with "..."
                    // appended) is shown on failure too.
                    Toast.makeText(ProjectAddActivity.this,msg+"...",Toast.LENGTH_SHORT).show();
                    if(200==code){
                        Intent intent=new Intent();
                        intent.putExtra("RESULT_IFADD",true);
                        // The result code is 1, not RESULT_OK (-1), so the caller must compare
                        // against 1. RESULT_IFADD carries true only on a 200 reply.
                        setResult(1,intent);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shown only when the request itself fails. The form keeps its input for
                    // another try.
                    Toast.makeText(ProjectAddActivity.this,"提交失败，请检查网络",Toast.LENGTH_SHORT).show();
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
}
