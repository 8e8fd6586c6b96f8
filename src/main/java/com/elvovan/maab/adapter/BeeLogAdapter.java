/*
 * Lists log entries in a RecyclerView, picks a row layout by entry type and narrows the rows with
 * a case-insensitive text search. mDataset holds every entry and mFilteredList holds the rows on
 * screen. View type, binding and item count all read mFilteredList, which starts as the same list
 * object as mDataset. getFilter builds the narrowed list in performFiltering and swaps it in
 * during publishResults, followed by a full refresh.
 */
package com.elvovan.maab.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovan.maab.R;
import com.elvovan.maab.db.BeeLogDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BeeLogAdapter extends RecyclerView.Adapter<BeeLogAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<BeeLogDB> mDataset;
    private SimpleDateFormat mDateFormat, mDateFormatTime;

    /**
     * Only publishResults replaces this list, and it replaces it whole. It is never edited in
     * place here.
     */
    private List<BeeLogDB> mFilteredList;

    public BeeLogAdapter(Activity activity, List<BeeLogDB> dataset) {
        this.mActivity = activity;
        this.mContext = activity;
        mInflater = LayoutInflater.from(activity);
        mDataset = dataset;
        mFilteredList = dataset;
        // Two patterns render a row's timestamp: dd/MM/yyyy for the date and hh:mm a for a 12-hour
        // time with an AM/PM marker.
        mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        mDateFormatTime = new SimpleDateFormat("hh:mm a");
        Log.i("tim_difrn", mDataset.size()+ " mDataset");
    }

    public void updatedItem(BeeLogDB beeLogDB){

        for (BeeLogDB bee:mDataset) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        BeeLogDB beeLogDB = mFilteredList.get(position);
        // A null entry falls back to type 0 instead of failing on getType.
        if (beeLogDB == null) {
            return 0;
        }
        // only info (1) and error (2) have their own layouts, everything else is debug
        if (beeLogDB.getType() != BeeLogDB.TYPE_INFO && beeLogDB.getType() != BeeLogDB.TYPE_ERROR) {
            return 0;
        }
        return beeLogDB.getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // View type 0 and any unexpected value land in default and inflate the debug layout.
        switch (viewType) {
            default:
                view = mInflater.inflate(R.layout.item_type_bee_log_debug, viewGroup, false);
                return new ViewHolderError(view);
            case BeeLogDB.TYPE_ERROR:
                view = mInflater.inflate(R.layout.item_type_bee_log_error, viewGroup, false);
                return new ViewHolderError(view);
            case BeeLogDB.TYPE_INFO:
                view = mInflater.inflate(R.layout.item_type_bee_log_info, viewGroup, false);
                return new ViewHolderInfo(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BeeLogDB beeLogDB = mFilteredList.get(position);
        // Tagging the root with its position makes the position readable from the view itself.
        viewHolder.mRoot.setTag(position);
        // The time comes first, then two spaces, then the date: "03:45 PM  " followed by the
        // dd/MM/yyyy date of the same createdAt.
        viewHolder.mTimestamp.setText(
                mDateFormatTime.format(beeLogDB.getCreatedAt())+ "  "+ mDateFormat.format(beeLogDB.getCreatedAt())
                );
        viewHolder.mMessage.setText(beeLogDB.getMessage());
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                Log.i("tim_difrn", charString+ " Calling");

                List<BeeLogDB> results;
                if (charString.isEmpty()) {
                    // performFiltering runs off the main thread, so only publishResults assigns
                    // mFilteredList.
                    results = new ArrayList<>(mDataset);
                } else {

                    List<BeeLogDB> filteredList = new ArrayList<>();
                    for (BeeLogDB log : mDataset) {
                        // Both sides are lowercased, so the query "Err" matches a message
                        // containing "connection error".
                        if (log.getMessage().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(log);
                        }
                    }
                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, where replacing the displayed list and
                // calling notifyDataSetChanged is allowed.
                mFilteredList = (ArrayList<BeeLogDB>) filterResults.values;
                BeeLogAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the timestamp and message views that onBindViewHolder fills. The subclasses below
     * add no members, so rows differ only by the layout they are inflated from.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTimestamp, mMessage;
        public View mRoot;

        public ViewHolder(View view) {
            super(view);
            mRoot = view;
            mTimestamp = view.findViewById(R.id.timestamp);
            mMessage = view.findViewById(R.id.message);
        }
    }

    static class ViewHolderDebug extends ViewHolder {

        public ViewHolderDebug(View view) {
            super(view);
        }
    }

    static class ViewHolderError extends ViewHolder {

        public ViewHolderError(View view) {
            super(view);
        }
    }

    static class ViewHolderInfo extends ViewHolder {

        public ViewHolderInfo(View view) {
            super(view);
        }
    }
}
