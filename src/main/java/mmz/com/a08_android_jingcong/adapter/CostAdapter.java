/*
 * Shows a cost list in a RecyclerView in which each DiaryCostBean is either a title row or an item
 * row, depending on its group value in getItemViewType. setAdapterData installs the list and
 * rebinds everything. onBindViewHolder fills each row from the bean at its position and stores
 * that position as the row's tag. A click on any row reaches this adapter's onClick, which reads
 * the tag back and passes it to the listener set by setOnItemClickListener. The title row's own
 * button opens CostAddActivity for that row's project instead.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.CostAddActivity;
import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.bean.DiaryCostBean;
import mmz.com.a08_android_jingcong.utils.MyUtils;

public class CostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Kept so that the title row's button can start CostAddActivity when it is clicked.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnItemClickListener is called, and row clicks are dropped until then.
     */
    private OnItemClickListener onItemClickListener = null;
    //两种不同的布局
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 4;
    /**
     * setAdapterData replaces this reference instead of copying into it, so after the first
     * non-null call it is the caller's own list, and the caller's later changes to that list show
     * here.
     */
    private List<DiaryCostBean> allList = new ArrayList<>();// 代表在RV上显示所有数据的集合
    /**
     * Read once when the adapter is built, and each title's date is compared against this fixed
     * value, so the add button follows the date at construction time, not the current date.
     */
    private String todayDate = MyUtils.getTodayDate();
    private String yesterDay = MyUtils.getYesterday();
    private int canYesEdit1 = MyUtils.getHour();
    /**
     * True when getHour() is below 12, e.g. 9 gives 9 - 12 = -3 < 0, so true, while 12 gives 0, so
     * false; like the date fields, it is fixed when the adapter is built.
     */
    private boolean canYesEdit = (MyUtils.getHour()-12) < 0 ? true : false;

    public CostAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        //如果是0，则当前的View为TitleView视图
        if (viewType == VIEW_TYPE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_cost_title, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            holder.itemView.setOnClickListener(this);
            return holder;
        }
        //如果是1，则当前的View为ItemView视图
        else if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.item_cost_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.itemView.setOnClickListener(this);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DiaryCostBean diaryCostBean = allList.get(position);
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder holder1 = (TitleViewHolder) holder;
            holder1.text_time.setText(diaryCostBean.getDiaryDate());
            holder1.text_diary.setText(diaryCostBean.getDiary());
            // Only a title dated today shows the add-cost button; INVISIBLE keeps the button's
            // space, so title rows lay out the same either way.
            if (diaryCostBean.getDiaryDate().equals(todayDate)){
                holder1.btn_add_cost.setVisibility(View.VISIBLE);
            }else {
                holder1.btn_add_cost.setVisibility(View.INVISIBLE);
            }
            // A new listener is attached on every bind and replaces the one from the holder's
            // previous position, so a recycled title always opens the add screen for the bean it
            // now shows.
            holder1.btn_add_cost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CostAddActivity.class);
                    intent.putExtra("projectId",diaryCostBean.getProjectId());
                    context.startActivity(intent);
                }
            });

            // onClick casts this tag back to int to learn which row was clicked.
            holder.itemView.setTag(position);
        }
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            holder1.text_type.setText(diaryCostBean.getType());
            holder1.text_name.setText(diaryCostBean.getName());
            holder1.text_count.setText(diaryCostBean.getCount());
            // Unit price and unit are joined by a slash, e.g. price "12" and unit "m" display as
            // "12/m".
            holder1.text_price.setText(diaryCostBean.getPrice()+"/"+diaryCostBean.getUnit());
            holder1.text_allPrice.setText(diaryCostBean.getAllPrice());
            // TextUtils.isEmpty is true for both null and "", so the file marker shows only when
            // the bean has a non-empty file value.
            if (TextUtils.isEmpty(diaryCostBean.getFile())){
                holder1.text_file.setVisibility(View.INVISIBLE);
            }else{
                holder1.text_file.setVisibility(View.VISIBLE);
            }
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return allList == null ? 0 : allList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // VIEW_TYPE_FOOTER is returned for an empty list and for any group other than 0 or 1.
        int type = VIEW_TYPE_FOOTER;
        if (allList.isEmpty()) {
            return type;
        }
        // Group 0 maps to a title row and 1 to an item row, e.g. groups [0, 1, 1] give one title
        // followed by two items.
        int group = allList.get(position).getGroup();
        switch (group) {
            case 0:
                type = VIEW_TYPE_TITLE;
                break;
            case 1:
                type = VIEW_TYPE_ITEM;
                break;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        // The position is the one written into the tag at the row's most recent bind.
        if (onItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    //定义接口
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置数据集合
     */
    public void setAdapterData(List<DiaryCostBean> allListNew) {
        // A null list is ignored and the current rows stay; otherwise the new list replaces the
        // old one and every row is rebound.
        if (allListNew!=null){
            analysisListData(allListNew);
            notifyDataSetChanged();
        }
    }

    private void analysisListData(List<DiaryCostBean> costList) {
        allList = costList;
    }

    /**
     * 标题所属的ViewHolder
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView text_time;
        TextView text_diary;
        Button btn_add_cost;

        public TitleViewHolder(View itemView) {
            super(itemView);
            text_time = itemView.findViewById(R.id.text_time);
            text_diary = itemView.findViewById(R.id.text_diary);
            btn_add_cost = itemView.findViewById(R.id.btn_add_cost);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView text_type;
        TextView text_name;
        TextView text_count;
        TextView text_price;
        TextView text_allPrice;
        TextView text_file;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
            text_name = itemView.findViewById(R.id.text_name);
            text_count = itemView.findViewById(R.id.text_count);
            text_price = itemView.findViewById(R.id.text_price);
            text_allPrice = itemView.findViewById(R.id.text_allPrice);
            text_file = itemView.findViewById(R.id.text_file);
        }
    }
}
