/*
 * Lets the user pick a preset server, each a listener address and portal URL, or choose "Other"
 * and type both values. The spinner listener copies the chosen preset into link and url, or shows
 * the input fields for "Other"; clickChange validates the values and, while logged in, first asks
 * for confirmation through showWarningDialogue. On saving, MaabSettings gets the spinner position,
 * listener, portal URL and a link domain. A logged-in user is then logged out; otherwise the named
 * Firebase app is rebuilt for the new settings and the activity closes with isChangeServer set.
 */
package com.elvovan.maab.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.elvovan.maab.FirebaseConfigData;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.util.Logs;

import java.util.ArrayList;

public class ChangeServerActivity extends AppCompatActivity {

    private Spinner mSpinner;
    private EditText mWebAdd, mUrlAdd;
    private TextInputLayout mListener_input, mUrl_input;
    private MaabSettings mSettings;
    private String link = "", url = "";
    /**
     * Spinner index of the last selection, stored as the saved position when a change is applied.
     */
    private int pos = 0;
    /**
     * Set only by the dialog's Continue button, so the second clickChange call gets past the login
     * check.
     */
    private boolean mConfirmed = false;
    public static boolean isChangeServer = false;

    /**
     * A field because clickChange reads the preset name from it when it stores the link domain.
     */
    final ArrayList<String> spinnerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_server);
        getSupportActionBar().setTitle("Change Server");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mSettings = new MaabSettings(ChangeServerActivity.this);

        mSpinner = findViewById(R.id.spinner);
        mWebAdd = findViewById(R.id.web_et);
        mUrlAdd = findViewById(R.id.url_et);
        mListener_input = findViewById(R.id.input_layout_listener);
        mUrl_input = findViewById(R.id.input_layout_url);

        setSpinner();
    }

    public void setSpinner() {

        final ArrayList<String> linkList = new ArrayList<>();
        final ArrayList<String> urlList = new ArrayList<>();

        // linkList, urlList and spinnerList are parallel: index i of each describes the same
        // preset. There are six presets, and "Other" exists only in spinnerList, at its last
        // index, so that index is never used to read the other two lists.
        linkList.add("listener.hive-us.example");
                linkList.add("ptlistener.hive-us.example");
        linkList.add("listener.hive-de.example");
        linkList.add("203.0.113.94");

        linkList.add("listener-staging.hive-net.example");
        linkList.add("ptlistener-staging.hive-us.example");

        urlList.add("https://view.panel.example");
                urlList.add("https://view.panel.example");
        urlList.add("https://view.hive-de.example");
        urlList.add("https://view-insight.harbor.example");

        urlList.add("https://view-staging.panel.example");
                urlList.add("https://view-staging.panel.example");

        spinnerList.add("Hive US");
                spinnerList.add("Hive US Hpp");
        spinnerList.add("Hive Germany");
        spinnerList.add("Harbor");

        spinnerList.add("Staging");
                spinnerList.add("Staging Hpp");

        spinnerList.add("Other");


        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, spinnerList);
        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Any item except the last, "Other", is a preset.
                if (position != spinnerList.size() - 1) {
                    link = linkList.get(position);
                    url = urlList.get(position);
                    mWebAdd.setEnabled(false);
                    mListener_input.setVisibility(View.GONE);
                    mUrl_input.setVisibility(View.GONE);

                    Log.i("web_url", link + " Link In Spinner");
                } else {
                    Log.i("web_url", link + " Link In Else");
                    mListener_input.setVisibility(View.VISIBLE);
                    mUrl_input.setVisibility(View.VISIBLE);
                    mWebAdd.setEnabled(true);
                    mWebAdd.requestFocus();
                    link = "";
                    url = "";
                    // If the saved choice was already "Other", the stored custom values are shown
                    // again; otherwise the fields start empty.
                    if (mSettings.getSpinnerPos() == spinnerList.size() - 1) {
                        mWebAdd.setText(mSettings.getListener());
                        mUrlAdd.setText(mSettings.getPortalUrl());
                    } else {
                        mWebAdd.setText("");
                        mUrlAdd.setText("");
                    }

                }

                pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Selecting the saved position fires onItemSelected, which fills link and url for it.
        mSpinner.setSelection(mSettings.getSpinnerPos());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void clickChange(View v) {

        // The input fields show only while "Other" is selected, so the typed values are used
        // instead, read again on every press.
        if (mListener_input.getVisibility() == View.VISIBLE)
            link = mWebAdd.getText().toString().trim();

        if (mUrl_input.getVisibility() == View.VISIBLE)
            url = mUrlAdd.getText().toString().trim();

        // mWebAdd and mUrlAdd themselves stay visible, so these checks reject an empty value for
        // any selection; a preset always supplies a non-empty value from its lists.
        if (link.equals("") && mWebAdd.getVisibility() == View.VISIBLE) {
            Toast.makeText(ChangeServerActivity.this, "Please enter Listener Address !!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (url.equals("") && mUrlAdd.getVisibility() == View.VISIBLE) {
            Toast.makeText(ChangeServerActivity.this, "Please enter Server URL !!", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("change_url", link + " :: " + url);
        // While logged in, switching servers first asks for confirmation, and nothing is saved
        // until Continue is pressed.
        if (mSettings.isLogin() && !mConfirmed) {
            showWarningDialogue();
            return;
        }
        // Nothing is written until validation and, when logged in, confirmation have passed.
        mSettings.setSpinnerPos(pos);
        mSettings.setListenerIp(link);
        mSettings.setPortalUrl(url);

        // mWebAdd stays visible (only its layout is hidden), so the listener address is stored as
        // the domain with a preset too, the key that getEnvName looks the server's name up by.
        if (mWebAdd.getVisibility() == View.VISIBLE)
            mSettings.setLinkDomain(link);
        else
            mSettings.setLinkDomain(spinnerList.get(pos));

        // A confirmed switch logs the user out.
        if (mSettings.isLogin())
            mSettings.logoutUser(ChangeServerActivity.this, "");
        else {
            // The rebuild runs after the new values are saved, so it uses the staging flag that
            // mSettings reports for them.
            setFirebaseConfig(this);
            isChangeServer = true;
            onBackPressed();
        }
    }

    /**
     * Deletes any existing app named SECONDARY_FIREBASE, since a name can be initialized only
     * once, ignoring the exception when none exists, then builds a new one from the config for the
     * current staging flag.
     */
    private void setFirebaseConfig(Context mContext) {

        try {
            FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE).delete();
        } catch (Exception e) {
        }

        FirebaseConfigData firebaseConfig = FirebaseConfigData.Companion.getFirebaseConfig(mSettings.isStaging());
        Logs.i("switch_firebase", "switching firebase : " + firebaseConfig.getProjectId());

        FirebaseApp.initializeApp(mContext, new FirebaseOptions.Builder()
                .setProjectId(firebaseConfig.getProjectId())
                .setApplicationId(firebaseConfig.getApplicationId())
                .setApiKey(firebaseConfig.getApiKey())
                .setDatabaseUrl(firebaseConfig.getDatabaseUrl())
                .build(), TheApplication.SECONDARY_FIREBASE);
    }

    /**
     * Cancel, or tapping outside the dialog, closes it with mConfirmed still false, so nothing is
     * saved. Continue sets mConfirmed and runs clickChange again, which reads the fields again and
     * now goes on to save.
     */
    public void showWarningDialogue() {
        AlertDialog builder = new AlertDialog.Builder(this).create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(ChangeServerActivity.this).inflate(R.layout.warn_dialogue, null);
        builder.setTitle("Warning");
        builder.setCancelable(true);
        builder.setView(view);

        Button cancel_btn = view.findViewById(R.id.cancel);
        Button continue_btn = view.findViewById(R.id.continue_btn);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                mConfirmed = true;
                clickChange(view);
            }
        });

        builder.show();
    }
}
