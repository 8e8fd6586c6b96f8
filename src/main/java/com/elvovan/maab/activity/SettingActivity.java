/*
 * Settings screen that loads each value from MaabSettings into its widgets when created and writes
 * it back from switch, radio-group, dialog and bottom-sheet handlers. Most changes that affect
 * location reporting then restart the alarm service. A time window is set up in
 * showUserSelectInterval as a start, a duration and an interval, and setTimeWindowPRF evaluates
 * it: prfTimeWindowRestart applies the window interval, saving the old one as the default, and
 * reStartStopSchedulerWork arms a stop alarm; cancelAllScheduleTimeWindowWork cancels those alarms
 * when the window or the app is switched off. Motion mode and the time window refuse each other in
 * their radio handlers, and enabling BLE runs through initBT, the system enable dialog and
 * onActivityResult before setupStuff stores it. Cache clearing does its database work on a single
 * background executor and reports back through a main-thread handler.
 */
package com.elvovan.maab.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.db.BeeLocationPacketDB;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.fcm.FCMTokenRefresh;
import com.elvovan.maab.fcm.MyFirebaseMessagingService;
import com.elvovan.maab.listeners.OnCacheSyncListener;
import com.elvovan.maab.receiver.TimeWindowPRFBroadcastReceiver;
import com.elvovan.maab.receiver.TimeWindowStartPRFReceiver;
import com.elvovan.maab.receiver.TimeWindowStopPRFReceiver;
import com.elvovan.maab.service.ClearLogWorker;
import com.elvovan.maab.service.LocationCoreService;
import com.elvovan.maab.util.CommonDialogUtility;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.ExtensionHelperKt;
import com.elvovan.maab.util.Logger;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.widget.movingimageview.MovingImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingActivity extends AppCompatActivity {

    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult reacts only to results
     * carrying this code.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private TextView mUnsync_count_txt, mLogger_title_txt,mInteval_travel_hint_txt,tw_interval_btn;
    /**
     * Backing store for every setting on this screen; it is created first in onCreate, before any
     * widget is filled from it or any listener can write to it.
     */
    private MaabSettings mSettings;
    private Switch mBeaconCb, vw_mode_switch, manual_mode_switch, turnOff_password, mTurnOnOff_sw, mAuto_cache_sw, mCommune_mode_sw,mRange_switch;
    private RadioGroup mRg_group,mDynamic_rg, mState_change_rg,mInmotion_rg,tw_rg;
    private RadioButton mTcp_check, mUdp_check, mDevice_elvovan_rb, mDevice_loco_rb, mRadio_exc_enable,mState_change_yes_rb,mState_change_no_rb,mMotion_no_rb, mMotion_yes_rb,tw_rb_yes,tw_rb_no;
    private RadioButton mRadio_exc_disable;
    private RelativeLayout mDeviceDetails,mMotion_lay,mTimeWindow_lay;
    private LinearLayout mServer_lay, mExcursion_view, mManual_lay,mRangeLayout;
    private EditText mWeb_et, mAmb_tmp, mAmb_prs, mAmb_gas;
    private TextView mFile_name,txt_time_window;
    private Spinner mSpinner;
    private TextView mServerAddress, mPath, mInterva_btn, mInteval_hint_txt, mBle_count_btn,mScan_counts,mMin_range,mMax_range,mSync_freq_btn,mMsg_count_btn, mAlert_btn,mItinerary_btn,mCache_limit_btn,mMotion_invl_btn;
    private View mVw_devider;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private Button mOpen_file_btn;
    private CheckBox mTemp_manual, mPrs_manual, mGas_manual;
    /**
     * Mirror the temperature and pressure checkboxes through their listeners; only the log line
     * written by applyManualSettings reads them, while the stored flags come from the checkboxes
     * directly.
     */
    private boolean isTempManual = false, isPrsManual = false;
    private TextInputEditText mFcmToken;
    private MovingImageView mMoving_img;
    private TextView mMotion_title_txt;
    /**
     * Static, so a listener bound through bindCacheListener is shared by every instance of this
     * screen; syncCacheClick skips the call while it is null.
     */
    private static OnCacheSyncListener cacheSyncListener;
    /**
     * Tooltip view created by intervalInfoClick; dispatchTouchEvent removes it from its parent on
     * the next touch and clears this reference.
     */
    private View mTooltip;
    /**
     * The start and end hour and minute fields start at 0; the time pickers and the apply button
     * of the time-window sheet fill them, and they are then handed to the CommonUtility scheduling
     * helpers. mHour and mMinute hold the clock time read when a picker opens.
     */
    private int mYear, mMonth, mDay, mHour, mMinute,startTimeHR=0,startTimeMin=0,endTimeHR=0,endTimeMin=0;
    /**
     * Pattern getDateString uses to turn picked start times into zero-padded text, e.g. 9:5
     * becomes 09:05.
     */
    public String DATE_FORMAT = "HH:mm";

    /**
     * Inputs of the time-window sheet, reassigned each time showUserSelectInterval inflates a new
     * sheet, so the pickers always write into the sheet on screen.
     */
    private TextInputEditText startTime,endTime;
    /**
     * One background thread for the cache deletion in doClearCache; it is shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries results from the executor back to the main thread, where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Records whether auto sync was on when a cache clear began, so the main-thread callback knows
     * whether to switch it back on.
     */
    private boolean isAutoSyncUnable = false;
    /**
     * Raw H:m text from the start and end pickers, without padding; getDateString parses
     * dateString.
     */
    private String dateString = "", dateFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must exist before refreshConfigInfo and the listener bodies below read or write it.
        mSettings = new MaabSettings(this);
        mWeb_et = findViewById(R.id.web_et);
        mSpinner = findViewById(R.id.spinner);
        mDeviceDetails = findViewById(R.id.device_details);
        mInterva_btn = findViewById(R.id.interval_btn);
        mBle_count_btn = findViewById(R.id.ble_size_btn);
        mAlert_btn = findViewById(R.id.alert_btn);
        mItinerary_btn = findViewById(R.id.itinerary_btn);
        mScan_counts = findViewById(R.id.scan_count_btn);
        mMax_range = findViewById(R.id.max_range_btn);
        mMin_range = findViewById(R.id.min_range_btn);
        mCache_limit_btn = findViewById(R.id.cache_limit_btn);
        mSync_freq_btn = findViewById(R.id.sync_freq_btn);
        mMsg_count_btn = findViewById(R.id.msg_count_btn);
        mServer_lay = findViewById(R.id.server_lay);
        mRg_group = findViewById(R.id.radio_group);
        mDynamic_rg = findViewById(R.id.device_rg);
        mDevice_elvovan_rb = findViewById(R.id.elvovan_rb);
        mDevice_loco_rb = findViewById(R.id.loco_rb);
        mServerAddress = findViewById(R.id.server_address);
        mBeaconCb = findViewById(R.id.beacon_cb);
        mTcp_check = findViewById(R.id.tcp_check);
        mUdp_check = findViewById(R.id.udp_check);
        mPath = findViewById(R.id.path);
        mOpen_file_btn = findViewById(R.id.open_file);
        mFile_name = findViewById(R.id.file_name);
        mExcursion_view = findViewById(R.id.excursion_view);
        mRadio_exc_enable = findViewById(R.id.exc_enable);
        mRadio_exc_disable = findViewById(R.id.exc_disable);
        mRadio_exc_disable = findViewById(R.id.exc_disable);
        vw_mode_switch = findViewById(R.id.vw_mode);
        manual_mode_switch = findViewById(R.id.manual_mode);
        mManual_lay = findViewById(R.id.manual_lay);
        mAmb_tmp = findViewById(R.id.amb_temp);
        mAmb_prs = findViewById(R.id.amb_prs);
        mAmb_gas = findViewById(R.id.amb_gas);
        mTemp_manual = findViewById(R.id.temp_check);
        mPrs_manual = findViewById(R.id.prs_check);
        mGas_manual = findViewById(R.id.gas_check);
        mAuto_cache_sw = findViewById(R.id.auto_sync_sw);
        turnOff_password = findViewById(R.id.turnoff_password);
        mRangeLayout = findViewById(R.id.range_layout);
        mRange_switch = findViewById(R.id.enable_ranges);


        mUnsync_count_txt = findViewById(R.id.unsync_count);
        mLogger_title_txt = findViewById(R.id.logger_title_txt);
        mVw_devider = findViewById(R.id.vw_divider);
        mCommune_mode_sw = findViewById(R.id.commute_sw);
        mTurnOnOff_sw = findViewById(R.id.turnoff_sw);
        mInteval_hint_txt = findViewById(R.id.interval_hint);
        mInteval_travel_hint_txt = findViewById(R.id.travel_interval_hint);

         tw_interval_btn = findViewById(R.id.tw_interval_btn);
        txt_time_window = findViewById(R.id.txt_time_window);

        mState_change_rg = findViewById(R.id.state_rg);
        mState_change_yes_rb = findViewById(R.id.state_change_yes);
        mState_change_no_rb = findViewById(R.id.state_change_no);

        mInmotion_rg = findViewById(R.id.motion_rg);
        tw_rg = findViewById(R.id.tw_rg);

        mMotion_yes_rb = findViewById(R.id.motion_rb_yes);
        tw_rb_yes = findViewById(R.id.tw_rb_yes);
        tw_rb_no = findViewById(R.id.tw_rb_no);
        mMotion_no_rb = findViewById(R.id.motion_rb_no);

        mMotion_invl_btn = findViewById(R.id.motion_interval_btn);

        mMotion_lay = findViewById(R.id.motion_lay);

        mTimeWindow_lay = findViewById(R.id.tw__lay);

        mMotion_title_txt = findViewById(R.id.in_motion_title);
        mMoving_img = findViewById(R.id.moving_img);
        mFcmToken = findViewById(R.id.fcm_token);

        // Shows an environment name derived from the stored link domain rather than the raw
        // address.
        mServerAddress.setText(mSettings.getEnvName(mSettings.getLinkDomain()));
        mAuto_cache_sw.setChecked(mSettings.isAutoCacheSyncEnabled());
        mCommune_mode_sw.setChecked(mSettings.isCommuneModeEnable());

        mRange_switch.setChecked(mSettings.isRangeEnabled());
        turnOff_password.setChecked(mSettings.isSettingPasswordSet());

        // Loco scanning is used with TCP only, so the UDP choice is hidden; the device radio
        // listener keeps this in step after later changes.
        if(mSettings.isLocoScan()){
            mDevice_loco_rb.setChecked(true);
            mUdp_check.setVisibility(View.GONE);
        } else{
            mDevice_elvovan_rb.setChecked(true);

        }

        // Range inputs are visible only while ranges are enabled, matching what the range switch
        // listener does on each toggle.
        mRangeLayout.setVisibility(mSettings.isRangeEnabled()?View.VISIBLE:View.GONE);
        // Runs at once here, because onCreate is on the UI thread, and before any listener below
        // is attached, so its setChecked calls fill the widgets without firing handlers; later
        // refreshes from the config listener can fire them when a value differs.
        refreshConfigInfo();

        // A running shipment shows the excursion section with the VW switch on; the switch
        // listener is attached afterwards, so setting it here does not open the stop warning.
        if(mSettings.isShipmentRunning()){
            mExcursion_view.setVisibility(View.VISIBLE);
            mRadio_exc_enable.setChecked(true);
            vw_mode_switch.setChecked(true);
            mVw_devider.setVisibility(View.VISIBLE);

        } else{
            mExcursion_view.setVisibility(View.GONE);
            mRadio_exc_disable.setChecked(true);
            vw_mode_switch.setChecked(false);
            mVw_devider.setVisibility(View.GONE);
        }

        Logs.i("check_driv_mod",mSettings.isIntervalChanged()+" -- "+mSettings.isCommuneModeEnable());

       // Opens the same time-window sheet that choosing Yes in the time-window group opens when no
       // times are saved.
       tw_interval_btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               showUserSelectInterval();
           }
       });

        // Checking asks for a message type first, and BLE is turned on only after OK. Unchecking,
        // including the undo that follows Cancel, turns BLE off and restarts the alarm service.
        mBeaconCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    // Two labels, so showDialog adds both a positive and a negative button.
                    String[] s = new String[]{"OK", "Cancel"};

                    showDialog(SettingActivity.this, "Select Message Type", s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logs.i("beac_check", "Interface which "+i);
                            // Any result other than the negative button counts as OK; showDialog's
                            // cancel listener also reports the negative button, so back and
                            // outside taps land in the else branch.
                            if(i!=DialogInterface.BUTTON_NEGATIVE) {
                                mSettings.setBleStatus(true);
                                initBT();
                            } else{
                                // Unchecking re-enters this listener with false, which stores BLE
                                // off and restarts the service.
                                mBeaconCb.setChecked(false);
                            }
                        }
                    });


                } else {
                    // When the adapter is on, the user is offered to switch it off as well; the
                    // BLE flag is cleared and the service restarted either way.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter.isEnabled())// Bluetooth is Enabled
                        showTurnOffBluetoothWarnig(bluetoothAdapter);

                    mSettings.setBleStatus(false);
                    mSettings.restartAlarmService();
                }
            }
        });
        // The Yes button stores true; any other id stores false.
        mState_change_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.state_change_yes){
                    mSettings.setSendStateChangeMsg(true);
                } else{
                    mSettings.setSendStateChangeMsg(false);
                }
            }
        });

        // The time window and motion mode exclude each other, so Yes is refused while motion mode
        // is on. Choosing No, or being flipped to No from code, disables the window, restores the
        // saved default interval and cancels the window alarms.
        tw_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.tw_rb_yes){
                    // Flipping to No fires this listener again with the No id, which runs the
                    // disable branch below.
                    if(mSettings.isCommuneModeEnable()){
                        mSettings.showToast("Please Unselect In Motion");
                        tw_rb_yes.setChecked(false);
                        tw_rb_no.setChecked(true);
                    }
                    else{
                        Log.e("mSettings","getWakeupDurationEndTime=>"+mSettings.getWakeupDurationEndTime());
                        Log.e("mSettings","getWakeupDurationStartTime=>"+mSettings.getWakeupDurationStartTime());

                        // With neither a start nor a duration stored, the sheet opens to collect
                        // them; the window is marked enabled now, and the sheet's Cancel flips
                        // back to No if either time is still empty.
                        if(mSettings.getWakeupDurationEndTime().trim().isEmpty()&&mSettings.getWakeupDurationStartTime().trim().isEmpty()){
                            showUserSelectInterval();

                            tw_rb_yes.setChecked(true);
                            mSettings.setTimeWindowEnable(true);
                            mTimeWindow_lay.setVisibility(View.VISIBLE);
                        } else{
                            tw_rb_yes.setChecked(true);
                            mSettings.setTimeWindowEnable(true);
                            // With stored times, decide straight away whether the current moment
                            // lies inside the window.
                            setTimeWindowPRF();
                            mTimeWindow_lay.setVisibility(View.VISIBLE);
                        }
                    }


                } else{
                    tw_rb_no.setChecked(true);
                    mSettings.setTimeWindowEnable(false);
                    mTimeWindow_lay.setVisibility(View.GONE);
                    // When the saved default is zero, the current interval is left as it is and
                    // the changed flag stays untouched.
                    if(mSettings.getDefaultPeriodicLocationAlarmInterval()!=0){
                        mSettings.setPeriodicLocationAlarmInterval(mSettings.getDefaultPeriodicLocationAlarmInterval());
                        mSettings.restartAlarmService();
                        mSettings.setChangeInterval(false);
                    }
                    cancelAllScheduleTimeWindowWork();
                }
            }
        });



        // Yes is honoured only while the time window is off; otherwise the choice reverts to No,
        // which re-enters this listener and stores motion mode off. Every path ends with a log
        // line and a database log entry of the stored value.
        mInmotion_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.motion_rb_yes){
                    if(!mSettings.isTimeWindowEnable()){
                        mSettings.setCommuneModeEnable(true);
                        mMotion_lay.setVisibility(View.VISIBLE);
                        mMotion_yes_rb.setChecked(true);
                        // Activity recognition needs a runtime grant from Android Q. The alarm
                        // service restarts once the grant result arrives, or at once when granted.
                        checkPhysicalActivityPermission();
                    }
                    else{
                        mSettings.showToast("Please Unselect Time Window");
                        mMotion_yes_rb.setChecked(false);
                        mMotion_no_rb.setChecked(true);
                    }

                } else{

                    mSettings.setCommuneModeEnable(false);
                    mMotion_lay.setVisibility(View.GONE);
                    mMotion_no_rb.setChecked(true);

                }
                Logger.log("Motion mode set to: "+mSettings.isCommuneModeEnable());
                mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Motion mode set to: "+mSettings.isCommuneModeEnable());

            }
        });

        // The server type is stored as lowercase text; refreshConfigInfo maps any stored value
        // other than tcp to the UDP button.
        mRg_group.setOnCheckedChangeListener((radioGroup, i) -> {
                    if (i == R.id.tcp_check) {
                        mSettings.setSendServerType("tcp");
                    } else if (i == R.id.udp_check) {
                        mSettings.setSendServerType("udp");
                    }
        });

        // The alarm service restarts after every change of device type; choosing loco forces TCP
        // and hides UDP, and choosing the other device shows UDP again.
        mDynamic_rg.setOnCheckedChangeListener((radioGroup, i) -> {
                mSettings.setLocoScan(i == R.id.loco_rb);
                mSettings.restartAlarmService();
                if(mSettings.isLocoScan()){
                    mTcp_check.setChecked(true);
                    mUdp_check.setVisibility(View.GONE);
                } else{
                    mUdp_check.setVisibility(View.VISIBLE);
                }
        });

        // The flag is stored on both on and off; only switching on shows the informational dialog,
        // whose OK button just closes it.
        turnOff_password.setOnCheckedChangeListener((compoundButton, b) -> {
            mSettings.setSettingPasswordValue(b);
            if(b){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Password");
                builder.setMessage("Last 3 digits of your mobile number + '@MAAB' (e.g., 456@MAAB)");
                builder.setCancelable(false);

                builder.setPositiveButton(
                        "OK",
                        (dialog, id) -> {

                        });
                AlertDialog passwordInfo = builder.create();
                passwordInfo.show();
            }
        });

        // Only switching off asks for confirmation. modeWarning either stops the shipment or puts
        // the switch back on, and switching on does not reopen the warning.
        vw_mode_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                modeWarning();
            }
        });

        // Logged before saving, then the alarm service restarts so it runs with the new sync
        // setting; doClearCache toggles this switch too and so also passes through here.
        mAuto_cache_sw.setOnCheckedChangeListener((compoundButton, b) -> {
                    mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Auto sync set to: "+b);
                    mSettings.setAutoCacheSync(b);
                    mSettings.restartAlarmService();
                }
        );

        // Shows or hides the range inputs in step with the stored flag.
        mRange_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Enable range set to: "+b);
            mSettings.seEnableRange(b);
            mRangeLayout.setVisibility(b?View.VISIBLE:View.GONE);
        });

        // Writes the same motion-mode setting that the motion radio group writes.
        mCommune_mode_sw.setOnCheckedChangeListener((compoundButton, b) -> {
            mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Motion mode set to: "+b);
            mSettings.setCommuneModeEnable(b);
        });

        // The stored status is updated before either branch runs. Turning on starts reporting and
        // re-evaluates an enabled time window; turning off stops reporting, cancels the worker and
        // every window alarm, and restores the normal settings when the interval-changed flag is
        // set.
        mTurnOnOff_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSettings.setMaaBStatus(b);
                mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Maab status switched: "+b);
                if (b) {
                    switchMaaBStatus();
                    // Re-evaluation needs the window enabled and at least one stored time present.
                    if(mSettings.isTimeWindowEnable() && !(mSettings.getWakeupDurationEndTime().trim().isEmpty()&&mSettings.getWakeupDurationStartTime().trim().isEmpty())){
                        setTimeWindowPRF();
                    }

                } else {
                    mSettings.turnOffMaaB();
                    mSettings.cancelWorker();
                    cancelAllScheduleTimeWindowWork();
                    // Only an interval-changed state needs restoring; the moving image that marks
                    // it is hidden as well.
                    if(mSettings.isIntervalChanged()){
                        mSettings.setNormalPrfSettings();
                        mMoving_img.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Leaving manual mode clears the temperature and pressure manual flags, then resyncs the
        // checkboxes from settings.
        manual_mode_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mSettings.setManualMode(true);
                    mManual_lay.setVisibility(View.VISIBLE);
                } else {
                    mSettings.setManualMode(false);
                    mManual_lay.setVisibility(View.GONE);
                    mSettings.setTempManualMode(false);
                    mSettings.setPrsManualMode(false);
                    setManualPref();
                }

            }
        });

        mTemp_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isTempManual = b;
            }
        });
        mPrs_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isPrsManual = b;
            }
        });
        // a tap on the right-hand drawable of the logger title shares the log file
        mLogger_title_txt.setOnTouchListener((v, event) -> {
            // Only the finger-up event is acted on, yet every touch returns true, so the text view
            // itself never handles a touch.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int[] location = new int[2];
                mLogger_title_txt.getLocationOnScreen(location);
                // A release in the left compound padding is swallowed; a release in the right
                // padding shares the log file when CommonUtility.isAndroidless10 is true and shows
                // a hint otherwise.
                if (event.getRawX() <= location[0] + mLogger_title_txt.getTotalPaddingLeft()) {
                    return true;
                } else if (event.getRawX() >= location[0] + mLogger_title_txt.getWidth() - mLogger_title_txt.getTotalPaddingRight()) {
                    if(CommonUtility.isAndroidless10())
                        shareLogFile(null);
                    else
                        mSettings.showToast("Pls click on Show files to access");
                    return true;
                }

            }
            return true;
        });
        // set the manual values;
        setManualPref();
        // The listener is already attached, so setting the switch here can fire it, and it only
        // stores the same value again.
        if (mSettings.isManualMode()) {
            manual_mode_switch.setChecked(true);
            mManual_lay.setVisibility(View.VISIBLE);
        } else {
            manual_mode_switch.setChecked(false);
            mManual_lay.setVisibility(View.GONE);
        }
        // Shown as plain numbers; applyManualSettings parses them back as integers.
        mAmb_tmp.setText("" + mSettings.getTempAmbient());
        mAmb_prs.setText("" + mSettings.getPressureAmbient());
        if (mSettings.getFileName() != null)
            mFile_name.setText("Current Log File : " + mSettings.getFileName() + ".txt");
        // Fills the log path label, and on the other storage branch the open button's text,
        // according to CommonUtility.isAndroidless10.
        createFolder();
        keepUpdateCacheStatus();
        // The state listener is attached above, so a selection change here writes the same value
        // back.
        setStateChangeUI();
        // Refreshes the widgets when a configuration update arrives through the messaging service;
        // refreshConfigInfo moves that work to the UI thread.
        MyFirebaseMessagingService.bindConfigListener(() -> {
            Logs.i( "refresh_config","received");
            refreshConfigInfo();
        });

    }

    /**
     * Cancelling matches an alarm by intent component and request code: 1 for the window-start
     * alarms, 0 for the stop alarm armed by reStartStopSchedulerWork.
     */
    private void cancelAllScheduleTimeWindowWork() {

        // Each PendingIntent is rebuilt with the component and request code it was armed with, so
        // cancel finds the matching alarm; a cancel with no matching alarm does nothing.
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), TimeWindowPRFBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),1,intent,PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

        AlarmManager alarmManager1 = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(getApplicationContext(), TimeWindowStartPRFReceiver.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getApplicationContext(),1,intent1,PendingIntent.FLAG_IMMUTABLE);
        alarmManager1.cancel(pendingIntent1);

        AlarmManager alarmManager2 = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(getApplicationContext(), TimeWindowStopPRFReceiver.class);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),0,intent2,PendingIntent.FLAG_IMMUTABLE);
        alarmManager2.cancel(pendingIntent2);
    }

    /**
     * Posts to the UI thread so it can be called from the config listener, whose calling thread
     * this class does not control. It re-reads BLE, the on/off status, the server type, the button
     * values, motion mode and the time window into the widgets.
     */
    private void refreshConfigInfo(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBeaconCb.setChecked(mSettings.isBleOn());
                setBtnText();

                mBeaconCb.setChecked(mSettings.isBleOn());
                mTurnOnOff_sw.setChecked(mSettings.isMaaBOn());

                // The case of the stored type is ignored; any value other than tcp selects UDP.
                if (mSettings.getSendServerType().toLowerCase().equals("tcp"))
                    mTcp_check.setChecked(true);
                else
                   mUdp_check.setChecked(true);

                setMotionUI();
                setTimeWindowUI();

            }
        });

    }

    /**
     * When BLE is wanted but the adapter is off, initBT asks for it to be enabled and setupStuff
     * restarts the service after consent; otherwise the alarm service starts at once.
     */
    private void switchMaaBStatus() {
        boolean isBluetoothEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();

        if(mSettings.isBleOn() && !isBluetoothEnable){
            initBT();
        } else{

            mSettings.startAlarmService();
        }
    }
    /**
     * true shows the moving image and starts its animator; false hides it and cancels the
     * animator. onResume passes the interval-changed flag and motion mode together.
     */
    private  void hideShowAnim(boolean hide){
        mMoving_img.setVisibility(hide?View.VISIBLE:View.GONE);
        if(!hide){
            mMoving_img.getMovingAnimator().cancel();
        } else{
            mMoving_img.getMovingAnimator().start();
        }
    }

    private void setStateChangeUI() {
        if(mSettings.isSendStateChangeMsg()){
            mState_change_yes_rb.setChecked(true);
        } else{
            mState_change_no_rb.setChecked(true);
        }
    }
    /**
     * Syncs the motion radio buttons and the motion settings panel with the stored flag.
     */
    private void setMotionUI() {
        if(mSettings.isCommuneModeEnable()){
            mMotion_yes_rb.setChecked(true);
            mMotion_lay.setVisibility(View.VISIBLE);
        } else{
            mMotion_no_rb.setChecked(true);
            mMotion_lay.setVisibility(View.GONE);
        }
    }

    /**
     * The stored end text is a duration added to the start, not a clock time. Example: start 22:30
     * with 03:00 gives an end of 01:30, which wraps; at 23:00 the start check gives 1 and the
     * window starts now, while at 02:00 the checks give -1 and 1 and only the daily schedule is
     * set.
     */
    private void setTimeWindowPRF() {
        Calendar calendar = Calendar. getInstance();

        // Only hours and minutes take part, so checkTimings parses every time onto the same date
        // and compares time of day alone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String currentTime = sdf.format(calendar. getTime()) ;
        // 1 when now is after the start, 0 when equal, -1 when before.
        int returnValue = checkTimings( currentTime, mSettings.getWakeupDurationStartTime(), "HH:mm");
        Log.e("mSettings","else --currentTime=>"+currentTime);
        Log.e("mSettings","else --currentTime=>"+mSettings.getWakeupDurationStartTime());

        String[] endTimeArr = mSettings.getWakeupDurationEndTime().split("[:]",0);

        int endTimeHRS = Integer.parseInt(endTimeArr[0]);
        int endTimeMins = Integer.parseInt(endTimeArr[1]);

        String[] startTimeArr = mSettings.getWakeupDurationStartTime().split("[:]",0);

        int startTimeHRS = Integer.parseInt(startTimeArr[0]);
        int startTimeMins = Integer.parseInt(startTimeArr[1]);
        String newTime;
        // LocalTime arithmetic wraps at midnight, so 22:30 plus 3 hours is 01:30 rather than
        // 25:30.
        LocalTime now = LocalTime.of(startTimeHRS, startTimeMins) ;
        LocalTime newT = now.plusHours(endTimeHRS) ;
        LocalTime newTX = newT.plusMinutes(endTimeMins) ;
        System.out.println(newTX) ;
        // LocalTime prints as HH:mm when seconds are zero, the form that checkTimings and
        // prfTimeWindowRestart parse.
        newTime = String.valueOf(newTX); ;
        System.out.println(newTX) ;
        Log.e("mSettings","after adding end Time --newTime=>"+newTX);

        // -1 while now is still before the computed end.
        int returnValueEndTime = checkTimings( currentTime, newTime, "HH:mm");
        // When now is at or after the start and before the computed end, the faster interval
        // starts at once; otherwise (before the start or after the end) only the repeating daily
        // schedule is set. An end that wraps past midnight is earlier than the start, so then
        // either side of midnight is inside.
        boolean wrapsMidnight = newTX.isBefore(now);
        // Example without a wrap: start 09:00 plus 02:30 ends at 11:30; at 10:00 the checks give 1
        // and -1, so the window starts now, while at 12:00 they give 1 and 1 and only the schedule
        // is set.
        if(wrapsMidnight ? (returnValue==1||returnValue==0||returnValueEndTime==-1) : ((returnValue==1||returnValue==0) && returnValueEndTime==-1)){
            prfTimeWindowRestart(newTime);
        } else{
            // Outside the window, only the daily repeating schedule is set, so the next window
            // begins without this screen.
            CommonUtility.setRepeatedScheduled(this,startTimeHRS,startTimeMins,endTimeHRS,endTimeMins);
        }
    }

    /**
     * Saves the current interval as the default, applies the window interval, restarts the service
     * and sets the changed flag, then arms the stop alarm at newTime.
     */
    private void prfTimeWindowRestart(String newTime) {
        Log.e("restart_prf","Restart SchedulePeriodicWork Work Started--");
        // The guard keeps a second call during one window from saving the window interval over the
        // real default.
        if(!mSettings.isIntervalChanged() && mSettings.isTimeWindowEnable())  {
            Logger.log("<----------Restart SchedulePeriodicWork Work Started--------->");
            mSettings.setDefaultPeriodicLocationAlarmInterval(mSettings.getPeriodicLocationAlarmInterval());
            mSettings.setPeriodicLocationAlarmInterval(mSettings.getWakeupDurationAlarmInterval());
            mSettings.restartAlarmService();
            mSettings.setChangeInterval(true);

            try {
                // newTime is HH:mm, e.g. 01:30 arms the stop for hour 1, minute 30, today or
                // tomorrow.
                String[] terminateTimeArr = newTime.split("[:]", 0);
                int hr = Integer.parseInt(terminateTimeArr[0]);
                int mint = Integer.parseInt(terminateTimeArr[1]);
                reStartStopSchedulerWork(SettingActivity.this, hr, mint);
            }catch (Exception e){
                e.printStackTrace();
                Logs.e("onReceive","Exception found .");

            }
        }
    }

    /**
     * The duration text, e.g. 2:30, is shown as 2 hours and 30 minutes after the start time; a
     * parse failure leaves the label unchanged.
     */
    private void setTimeWindowUI() {
        if(mSettings.isTimeWindowEnable()){
            tw_rb_yes.setChecked(true);
            mTimeWindow_lay.setVisibility(View.VISIBLE);
            if((!mSettings.getWakeupDurationStartTime().trim().isEmpty())&&(!mSettings.getWakeupDurationEndTime().trim().isEmpty())){
                try {
                    String[] endTime = mSettings.getWakeupDurationEndTime().split("[:]",0);
                    int  endHR = Integer.parseInt(endTime[0]);
                    int endMin = Integer.parseInt(endTime[1]);
                    String startTime = mSettings.getWakeupDurationStartTime();
                    txt_time_window.setText("Time Mode will be start at "+startTime+" and run till next "+endHR+" hour and "+endMin+" minute");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        } else{
            tw_rb_no.setChecked(true);
            mTimeWindow_lay.setVisibility(View.GONE);
        }
    }

    private void showTravelHint(boolean show){
        if(show){
            mInteval_travel_hint_txt.setVisibility(View.VISIBLE);
            mInteval_hint_txt.setVisibility(View.GONE);

        } else{
            mInteval_travel_hint_txt.setVisibility(View.GONE);
            mInteval_hint_txt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Parses both texts with the pattern, which puts them on the same date, and reduces compareTo
     * to -1, 0 or 1; e.g. 10:15 against 09:00 gives 1. When either text cannot be parsed the
     * result stays at its starting 0.
     */
    private int checkTimings(String time1, String time2, String pattern) {

        int returnValue = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        try {
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);

            System.out.println(date1.after(date2));
            Logs.e("date_config", "------->" + date1.after(date2));
            int time1is2 = date1.compareTo(date2);

            Logs.i("date_config", "time1 is before time1==>"+time1is2);
            returnValue = time1is2;

            if (time1is2 == -1) {
                returnValue = time1is2;
                Logs.i("date_config", "time1 is before time1 ###############");
            }

            else if(time1is2 == 0){
                returnValue = time1is2;
            } else returnValue =1;

            System.out.println(date2.compareTo(date1));
            Logs.i("date_config", "date1 is after date2==>"+date1.compareTo(date2));
            Date date3 = sdf.parse(time1);
            System.out.println(date1.compareTo(date3));

            Logs.i("date_config", "equal==>"+date1.compareTo(date3));

        } catch (ParseException e) {
            // an unparsable time keeps the result computed so far
        }
        Logs.i("date_config", "");
        Logs.e("date_config", "returnValue---->"+returnValue);

        return returnValue;
    }

    private int checkTestTimings(String time1, String time2, String pattern) {

        int returnValue = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        try {
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);

            System.out.println(date1.after(date2));
            Logs.e("date_config", "------->" + date1.after(date2));
            int time1is2 = date1.compareTo(date2);

            Logs.i("date_config", "time1 is before time1==>"+time1is2);
            returnValue = time1is2;

            if (time1is2 == -1) {
                returnValue = time1is2;
                Logs.i("date_config", "time1 is before time1 ###############");
            }

            else if(time1is2 == 0){
                returnValue = time1is2;
            } else returnValue =1;

            System.out.println(date2.compareTo(date1));
            Logs.i("date_config", "date1 is after date2==>"+date1.compareTo(date2));
            Date date3 = sdf.parse(time1);
            System.out.println(date1.compareTo(date3));

            Logs.i("date_config", "equal==>"+date1.compareTo(date3));

        } catch (ParseException e) {
            // an unparsable time keeps the result computed so far
        }

        return returnValue;
    }


    /**
     * Syncs the three checkboxes from the stored flags; their listeners then update isTempManual
     * and isPrsManual.
     */
    public void setManualPref() {
        mTemp_manual.setChecked(mSettings.isTempManualMode());
        mPrs_manual.setChecked(mSettings.isPrsManualMode());
        mGas_manual.setChecked(mSettings.isGasManualMode());
    }

    /**
     * Row click handlers forward to the switch with performClick, so its listener runs just as if
     * the switch itself were tapped.
     */
    public void enableAutoSyncClick(View view) {
        mAuto_cache_sw.performClick();
    }

    public void enableRangeClick(View view) {
        mRange_switch.performClick();
    }

    /**
     * The toast shows whether or not a listener is bound.
     */
    public void syncCacheClick(View view) {
        mSettings.showToast("Cache sync started!!");

        if(cacheSyncListener!=null){
            cacheSyncListener.syncMessages();
        }
    }
    /**
     * Custom confirmation with a transparent window background that cannot be cancelled by back;
     * the message text is hidden, so only the title is shown.
     */
    public void clearCacheClick(View view){

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(this);

        View v = inflater.inflate(R.layout.confirmation_dialogue, null);

        dialog.setCancelable(false);

        dialog.setView(v);

        Button okBtn = v.findViewById(R.id.ok_txt);

        Button cancelBtn = v.findViewById(R.id.cancel_txt);

        TextView msg = v.findViewById(R.id.message);

        TextView title = v.findViewById(R.id.title);

        title.setText("Are you sure you want to\n clear the cache?");
        msg.setText("Auto sync will be toggled to original mode after cache is cleared. It will be temporarily disabled until process is completed.");

        msg.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(btn -> dialog.dismiss());

        okBtn.setOnClickListener(btn -> {
            doClearCache();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Auto sync is switched off while unsent packets are deleted on the executor, then switched
     * back on the main thread if it was on; each switch change runs the auto-sync listener, which
     * stores the value and restarts the alarm service.
     */
    private void doClearCache() {
        CommonDialogUtility.showProgressDialog(this, "Clearing cache...", false);
        isAutoSyncUnable = mAuto_cache_sw.isChecked();
        if (isAutoSyncUnable)
            mAuto_cache_sw.setChecked(false);

        mSettings.stopSyncCacheMessages();
        executor.execute(() -> {
            // The database work stays off the main thread; the view updates are posted back
            // through handler.
            BeeLocationPacketDB.deleteUnSent();
            handler.post(() -> {
                // Reads the field recorded before the deletion started, so auto sync returns to
                // its earlier state.
                if (isAutoSyncUnable) {
                    mAuto_cache_sw.setChecked(true);
                }
                CommonDialogUtility.hideProgressDialog();
            });
        });
    }

    /**
     * The default interval is stored in ms and shown in whole minutes, e.g. 300000 shows 5 min;
     * the tooltip hides on tap or after 5000 ms.
     */
    public void intervalInfoClick(View view) {
        mTooltip = ViewTooltip.on(mInteval_travel_hint_txt)
                .position(ViewTooltip.Position.RIGHT)
                .text("Device is running in Motion mode. So Whenever device is in commute, Automatically device default PRF change to 1 min. Default PRF is "+(mSettings.getDefaultPeriodicLocationAlarmInterval()/60000)+" min of this device.")
                .duration(5000)
                .color(getResources().getColor(R.color.cyan_700))
                .clickToHide(true)
                .show();
    }

    public void manualClick(View view) {
        manual_mode_switch.performClick();
    }

    /**
     * Each value is required only when its checkbox is ticked. The checks run temperature,
     * pressure, gas, and the first failure shows its message and stops. Only the temperature and
     * pressure values are stored, as integers, while all three flags are saved.
     */
    public void applyManualSettings(View view) {
        String amb_tmp = mAmb_tmp.getText().toString().trim();
        String amb_Prs = mAmb_prs.getText().toString().trim();
        String amb_Gas = mAmb_gas.getText().toString().trim();

        // The nesting gives the error order: e.g. with temperature ticked and empty, the
        // temperature message shows even if pressure is also missing.
        if (!amb_tmp.equals("") || !mTemp_manual.isChecked()) {
            if (!amb_Prs.equals("") || !mPrs_manual.isChecked()) {
                if (!amb_Gas.equals("") || !mGas_manual.isChecked()) {

                    if (mTemp_manual.isChecked()) {
                        mSettings.setTempAmbient(Integer.valueOf(amb_tmp));
                    }
                    if (mPrs_manual.isChecked()) {
                        mSettings.setPressureAmbient(Integer.valueOf(amb_Prs));
                    }

                    mSettings.setPrsManualMode(mPrs_manual.isChecked());
                    mSettings.setTempManualMode(mTemp_manual.isChecked());
                    mSettings.setGasManualMode(mGas_manual.isChecked());


                    Logger.log("Manual Mode Enabled!! Where Ambient Temp. is "+amb_tmp+", And Ambient Prs. is "+ amb_Prs +". Status of Consideration Temp= "+isTempManual+" And Prs="+isPrsManual);
                    mSettings.showToast("Changes apply successfully !!");
                } else
                    CommonDialogUtility.ShowDialog(SettingActivity.this, "Please enter Gas value !!");
            } else
                CommonDialogUtility.ShowDialog(SettingActivity.this, "Please enter Pressure value !!");
        } else {
            CommonDialogUtility.ShowDialog(SettingActivity.this, "Please enter Temperature value !!");
        }
    }

    /**
     * Cancel keeps the shipment running and turns the switch back on; submit marks the shipment
     * stopped and unscheduled, logs it and completes it. Back does not dismiss the dialog.
     */
    public void modeWarning() {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.mode_warnig_dialogue, null);
        builder.setCancelable(false);
        builder.setView(view);
        builder.getWindow().setBackgroundDrawable(d);

        TextView submit = view.findViewById(R.id.submit_otp);
        TextView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setIsShipmentRunning(true);
                vw_mode_switch.setChecked(true);
                builder.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettings.setIsShipmentRunning(false);
                vw_mode_switch.setChecked(false);
                mSettings.setIsShipmentScheduled(false);
                mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Manually stopped VW mode");
                mSettings.doneShipment();

                builder.dismiss();
            }
        });

        builder.show();
    }

    public void beaconClick(View v) {
        mBeaconCb.performClick();
    }

    public void communeModeClick(View v) {
        mCommune_mode_sw.performClick();
    }

    /**
     * The title and button labels come from the caller, while the choice list is fixed to Short
     * and Detailed. A pick is stored at once, before any button is pressed, and nothing is
     * preselected, so OK without a pick keeps the previous send type. A null listener gives
     * buttons that only dismiss.
     */
    public void showDialog(Context context, final String title, final String[] btnText, DialogInterface.OnClickListener listener) {
        CharSequence charSequence[] = { "Short", "Detailed"};
        DialogInterface.OnClickListener onClickListener = listener;
        if (listener == null)
            onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setSingleChoiceItems(charSequence, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Logs.i("beac_check","in Dia. Click "+item);
                // Item 0, Short, stores SN; item 1, Detailed, stores S2.
                if(item == 0){
                    mSettings.setBleSendType("SN");
                } else
                mSettings.setBleSendType("S2");
            }
        });

        builder.setPositiveButton(btnText[0], onClickListener);
        // An array with one label gives only a positive button.
        if (btnText.length != 1)
            builder.setNegativeButton(btnText[1], onClickListener);
        // Back or a tap outside counts as the second button, so the caller can undo its change.
        if (listener != null)
            builder.setOnCancelListener(dialog -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));

        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void clickEdit(View v) {
        startActivity(new Intent(this, ChangeServerActivity.class));
    }

    public void changeClick(View v) {
        mWeb_et.setText("");
        changeServerAddres(null);
        mServer_lay.setVisibility(View.GONE);
    }

    public void deviceDetail(View v) {
        startActivity(new Intent(this, DetailsActivity.class));
    }

    /**
     * A press outside the focused text field drops its focus and hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        // While a tooltip is on screen the touch only removes it and is consumed, so it does not
        // reach the widget underneath.
        if (mTooltip != null && mTooltip.isShown()) {
            ViewGroup viewGroup = (ViewGroup) mTooltip.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mTooltip);
                mTooltip = null;
            }
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    public void changeServerAddres(View v) {

    }

    public void changeInterval(View v) {
        Logs.i("server_link",mSettings.getListener()+" link");
        showIntervalChangeBottomsheet();
        Logs.i("server_link",mSettings.getListener()+" link");
    }

    public void setAlertCountClick(View v) {
        showAlertCountDialogue();
    }

    public void setItineraryClick(View v) {
        showItineraryDialogue();
    }


    public void scanCountClick(View v) {
        showScanCountDialogue();
    }

    public void minRangeButtonClick(View v) {
        showMinRangeDialogue();
    }
    public void maxRangeButtonClick(View v) {
        showMaxRangeDialogue();
    }

    public void changeDeviceSize(View v) {
        showDeviceCountDialogue();
    }

    public void turnOffSwitchClick(View view) {
        mTurnOnOff_sw.performClick();
    }

    public void setCacheLimitClick(View v) {
        showCacheLimitDialogue();
    }

    public void setSyncFreqClick(View v) {
        showSyncFreqDialogue();
    }

    public void setMessageCountClick(View v) {
        showMessageCountDialogue();
    }

    public void setFCMTokenClick(View v) {
        showFCMTokenDialogue();
    }
    public void sendTestClick(View v) {
        mSettings.showToast("sending test message...");
        mSettings.setSendTest(true);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        startService(new Intent(this, LocationCoreService.class));
    }
    /**
     * Input is in minutes and stored in ms, e.g. 5 becomes 300000; an empty field leaves the
     * dialog open.
     */
    public void intervalDialogue() {
        final AlertDialog builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                .create();
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_interval, null);
        final EditText input = (EditText) view.findViewById(R.id.receipt_number);
        final Button cancel = (Button) view.findViewById(R.id.cancel);
        final Button apply = (Button) view.findViewById(R.id.apply);

        builder.setView(view);

        input.setText(String.valueOf(mSettings.getPeriodicLocationAlarmInterval()/60000));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!(input.getText().toString().equals("")))
                {
                    String intTime = input.getText().toString();
                    mSettings.setPeriodicLocationAlarmInterval(Long.valueOf(intTime) * 60 * 1000);
                    Logs.i("mint_intrvl", Long.valueOf(intTime) * 60 * 1000 + " Apply "+intTime);

                    mSettings.restartAlarmService();

                    setBtnText();
                    builder.dismiss();

                }

            }
        });


        builder.show();
    }
    /**
     * Opens a 12-hour picker at the current time; the choice goes into startTimeHR and
     * startTimeMin and is shown zero-padded through getDateString.
     */
    private void pickTime() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                       // Unpadded H:m text, e.g. 9:5, which getDateString reads from this field.
                       dateString = "";
                       dateString = "" + hourOfDay + ":" + minute;

                        Logs.e("date_check", hourOfDay+" hr : "+minute);
                        Logs.e("date_check= startTime=>", dateString.toString());

                        startTimeHR=hourOfDay;
                        startTimeMin=minute;



                        startTime.setText(getDateString(dateString));

                    }
                }, mHour, mMinute, false);

        dateString = "";
        timePickerDialog.show();
    }
    /**
     * Opens a 24-hour picker at 0:00, because the value is a duration in hours and minutes that
     * setTimeWindowPRF adds to the start; the text stays unpadded, e.g. 2:30.
     */
    private void pickEndTime() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                       dateFrom = "";

                       dateFrom = "" + hourOfDay + ":" + minute;

                        Logs.e("date_check", hourOfDay+" hr : "+minute);

                        endTimeHR=hourOfDay;
                        endTimeMin=minute;

                        endTime.setText(dateFrom);
                    }
                }, 0, 0, true);

        dateFrom = "";
        timePickerDialog.show();
        timePickerDialog.setTitle("Please Select End Time (In Hours)");
    }

    /**
     * Parses dateString with DATE_FORMAT and formats it again, which pads single digits, e.g. 9:5
     * becomes 09:05; a parse failure returns an empty string.
     */
    private String getDateString(String date){
        String dateToReturn="";

        SimpleDateFormat  format = new SimpleDateFormat(DATE_FORMAT);
        Date dateFte = null;
        try {

            dateFte = format.parse(dateString);

            dateToReturn=format.format(dateFte).toString();
            Logs.i("date_check",dateFte.toString()+" :: "+dateFte.getTime()+" >> "+format.format(dateFte));

        } catch (ParseException e) {
            Logs.e("date_check",e.toString());
            e.printStackTrace();
        }
        return dateToReturn;
    }
    /**
     * Prefilled from the button's current text; any non-empty number, zero included, is stored as
     * the BLE device count.
     */
    private void showDeviceCountDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set BLE Count");
        textInputLayout.setHint("Set max BLE count");
        min_project_edt.setText(mBle_count_btn.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String intTime = min_project_edt.getText().toString();
                        Logs.i("mint_intrvl", intTime+" BLE count");
                        mSettings.setBLEDeviceCount(Integer.valueOf(intTime));
                        setBtnText();
                        mBottomSheetDialog.dismiss();

                    } else{
                        mSettings.showToast("Count should not be blank !!");

                    }

                }
        );
        // show dialog box
        mBottomSheetDialog.show();
    }
    /**
     * Timeout in seconds; blank and zero are refused and keep the sheet open.
     */
    private void showItineraryDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set Itinerary Message time out");
        textInputLayout.setHint("In seconds");
        min_project_edt.setText(mItinerary_btn.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String intTime = min_project_edt.getText().toString();
                        Logs.i("mint_intrvl", intTime+" BLE count");
                        int time = Integer.parseInt(intTime);
                        if(time==0){
                            mSettings.showToast("Should not be Zero !!");
                        } else {
                            mSettings.setItineraryMessageTimeOut(time);
                            setBtnText();
                            mBottomSheetDialog.dismiss();
                        }


                    } else{
                        mSettings.showToast("Count should not be blank !!");

                    }

                }
        );
        // show dialog box
        mBottomSheetDialog.show();
    }
    /**
     * Blank and zero are refused; any other integer is stored as the waypoint scan count.
     */
    private void showScanCountDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set waypoint scan counts");
        textInputLayout.setHint("Enter number");
        min_project_edt.setText(mScan_counts.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        int count = Integer.parseInt(min_project_edt.getText().toString());
                        if(count==0){
                            mSettings.showToast("Should not be Zero !!");
                        } else {
                            mSettings.setWaypointScanCount(count);
                            setBtnText();
                            mBottomSheetDialog.dismiss();
                        }


                    } else{
                        mSettings.showToast("Count should not be blank !!");

                    }

                }
        );
        // show dialog box
        mBottomSheetDialog.show();
    }
    /**
     * Accepts only -99 to -1 and strictly below the stored maximum, e.g. with a maximum of -60,
     * -70 is stored and -50 refused. Positive input fails the first check and the range check
     * covers the rest.
     */
    private void showMinRangeDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set min range");
        textInputLayout.setHint("Enter RSSI");
        min_project_edt.setText(mMin_range.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        int minrssi = Integer.parseInt(min_project_edt.getText().toString());
                        if(minrssi>0){
                            mSettings.showToast("Invalid inputs");
                        } else {
                            if(minrssi<=-1 && minrssi>=-99 && minrssi<mSettings.getMaxRssi()){
                                mSettings.setMinRssi(minrssi);
                                setBtnText();
                                mBottomSheetDialog.dismiss();

                            } else{
                                mSettings.showToast("Invalid inputs");

                            }

                        }



                    } else{
                        mSettings.showToast("Count should not be blank !!");

                    }

                }
        );
        // show dialog box
        mBottomSheetDialog.show();
    }
    /**
     * Counterpart of the min-range sheet: -99 to -1 and strictly above the stored minimum, e.g.
     * with a minimum of -80, -60 is stored and -85 refused.
     */
    private void showMaxRangeDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set max range");
        textInputLayout.setHint("Enter RSSI");
        min_project_edt.setText(mMax_range.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        int maxRssi = Integer.parseInt(min_project_edt.getText().toString());
                        if(maxRssi>0){
                            mSettings.showToast("Invalid inputs");
                        } else {
                            if(maxRssi<=-1 && maxRssi>=-99 && maxRssi>mSettings.getMinRssi()){
                                mSettings.setMaxRssi(maxRssi);
                                setBtnText();
                                mBottomSheetDialog.dismiss();

                            } else{
                                mSettings.showToast("Invalid inputs");

                            }

                        }



                    } else{
                        mSettings.showToast("Count should not be blank !!");

                    }

                }
        );
        // show dialog box
        mBottomSheetDialog.show();
    }
    /**
     * Blank and zero are refused; otherwise the count is stored and the button text refreshed.
     */
    private void showAlertCountDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set Alerts Count");
        textInputLayout.setHint("Set max Alerts count");
        min_project_edt.setText(mAlert_btn.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String intTime = min_project_edt.getText().toString();
                        Logs.i("mint_intrvl", intTime+" BLE count");
                        int timeUpdate = Integer.parseInt(intTime);
                        if(timeUpdate==0) {
                            mSettings.showToast("Count should not be Zero !!");
                        } else {
                            mSettings.setAlertsCount(timeUpdate);
                            setBtnText();
                            mBottomSheetDialog.dismiss();
                        }


                    } else{
                        mSettings.showToast("Count should not be blank !!");

                    }

                }
        );
        // show dialog box
        mBottomSheetDialog.show();
    }

    /**
     * Input is in minutes and stored in ms, e.g. 2 gives 120000. With the interval-changed flag
     * set, the value is written to the current interval and the service restarts; otherwise only
     * the stored motion interval changes.
     */
    public void showMotionIntervalChangeBottomsheet(View view) {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set Motion PRF");

        min_project_edt.setText(String.valueOf(mSettings.getMotionPeriodicLocationAlarmInterval()/60000));


        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String intTime = min_project_edt.getText().toString();
                 if(mSettings.isIntervalChanged()){

                     mSettings.setPeriodicLocationAlarmInterval(Long.valueOf(intTime) * 60 * 1000);
                     mSettings.restartAlarmService();
                 } else {

                     mSettings.setMotionPeriodicLocationAlarmInterval(Long.valueOf(intTime) * 60 * 1000);

                 }
                        Logger.log("Motion mode PRG set to: "+intTime);
                        mSettings.saveLogsInDB(BeeLogDB.TYPE_INFO, "Motion mode PRG set to: "+intTime);
                        Logs.i("mint_intrvl", Long.valueOf(intTime) * 60 * 1000 + " Apply "+intTime);

                        setBtnText();
                        mBottomSheetDialog.dismiss();

                    } else mSettings.showToast("PRF should not be blank !!");

                }
        );

        mBottomSheetDialog.show();
    }

    /**
     * Collects a start time, a duration and an interval in minutes for the time window. Apply
     * needs all three, stores them, parses the times into the start and end fields and hands those
     * to CommonUtility to schedule the first run and the daily repeat.
     */
    public void showUserSelectInterval() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_select_time_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        // Stored times are shown when present, so reopening the sheet edits the saved window.
        startTime = bottomSheetLayout.findViewById(R.id.start_time);
        endTime = bottomSheetLayout.findViewById(R.id.end_time);

        if(!mSettings.getWakeupDurationStartTime().trim().isEmpty())
            startTime.setText(mSettings.getWakeupDurationStartTime());

        if(!mSettings.getWakeupDurationEndTime().trim().isEmpty())
            endTime.setText(mSettings.getWakeupDurationEndTime());

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        min_project_edt.setText(tw_interval_btn.getText().toString());
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime();
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickEndTime();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel with either stored time still empty flips the group to No, whose listener
                // disables the window again.
                if(mSettings.getWakeupDurationEndTime().trim().isEmpty()||mSettings.getWakeupDurationStartTime().trim().isEmpty()){
                    tw_rb_no.setChecked(true);
                }
                mBottomSheetDialog.dismiss();
            }
        }
        );

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (!(min_project_edt.getText().toString().equals(""))) {
                    if (!(startTime.getText().toString().isEmpty() || endTime.getText().toString().isEmpty())) {
                        String intTime = min_project_edt.getText().toString();


                        // Minutes to ms, e.g. 15 gives 900000.
                        mSettings.setWakeupDurationAlarmInterval(Long.valueOf(intTime) * 60 * 1000);
                        mSettings.setKeyWakeupDurationStartTime(startTime.getText().toString());
                        mSettings.setKeyWakeupDurationEndTime(endTime.getText().toString());

                            tw_interval_btn.setText(String.valueOf(mSettings.getWakeupDurationAlarmInterval() / 60000));
                        // If parsing fails, the fields keep their earlier values and those are the
                        // ones scheduled.
                        try {
                            String startTimeTxt = startTime.getText().toString().trim();
                            String[] startTimeArr = startTimeTxt.split("[:]", 0);

                             startTimeHR = Integer.parseInt(startTimeArr[0]);
                             startTimeMin = Integer.parseInt(startTimeArr[1]);

                            startTimeTxt = endTime.getText().toString().trim();
                            startTimeArr = startTimeTxt.split("[:]", 0);

                             endTimeHR = Integer.parseInt(startTimeArr[0]);
                             endTimeMin = Integer.parseInt(startTimeArr[1]);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        txt_time_window.setText("Time Mode will be start at "+startTime.getText().toString()+" and run till next "+endTimeHR+" hour and "+endTimeMin+" minute");
                        // Both calls take the start and the duration; setRepeatedScheduled is the
                        // same call setTimeWindowPRF makes when now is outside the window.
                        CommonUtility.scheduleWork(SettingActivity.this,startTimeHR,startTimeMin,endTimeHR,endTimeMin);
                        CommonUtility.setRepeatedScheduled(SettingActivity.this,startTimeHR,startTimeMin,endTimeHR,endTimeMin);

                        mBottomSheetDialog.dismiss();

                    } else mSettings.showToast("Please Select Start or End Time !!");
                } else mSettings.showToast("PRF should not be blank !!");

            }
        }
        );

        mBottomSheetDialog.show();
    }


    /**
     * With the interval-changed flag set, the value replaces only the saved default that is
     * restored later, leaving the current interval alone; otherwise it becomes the current
     * interval and the service restarts. Minutes become ms, e.g. 10 gives 600000.
     */
    private void showIntervalChangeBottomsheet() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        min_project_edt.setText(mInterva_btn.getText().toString());

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String intTime = min_project_edt.getText().toString();
                        if(mSettings.isIntervalChanged()){
                            mSettings.setDefaultPeriodicLocationAlarmInterval(Long.valueOf(intTime) * 60 * 1000);

                        } else {
                            mSettings.setPeriodicLocationAlarmInterval(Long.valueOf(intTime) * 60 * 1000);
                            mSettings.restartAlarmService();
                        }
                        Logs.i("mint_intrvl", Long.valueOf(intTime) * 60 * 1000 + " Apply "+intTime);

                        setBtnText();
                        mBottomSheetDialog.dismiss();

                    } else mSettings.showToast("PRF should not be blank !!");

                }
            }
        }
        );

        mBottomSheetDialog.show();
    }
    /**
     * Parsed as a long; blank and zero are refused.
     */
    private void showCacheLimitDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set Cache Limit");
        textInputLayout.setHint("Enter Limit");
        min_project_edt.setText(mCache_limit_btn.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String limit = min_project_edt.getText().toString();
                        Logs.i("Max Cache Limit", limit);
                        long limitInVal = Long.parseLong(limit);
                        if(limitInVal==0) {
                            mSettings.showToast("Limit should not be Zero !!");
                        } else {
                            mSettings.setMaxCacheLimit(limitInVal);
                            setBtnText();
                            mBottomSheetDialog.dismiss();

                        }



                    } else mSettings.showToast("Limit should not be blank !!");

                }
        );

        mBottomSheetDialog.show();
    }
    /**
     * The minutes are stored as entered, not converted to ms as the interval sheets do.
     */
    private void showSyncFreqDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set Sync Frequency");
        textInputLayout.setHint("Enter Minutes");
        min_project_edt.setText(mSync_freq_btn.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String frequency = min_project_edt.getText().toString();
                        Logs.i("Sync Frequency in minutes", frequency);
                        long syncFrequency = Long.parseLong(frequency);
                        if(syncFrequency==0) {
                            mSettings.showToast("Sync Frequency should not be Zero !!");
                        } else {
                            mSettings.setSyncFrequency(syncFrequency);
                            setBtnText();
                            mBottomSheetDialog.dismiss();

                        }



                    } else mSettings.showToast("Sync Frequency should not be blank !!");

                }
        );

        mBottomSheetDialog.show();
    }
    /**
     * Message count per sync frequency; blank and zero are refused.
     */
    private void showMessageCountDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        textView.setText("Set Message count");
        textInputLayout.setHint("Enter count");
        min_project_edt.setText(mMsg_count_btn.getText().toString());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String msgCount = min_project_edt.getText().toString();
                        Logs.i("Message Count per frequency", msgCount);
                        int count = Integer.parseInt(msgCount);
                        if(count==0) {
                            mSettings.showToast("Count should not be Zero !!");
                        } else {
                            mSettings.setSyncMsgCount(count);
                            setBtnText();
                            mBottomSheetDialog.dismiss();
                        }



                    } else mSettings.showToast("Count should not be blank !!");

                }
        );
        mBottomSheetDialog.show();
    }
    /**
     * A typed token is stored as entered. Refresh swaps the button for a progress bar until
     * FCMTokenRefresh reports back.
     */
    private void showFCMTokenDialogue() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.dialog_interval, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(
                SettingActivity.this, R.style.BottomSheetDialogTheme);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetLayout);

        final TextInputEditText min_project_edt = (TextInputEditText) bottomSheetLayout.findViewById(R.id.min_input);
        TextView textView = bottomSheetLayout.findViewById(R.id.textview);
        TextInputLayout textInputLayout = bottomSheetLayout.findViewById(R.id.inputlayout);
        Button negative = bottomSheetLayout.findViewById(R.id.cancel);
        Button positive = bottomSheetLayout.findViewById(R.id.apply);
        Button refresh = bottomSheetLayout.findViewById(R.id.refresh);
        ProgressBar mProgressbar = bottomSheetLayout.findViewById(R.id.pbRefresh);
        refresh.setVisibility(View.VISIBLE);

        textView.setText("Set FCM Token");
        textInputLayout.setHint("Enter FCM Token");
        min_project_edt.setText(mSettings.getFcmToken());

        negative.setOnClickListener((v) -> mBottomSheetDialog.dismiss());

        positive.setOnClickListener((v) -> {

                    if (!(min_project_edt.getText().toString().equals(""))) {
                        String fcmToken = min_project_edt.getText().toString();
                        Logs.i("FCM Token", fcmToken);
                        if(fcmToken.isEmpty()) {
                            mSettings.showToast("Token can't be empty!!");
                        } else {
                            mSettings.setFcmToken(fcmToken);
                            setBtnText();
                            mBottomSheetDialog.dismiss();
                        }



                    } else mSettings.showToast("Token should not be blank !!");

                }
        );

        // The callback shows the token now in settings in both the sheet and the screen field,
        // then closes the sheet.
        refresh.setOnClickListener(view -> {
            mProgressbar.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            new FCMTokenRefresh(this, () -> {
                mProgressbar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                min_project_edt.setText(mSettings.getFcmToken());
                mFcmToken.setText(mSettings.getFcmToken());
                mBottomSheetDialog.dismiss();
            }).checkToken();
        });

        mBottomSheetDialog.show();
    }

    /**
     * Integer ms-to-minute division truncates, e.g. 90000 ms shows 1.
     */
    public void setBtnText() {
        mBle_count_btn.setText("" + mSettings.getBLEDeviceCount());
        mAlert_btn.setText("" + mSettings.getAlertsCount());
        mItinerary_btn.setText("" + mSettings.getItineraryMessageTimeOut());
        mScan_counts.setText("" + mSettings.getWaypointScanCount());
        mMin_range.setText("" + mSettings.getMinRssi());
        mMax_range.setText("" + mSettings.getMaxRssi());
        mCache_limit_btn.setText("" + mSettings.getMaxCacheLimit());
        mSync_freq_btn.setText("" + mSettings.getSyncFrequency());
        mMsg_count_btn.setText("" + mSettings.getSyncMsgCount());
        mFcmToken.setText(mSettings.getFcmToken());
        // While the interval-changed flag is set, the button shows the saved default, the interval
        // that is restored later, rather than the current one.
        if (mSettings.isIntervalChanged())
            mInterva_btn.setText(String.valueOf(mSettings.getDefaultPeriodicLocationAlarmInterval()/60000));
        else
            mInterva_btn.setText(String.valueOf(mSettings.getPeriodicLocationAlarmInterval()/60000));

        tw_interval_btn.setText(String.valueOf(mSettings.getWakeupDurationAlarmInterval() / 60000));
        mMotion_invl_btn.setText(String.valueOf(mSettings.getMotionPeriodicLocationAlarmInterval()/60000));
    }

    /**
     * Working copies edited by the clear-logs dialog; they reach settings only on OK.
     */
    private String logTime = "", logType = "";
    /**
     * OK with auto clear on saves the chosen period with type ALL; with it off, 0 Days and the
     * chosen type are saved. Either way ClearLogWorker is started.
     */
    public void clearLogsClick(View view) {
        logTime = mSettings.getLogDeleteTime();
        logType = mSettings.getLogDeleteType();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_clear_logs, null);
        alertDialog.setView(layout);
        alertDialog.setCancelable(true);

        Dialog dlg = alertDialog.create();

        SwitchCompat swOption = layout.findViewById(R.id.swOption);
        AppCompatButton btnCancel = layout.findViewById(R.id.btnCancel);
        AppCompatButton btnOk = layout.findViewById(R.id.btnOk);

        LinearLayout llOption = layout.findViewById(R.id.llOption);
        AppCompatTextView tvDurarion = llOption.findViewById(R.id.tvDuration);
        AppCompatSpinner spDays = llOption.findViewById(R.id.spDays);
        AppCompatTextView tvClear = llOption.findViewById(R.id.tvClear);
        RadioGroup rgOption = llOption.findViewById(R.id.rgOption);

        // Each toggle shows one panel, hides the other and fills the visible one from the working
        // copies.
        swOption.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                tvDurarion.setVisibility(View.VISIBLE);
                spDays.setVisibility(View.VISIBLE);
                setLogSpinner(spDays);
                tvClear.setVisibility(View.GONE);
                rgOption.setVisibility(View.GONE);
            } else {
                tvClear.setVisibility(View.VISIBLE);
                rgOption.setVisibility(View.VISIBLE);
                setLogType(rgOption);
                tvDurarion.setVisibility(View.GONE);
                spDays.setVisibility(View.GONE);
            }
        });

        btnCancel.setOnClickListener(v -> dlg.dismiss());

        // The switch state at OK time decides which working copy is saved.
        btnOk.setOnClickListener(v -> {
            if (swOption.isChecked()) {
                mSettings.setIsAutoClearLog(true);
                mSettings.setLogDeleteTime(logTime);
                mSettings.setLogDeleteType("ALL");
            } else {
                mSettings.setIsAutoClearLog(false);
                mSettings.setLogDeleteTime("0 Days");
                mSettings.setLogDeleteType(logType);
            }

            ClearLogWorker.Companion.startWorker(this);
            dlg.dismiss();
        });
        dlg.show();

        // Checking first and then unchecking when auto clear is off makes a change reach the
        // listener, which runs only on a real change, so the matching panel is filled and shown.
        boolean isAutoClear = mSettings.isAutoClearLog();
        swOption.setChecked(true);
        if (!isAutoClear) {
            swOption.setChecked(false);
        }
    }

    /**
     * An unknown type leaves nothing checked. The listener is attached after the initial check, so
     * only user picks update logType.
     */
    private void setLogType(RadioGroup rgOption) {
        switch (logType) {
            case "ALL":
                rgOption.check(R.id.rbAll);
                break;
            case "BLE":
                rgOption.check(R.id.rbBle);
                break;
            case "MAAB":
                rgOption.check(R.id.rbMaab);
                break;
        }

        // Only the three known buttons change logType; any other id leaves it as it was.
        rgOption.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbAll) {
                logType = "ALL";
            } else if (i == R.id.rbBle) {
                logType = "BLE";
            } else if (i == R.id.rbMaab) {
                logType = "MAAB";
            }
        });
    }

    /**
     * indexOf gives -1 when the saved text is not one of these labels, e.g. 0 Days after a manual
     * clear; the selection is set only when ExtensionHelperKt.has accepts the index.
     */
    private void setLogSpinner(AppCompatSpinner spDays) {
        ArrayList<String> periods = new ArrayList<>();
        periods.add("7 Days");
        periods.add("15 Days");
        periods.add("1 Month");
        periods.add("3 Month");
        periods.add("6 Month");
        periods.add("1 Year");
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, periods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spDays.setAdapter(adapter);
        int index = periods.indexOf(logTime);
        if (ExtensionHelperKt.has(periods, index)) {
            spDays.setSelection(index);
        }

        spDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (ExtensionHelperKt.has(periods, position)) {
                    logTime = periods.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * When the adapter is missing or off, the system enable dialog opens and onActivityResult
     * continues the flow; when it is on, setupStuff runs at once.
     */
    void initBT() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this,"This device does not support beacons!",
                    Toast.LENGTH_SHORT).show();
        }

        // Initializes a Bluetooth adapter (similar to WiFi adapter). For
        // Bluetooth, use the BluetoothManager. And then call the
        // BluetoothManager to get the BluetoothAdapter
        bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Toast.makeText(this, "No Bluetooth on this device",
                    Toast.LENGTH_SHORT).show();
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // Start the intent that shows the system dialog to enable the
            // bluetooth
            Intent stopBlueTooth = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(stopBlueTooth, REQUEST_ENABLE_BT);

        } else {
            // Initialization is completed and bluetooth is currently enabled
            // application can continue with its execution.
            setupStuff();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int
            resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.i("resut_actvt",resultCode+" : "+requestCode);
        // Consent runs setupStuff; refusal opens a dialog to retry or give up.
        if (requestCode == REQUEST_ENABLE_BT) {
            // flag can be either RESULT_OK or RESULT_CANCEL
            // RESULT_OK if the user enables bluetooth or the intent will be
            // RESULT_CANCEL if the user refuses to enable bluetooth or the
            // intent will be killed
            if (resultCode == RESULT_OK) {
                setupStuff();
            } else {
                showTurnOnBluetoothWarnig();
            }
        }
    }

    /**
     * Yes retries initBT; No unchecks the beacon switch.
     */
    private void showTurnOnBluetoothWarnig() {

        final AlertDialog builder = new AlertDialog.Builder(this)
                .create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(
                R.layout.bluetooth_warning_dialogue, null);
        builder.setCancelable(true);
        builder.setView(view);

        Button yes = view.findViewById(R.id.yes);
        Button no = view.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initBT();
                builder.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unchecking fires the beacon listener's off branch, which stores BLE off and
                // restarts the service.
                if(mBeaconCb.isChecked())
                    mBeaconCb.setChecked(false);
                builder.dismiss();
            }
        });

        builder.show();
    }
    /**
     * Yes disables the adapter passed in; No leaves it on. The caller clears the BLE flag either
     * way.
     */
    private void showTurnOffBluetoothWarnig(final BluetoothAdapter btAdapter) {

        final AlertDialog builder = new AlertDialog.Builder(this)
                .create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(
                R.layout.bluetooth_warning_dialogue, null);
        builder.setCancelable(true);
        builder.setView(view);
        TextView warTxt = view.findViewById(R.id.warn_text);
        Button yes = view.findViewById(R.id.yes);
        Button no = view.findViewById(R.id.no);
        warTxt.setText(getString(R.string.settings_turn_off_bluetooth_warning));
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btAdapter != null)
                    btAdapter.disable();
                builder.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Final step of enabling BLE once the adapter is on: store the flag, then restart the alarm
     * service so it picks it up.
     */
    private void setupStuff() {

        mSettings.setBleStatus(true);
        mSettings.restartAlarmService();

    }
    /**
     * Cancels the notification with this id through the system NotificationManager.
     */
    public void dismissNotification(int notif_id) {
        NotificationManager nMgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notif_id);
    }

    /**
     * When CommonUtility.isAndroidless10 is true, a viewer app opens the log file through
     * FileProvider with a read grant; the authority must match the provider declared in the
     * manifest, and failures are recorded in Crashlytics. Otherwise ShowLogFileActivity shows the
     * logs.
     */
    public void openLogFile(View view){
        if(CommonUtility.isAndroidless10()){
            try {

                Uri logFileUri = FileProvider.getUriForFile(this, "elvovan.maab.fileprovider", new File(mSettings.getFilePath()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(logFileUri, "text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        } else{
            startActivity(new Intent(SettingActivity.this, ShowLogFileActivity.class));
        }
    }
    /**
     * Shares the same file through a chooser; the read grant lets the receiving app open the
     * content URI.
     */
    public void shareLogFile(View view){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "elvovan.maab.fileprovider", new File(mSettings.getFilePath())));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "share file with"));

    }
    File folder;
    /**
     * With CommonUtility.isAndroidless10 true, a MaaB folder is created at the external storage
     * root and its path is shown underlined once it exists or was made; otherwise an
     * internal-storage note is shown and the open button is relabelled.
     */
    public void createFolder(){
        boolean success = true;
        if(CommonUtility.isAndroidless10()) {
            folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "MaaB");

            if (!folder.exists()) {
                success = folder.mkdirs();
            }

            if (success) {
                Log.e("check_folder",success + "  "+folder.toString());
                SpannableString content = new SpannableString(folder.toString());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mPath.setTextKeepState(content);
            } else {
                Log.e("check_folder",success + "  "+folder.toString());
            }
        } else {

            SpannableString content = new SpannableString("Saved in Brightpath app internal directory");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mPath.setTextKeepState(content);
            mOpen_file_btn.setText("Show Log Files");
        }
    }

    /**
     * Fixed when the activity is constructed; activity recognition is a runtime permission only
     * from Android Q on.
     */
    private boolean runningQOrLater = Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.Q;

    /**
     * The request code is matched again in onRequestPermissionsResult.
     */
    private void checkPhysicalActivityPermission() {

        Logs.i("check_act_perm",checkActivityPermission()+" Ispermitted");
         if (runningQOrLater && !checkActivityPermission()) {
             ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
         } else {
             mSettings.restartAlarmService();
         }
    }

    private static int PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 3241;
    private boolean checkActivityPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Restarts whatever the user chose, so the service starts with or without the grant.
        if (requestCode == PERMISSION_REQUEST_ACTIVITY_RECOGNITION) {
            Logs.i("actv_permis","reach in");
            mSettings.restartAlarmService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; because onStop cancels the animator, it is started
        // again here when both flags hold.
        hideShowAnim((mSettings.isIntervalChanged() && mSettings.isCommuneModeEnable()));

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The animation is stopped while the screen is not visible.
        if(mMoving_img!=null) mMoving_img.getMovingAnimator().cancel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops accepting new tasks; a deletion already running still finishes.
        executor.shutdown();
    }

    //cache listener
    public static void bindCacheListener(OnCacheSyncListener listener) {
        // Replaces any earlier listener; syncCacheClick calls whichever was bound last.
        cacheSyncListener = listener;
    }

    private void keepUpdateCacheStatus() {

    }

    private void setUnsyncMessageCount(){

    }

    /**
     * Arms an exact wake-up alarm for hour:mins today, or tomorrow when that moment has passed
     * (a window that ends after midnight).
     */
    public void reStartStopSchedulerWork(Context context, int hour, int mins){
        Log.e("SettingActivity","  ##stopSchedulerWork=>"+hour+": Min ="+mins);
        Logger.log("<----reStartSchedulerWork will be Stop at--------->"+hour+ "Hr : "+mins+" min");

        // Example: at 23:00 with hour 1 and mins 30, today's 01:30 has passed, so the alarm is set
        // for 01:30 tomorrow; seconds are set to zero.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE,mins);
        calendar.set(Calendar.SECOND, 0);
        // The comparison includes equality, so a stop time equal to now also moves to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, TimeWindowStopPRFReceiver.class);
        i.putExtra("flag", "stop");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0, as cancelAllScheduleTimeWindowWork cancels it.
        PendingIntent mAlarmSenderForWakeLock = PendingIntent.getBroadcast(context, 0, i,PendingIntent.FLAG_IMMUTABLE);

        // On M and later the allow-while-idle form still fires during Doze; setExact covers
        // earlier releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmSenderForWakeLock);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmSenderForWakeLock);
        }
        Log.e("TAG", "#HR =="+hour +"  ##min=>" +mins);
    }
}
