/*
 * Lets the user enter a name, email, phone number and location for the device and saves them
 * through MaabSettings. onCreate fills the four fields from a stored DeviceDetailsVM if one
 * exists, or starts a blank one. submitClick checks that each trimmed field is non-empty, copies
 * the values into that same model, saves it and leaves the screen. The toolbar's up arrow also
 * leaves, without saving.
 */
package com.elvovan.maab.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.model.DeviceDetailsVM;
import com.elvovan.maab.util.CommonDialogUtility;

public class DetailsActivity extends AppCompatActivity {

    private EditText mName;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mLocation;
    MaabSettings mSettings;
    private DeviceDetailsVM mDeviceVM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        getSupportActionBar().setTitle("Device Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mSettings = new MaabSettings(this);
        mName = findViewById(R.id.name);
        mEmail = findViewById(R.id.email);
        mPhone = findViewById(R.id.phone);
        mLocation = findViewById(R.id.location);

        // Reusing the stored model or creating a blank one means mDeviceVM is non-null whenever
        // submitClick writes into it.
        if (mSettings.getDeviceDetails() != null) {
            mDeviceVM = mSettings.getDeviceDetails();
            mName.setText(mDeviceVM.name.get());
            mEmail.setText(mDeviceVM.email.get());
            mPhone.setText(mDeviceVM.phone.get());
            mLocation.setText(mDeviceVM.location.get());
        } else {
            mDeviceVM = new DeviceDetailsVM();
        }
    }

    public void submitClick(View view) {
        // Fields are checked in on-screen order, and only the first empty one is reported.
        // Whitespace-only input such as "   " trims to "" and counts as empty.
        if (mName.getText().toString().trim().equals("")) {
            CommonDialogUtility.ShowDialog(this, "Please enter Name !!");
            return;
        } else if (mEmail.getText().toString().trim().equals("")) {
            CommonDialogUtility.ShowDialog(this, "Please enter Email !!");
            return;
        } else if (mPhone.getText().toString().trim().equals("")) {
            CommonDialogUtility.ShowDialog(this, "Please enter Phone Number !!");
            return;
        } else if (mLocation.getText().toString().trim().equals("")) {
            CommonDialogUtility.ShowDialog(this, "Please enter Location !!");
            return;
        }

        mDeviceVM.name.set(mName.getText().toString().trim());
        mDeviceVM.email.set(mEmail.getText().toString().trim());
        mDeviceVM.phone.set(mPhone.getText().toString().trim());
        mDeviceVM.location.set(mLocation.getText().toString().trim());

        // Saving before onBackPressed means the details are stored even though this screen
        // finishes right after.
        mSettings.setDeviceDetails(mDeviceVM);
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled in onCreate. The super result is still
        // returned for every item.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
