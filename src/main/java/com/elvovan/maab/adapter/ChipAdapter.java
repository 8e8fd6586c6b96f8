/*
 * Shows each string of a list as a chip row, setting the string as the text of the row's
 * case_counts view. The adapter keeps the caller's list object itself, not a copy, so later
 * changes the caller makes to it appear once the adapter is notified.
 */
package com.elvovan.maab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovan.maab.R;

import java.util.List;

public class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ViewHolder> {

    Context mContext;
    private List<String> selected;
    private LayoutInflater mInflater;


    public ChipAdapter(Context activity, List<String> dataset ) {
        this.mContext = activity;
        mInflater = LayoutInflater.from(activity);
        selected = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.chip_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the list, so the row count and order are exactly the
        // list's.
        String add = selected.get(position);
        holder.textView.setText(add);
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }

    static class ViewHolder  extends RecyclerView.ViewHolder {
        public TextView textView;
        public View mRoot;
        public ViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            textView = itemView.findViewById(R.id.case_counts);
        }
    }

}
