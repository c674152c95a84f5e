/*
 * Static helpers for dates, hours, content URIs and login state; the date helpers format as
 * yyyy-MM-dd in the device's default time zone.
 */
package mmz.com.a08_android_jingcong.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mmz.com.a08_android_jingcong.MyApplication;

public class MyUtils {

    // 登录后保存用户类型的key
    public static final String LOG_USERTYPELIST = "log_usertypelist";

    // 今天的日期
    public static String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(Calendar.getInstance().getTime());
    }

    // 昨天的日期
    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so on the first of a month this gives
        // the previous month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    // 当前小时 0-23
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    // 根据Uri得到文件路径
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String data = null;
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content URIs, asks the resolver for the media DATA column, which holds a
            // filesystem path for media-store items.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        // Null when the scheme is neither file nor content, the cursor is null or empty, or the
        // column is absent.
        return data;
    }

    // 判断logMap中是否有该值
    public static boolean checkJudge(Context context, String key) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // False both when the key is missing and when its value is empty.
        return !TextUtils.isEmpty(app.logMap.get(key));
    }
}
