/*
 * Dialog for adding a priced line item to a project. The user enters a description, a unit price
 * and a quantity, picks plus or minus, and confirms. A shared TextWatcher on the price and unit
 * fields recomputes allPrice as their integer product on every edit and shows it in the total
 * field. On confirm, onClick checks that the three inputs are non-empty and posts them along with
 * the logged-in user and the projectId given to the constructor. It then reports the server's code
 * and message to MyOnClickListener. Only the four-argument constructor sets the listener and
 * projectId; with the other constructors the confirm button does nothing.
 */
package mmz.com.a08_android_jingcong.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加项目---卡片与项目
 */
public class Collect_Project_ADD_Dialog extends Dialog implements View.OnClickListener {

    private String title;
    private String projectId;
    private RadioGroup radio_group;
    private RadioButton radio_add;
    private RadioButton radio_minus;
    private EditText edit_detail;
    private EditText edit_price;
    private EditText edit_unit;
    private EditText edit_all_price;

    private MyOnClickListener mListener;
    private Context mContext;
    /**
     * 0 means add and 1 means subtract. It starts at 0 and changes only in the radio group
     * listener, so having no selection behaves as add.
     */
    private int priceType = 0;
    /**
     * Product of the unit and price fields, kept current by textWatcher; for unit 3 and price 5 it
     * is 15.
     */
    private int allPrice;

    public Collect_Project_ADD_Dialog(Context context) {
        super(context);
        mContext = context;
    }

    public Collect_Project_ADD_Dialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public Collect_Project_ADD_Dialog(Context context, int themeResId, MyOnClickListener listener,
                                      String projectId) {
        super(context, themeResId);
        mContext = context;
        mListener = listener;
        this.projectId = projectId;
    }

    protected Collect_Project_ADD_Dialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_collect_project_add);
        // Touches outside the dialog do not dismiss it.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        //相加 or 相减
        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        radio_add = (RadioButton) findViewById(R.id.radio_add);
        radio_minus = (RadioButton) findViewById(R.id.radio_minus);

        edit_detail = (EditText) findViewById(R.id.edit_detail);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_unit = (EditText) findViewById(R.id.edit_unit);
        edit_all_price = (EditText) findViewById(R.id.edit_all_price);

        Button button_cancel = (Button) this.findViewById(R.id.button_cancel);
        Button button_sure = (Button) this.findViewById(R.id.button_sure);

        button_cancel.setOnClickListener(this);
        button_sure.setOnClickListener(this);

        // Both fields share one watcher, and the watcher rereads both fields each time, so an edit
        // to either one updates the total.
        edit_unit.addTextChangedListener(textWatcher);
        edit_price.addTextChangedListener(textWatcher);


        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is compared against the two buttons; any other id leaves
                // priceType unchanged.
                if (checkedId == radio_add.getId()) {
                    priceType = 0;//正
                }
                if (checkedId == radio_minus.getId()) {
                    priceType = 1;//负
                }
            }
        });
    }

    public Collect_Project_ADD_Dialog setProjectName(String title) {
        this.title = title;
        return this;
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Cancel closes the dialog without calling the listener.
        if (i == R.id.button_cancel) {
            dismiss();

        } else if (i == R.id.button_sure) {
            // Without a listener the confirm button does nothing: there is no validation and no
            // request.
            if (mListener != null) {
                final String detail = edit_detail.getText().toString().trim();
                String price = edit_price.getText().toString().trim();
                String unit = edit_unit.getText().toString().trim();

                // Validation stops at the first empty field, so only one toast shows per tap. The
                // total field itself is not checked.
                if (detail.isEmpty()) {
                    Toast.makeText(getContext(), "请输入项目描述！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (price.isEmpty()) {
                    Toast.makeText(getContext(), "请输入价格！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (unit.isEmpty()) {
                    Toast.makeText(getContext(), "请输入单位！", Toast.LENGTH_SHORT).show();
                    return;
                }

                MyApplication myApp = (MyApplication)getContext().getApplicationContext();
                RequestParams params = new RequestParams("http://203.0.113.10/18jingcong/service/ProjectDetailAddService.php");
                params.addParameter("userId", myApp.logMap.get("log_userid"));
                params.addParameter("username", myApp.logMap.get("log_username"));
                params.addParameter("projectId", projectId);
                params.addParameter("detail", detail);
                // price and unit are sent as the trimmed text typed in, while allPrice is the int
                // that the watcher computed.
                params.addParameter("price", price);
                params.addParameter("unit", unit);
                // 相减时以负数提交，不改动已计算的总价
                params.addParameter("allPrice", 1 == priceType ? -allPrice : allPrice);
                params.addParameter("remark", "");

                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("------", result.toString());
                        Gson gson = new Gson();
                        ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                        int code = resultBean.getCode();
                        String msg = resultBean.getMsg();
                        //返回信息
                        Toast.makeText(getContext(), msg + "...", Toast.LENGTH_SHORT).show();
                        // isSure is true only for code 200. The dialog stays open either way, and
                        // the listener receives it as the first argument. The toast shows the
                        // server message with "..." appended.
                        mListener.onClick(Collect_Project_ADD_Dialog.this, 200 == code, msg);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On a network failure the listener is not called and the dialog stays
                        // open for another try.
                        Toast.makeText(getContext(), "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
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

    /**
     * 自定义回调接口
     * 参数分别是：当前的dialog、是否确定、备注
     */
    public interface MyOnClickListener {
        /**
         * Called after a server reply, with this dialog, whether the code was 200, and the
         * server's message.
         */
        void onClick(Dialog dialog, boolean isSure, String message);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field counts as 0, so the total reads 0 until both unit and price hold
            // numbers; for example, unit 4 with price empty gives 0.
            int a = 0;
            if (!TextUtils.isEmpty(edit_unit.getText().toString())) {
                a = Integer.valueOf(edit_unit.getText().toString());
            }
            int b = 0;
            if (!TextUtils.isEmpty(edit_price.getText().toString())) {
                b = Integer.valueOf(edit_price.getText().toString());
            }
            // This is int multiplication, so the total is always a whole number.
            allPrice = a * b;
            edit_all_price.setText(allPrice + "");
        }
    };

}
