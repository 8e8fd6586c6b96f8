/*
 * Shows notifications as rows of message, time and a direction arrow, grouped under sticky day
 * headers. Through the StickyHeaderAdapter interface, getHeaderId gives each position a day id,
 * and rows sharing an id sit under one header. onBindHeaderViewHolder labels that header with the
 * dd/MM/yyyy date, or with Today for the day the adapter was built.
 */
package com.elvovan.maab.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.elvovan.maab.R;
import com.elvovan.maab.db.NotificationDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements StickyHeaderAdapter<NotificationAdapter.HeaderHolder> {

    Context context;
    List<NotificationDB> mDataset;
    private LayoutInflater mInflater;
    private SimpleDateFormat mDateFormat, mDateFormatTime;

    /**
     * Set once in the constructor, so Today refers to the day this adapter was created, not the
     * current day if the adapter outlives midnight.
     */
    private String mToday = "";

    public NotificationAdapter(Context context, List<NotificationDB> notificationDBList) {
        this.context = context;
        this.mDataset = notificationDBList;
        mInflater = LayoutInflater.from(context);
        mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        mDateFormatTime = new SimpleDateFormat("hh:mm a");
        mToday = mDateFormat.format(new Date());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.notification_row, parent, false);
        return new  ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationDB notificationDB = mDataset.get(position);
        holder.mMessage.setText(notificationDB.getMessage());
        // Rows show only the time of day; the date appears in the section header.
        holder.mTimestamp.setText(mDateFormatTime.format(new Date(notificationDB.getCreateAt())));
        // Received notifications get a down arrow, and all others an up arrow.
        if (notificationDB.isReceived()) {
            holder.mArrow.setImageResource(R.drawable.ic_down_arrow);
        } else {

            holder.mArrow.setImageResource(R.drawable.ic_up_arrow);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = 0;
        NotificationDB notification = null;
        try {
            // Any failure to fetch the position returns header id 0, so such rows group under the
            // id-0 header.
            notification = mDataset.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return headerId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return headerId;
        }
        try {
            // header id is the start of the notification's day
            headerId = mDateFormat.parse(mDateFormat.format(new Date(notification.getCreateAt()))).getTime();
        } catch (Exception ex) {
        }
        return headerId;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.header_lead, parent, false);
        return new NotificationAdapter.HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        NotificationDB leadData = null;
        try {
            leadData = mDataset.get(position);
            Log.i("not_stamp", leadData.getCreateAt() + " Time Stamp");
            viewholder.timestamp.setText(mDateFormat.format(new Date(leadData.getCreateAt())));
            // Compares the header text with mToday, the creation day in the same format, and
            // replaces it with Today on a match.
            if (mToday.equals(viewholder.timestamp.getText())) {
                viewholder.timestamp.setText("Today");
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView timestamp;

        public HeaderHolder(View view) {
            super(view);
            timestamp = view.findViewById(R.id.timestamp);

        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTimestamp, mMessage;
        private final ImageView mArrow;
        public View mRoot;

        public ViewHolder(View view) {
            super(view);
            mRoot = view;
            mTimestamp = view.findViewById(R.id.timestamp);
            mMessage = view.findViewById(R.id.message);
            mArrow = view.findViewById(R.id.not_type);
        }


    }
}
