package com.elvovan.maab.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.adapter.LogFileAdapter;
import com.elvovan.maab.databinding.ActivityShowLogFileBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Log files screen, opened from Settings on Android 10 and later where the log files stay in the
 * app's internal directory: lists the .txt files of the folder holding the current log file, each
 * with a share button.
 */
public class ShowLogFileActivity extends AppCompatActivity {

    private ActivityShowLogFileBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_show_log_file);
        getSupportActionBar().setTitle("Log Files");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mBinding.fileList.setLayoutManager(new LinearLayoutManager(this));
        mBinding.fileList.setAdapter(new LogFileAdapter(getLogFiles(), this));
    }

    /**
     * The log files lie beside the current one, whose full path the settings keep; before anything
     * has been logged there is no path and so no files.
     */
    private List<File> getLogFiles() {
        List<File> logFiles = new ArrayList<>();
        String filePath = new MaabSettings(this).getFilePath();
        if (filePath == null) {
            return logFiles;
        }
        File[] files = new File(filePath).getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".txt")) {
                    logFiles.add(file);
                }
            }
        }
        return logFiles;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button behaves like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
