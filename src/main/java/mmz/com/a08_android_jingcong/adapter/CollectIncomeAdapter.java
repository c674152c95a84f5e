/*
 * Shows one flat list of income rows in which each CollectBean is either a category title or a
 * single income entry, chosen by its group value. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills whichever holder it
 * gets and stores the row's position as the view's tag. Every row view sends its clicks to
 * onClick, which passes that tag to the listener set with setOnItemClickListener. setAdapterData
 * copies the given beans into the adapter's own list and redraws all rows.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.bean.CollectBean;

/**
 * 收入列表：group 0 是类别标题，group 1 是一笔收入
 */
public class CollectIncomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnItemClickListener is called; clicks before then are ignored.
     */
    private OnItemClickListener onItemClickListener = null;
    //两种不同的布局
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * Owned by the adapter: setAdapterData empties and refills it in place, so the caller's list
     * object is not kept.
     */
    private List<CollectBean> list = new ArrayList<>();

    public CollectIncomeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        //类别标题
        if (viewType == VIEW_TYPE_TITLE) {
            view = inflater.inflate(R.layout.item_collect_income_title, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            // This adapter instance is the click listener for every row of both kinds; the clicked
            // row is found later from the view's tag, not from the listener.
            view.setOnClickListener(this);
            return holder;
        }
        //收入条目
        view = inflater.inflate(R.layout.item_collect_income, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectBean bean = list.get(position);
        // Exactly one of the two checks matches, because onCreateViewHolder makes only these two
        // holder kinds.
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder holder1 = (TitleViewHolder) holder;
            holder1.text_type.setText(bean.getTypeName());
        }
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder holder1 = (ItemViewHolder) holder;
            holder1.text_pay.setText(bean.getPay());
            holder1.text_remark.setText(bean.getRemark());
        }
        // Set for both row kinds, so a click on a title row also reports a position; a reused
        // holder gets the tag of the row it now shows.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only group 0 means a title; any other value, not just 1, gives an item row. For example
        // groups 0, 1, 1 give one title followed by two income rows.
        if (list.get(position).getGroup() == 0) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Unboxes the Integer position that onBindViewHolder stored on this view.
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    //定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 设置数据集合
     */
    public void setAdapterData(List<CollectBean> allListNew) {
        // allListNew must not be null, or the loop below throws; clearing first makes the new
        // beans replace the old ones instead of being appended, in their given order.
        if (list.size() > 0) {
            list.clear();
        }
        for (CollectBean bean : allListNew) {
            list.add(bean);
        }
        notifyDataSetChanged();
    }

    /**
     * 类别标题
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView text_type;

        public TitleViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView text_pay;
        TextView text_remark;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text_pay = itemView.findViewById(R.id.text_pay);
            text_remark = itemView.findViewById(R.id.text_remark);
        }
    }
}
