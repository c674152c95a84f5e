/*
 * Shows the itemised expenditure lines of one category: name, quantity with its unit, unit price,
 * total and diary date for each CollectExpendDetailBean. Data enters through setAdapterData, which
 * copies the beans into the adapter's own list and redraws. Each bound row carries its position as
 * a view tag, and onClick forwards that position to the registered OnItemClickListener.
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
import mmz.com.a08_android_jingcong.bean.CollectExpendDetailBean;

/**
 * 某类别的支出明细：名称、数量、单价、总价、日期
 */
public class Collect_Expend_Detail_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<CollectExpendDetailBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public Collect_Expend_Detail_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_expend_detail, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // One shared click listener for every row; the row is identified by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            CollectExpendDetailBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_name.setText(bean.getName());
            // Count and unit are joined with no separator, so count 3 and unit 吨 show as 数量：3吨; a
            // null value from either getter appears as the text null.
            holder1.text_count.setText("数量：" + bean.getCount() + bean.getUnit());
            holder1.text_price.setText("单价：" + bean.getPrice());
            holder1.text_allPrice.setText("总价：" + bean.getAllPrice());
            holder1.text_time.setText(bean.getDiaryDate());
            // Set inside the branch, which always runs because onCreateViewHolder only makes
            // MyViewHolder.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_name;
        TextView text_count;
        TextView text_price;
        TextView text_allPrice;
        TextView text_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            text_count = itemView.findViewById(R.id.text_count);
            text_price = itemView.findViewById(R.id.text_price);
            text_allPrice = itemView.findViewById(R.id.text_allPrice);
            text_time = itemView.findViewById(R.id.text_time);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // The tag is the Integer from onBindViewHolder; with no listener set, clicks are
            // ignored.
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
    public void setAdapterData(List<CollectExpendDetailBean> allListNew) {
        // allListNew must not be null; old entries are dropped first so the list holds only the
        // new beans, in their given order.
        if (list.size() > 0) {
            list.clear();
        }
        for (CollectExpendDetailBean bean : allListNew) {
            list.add(bean);
        }
        // Redraws every row so texts and position tags match the new list.
        notifyDataSetChanged();
    }
}
