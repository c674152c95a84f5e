/*
 * Supplies two project-list pages to a ViewPager, each a new Fragment_Project_List that learns
 * which projects to show from a state argument.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mmz.com.a08_android_jingcong.fragment.Fragment_Project_List;

/**
 * 首页两个项目页：0 跟进中的项目(state 1)，1 在建项目(state 0)
 */
public class ProjectVPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public ProjectVPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Two pages, matching the two cases handled in getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment f = new Fragment_Project_List();
        Bundle bundle = new Bundle();
        switch (i) {
            case 0:
                // The first page passes state 1 and the second passes state 0, so page index and
                // state value differ.
                bundle.putString("state", "1");//跟进项目
                break;
            case 1:
                bundle.putString("state", "0");//在建项目
                break;
        }
        // Every page gets a Bundle, even for an index outside the two cases, where it holds no
        // state key.
        f.setArguments(bundle);
        return f;
    }
}
