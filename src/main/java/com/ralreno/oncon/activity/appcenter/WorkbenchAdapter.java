package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;

import java.util.List;

/** The workbench tabs; tapping one selects it and tells onSelectListener. */
public class WorkbenchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelectListener {
        void onSelect(int idx);
    }

    public int selectedIndex;
    public OnSelectListener onSelectListener;
    private final Context context;
    private final List<WorkbenchData> items;

    public WorkbenchAdapter(Context context, List<WorkbenchData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tab = new TextView(context);
        tab.setPadding(24, 16, 24, 16);
        return new RecyclerView.ViewHolder(tab) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView tab = (TextView) holder.itemView;
        tab.setText(items.get(position).workbenchName);
        tab.setSelected(position == selectedIndex);
        tab.setTextColor(position == selectedIndex ? 0xFF1976D2 : 0xFF616161);
        tab.setOnClickListener(v -> {
            selectedIndex = position;
            notifyDataSetChanged();
            if (onSelectListener != null) {
                onSelectListener.onSelect(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
