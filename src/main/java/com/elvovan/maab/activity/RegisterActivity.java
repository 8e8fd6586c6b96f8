/*
 * Registers this device against a phone number and then hands off to the dashboard; a user who is
 * already logged in is forwarded there at once. The user picks a country and types a number.
 * checkDevice asks the server about it and then opens the OTP dialog, which verifyOtp checks. The
 * code can be typed, or the SMS Retriever broadcast can fill it in and submit it. After
 * verification, registerDevice sends the number, bee name, bee number, IMEI, push token and device
 * type. A 200 reply saves any access token and runs the location and battery checks, and
 * setRegistration finally marks the login. The underscored fields carry values from the device
 * check into the registration request.
 */
package com.elvovan.maab.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.db.BeeLogDB;
import com.elvovan.maab.excursionutility.MySMSBroadcastReceiver;
import com.elvovan.maab.listeners.OtpListener;
import com.elvovan.maab.listeners.SmsListener;
import com.elvovan.maab.model.DeviceCheckResponse;
import com.elvovan.maab.retrofitservices.APIError;
import com.elvovan.maab.retrofitservices.ApiClient;
import com.elvovan.maab.retrofitservices.ErrorHandler;
import com.elvovan.maab.retrofitservices.RegisterRequest;
import com.elvovan.maab.retrofitservices.RetrofitApiInterface;
import com.elvovan.maab.util.CommonDialogUtility;
import com.elvovan.maab.util.CommonUtility;
import com.elvovan.maab.util.Logs;
import com.elvovan.maab.util.UserConstant;
import com.elvovan.maab.widget.GoEditText;
import com.elvovan.maab.widget.OtpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "register_act";
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 22;
    /**
     * Request code for the READ_PHONE_STATE prompt in checkPartialPermission; on refusal the
     * result handler calls checkPartialPermission again, so the prompt repeats.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_PARTIAL = 21;
    /**
     * Shared by checkLocationPermission and the OK button of the location dialog, so both requests
     * end in the same result branch.
     */
    private static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS_PARTIAL = 111;
    /**
     * Request code for the notification prompt; onRequestPermissionsResult has no case for it, so
     * that answer triggers nothing here.
     */
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSIONS = 1121231;

    MaabSettings mSettings;
    private Spinner mSpinner;
    private GoEditText mPhone;
    private EditText mCountryCode;
    private FloatingActionButton mFab;
    /**
     * Registered in registerSMSReceiver just before the device check, and unregistered as soon as
     * a retrieved message arrives.
     */
    MySMSBroadcastReceiver smsBroadcastReceiver = new MySMSBroadcastReceiver();
    /**
     * Prefix for the typed number, replaced by the picker listener. For example, phone code 91
     * makes it "+91", so a typed "98765 43210" is sent as "+9198765 43210". registerDevice removes
     * the space later.
     */
    String countryCode = "+1";
    private CountryCodePicker ccp;
    /**
     * Thirty-second countdown ticking once a second. It is restarted whenever getOtp succeeds, and
     * cancelled on submit, on auto-entry of six digits and on Cancel. Its final text "Regenerate
     * OTP" is the exact label the resend button checks before it sends another code.
     */
    CountDownTimer myCountdown = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (resend_otp != null) {
                // Shows whole seconds left; for example, 12,400 ms left gives 12400 / 1000 = 12,
                // shown as "( 12 )".
                resend_otp.setText("Get OTP on phone ( " + millisUntilFinished / 1000 + " )");
            }
            resend_otp.setTextColor(getResources().getColor(R.color.red_500));
        }

        @Override
        public void onFinish() {
            if (resend_otp != null) {
                resend_otp.setText("Regenerate OTP");
            }
            resend_otp.setTextColor(getResources().getColor(R.color.green_600));
        }
    };
    /**
     * The OTP dialog currently open; verifyOtp dismisses it after a 200 reply before registering.
     */
    private AlertDialog otpBuilder;
    private TextView submit_otp;
    private TextView resend_otp;
    /**
     * Reset to null when the OTP dialog is dismissed, so the SMS listener only fills in a code
     * while the dialog is open.
     */
    private OtpView otpview;
    /**
     * Stays empty until a registration reply with code 200 sets it to the number that was sent;
     * setRegistration stores it as the edge number.
     */
    private String deviceNumber = "";
    /**
     * False while a verification request is in flight, so a typed sixth digit and an SMS-driven
     * submit cannot send two requests; both callbacks set it back to true.
     */
    private boolean isVerifyDone = true;
    private String _phoneNumber = "";
    /**
     * Set to true when the receiver is registered and to false once an SMS has filled the OTP
     * view.
     */
    public static boolean isOtpReceived = true;
    /**
     * This field and the next two are filled from the device-check reply; while they are empty,
     * registerDevice falls back to values held in MaabSettings.
     */
    private String _beeName = "";
    private String _beeNumber = "";
    private String _deviceImei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = new MaabSettings(this);
        // setupStuff starts the dashboard and finishes this activity, so a logged-in user does not
        // stay on this screen.
        if (mSettings.isLogin()) {
            setupStuff();
        } else {
            /* Show the session message passed in the intent, if any */
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String sessionMessage = bundle.getString(UserConstant.KEY_MSG);
                    if (sessionMessage != null) {
                        CommonDialogUtility.ShowDialog(this, sessionMessage);
                    }
                }
            }
        }
        setContentView(R.layout.activity_regiter);

        mSpinner = findViewById(R.id.spinner);
        mPhone = findViewById(R.id.phone_number);
        mCountryCode = findViewById(R.id.coutry_code);
        mFab = findViewById(R.id.fab);

        ccp = findViewById(R.id.ccp);
        // Binds the picker to the phone field so the two work on the same number text.
        ccp.registerPhoneNumberTextView(mPhone);
        // The listener is bound through a static method on the receiver class. The receiver is
        // unregistered first, so a second broadcast is not handled. The code is then filled in and
        // submitted through the same six-digit check a tap would use. If filling in the code also
        // fires the OTP listener, the isVerifyDone guard stops a second request.
        MySMSBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Logs.i("Received_sms", "In Register !");
                unRegisterSMSReceiver();
                if (RegisterActivity.this != null && otpview != null) {
                    isOtpReceived = false;
                    otpview.setOTP(messageText);
                    submit_otp.performClick();
                }

            }
        });

        // The country-code text field only opens the spinner; the spinner itself just logs what is
        // picked.
        mCountryCode.setOnClickListener(view -> mSpinner.performClick());
        mFab.setOnClickListener(view -> {
            String _phone = mPhone.getText().toString().trim();
            // Numbers shorter than five characters, including empty input, are rejected before any
            // network call or receiver registration.
            if (_phone.isEmpty() || _phone.length() < 5) {
                mSettings.showToast("Please enter valid phone number!!");
                return;
            }
            _phone = countryCode + _phone;
            // The SMS receiver is registered and the retriever started before the device check, so
            // they are already listening when the OTP dialog appears.
            registerSMSReceiver();
            checkDevice(_phone);
            hideKeyboard();
        });


        mPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logs.i("txt_change", s.toString() + " : " + s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mPhone.setOnCutCopyPasteListener(new GoEditText.OnCutCopyPasteListener() {
            @Override
            public void onCut() {

            }

            @Override
            public void onPaste() {

                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Keeps only digits and dots, so a pasted "+1 (555) 010-2000" becomes
                // "15550102000"; the country prefix comes from the picker, not from the paste.
                String pastedNumber = clipboard.getText().toString().replaceAll("[^\\d.]", "");
                mPhone.setText(pastedNumber);
                Logs.i("txt_change", pastedNumber + " paste " + clipboard.getText());
            }

            @Override
            public void onCopy() {

            }
        });

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // For example, phone code 27 gives "+27", which the FAB handler puts in front of
                // the typed number.
                countryCode = "+" + selectedCountry.getPhoneCode();

            }
        });

        setSpinner();
        // Asks for the notification permission on every launch of this screen on API 33 and above.
        notificationPermission();
    }

    /**
     * For redirecting the user to checking permissions page
     */
    private void redirectTestUser() {
        // Shows a progress dialog for three seconds, then runs the same location and battery check
        // that follows a successful registration.
        CommonDialogUtility.showProgressDialog(this, "Verifying user...", false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonDialogUtility.hideProgressDialog();
                checkLocationPermission();

            }
        }, 3000);
    }

    private void registerSMSReceiver() {
        Logs.i("call_unreg", "In Register ***");
        // Starts the Play services retriever first, then registers for SMS_RETRIEVED_ACTION. Only
        // senders holding SmsRetriever.SEND_PERMISSION can deliver to this receiver.
        startListening();
        isOtpReceived = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        // On API 33 and above the ContextCompat overload is used with RECEIVER_EXPORTED, so the
        // broadcast sent by Play services from outside the app can arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, smsBroadcastReceiver, filter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsBroadcastReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    /**
     * Must only run while the receiver is registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unRegisterSMSReceiver() {
        Logs.i("call_unreg", "reach in unreg");
        if (smsBroadcastReceiver != null) {
            Logs.i("call_unreg", "reach in unreg");
            unregisterReceiver(smsBroadcastReceiver);
        }

    }

    /**
     * Labels and codes are parallel lists matched by index; for example, position 2 gives "South
     * Africa (+27)" and "+27". Selecting an item only logs it and does not change countryCode.
     */
    public void setSpinner() {

        List<String> linkList = new ArrayList<>();
        List<String> codeList = new ArrayList<>();
        linkList.add("India (+91)");
        linkList.add("United States (+1)");
        linkList.add("South Africa (+27)");
        linkList.add("Germany (+49)");
        codeList.add("+91");
        codeList.add("+1");
        codeList.add("+27");
        codeList.add("+49");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, linkList);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logs.i("county_code", linkList.get(position) + " reached " + codeList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * To move to the activity for changing the server
     */
    public void serverSettingClick(View view) {
        startActivity(new Intent(this, ChangeServerActivity.class));
    }

    /**
     * Showing the dialog for verification after getting the otp
     */

    public void verificationDialogue(String phone) {
        // The dialog cannot be cancelled, so only its Cancel button or a 200 verification reply
        // closes it. The phone number passed in is captured by every listener below.
        otpBuilder = new androidx.appcompat.app.AlertDialog.Builder(this).create();

        // A transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        otpBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogue = inflater.inflate(R.layout.verify_dialogue, null);

        otpBuilder.setCancelable(false);
        otpBuilder.setView(dialogue);
        submit_otp = dialogue.findViewById(R.id.submit_otp);
        TextView cancel = dialogue.findViewById(R.id.cancel);
        otpview = dialogue.findViewById(R.id.otpview);
        resend_otp = dialogue.findViewById(R.id.resend_otp);

        otpview.setListener(new OtpListener() {
            @Override
            public void onOtpEntered(String otpString) {
                Logs.i("otp_obs", otpString.length() + " :: entered");
                // Verification starts automatically once six digits are entered; shorter input
                // waits for more digits.
                if (otpString.length() == 6) {
                    verifyOtp(phone, otpview.getOTP());
                    myCountdown.cancel();
                }
            }
        });
        submit_otp.setOnClickListener(view -> {
            // The Submit button applies the same six-digit rule, so an empty or five-digit code
            // only shows a toast.
            if (otpview.getOTP().isEmpty() || otpview.getOTP().length() < 6) {
                mSettings.showToast("Please enter valid otp !!");
            } else {
                verifyOtp(phone, otpview.getOTP());
                myCountdown.cancel();
            }
        });

        cancel.setOnClickListener(view -> {
            myCountdown.cancel();
            otpBuilder.dismiss();
        });

        resend_otp.setOnClickListener(view -> {
            // Taps are ignored while the countdown is running. The label reads "Regenerate OTP"
            // only after the countdown finishes or after verifyOtp fails.
            if (resend_otp.getText().toString().trim().equals("Regenerate OTP")) {
                getOtp(phone);
            }
        });

        otpBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing otpview here means a message arriving after Cancel or after
                // verification no longer fills in or submits a code.
                otpview = null;

            }
        });

        otpBuilder.show();
    }

    /**
     * Chekcing the permission for getting the IMEI
     */
    public void checkPartialPermission() {
        // Asks for READ_PHONE_STATE only when it is missing; otherwise it goes straight to
        // getDeviceImei.
        ArrayList<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_PERMISSIONS_PARTIAL);
        } else {
            getDeviceImei();
        }

    }

    private void notificationPermission() {
        // Runtime notification permission exists only from API 33 on, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
            }
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_NOTIFICATION_PERMISSIONS);
            }
        }
    }

    /**
     * On API 31 and above, if exact alarms are not allowed, opens the system screen where the user
     * can allow them for this package.
     */
    void setAlarmPermission() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Checking all the permission which are required
     */
    private void checkLocationPermission() {
        // Collects each missing location permission so that one request covers them all; the
        // foreground-service location permission is added only on API 34 and above.
        ArrayList<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (Build.VERSION.SDK_INT >= 34) {
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
            }
        }
        // When the app is already exempt from battery optimisation, nothing is launched. Otherwise
        // the system exemption request for this package opens, and if that fails a log entry is
        // saved to the database.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    mSettings.saveLogsInDB(BeeLogDB.TYPE_ERROR, "User denied location permission");
                }

            }
        }


        // The permission prompt is shown after the battery screen is launched. With nothing
        // missing, registration completes at once through setRegistration.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_LOCATION_PERMISSIONS_PARTIAL);
        } else {
            setRegistration();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Clicks the FAB again, which reruns the number check, receiver registration and
            // device lookup.
            case REQUEST_CODE_ASK_PERMISSIONS:
                mFab.performClick();
                break;
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS_PARTIAL:
                // Only the first entry of grantResults is checked; on refusal the location dialog
                // lets the user ask again (Allow) or stop (Cancel).
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setRegistration();
                    } else {
                        // The whole list from this request is offered again, so a refusal of fine
                        // location asks for coarse location too.
                        showLocationRequestDialogue(new ArrayList<>(Arrays.asList(permissions)));

                    }
                }
                break;
            case REQUEST_CODE_ASK_PERMISSIONS_PARTIAL:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getDeviceImei();
                    } else {
                        // Refusal goes straight back into checkPartialPermission, so the
                        // phone-state prompt is shown again.
                        checkPartialPermission();

                    }
                }
                break;


        }
    }

    /**
     * For sending the otp to the user
     */
    public void getOtp(String phone) {
        // Asks the server to send a code to the given number; this is reached from the resend
        // button with the number captured when the dialog was built.
        CommonDialogUtility.showProgressDialog(this, "Sending verification code...", false);
        RetrofitApiInterface apiInterface = ApiClient.getClient().create(RetrofitApiInterface.class);
        Call<JsonObject> call = apiInterface.sendOtp(phone);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logs.i("otp_res", response.isSuccessful() + " call status");
                Logs.i("otp_res", response.raw() + " Data");
                Logs.i("otp_res", call.request() + " request");
                CommonDialogUtility.hideProgressDialog();

                if (response.isSuccessful()) {
                    // Cancelling before starting restarts the countdown from thirty seconds even
                    // if it is still running.
                    myCountdown.cancel();
                    myCountdown.start();

                } else {
                    try {
                        APIError _error = ErrorHandler.parseError(response, RegisterActivity.this);
                        Logs.e("otp_res", _error.message() + " :: " + response.message());
                        // A dialog with the HTTP status message appears only when the parsed error
                        // has no message of its own; exceptions while parsing are printed and
                        // dropped.
                        if (_error.message() == null) {
                            CommonDialogUtility.ShowDialog(RegisterActivity.this, response.message());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                CommonDialogUtility.hideProgressDialog();
                // On network failure the progress dialog is closed before ErrorHandler shows the
                // error.
                ErrorHandler.showError(t, RegisterActivity.this);
                Logs.e("otp_res", t.toString() + " Error " + call.request());
            }
        });
    }


    /**
     * Play services then waits for up to five minutes for one matching SMS and delivers it as
     * SMS_RETRIEVED_ACTION; here success and failure are only logged.
     */
    private void startListening() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logs.i("rec_sms", "in success");

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logs.i("rec_sms", "in failur " + e.toString());
            }
        });


    }

    /**
     * For verifying the otp and then registering the device
     */

    private void verifyOtp(final String phone, String otp) {
        // Drops the call while an earlier verification is still pending, so two requests for the
        // same code are never in flight together.
        if (!isVerifyDone) {
            return;
        }
        isVerifyDone = false;
        CommonDialogUtility.showProgressDialog(this, "Verifying...", false);
        RetrofitApiInterface apiInterface = ApiClient.getClient().create(RetrofitApiInterface.class);
        Call<JsonObject> call = apiInterface.verifyOtp(otp, phone);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logs.i("verify_res", response.isSuccessful() + " call status");
                Logs.i("verify_res", response.raw() + " Data");
                CommonDialogUtility.hideProgressDialog();
                isVerifyDone = true;
                if (response.isSuccessful()) {
                    // Any 2xx counts as successful, but only 200 moves on to registration; for
                    // example, a 201 reply shows the body's "message" field as a toast and keeps
                    // the dialog open.
                    if (response.code() == 200) {
                        otpBuilder.dismiss();
                        registerDevice();
                    } else {
                        String _state = CommonUtility.convertString(response.body().get("message").toString());
                        mSettings.showToast(_state);
                        Logs.i("verify_res", _state + " state");
                    }

                } else {
                    try {

                        // A rejected code switches the resend label to "Regenerate OTP" at once,
                        // so the user can ask for a new code without waiting for the countdown.
                        resend_otp.setText("Regenerate OTP");
                        resend_otp.setTextColor(getResources().getColor(R.color.green_600));
                        APIError _error = ErrorHandler.parseError(response, RegisterActivity.this);
                        Logs.e("verify_res", _error.message() + " :: " + response.message());
                        if (_error.message() == null) {
                            CommonDialogUtility.ShowDialog(RegisterActivity.this, response.message());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                CommonDialogUtility.hideProgressDialog();
                // The guard is released on network failure as well, so the user can submit again.
                isVerifyDone = true;
                ErrorHandler.showError(t, RegisterActivity.this);
                Logs.i("verify_res", t.toString() + " Error ");
            }
        });
    }


    private void getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
    }


    /**
     * For verifying the device on the following number
     */

    private void checkDevice(String phone) {
        // Does nothing for a logged-in user, so no OTP dialog opens.
        if (mSettings.isLogin()) {
            return;
        }

        CommonDialogUtility.showProgressDialog(this, "Please wait...", false);
        Logs.i("chekc_device", "** called");
        RetrofitApiInterface apiInterface = ApiClient.getClient().create(RetrofitApiInterface.class);
        Call<DeviceCheckResponse> call = apiInterface.checkDevice(phone);
        call.enqueue(new Callback<DeviceCheckResponse>() {
            @Override
            public void onResponse(Call<DeviceCheckResponse> call, Response<DeviceCheckResponse> response) {
                CommonDialogUtility.hideProgressDialog();
                Logs.i("chekc_device", response.isSuccessful() + " :: " + response.raw());

                if (response.isSuccessful()) {
                    DeviceCheckResponse deviceCheckResponse = response.body();
                    Logs.i("chekc_device", deviceCheckResponse.getMessage() + " :: ");
                    // The IMEI from the reply is saved in settings; registerDevice later refuses
                    // to run if the saved value is null or shorter than five characters.
                    _deviceImei = deviceCheckResponse.getData().getImei();
                    mSettings.setDeviceImei(_deviceImei);
                    // "available" (in any letter case) means the typed number is used. Any other
                    // message reuses the server's number, bee name and bee number for
                    // registration. In both cases the OTP dialog is built with the typed number,
                    // so verification runs against that number.
                    if (deviceCheckResponse.getMessage().equalsIgnoreCase("available")) {
                        _phoneNumber = phone;

                    } else {
                        _phoneNumber = deviceCheckResponse.getData().getMobileNumber();
                        _beeName = deviceCheckResponse.getData().getBeeName();
                        _beeNumber = deviceCheckResponse.getData().getBeeNumber();
                    }
                    verificationDialogue(phone);

                } else {
                    try {
                        APIError _error = ErrorHandler.parseError(response, RegisterActivity.this);
                        Logs.e("chekc_device", _error.message() + " :: " + response.message());
                        if (_error.message() == null) {
                            CommonDialogUtility.ShowDialog(RegisterActivity.this, response.message());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DeviceCheckResponse> call, Throwable t) {
                // A network failure only closes the progress dialog and logs the error; the user
                // sees no message and can tap the FAB again.
                CommonDialogUtility.hideProgressDialog();
                Logs.e("chekc_device", t.toString());
                Logs.e("chekc_device", t.fillInStackTrace() + "");

            }
        });
    }

    /**
     * Bottom sheet showing the server's message with two choices. Proceed uses the typed number
     * and goes through OTP verification. Cancel copies the server's number, names and IMEI and
     * registers at once, without an OTP.
     */
    private void alreadyRegisterDialogue(final DeviceCheckResponse deviceCheckResponse, final String phone) {
        View sheetView = getLayoutInflater().inflate(R.layout.already_register_dialogue, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(sheetView);

        TextView message = sheetView.findViewById(R.id.message);
        Button proceed = sheetView.findViewById(R.id.proceed);
        Button cancel = sheetView.findViewById(R.id.cancel);
        message.setText(deviceCheckResponse.getMessage());
        proceed.setOnClickListener(view -> {
            _phoneNumber = phone;
            verificationDialogue(phone);
            dialog.dismiss();
        });

        cancel.setOnClickListener(view -> {
            _phoneNumber = deviceCheckResponse.getData().getMobileNumber();
            _beeName = deviceCheckResponse.getData().getBeeName();
            _beeNumber = deviceCheckResponse.getData().getBeeNumber();
            _deviceImei = deviceCheckResponse.getData().getImei();
            registerDevice();
            dialog.cancel();
        });

        dialog.show();


    }

    /**
     * After getting the access token and location permission for saving the user data and opening the dashboard
     */

    private void setRegistration() {
        // The saved login flag makes onCreate forward straight to the dashboard on later launches.
        // setSettingPasswordValue(false) is also stored before leaving.
        mSettings.setIsLogin(true);
        mSettings.setEdgeNumber(deviceNumber);
        mSettings.showToast("Register successfully!!");
        mSettings.setSettingPasswordValue(false);
        setupStuff();
    }


    /**
     * For registering the device with the server
     */
    public void registerDevice() {
        // Needs a saved IMEI of at least five characters, normally written by checkDevice; a null
        // or shorter value shows a toast and sends nothing.
        if (mSettings.getDeviceImei() == null || mSettings.getDeviceImei().length() < 5) {
            mSettings.showToast("IMEI is not found !!");
            return;
        }

        CommonDialogUtility.showProgressDialog(this, "Registering...", false);
        // Spaces are removed, so "+9198765 43210" is sent as "+919876543210".
        final String number = _phoneNumber.replaceAll(" ", "");
        // Empty fields fall back to settings. Both the bee name and the bee number fall back to
        // the device name, and the IMEI falls back to the one stored by checkDevice.
        String _beeName = this._beeName.equals("") ? mSettings.getDeviceName() : this._beeName;
        String _beeNumber = this._beeNumber.equals("") ? mSettings.getDeviceName() : this._beeNumber;
        String _imei = this._deviceImei.equals("") ? mSettings.getDeviceImei() : this._deviceImei;
        RetrofitApiInterface apiInterface = ApiClient.getClient().create(RetrofitApiInterface.class);
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setBee_name(_beeName);
        registerRequest.setBee_number(_beeNumber);
        registerRequest.setFcm_token(mSettings.getFcmToken());
        registerRequest.setMobile_number(number);
        registerRequest.setImei(_imei);
        registerRequest.setDevice_type(mSettings.getDeviceType());
        Logs.i("regist_devi", new Gson().toJson(registerRequest) + " Request");
        Call<JsonObject> call = apiInterface.registerDevice(registerRequest);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonDialogUtility.hideProgressDialog();
                Logs.i("regist_devi", response.isSuccessful() + " :: " + response.raw());
                // Only code 200 continues. The access token is saved only when the body exists and
                // has an "access_token" key, and the sent number becomes deviceNumber before the
                // permission checks.
                if (response.code() == 200) {
                    if (response.body() != null && response.body().has("access_token")) {
                        String token = response.body().get("access_token").getAsString();
                        mSettings.setAccessToken(token);
                    }

                    deviceNumber = number;
                    checkLocationPermission();
                } else {
                    try {
                        APIError _error = ErrorHandler.parseError(response, RegisterActivity.this);
                        Logs.e("regist_devi", _error.message() + " :: " + response.message());
                        if (_error.message() == null) {
                            CommonDialogUtility.ShowDialog(RegisterActivity.this, response.message());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                CommonDialogUtility.hideProgressDialog();
                ErrorHandler.showError(t, RegisterActivity.this);
                Logs.i("regist_devi", t.toString() + " Error");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setupStuff() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // Clearing the top of the stack in a new task, and calling finish below, keep Back from
        // returning to this screen. This screen's extras are forwarded to the dashboard under
        // "data".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getIntent() != null) {
            intent.putExtra("data", getIntent().getExtras());
        }

        startActivity(intent);

        finish();
    }

    public void hideKeyboard() {
        try {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught and printed, so the keyboard is left as it is.
            imm.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK button asks for the given permissions under the location request code, so its result
     * goes through the same path as checkLocationPermission.
     */
    public void showLocationRequestDialogue(ArrayList<String> permissionList) {
        AlertDialog builder = new AlertDialog.Builder(this, R.style.LocationAlertDialogue).create();

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogue = inflater.inflate(R.layout.location_request_dialogue, null);

        // The dialog can be cancelled; Cancel or a tap outside simply closes it, so
        // setRegistration is not reached until the permission is granted later.
        builder.setCancelable(true);
        builder.setView(dialogue);
        TextView okBtn = dialogue.findViewById(R.id.ok);
        TextView message = dialogue.findViewById(R.id.message);
        TextView cancel = dialogue.findViewById(R.id.cancel);
        ImageView img = dialogue.findViewById(R.id.img);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* For asking the permission from the user */
                ActivityCompat.requestPermissions(RegisterActivity.this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_LOCATION_PERMISSIONS_PARTIAL);
                builder.dismiss();
            }
        });

        builder.show();

    }


}
