/*
 * Downloads a file through the system DownloadManager into a "1-jingcong" folder on shared
 * external storage and opens it when done. downLoad enqueues the request, remembers its id and
 * registers broadcastReceiver for completion broadcasts. The receiver looks up that id, then
 * either opens the file through the path saved in fileName or shows a failure toast. It
 * unregisters itself in both of those cases.
 */
package mmz.com.a08_android_jingcong.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

public class DownloadUtils {
    private Context mContext;
    /**
     * Full local path of the latest download; for a url ending in "/docs/plan.pdf" it is the
     * external storage root plus "/1-jingcong/plan.pdf".
     */
    private String fileName = "";
    private DownloadManager downloadManager;
    /**
     * Id of the most recent enqueue; the receiver queries only this id.
     */
    private long downloadId;

    public DownloadUtils(Context context){
        mContext = context;
    }
    public void downLoad(String url) {
        fileName = Environment.getExternalStorageDirectory() + "/1-jingcong/"
                + url.substring(url.lastIndexOf("/") + 1, url.length());
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //获取mimeString
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        request.setTitle(url.substring(url.lastIndexOf("/") + 1, url.length()));
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //显示在下载界面
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir("1-jingcong", url.substring(url.lastIndexOf("/") + 1));

        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        //把任务加入后台执行
        downloadId = downloadManager.enqueue(request);
        //监听下载完成
        mContext.registerReceiver(broadcastReceiver
                , new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // If the id is not found, no status branch runs.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                switch (cursor.getInt(columnIndex)) {
                    // States that are not yet finished leave the receiver registered, so a later
                    // broadcast can still be handled.
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        //正在下载，不做任何事情
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成
                        OpenFileUtils.openFile(context, fileName);
                        mContext.unregisterReceiver(this);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        mContext.unregisterReceiver(this);
                        break;
                }
            }
            cursor.close();
        }
    };

    private void showDialog() {
        Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
    }
}
