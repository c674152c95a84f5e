/*
 * Supplies the three summary pages of one project to a ViewPager: income at 0, expenditure at 1
 * and remittance at 2. When the user lacks the right, all three slots show the no-permission page
 * instead. Each page gets the project id and name as fragment arguments.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mmz.com.a08_android_jingcong.fragment.Fragment_Collect_Expend;
import mmz.com.a08_android_jingcong.fragment.Fragment_Collect_Income;
import mmz.com.a08_android_jingcong.fragment.Fragment_Collect_Remit;
import mmz.com.a08_android_jingcong.fragment.Fragment_No_Judge;

/**
 * 汇总三个页：0 收入，1 支出，2 汇款；没有权限时都显示无权限页
 */
public class CollectVPagerAdapter extends FragmentPagerAdapter {
    private String projectId;
    private String projectName;
    private String pactPrice;
    private Context context;
    private boolean has_user_right;

    public CollectVPagerAdapter(FragmentManager fm, String projectId, String projectName, String pactPrice, Context context, boolean has_user_right) {
        super(fm);
        this.projectId = projectId;
        this.projectName = projectName;
        this.pactPrice = pactPrice;
        this.context = context;
        this.has_user_right = has_user_right;
    }

    @Override
    public int getCount() {
        // Fixed at three, which keeps the index passed to getItem within the cases 0 to 2.
        return 3;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment f = null;
        // Checked before the index, so without the right each of the three slots gets its own
        // no-permission fragment.
        if (!has_user_right) {
            f = new Fragment_No_Judge();//无权限
        } else {
            switch (i) {
                case 0:
                    f = new Fragment_Collect_Income();//收入
                    break;
                case 1:
                    f = new Fragment_Collect_Expend();//支出
                    break;
                case 2:
                    f = new Fragment_Collect_Remit();//汇款
                    break;
            }
        }
        // f stays null only for an index outside 0 to 2; every fragment created, the no-permission
        // one included, gets the same projectId and projectName keys.
        if (f != null) {
            Bundle bundle = new Bundle();
            bundle.putString("projectId", projectId);
            bundle.putString("projectName", projectName);
            f.setArguments(bundle);
        }
        return f;
    }
}
