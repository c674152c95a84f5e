/*
 * Opens a local file in whatever app handles its MIME type, guessed from the file extension.
 */
package mmz.com.a08_android_jingcong.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class OpenFileUtils {

    // 用系统程序打开文件
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }
}
