/*
 * Lists expenditure categories, one row per ExpendBean with its type name and total amount.
 * setAdapterData copies the beans into the adapter's own list and redraws. onBindViewHolder fills
 * a row and stores its position as the view's tag, and onClick passes that tag to the listener
 * registered with setOnItemClickListener.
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
import mmz.com.a08_android_jingcong.bean.ExpendBean;

/**
 * 支出类别列表：类别名称和金额
 */
public class Collect_Expend_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter and never replaced, only cleared and refilled, so it is never null.
     */
    private List<ExpendBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public Collect_Expend_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_expend, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // This adapter is the single click listener for all rows; which row was clicked comes from
        // the tag, not from the listener.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MyViewHolder is ever created, so this check always passes and the tag is always
        // set.
        if (holder instanceof MyViewHolder) {
            ExpendBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_type.setText(bean.getTypeName());
            holder1.text_price.setText(bean.getAllPrice());
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_type;
        TextView text_price;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
            text_price = itemView.findViewById(R.id.text_price);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // Unboxes the Integer position stored at bind time; nothing happens while no listener
            // is registered.
            this.onItemClickListener.onItemClick(v, (int) v.getTag());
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
    public void setAdapterData(List<ExpendBean> allListNew) {
        // allListNew must not be null, or the loop throws; old entries are dropped first so the
        // list holds only the new beans, in their given order.
        if (list.size() > 0) {
            list.clear();
        }
        for (ExpendBean bean : allListNew) {
            list.add(bean);
        }
        // Redraws every row, which also rebinds the position tags to the new data.
        notifyDataSetChanged();
    }
}
