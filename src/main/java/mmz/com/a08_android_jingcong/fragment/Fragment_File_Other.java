/*
 * Lists a project's files from the file list service. A tap either opens a copy already on
 * external storage or starts downloading the file. onCreateView reads the project id, builds the
 * list and its click handler, and loads the list once, with no reload on resume. The click handler
 * builds the local path from the last segment of the file's URL and checks whether that file
 * exists, which decides between opening and downloading. One DownloadUtils is created on the first
 * download and reused for later ones.
 */
package mmz.com.a08_android_jingcong.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.MyApplication;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.adapter.FileProjectAdapter;
import mmz.com.a08_android_jingcong.bean.FileBean;
import mmz.com.a08_android_jingcong.utils.DownloadUtils;
import mmz.com.a08_android_jingcong.utils.OpenFileUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_File_Other extends Fragment {

    private String projectId;

    private RecyclerView recyclerView;
    private FileProjectAdapter adapter;

    /**
     * Rows behind the adapter; the click handler reads fileUrl by position, so this list is
     * replaced together with the adapter data.
     */
    private List<FileBean> list = new ArrayList<>();
    ProgressDialog progressDialog = null;

    /**
     * Created lazily, on the first tap that needs a download.
     */
    private  DownloadUtils downloadUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_project, container, false);
        // projectId must be present in the arguments; it is sent with the list request.
        projectId = getArguments().getString("projectId");//得到项目id

        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FileProjectAdapter(getContext());
        adapter.setOnItemClickListener(new FileProjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //策略：
                // 如果手机里有
                //      直接查找路径，打开它
                // 如果没有：
                //      开始下载
                String url = list.get(position).getFileUrl();
                // The local name is the text after the last slash of the URL: a URL ending in
                // /docs/plan.pdf maps to 1-jingcong/plan.pdf under external storage. With no
                // slash, lastIndexOf gives -1, so the whole URL becomes the name.
                String saveFile = Environment.getExternalStorageDirectory() + "/1-jingcong/" + url.substring(url.lastIndexOf("/") + 1, url.length());
                // A missing file starts a download; an existing file with that name is opened as
                // it is, with no new download.
                if (!new File(saveFile).exists()) {
                    //开始下载
                    if(downloadUtils== null){
                        downloadUtils = new DownloadUtils(getContext());
                    }
                    downloadUtils.downLoad(url);
                } else {
                    //直接查找路径，打开它
                    OpenFileUtils.openFile(getContext(), saveFile);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void downLoadFile(String url) {

        progressDialog = new ProgressDialog(getContext());
        RequestParams requestParams = new RequestParams(url);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        Log.i("---path", path);
        requestParams.setSaveFilePath(path);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //显示进度
                //进度条
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("亲，努力下载中。。。");
                progressDialog.show();
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onSuccess(File file) {
                Toast.makeText(getContext(), "下载成功", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(getContext(), "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData() {
        //获取文件列表
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/FileListService.php");
        requestParams.addParameter("userId", app.logMap.get("log_userid"));
        requestParams.addParameter("username", app.logMap.get("log_username"));
        requestParams.addParameter("type", "2");
        requestParams.addParameter("projectId", projectId);
        requestParams.addParameter("keyword", "");

        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.i("------2", s.toString());
                Gson gson = new Gson();
                // Parses the body as a JSON array of FileBean and swaps the list reference, then
                // gives the same list to the adapter.
                List<FileBean> list = gson.fromJson(s, new TypeToken<List<FileBean>>() {
                }.getType());
                Fragment_File_Other.this.list = list;
                adapter.setAdapterData(list);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Skips the toast when the fragment is already detached and has no context.
                if (getContext() != null) Toast.makeText(getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }
}
