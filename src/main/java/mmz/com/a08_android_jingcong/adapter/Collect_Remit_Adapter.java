/*
 * Lists remittances, one row per RemitBean with its amount and creation date. setAdapterData
 * copies the beans into the adapter's own list and redraws. onBindViewHolder fills each row and
 * tags the view with its position, and onClick hands that position to the listener set through
 * setOnItemClickListener.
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
import mmz.com.a08_android_jingcong.bean.RemitBean;

/**
 * 汇款列表：金额和时间
 */
public class Collect_Remit_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter and only cleared and refilled, never replaced, so it is never null.
     */
    private List<RemitBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public Collect_Remit_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_remit, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // The same adapter instance listens to every row; the tag, not the listener, tells which
        // row was clicked.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            RemitBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_pay.setText(bean.getPay());
            holder1.text_time.setText(bean.getCreateDate());
            // Always set, since onCreateViewHolder only makes MyViewHolder.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_pay;
        TextView text_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_pay = itemView.findViewById(R.id.text_pay);
            text_time = itemView.findViewById(R.id.text_time);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // Unboxes the position stored at bind time; nothing happens while no listener is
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
    public void setAdapterData(List<RemitBean> allListNew) {
        // allListNew must not be null, or the loop throws; the old entries are dropped so the list
        // holds only the new beans, in their given order.
        if (list.size() > 0) {
            list.clear();
        }
        for (RemitBean bean : allListNew) {
            list.add(bean);
        }
        // Redraws every row and so refreshes the position tags.
        notifyDataSetChanged();
    }
}
