/*
 * Shows MaterialRecordBean rows for stored material: project, material, price, creation date and a
 * labelled remark. setAdapterData copies the beans into the adapter's own list and rebinds. Each
 * row is tagged with its position during bind, and onClick hands that position to the listener set
 * by setOnItemClickListener.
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

public class Material_Record_Store_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter and refilled in place by setAdapterData, not shared with the caller.
     */
    private List<MaterialRecordBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public Material_Record_Store_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_material_record_store,parent,false);
        MyViewHolder holder = new MyViewHolder(view);
        // All rows share this adapter as their click handler, so onClick relies on the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder){
            MaterialRecordBean bean = list.get(position);
            MyViewHolder holder1 = (MyViewHolder) holder;
            holder1.text_project.setText(bean.getProject());
            holder1.text_material.setText(bean.getMaterial());
            holder1.text_price.setText(bean.getPrice());
            holder1.text_time.setText(bean.getCreateDate());
            // The remark follows a fixed label prefix, so an empty remark still shows the label.
            holder1.text_remark.setText("备注："+bean.getRemark());

            // onClick casts this tag back to int to find the clicked row.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list ==null ? 0 : list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_project;
        TextView text_material;
        TextView text_price;
        TextView text_time;
        TextView text_remark;
        public MyViewHolder(View itemView) {
            super(itemView);
            text_project = itemView.findViewById(R.id.text_project);
            text_material = itemView.findViewById(R.id.text_material);
            text_price = itemView.findViewById(R.id.text_price);
            text_time = itemView.findViewById(R.id.text_time);
            text_remark = itemView.findViewById(R.id.text_remark);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener!=null){
            // The position is the one stored at this row's most recent bind.
            onItemClickListener.onItemClick(v,(int)v.getTag());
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
