/*
 * Lists identifier strings, one row each, with when each was last seen and its stored temperature,
 * pressure, gas and light readings. Every value is read from MaabSettings at bind time, keyed by
 * the lowercased identifier, so a row shows whatever was saved when it is bound. A last-seen value
 * of 0 shows N/A in every reading field.
 */
package com.elvovan.maab.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;

import java.util.ArrayList;
import java.util.List;

public class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.ViewHolder> {
    private Activity mActivity;
    private String TAG = "stor_adp";
    private List<String> mDataset = new ArrayList<>();
    private LayoutInflater mInflater;
    public List<String> selectedList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private MaabSettings mSettings;

    /**
     * If dataset is null, dataset.size() throws before any field is set and the error is only
     * logged. mDataset then stays the empty list it started as and getItemCount returns 0, so no
     * row is ever inflated with the null mInflater.
     */
    public DetailListAdapter(Activity activity, List<String> dataset) {
        try {
            Log.i("stor_adp", "reach >> " + dataset.size());
            this.mActivity = activity;
            mDataset = dataset;
            mInflater = LayoutInflater.from(activity);
            mSettings = new MaabSettings(activity);
        } catch (Exception e) {
            Log.i(TAG, "error message : " + e.getMessage());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.detail_list_raw, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int index) {
        if (mDataset != null && mDataset.size() > 0) {
            String position = String.valueOf(index);
            Log.i("check_pos", "adapt pos "+ position);
            // Lowercasing makes the settings lookup case-insensitive, so "AB12" and "ab12" read
            // the same stored values.
            String imei_prv = mDataset.get(index).toLowerCase();
            viewHolder.tvImei.setText(imei_prv);
            // A last-seen time of 0 is treated as never seen, and no reading is looked up.
            if(mSettings.getBleSeen(imei_prv) == 0){
                    viewHolder.tvlastseen.setText("N/A");

                viewHolder.temp.setText("N/A");
                viewHolder.pressure.setText("N/A");
                viewHolder.gas.setText("N/A");
                viewHolder.light.setText("N/A");
            }else {
                Log.i("sv_ble", imei_prv+" :: Adapter");
                // Gives the elapsed time since the stored millisecond timestamp, with a minimum
                // resolution of 0 ms so recent sightings can read in seconds.
                CharSequence elapsedText = DateUtils.getRelativeTimeSpanString(mSettings.getBleSeen(imei_prv), System.currentTimeMillis(), 0L);
                String elapsedFinal = elapsedText.toString();
                // Only the plural words are shortened, and minutes is tried first: "5 minutes ago"
                // becomes "5 mins ago", while "1 minute ago" stays as it is.
                if(elapsedText.toString().contains("minutes")) {
                        elapsedFinal = elapsedText.toString().replace("minutes", "mins");
                }else if(elapsedText.toString().contains("seconds")){
                        elapsedFinal = elapsedText.toString().replace("seconds", "secs");
                }
                viewHolder.tvlastseen.setText(elapsedFinal);

                // Concatenating with "" turns whatever getBleTemp returns into text.
                viewHolder.temp.setText(mSettings.getBleTemp(imei_prv)+"");
                // Pressure, gas and light each fall back to N/A on their own when their getter
                // returns null.
                if(mSettings.getBlePrs(imei_prv) == null) {
                    viewHolder.pressure.setText("N/A");
                }else {
                        viewHolder.pressure.setText(mSettings.getBlePrs(imei_prv));
                }

                if(mSettings.getBleGas(imei_prv) == null) {
                        viewHolder.gas.setText("N/A");
                }else {
                    viewHolder.gas.setText(mSettings.getBleGas(imei_prv));
                }

                if(mSettings.getBleLight(imei_prv) == null) {
                        viewHolder.light.setText("N/A");
                }else {
                    viewHolder.light.setText(mSettings.getBleLight(imei_prv));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox mCheckbox;
        public View mRoot;
        TextView tvGroup;
        TextView tvImei;
        TextView tvlastseen;
        TextView temp;
        TextView pressure;
        TextView gas;
        TextView light;
        public ViewHolder(View view) {
            super(view);
            mRoot = view;
            tvImei = view.findViewById(R.id.tv_imei);
            tvlastseen = view.findViewById(R.id.tv_last_seen);
            temp = view.findViewById(R.id.temp);
            pressure = view.findViewById(R.id.pressure);
            gas = view.findViewById(R.id.gas);
            light = view.findViewById(R.id.light);


        }
    }
}
