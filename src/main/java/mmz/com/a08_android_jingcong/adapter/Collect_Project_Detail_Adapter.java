/*
 * Lists the detail lines of a project: description, price per unit, total price and remark for
 * each CollectProjectDetailBean. Like the payment adapter, it keeps the caller's list object
 * itself, from the constructor or from setAdapterData, instead of copying it. After any change to
 * that list, notifyDataSetChanged has to run before the rows show it. A click hands the clicked
 * row's position, stored as the view tag, to the registered listener.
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
import mmz.com.a08_android_jingcong.bean.CollectProjectDetailBean;

/**
 * 项目明细：描述、单价/单位、总价、备注
 */
public class Collect_Project_Detail_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<CollectProjectDetailBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public Collect_Project_Detail_Adapter(Context context, List<CollectProjectDetailBean> list) {
        this.context = context;
        // Holds the caller's list, not a copy; a null list is allowed and shows as zero rows
        // through getItemCount.
        this.list = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_project_detail, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        view.setOnClickListener(this);
        // The adapter itself handles clicks for all rows; the position comes from the tag set at
        // bind time.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            CollectProjectDetailBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_detail.setText(bean.getDetail());
            // Price and unit are joined by a slash, so price 30 and unit 米 show as 30/米.
            holder1.text_price.setText(bean.getPrice() + "/" + bean.getUnit());
            holder1.text_allPrice.setText("总价：" + bean.getAllPrice());
            holder1.text_remark.setText("备注：" + bean.getRemark());
            // Always reached, because MyViewHolder is the only holder created here.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which the constructor or setAdapterData may have stored.
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_detail;
        TextView text_price;
        TextView text_allPrice;
        TextView text_remark;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_detail = itemView.findViewById(R.id.text_detail);
            text_price = itemView.findViewById(R.id.text_price);
            text_allPrice = itemView.findViewById(R.id.text_allPrice);
            text_remark = itemView.findViewById(R.id.text_remark);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.onItemClickListener != null) {
            // Unboxes the Integer position from the tag; clicks are ignored while no listener is
            // set.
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
    public void setAdapterData(List<CollectProjectDetailBean> allListNew) {
        //直接使用调用者的集合
        list = allListNew;
        // Redraws all rows from whatever list is now held, including when the same list object was
        // edited and passed back.
        notifyDataSetChanged();
    }
}
