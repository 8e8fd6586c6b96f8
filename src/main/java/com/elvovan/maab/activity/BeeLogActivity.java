/*
 * Lists stored BeeLogDB rows and filters them by search text and by age in minutes. GetAllLogsTask
 * reads every row off the UI thread, then fills defaultList (the full set) and newData (what the
 * adapter shows) on the UI thread. Each change of text or range calls filterRangeBase, which
 * either copies defaultList straight into newData or starts a SearchTask that filters a copy of
 * defaultList in the background. filterRuns makes sure only the newest filter's results reach the
 * screen. Menu items reload the rows or delete them all and reload.
 */
package com.elvovan.maab.activity;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvovan.maab.R;
import com.elvovan.maab.adapter.BeeLogAdapter;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.util.Logs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BeeLogActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private BeeLogAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and never
     * replaced.
     */
    List<BeeLogDB> newData = new ArrayList<>();
    List<BeeLogDB> defaultList = new ArrayList<>();
    private EditText mSearch;
    private ImageView mClear;
    private Spinner spinner_action;
    /**
     * search is the current text and range the age limit in minutes, where 0 means no limit.
     */
    String search = "";
    int range = 0;
    /**
     * Counts filter runs; a SearchTask shows its matches only if no later run has started.
     */
    int filterRuns = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bee_log);

        mRecyclerView = findViewById(R.id.recycler_view);
        mSearch = findViewById(R.id.search);
        spinner_action = findViewById(R.id.spinner_action);
        mClear = findViewById(R.id.clear);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new BeeLogAdapter(this, newData);
        mRecyclerView.setAdapter(mAdapter);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit starts a new filter run.
                search = s.toString();
                filterRangeBase();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which refilters with an empty search.
                mSearch.setText("");
                hideKeyboard();
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swiper_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mSwipeRefreshLayout.setEnabled(true);

        setSpinner();
        refreshData();
        hideKeyboard();
    }

    /**
     * filterRangeBase runs at once against the rows already in defaultList; the loaded rows appear
     * later, when GetAllLogsTask finishes.
     */
    private void refreshData() {
        new GetAllLogsTask().execute();
        filterRangeBase();
    }

    public void filterRangeBase() {
        // The count goes up before the branch, so a SearchTask still running is ignored even when
        // this run copies directly. Example: typing "ab" starts run 1, then clearing the text
        // makes run 2 copy defaultList; when run 1 finishes, 1 != 2 and its matches are dropped.
        filterRuns++;
        if (range == 0 && search.length() == 0) {
            newData.clear();
            newData.addAll(defaultList);
            mAdapter.notifyDataSetChanged();
        } else
            new SearchTask().execute();
    }

    public void setSpinner() {

        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("None");
        spinnerList.add("<10 mins");
        spinnerList.add("<30 mins");
        spinnerList.add("<1 hour");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerList);
        spinner_action.setAdapter(adapter);
        spinner_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 1, 2 and 3 mean 10, 30 and 60 minutes; position 0 removes the age
                // limit.
                if (position == 0) {
                    applyRangeFilter(0);
                } else if (position == 1) {
                    applyRangeFilter(10);
                } else if (position == 2) {
                    applyRangeFilter(30);
                } else if (position == 3) {
                    applyRangeFilter(60);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public class GetAllLogsTask extends AsyncTask<Void, Void, List<BeeLogDB>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.setRefreshing(true);
            Logs.i("fet_all_log", "GetAllLogsTask onPre");
        }

        @Override
        protected List<BeeLogDB> doInBackground(Void... voids) {

            // Only the rows are read here; the lists the adapter holds are refilled on the UI
            // thread in onPostExecute.
            List<BeeLogDB> dataList = BeeLogDB.listAll(BeeLogDB.class);
            Logs.i("fet_all_log", "GetAllLogsTask doInBackground " + dataList.size());
            return dataList;
        }

        @Override
        protected void onPostExecute(List<BeeLogDB> dataList) {
            super.onPostExecute(dataList);

            // Both lists are filled from the same loaded rows, so the unfiltered view and the
            // filter source agree.
            newData.clear();
            defaultList.clear();
            defaultList.addAll(dataList);
            newData.addAll(dataList);

            Logs.i("fet_all_log", "GetAllLogsTask onPostExecute " + defaultList.size() + " :: " + newData.size());

            mAdapter.notifyDataSetChanged();
            // Search and spinner are reset after a load so the fresh rows are shown without a
            // filter.
            mSearch.setText("");
            spinner_action.setSelection(0);
            mSwipeRefreshLayout.setRefreshing(false);
            Logs.i("fet_all_log", "GetAllLogsTask onPostExecute");
        }
    }

    public class SearchTask extends AsyncTask<Void, Void, List<BeeLogDB>> {

        // Taken on the UI thread, so the worker never reads a list that the UI thread changes.
        private final List<BeeLogDB> logs = new ArrayList<>(defaultList);
        /**
         * Taken when filterRangeBase builds the task, right after incrementing filterRuns, so it
         * equals the current run number.
         */
        private final int run = filterRuns;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<BeeLogDB> doInBackground(Void... voids) {

            List<BeeLogDB> found = new ArrayList<>();
            for (BeeLogDB d : logs) {
                Date thenDate = new Date(d.getCreatedAt());
                // Age of the row in whole minutes, parsed back from the string that
                // getDateDifference returns.
                int timeDiff = Integer.valueOf(getDateDifference(thenDate));

                // At most one of the three cases applies, so no row is added twice. With search
                // and range both set, a row needs a case-insensitive text match and an age within
                // range; with text only, just the match; with range only, just the age. Example:
                // range 30 and no text keeps a 12-minute-old row and drops a 45-minute-old one.
                if (search.length() > 0 && range != 0 && timeDiff <= range && (((d.getMessage()).toLowerCase()).contains(search.toLowerCase()))) {
                    found.add(d);
                    Log.i("tim_difrn", "In case 1");
                }
                if (search.length() > 0 && range == 0 && (((d.getMessage()).toLowerCase()).contains(search.toLowerCase()))) {
                    found.add(d);
                    Log.i("tim_difrn", "In case 2");
                }
                if (range != 0 && search.length() == 0 && timeDiff <= range) {
                    found.add(d);
                    Log.i("tim_difrn", "In case 3");
                }
            }

            return found;
        }

        @Override
        protected void onPostExecute(List<BeeLogDB> found) {
            super.onPostExecute(found);

            // Results from an older run are discarded, but the refresh indicator is turned off
            // either way.
            if (run == filterRuns) {
                newData.clear();
                newData.addAll(found);
                mAdapter.notifyDataSetChanged();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void applyRangeFilter(int range) {
        this.range = range;
        filterRangeBase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_clear) {
            try {
                // A null where clause deletes every row; the reload then shows the empty table.
                BeeLogDB.deleteAll(BeeLogDB.class, null, null);
                refreshData();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.action_refresh) {
            refreshData();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bee_log, menu);
        return true;
    }

    /**
     * Subtracts the two times in milliseconds and returns only whole minutes, truncated, as a
     * string. Example: 150000 ms gives 150000 / 60000 = 2. A creation time in the future gives a
     * negative number, which passes any timeDiff <= range test.
     */
    public String getDateDifference(Date thenDate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        now.setTime(new Date());
        then.setTime(thenDate);
        // Get the represented date in milliseconds
        long nowMs = now.getTimeInMillis();
        long thenMs = then.getTimeInMillis();
        // Calculate difference in milliseconds
        long diff = nowMs - thenMs;
        // Calculate difference in seconds
        long diffSeconds = diff / 1000;
        // Calculate difference in minutes
        long diffMinutes = diff / (60 * 1000);
        // Calculate difference in hours
        long diffHours = diff / (60 * 60 * 1000);
        // Calculate difference in days
        long diffDays = diff / (60 * 60 * 1000 * 24);
        return diffMinutes + "";
    }

    public void hideKeyboard() {
        try {
            // Asks for the soft keyboard to stay hidden on this window; any exception is ignored.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
    }
}
