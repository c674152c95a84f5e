/*
 * Dialog that collects a payment amount for a project and hands it back through MyOnClickListener,
 * with no network call. setProjectName stores a title that initView copies into text_project only
 * once. It must therefore be called before the dialog is first shown; later calls have no visible
 * effect. Both buttons report the trimmed text of the price field, and isSure tells which button
 * was pressed.
 */
package mmz.com.a08_android_jingcong.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mmz.com.a08_android_jingcong.R;

/**
 * 添加甲方收款---卡片与项目
 */
public class Collect_Remit_ADD_Dialog extends Dialog implements View.OnClickListener {

    private TextView text_project;
    private EditText edit_price;

    private String title;
    private String projectId;
    private MyOnClickListener mListener;
    private Context mContext;

    public Collect_Remit_ADD_Dialog(Context context) {
        super(context);
        mContext = context;
    }

    public Collect_Remit_ADD_Dialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public Collect_Remit_ADD_Dialog(Context context, int themeResId, MyOnClickListener listener,
                                    String projectId) {
        super(context, themeResId);
        mContext = context;
        mListener = listener;
        this.projectId = projectId;
    }

    protected Collect_Remit_ADD_Dialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_collect_remit_add);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        Button button_cancel = (Button) this.findViewById(R.id.button_cancel);
        Button button_sure = (Button) this.findViewById(R.id.button_sure);

        button_cancel.setOnClickListener(this);
        button_sure.setOnClickListener(this);

        text_project = (TextView) this.findViewById(R.id.text_project);
        // An empty or null title keeps the layout's own text.
        if(!TextUtils.isEmpty(title)){
            text_project.setText(title);
        }
        edit_price = (EditText) this.findViewById(R.id.edit_price);
    }

    public Collect_Remit_ADD_Dialog setProjectName(String title) {
        this.title = title;
        return this;
    }


    @Override
    public void onClick(View view) {
        // The field is read before the branch so that cancel also passes whatever was typed.
        String price = edit_price.getText().toString().trim();
        int i = view.getId();
        // Cancel notifies the listener with isSure false and then dismisses, even when no listener
        // is set.
        if (i == R.id.button_cancel) {
            if (mListener != null) {
                mListener.onClick(this, false, price);
            }
            dismiss();

        } else if (i == R.id.button_sure) {
            // Confirm does not dismiss; the listener gets the dialog as its first argument.
            // Without a listener the tap does nothing.
            if (mListener != null) {
                mListener.onClick(this, true, price);
            }
        }

    }

    /**
     * 自定义回调接口
     * 参数分别是：当前的dialog、是否确定、价钱
     */
    public interface MyOnClickListener {
        /**
         * message carries the raw price string, which may be empty; no number check is done here.
         */
        void onClick(Dialog dialog, boolean isSure, String message);

    }

}
