/*
 * Shows one diary entry's text and two pictures fetched from the server, lets the user enlarge a
 * picture in a dialog, and opens the edit screen when the entry is still editable. onResume calls
 * initData every time the screen comes to the front, so changes saved in DiaryAddActivity appear
 * on return. The reply fills the text view, binds the images, and records imageUrl1, imageUrl2 and
 * diaryDate, which the click handlers read later. initDialog must run before any image click,
 * because showDialog looks up the image view inside the dialog it creates.
 */
package mmz.com.a08_android_jingcong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import mmz.com.a08_android_jingcong.bean.DiaryBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DiaryDetailActivity extends AppCompatActivity {

    private TextView text_content;
    private ImageView image_1,image_2;
    private String diaryId;
    /**
     * Used only for the enlarged picture in the dialog; the two thumbnails are bound with default
     * options.
     */
    private ImageOptions imageOptions; // xUtils3图片加载
    private String diaryDate;


    // 大图，dialog
    private Dialog dialog;
    /**
     * Stay null until a reply carries a non-empty image address, so a click before loading binds
     * null to the dialog.
     */
    private String imageUrl1,imageUrl2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);

        diaryId=getIntent().getStringExtra("diaryId");

        // FIT_CENTER keeps the whole picture visible in the dialog, and GIFs are not ignored, so
        // animated images can still be loaded.
        imageOptions=new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        initView();
        initDialog();

    }



    private void initView() {
        image_1= (ImageView) findViewById(R.id.image_1);
        image_2= (ImageView) findViewById(R.id.image_2);
        text_content= (TextView) findViewById(R.id.text_content);

        image_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog binds the picture before the dialog is shown, and one dialog is
                // reused for both images.
                showDialog(imageUrl1);
                dialog.show();
            }
        });

        image_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(imageUrl2);
                dialog.show();
            }
        });

    }

    private void initData() {
        MyApplication application= (MyApplication) getApplicationContext();
        RequestParams requestParams=new RequestParams("http://203.0.113.10/18jingcong/service/DiaryDetailService.php");
        requestParams.addParameter("userId",application.logMap.get("log_userid"));
        requestParams.addParameter("username",application.logMap.get("log_username"));
        requestParams.addParameter("diaryId",diaryId);

        // onCache returns false, so a cached reply is not used as the result.
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("------",result.toString());

                Gson gson=new Gson();
                DiaryBean diaryBean=gson.fromJson(result,DiaryBean.class);
                text_content.setText(diaryBean.getContent());

                // An empty address leaves both the view and its stored URL unchanged.
                if (!TextUtils.isEmpty(diaryBean.getImage1())){
                    x.image().bind(image_1,diaryBean.getImage1());
                    imageUrl1=diaryBean.getImage1();
                }
                if (!TextUtils.isEmpty(diaryBean.getImage2())){
                    x.image().bind(image_2,diaryBean.getImage2());
                    imageUrl2=diaryBean.getImage2();
                }

                // Stays null until the first successful load; onClick_right_edit compares it with
                // MyUtils date strings, so both sides must use the same format.
                diaryDate=diaryBean.getDiaryDate();
                Log.i("----获取日期",diaryDate);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(DiaryDetailActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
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

    public void onClick_back_diary_detail(View view) {
        finish();
    }

    private void initDialog(){
        dialog=new Dialog(DiaryDetailActivity.this,R.style.collect_remit_dialog);
        dialog.setContentView(R.layout.dialog_image);
        // Touching outside closes the dialog, and tapping the picture closes it through the
        // listener set in showDialog.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showDialog(String imageUrl){
        ImageView image_dialog=(ImageView) dialog.findViewById(R.id.image_dialog);
        x.image().bind(image_dialog,imageUrl,imageOptions);
        // The listener is set again on each call and replaces the previous one.
        image_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the entry after returning from the edit
        // screen.
        initData();
    }

    // 只能修改今天的日记，或在中午 12 点前修改昨天的日记
    public void onClick_right_edit(View view) {

        // Entries from today are editable at any hour; yesterday's only while hour minus 12 is
        // negative, e.g. hour 11 gives -1 and is allowed, hour 12 gives 0 and is refused. A null
        // diaryDate matches neither date, so editing is refused until data has loaded.
        int hour= MyUtils.getHour();

        if (MyUtils.getYesterday().equals(diaryDate)||MyUtils.getTodayDate().equals(diaryDate)){
            hour-=12;
            if (hour>=0&&MyUtils.getYesterday().equals(diaryDate)){
                Toast.makeText(DiaryDetailActivity.this, "超时无法修改日记", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent=new Intent(DiaryDetailActivity.this,DiaryAddActivity.class);
            // Only diaryId is passed, so the edit screen receives null projectId and diaryType.
            intent.putExtra("diaryId",diaryId);
            startActivity(intent);
        }else {
            Toast.makeText(DiaryDetailActivity.this, "超时无法修改日记", Toast.LENGTH_LONG).show();
        }
    }
}
