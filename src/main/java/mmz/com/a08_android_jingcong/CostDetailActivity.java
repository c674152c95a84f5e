/*
 * Shows a single cost record read-only. Each value arrives as a String Intent extra, is stored in
 * a field in onCreate, and is then copied into its TextView by initView, which must run after the
 * extras are read. Nothing is edited or fetched over the network here.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * 成本详情
 */
public class CostDetailActivity extends AppCompatActivity {

    private TextView text_type;
    private TextView text_name;
    private TextView text_count;
    private TextView text_price;
    private TextView text_allPrice;
    private TextView text_remark;
    private TextView text_time;

    private String type;
    private String name;
    private String count;
    private String unit;
    private String price;
    /**
     * Total as supplied by the caller; this screen does not derive it from count and price.
     */
    private String allPrice;
    private String remark;
    private String diaryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_detail);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        count = intent.getStringExtra("count");
        unit = intent.getStringExtra("unit");
        price = intent.getStringExtra("price");
        allPrice = intent.getStringExtra("allPrice");
        remark = intent.getStringExtra("remark");
        diaryDate = intent.getStringExtra("diaryDate");

        initView();
    }

    private void initView() {
        text_type = (TextView) findViewById(R.id.text_type);
        text_name = (TextView) findViewById(R.id.text_name);
        text_count = (TextView) findViewById(R.id.text_count);
        text_price = (TextView) findViewById(R.id.text_price);
        text_allPrice = (TextView) findViewById(R.id.text_allPrice);
        text_remark = (TextView) findViewById(R.id.text_remark);
        text_time = (TextView) findViewById(R.id.text_time);

        text_type.setText(type);
        text_name.setText(name);
        text_count.setText(count);
        //单价/单位
        text_price.setText(price + "/" + unit);
        text_allPrice.setText(allPrice);
        text_remark.setText(remark);
        text_time.setText(diaryDate);
    }

    //点击回退
    public void onClick_back(View view) {
        finish();
    }
}
