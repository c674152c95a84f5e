/*
 * Lists FileBean entries as rows that show each file name, with setAdapterData copying the data
 * into the adapter's own list. Each row's position is stored as its tag during bind. This adapter
 * is every row's click listener, and onClick reads that tag back and passes it to the listener set
 * with setOnItemClickListener.
 */
package mmz.com.a08_android_jingcong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.R;
import mmz.com.a08_android_jingcong.bean.FileBean;

public class FileProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setAdapterData refills it in place rather than keeping the caller's
     * list.
     */
    private List<FileBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener = null;

    public FileProjectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_file, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // All rows share this adapter as their click handler, so onClick depends on the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            FileBean fileBean = list.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.text_title.setText(fileBean.getFileName());
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_title;
        LinearLayout layout_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout_item = itemView.findViewById(R.id.layout_item);
            text_title = itemView.findViewById(R.id.text_title);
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
     * Empties the current rows and copies each bean from the argument, so the caller's later
     * changes don't show until this is called again; the argument must not be null, because the
     * loop dereferences it.
     */
    public void setAdapterData(List<FileBean> allListNew) {
        if (list.size() > 0) {
            list.clear();
        }
        for (FileBean bean : allListNew) {
            list.add(bean);
        }
        notifyDataSetChanged();
    }
}
