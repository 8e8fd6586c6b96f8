package com.elvovan.maab.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.databinding.ActivityAccountBinding;

/**
 * Account screen opened from the Dashboard menu: the device's registration details held in the
 * settings, shown through the data-bound layout activity_account.
 */
public class AccountActivity extends AppCompatActivity {

    private ActivityAccountBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_account);
        getSupportActionBar().setTitle("Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mBinding.setSettings(new MaabSettings(this));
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
