/*
 * Supplies a two-page pager of file fragments for one project. Page 0 is always the project file
 * fragment, and page 1 depends on the access flag given to the constructor. Whichever fragment is
 * created gets the project id under the "projectId" argument.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mmz.com.a08_android_jingcong.fragment.Fragment_File_Other;
import mmz.com.a08_android_jingcong.fragment.Fragment_File_Project;
import mmz.com.a08_android_jingcong.fragment.Fragment_No_Judge;

public class FileVPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private boolean has_user_right;

    public FileVPagerAdapter(FragmentManager fm, Context context, boolean has_user_right,String projectId) {
        super(fm);
        this.context = context;
        this.has_user_right = has_user_right;
        this.projectId = projectId;
    }

    @Override
    public int getCount() {
        return 2;
    }

    private String projectId;

    @Override
    public Fragment getItem(int i) {
        Fragment f = null;
        switch (i) {
            case 0:
                f = new Fragment_File_Project();//项目档案
                break;
            case 1:
                // Without the right, page 1 shows Fragment_No_Judge instead of the other-files
                // fragment; the flag is fixed at construction.
                if (has_user_right) {
                    f = new Fragment_File_Other();//项目其它档案
                } else {
                    f = new Fragment_No_Judge();//无权限
                }
                break;
        }
        // f stays null only for indexes other than 0 and 1, and getCount keeps those indexes from
        // being requested.
        if (f != null) {
            Bundle bundle = new Bundle();
            bundle.putString("projectId", projectId);
            f.setArguments(bundle);
        }
        return f;
    }
}
