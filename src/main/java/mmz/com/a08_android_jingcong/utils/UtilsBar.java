/*
 * Animates an indicator image across a bar split into cells of given relative widths, moving and
 * stretching it to sit over the chosen cell. The cell widths in mBarCell are summed into barTotal,
 * and the image is sized to the first cell. changeBar slides the image to the start of the new
 * cell and scales it by the width ratio. Between calls it tracks currIndex and the cumulative
 * currentScaleX.
 */
package mmz.com.a08_android_jingcong.utils;

import android.content.Context;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 复杂移动工具类
 */
public class UtilsBar {
    private int barTotal = 1;
    private int currIndex = 0;//默认第一个是0
    private Context mContext;
    private ImageView mImageView;
    private int[] mBarCell;

    float toScaleX = 1;
    /**
     * Product of all scale steps so far. It is the start of the next scale animation because
     * setFillAfter keeps the last frame rather than changing the layout width.
     */
    float currentScaleX = 1;
    public int duration = 500;
    int screenWidth = 320;
    public UtilsBar(Context context, ImageView imageView) {
        this.mContext = context;
        this.mImageView = imageView;
        // The default is two equal cells.
        this.mBarCell = new int[]{1, 1};
        barTotal = getBarTotal(mBarCell);

        initImageBar(0);
    }

    public UtilsBar(Context context, ImageView imageView, int[] barCell) {
        this.mContext = context;
        this.mImageView = imageView;
        this.mBarCell = barCell;
        barTotal = getBarTotal(mBarCell);

        initImageBar(0);
    }

    public void initImageBar(int index){
        //获取屏幕宽度
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // 按第一格设置宽度
        mImageView.getLayoutParams().width = screenWidth * mBarCell[0] / barTotal;

        // At construction currIndex is still 0, so changeBar(0) returns at once.
        changeBar(index);
    }

    public void changeBar(int newIndex){

        // Offsets are recomputed from cell sums on every call because the view's layout position
        // never moves; only the animation's last frame is kept. With {1,2,1} on 400 px, moving
        // from index 1 to 2 goes from 100 to 400*3/4 = 300.
        int fromXDelta = currIndex == 0 ? 0 : screenWidth * getToXDelta(currIndex) / barTotal;
        int toXDelta = newIndex == 0 ? 0: screenWidth * getToXDelta(newIndex) / barTotal;
        if(currIndex == newIndex){
            return;
        }

        float toWidth  = mBarCell[newIndex];
        float currWidth  = mBarCell[currIndex];
        currIndex = newIndex;
        // Width ratio between the two cells. Going from index 1 (width 2) to index 2 (width 1)
        // gives 0.5, which brings currentScaleX from 2 back to 1.
        toScaleX = toWidth / currWidth;

        //创建位移动画
        TranslateAnimation animation = new TranslateAnimation(
                fromXDelta, toXDelta, 0, 0);

        //创建放大缩小动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(currentScaleX,currentScaleX * toScaleX,1, 1);
        currentScaleX = currentScaleX * toScaleX;

        //动画集合
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation);

        animationSet.setDuration(duration);//动画时间（毫秒）
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        mImageView.startAnimation(animationSet);

    }

    /**
     * cells < 1 || cells == null 直接返回0
     * @param cells
     * @return cells总个数
     */
    private static int  getBarTotal(int[] cells){
        // Null or empty input returns 0.
        if(cells == null || cells.length < 1){
            return 0;
        }
        int total = 0;
        for(int a: cells){
            total += a;
        }
        return total;
    }

    /**
     * 计算起始坐标到目标坐标值
     * @param index
     * @return
     */
    private int getToXDelta(int index){
        // Returns the sum of the cells to the left of index, in cell units; index 2 with {1,2,1}
        // gives 3.
        if(index == 0){
            return 0;
        }
        int total = 0;
        for(int i = 0; i < index; i++){
            total += mBarCell[i];
        }
        return total;
    }

}
