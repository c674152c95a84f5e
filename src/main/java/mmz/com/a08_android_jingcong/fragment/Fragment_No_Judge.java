/*
 * Displays a fixed layout with no data or behaviour; CollectTest expects it to read 你没有权限查看此页面 in
 * place of pages the user may not see.
 */
package mmz.com.a08_android_jingcong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mmz.com.a08_android_jingcong.R;

/**
 * 无权限页面
 */
public class Fragment_No_Judge extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_judge, container, false);
    }
}
