/*
 * Shows UserBean rows with a type name, user name, profit percentage and profit type, with
 * setAdapterData copying the beans into the adapter's own list. Each bound row stores its position
 * as its tag. This adapter, registered as every row's click listener, turns that tag back into a
 * position for the listener set with setOnItemClickListener.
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
import mmz.com.a08_android_jingcong.bean.UserBean;

public class IncomePersionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled only through setAdapterData, which copies entries instead of keeping the caller's
     * list.
     */
    private List<UserBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public IncomePersionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_income_persion, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // Every row shares this adapter as its click handler, so onClick depends on the tag
        // written during bind.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            UserBean userBean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_type.setText(userBean.getTypeName());
            holder1.text_username.setText(userBean.getUsername());
            // Appending "%" turns the profit into text, e.g. a profit of 30 shows as "30%".
            holder1.text_profit.setText(userBean.getProfit() + "%");
            // Appending an empty string makes the argument a String, so setText takes the text
            // overload whatever type getProfitType returns.
            holder1.text_profit_type.setText(userBean.getProfitType()+"");
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_type;
        TextView text_username;
        TextView text_profit;
        TextView text_profit_type;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
            text_username = itemView.findViewById(R.id.text_username);
            text_profit = itemView.findViewById(R.id.text_profit);
            text_profit_type = itemView.findViewById(R.id.text_profit_type);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // The tag holds the position from this row's most recent bind.
            this.onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Empties the current rows and copies each bean from the argument, then rebinds all rows; the
     * argument must not be null, because the loop dereferences it.
     */
    public void setAdapterData(List<UserBean> allListNew) {
        if (list.size() > 0) {
            list.clear();
        }
        for (UserBean bean : allListNew) {
            list.add(bean);
        }
        notifyDataSetChanged();
    }
}
