/*
 * Supplies a two-page pager: page 0 is the provider material record fragment and page 1 is the
 * store one. FragmentPagerAdapter calls getItem only for pages the FragmentManager doesn't already
 * hold, and getCount limits the indexes to 0 and 1.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mmz.com.a08_android_jingcong.fragment.Fragment_Record_Material_Provider;
import mmz.com.a08_android_jingcong.fragment.Fragment_Record_Material_Store;

public class MaterialRecordVPagerAdapter extends FragmentPagerAdapter {
    public MaterialRecordVPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment f = null;
        switch (i){
            case 0:
                f = new Fragment_Record_Material_Provider();
                break;
            case 1:
                f = new Fragment_Record_Material_Store();
                break;
        }
        return f;
    }
}
