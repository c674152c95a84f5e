/*
 * Lists the payment records of one expenditure, showing amount, creation date and remark for each
 * CollectExpendDetailPayBean. Unlike the copying adapters, this one holds the very list object the
 * caller passes to the constructor or to setAdapterData. Changes the caller makes to that list
 * therefore appear in the rows once a notify call redraws them. Row clicks reach the listener
 * through the position stored as each view's tag.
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
import mmz.com.a08_android_jingcong.bean.CollectExpendDetailPayBean;

/**
 * 某笔支出的付款记录：金额、时间、备注
 */
public class Collect_Expend_Detail_Pay_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<CollectExpendDetailPayBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public Collect_Expend_Detail_Pay_Adapter(Context context, List<CollectExpendDetailPayBean> list) {
        this.context = context;
        // The caller's list replaces the default empty one and is not copied; it may be null,
        // which getItemCount reports as zero rows.
        this.list = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_expend_detail_pay, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            CollectExpendDetailPayBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            // The amount gets a fixed label, so a cash value of 12.5 shows as 金额：12.5.
            holder1.text_cash.setText("金额：" + bean.getCash());
            holder1.text_time.setText(bean.getCreateDate());
            holder1.text_remark.setText("备注：" + bean.getRemark());
            // Always set, since MyViewHolder is the only holder this adapter creates.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // The null check matters here, because both the constructor and setAdapterData can put a
        // null list in place.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_cash;
        TextView text_time;
        TextView text_remark;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_cash = itemView.findViewById(R.id.text_cash);
            text_time = itemView.findViewById(R.id.text_time);
            text_remark = itemView.findViewById(R.id.text_remark);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // Reads the Integer position stored at bind time; does nothing when no listener is
            // registered.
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
    public void setAdapterData(List<CollectExpendDetailPayBean> allListNew) {
        //直接使用调用者的集合
        list = allListNew;
        // Needed even when the same list object is passed again, since the view has no other way
        // to learn that its contents changed.
        notifyDataSetChanged();
    }
}
