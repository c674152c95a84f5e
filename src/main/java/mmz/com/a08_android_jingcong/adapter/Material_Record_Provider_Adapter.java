/*
 * Shows MaterialRecordBean rows for material providers: material, price with unit, parameter,
 * provider, address, mobile and creation date. setAdapterData copies the beans into the adapter's
 * own list and rebinds. The position stored in each row's tag is what onClick hands to the
 * listener set by setOnItemClickListener.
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
import mmz.com.a08_android_jingcong.bean.MaterialRecordBean;

public class Material_Record_Provider_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener = null;
    /**
     * Owned by the adapter and refilled in place by setAdapterData, so later changes to the
     * caller's list don't reach it.
     */
    private List<MaterialRecordBean> list = new ArrayList<>();

    public Material_Record_Provider_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_material_record_provider,parent,false);
        MyViewHolder holder = new MyViewHolder(view);
        // Every row shares this adapter as its click handler, which is why onBindViewHolder tags
        // each row with its position.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder){
            MaterialRecordBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_material.setText(bean.getMaterial());
            // Price and unit are joined with no separator, e.g. "12" and "kg" show as "12kg".
            holder1.text_price.setText(bean.getPrice()+bean.getUnit());
            holder1.text_parameter.setText(bean.getParameter());
            holder1.text_provider.setText(bean.getProvider());
            holder1.text_address.setText(bean.getAddress());
            holder1.text_mobile.setText(bean.getMobile());
            holder1.text_time.setText(bean.getCreateDate());

            // onClick casts this tag back to int to find the clicked row.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list ==null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener!=null){
            onItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_material;
        TextView text_price;
        TextView text_parameter;
        TextView text_provider;
        TextView text_address;
        TextView text_mobile;
        TextView text_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_material = itemView.findViewById(R.id.text_material);
            text_price = itemView.findViewById(R.id.text_price);
            text_parameter = itemView.findViewById(R.id.text_parameter);
            text_provider = itemView.findViewById(R.id.text_provider);
            text_address = itemView.findViewById(R.id.text_address);
            text_mobile = itemView.findViewById(R.id.text_mobile);
            text_time = itemView.findViewById(R.id.text_time);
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
     * Empties the current rows and copies each bean from the argument, then rebinds all rows; the
     * argument must not be null, because the loop dereferences it.
     */
    public void setAdapterData(List<MaterialRecordBean> allListNew) {
        if (list.size() > 0) {
            list.clear();
        }
        for (MaterialRecordBean bean : allListNew) {
            list.add(bean);
        }
        notifyDataSetChanged();
    }
}
