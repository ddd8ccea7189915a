/*
 * Shows live cycling speed, distance, maximum and average speed and travel time from GPS fixes,
 * for a stored all-time total (data) and a trip total (tripdata) that starts empty each time the
 * activity is created. onLocationChanged adds each fix to both totals and calls updateViews to
 * draw them, while the settings decide the unit and two timer lengths. One timer switches the
 * screen to a high-contrast minimal view after a stretch without touches, and any touch restores
 * it and restarts the countdown. onPause saves the data and schedules a timer that stops location
 * updates; onResume cancels that timer and requests updates again. Import and export open a system
 * document chooser and pass the chosen stream to IO.
 */
package de.landavex.bikecomputer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.landavex.bikecomputer.io.IO;
import de.landavex.bikecomputer.obj.Data;
import de.landavex.bikecomputer.obj.Settings;
import de.landavex.bikecomputer.ui.MainPageAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements LocationListener, View.OnTouchListener, TextWatcher,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Request codes let onRequestPermissionsResult and onActivityResult tell apart which request a
     * result belongs to.
     */
    private final int PERM_LOCATION_REQUEST_CODE = 7161;
    private final int FILE_CHOOSER_SAVE_REQUEST_CODE = 8914;
    private final int FILE_CHOOSER_READ_REQUEST_CODE = 8916;

    /**
     * GPS update interval in ms, also taken as the length of one fix: time / 1000 adds 1 second of
     * travel time per recorded fix.
     */
    private int time = 1000;

    /**
     * Loaded from the files directory in onCreate and written back in onPause, every sixth fix and
     * on import via setData.
     */
    private Data data;
    /**
     * Recreated empty in every onCreate and never written to storage here.
     */
    private Data tripdata;
    private LocationManager locationManager;
    /**
     * Holds this activity, so the timer task in onPause and onDestroy remove the same registration
     * that onResume makes.
     */
    private LocationListener locationListener;
    private MediaPlayer mediaPlayer;
    private Settings settings;

    /**
     * Exists only between onPause and the next onResume.
     */
    private Timer timerLM;
    /**
     * Replaced by a new Timer whenever a pending countdown is dropped, because a cancelled Timer
     * cannot schedule again.
     */
    private Timer timerMV;


    // Views
    private LinearLayout lMain;
    private TextView tvSpeed;
    private TextView tvSpeedUnit;
    private TextView tvDistance;
    private TextView tvDistanceUnit;
    private TextView tvMaxSpeed;
    private TextView tvMaxSpeedUnit;
    private TextView tvAvgSpeed;
    private TextView tvAvgSpeedUnit;
    private TextView tvTravelTime;
    private TextView tvTripDistance;
    private TextView tvTripDistanceUnit;
    private TextView tvTripMaxSpeed;
    private TextView tvTripMaxSpeedUnit;
    private TextView tvTripAvgSpeed;
    private TextView tvTripAvgSpeedUnit;
    private TextView tvTripTravelTime;

    private TabLayout tabBar;

    private Spinner spMetric;
    private TextClock tcClock;

    private EditText etMinimalViewSeconds;
    private EditText etRunInBackgroundForMinutes;

    private FloatingActionButton btnBell;
    private Button btnImportData;
    private Button btnExportData;

    // Private Vars
    private boolean isMinimalView = false;
    /**
     * With the round counter going 0 to 5 before writing, data is written on every sixth fix, not
     * every fifth.
     */
    private int dataWriteInterval = 5;
    private int round = 0;

    /**
     * Current speed in the display unit per hour, as shown in tvSpeed.
     */
    private float speed;
    /**
     * Metres per second from GPS, or after mph scaling thousandths of a mile per second; also used
     * as the distance covered in one fix.
     */
    private float speedMS;

    /**
     * The two factors are reciprocals (0.6213712 × 1.609344 ≈ 1), so switching units back and
     * forth returns the stored totals almost unchanged.
     */
    private float toMPH = 0.6213712f;
    private float toKMH = 1.609344f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen with the screen kept on, so the display stays lit while riding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                |  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                |  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        // If fine location is missing, both fine and background location are requested; the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    PERM_LOCATION_REQUEST_CODE);
        }

        btnBell = findViewById(R.id.btnBell);
        btnBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press creates a new player for the bell sound, released once it has played.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bicycle_bell);
                // The completion listener frees the player it was given, so repeated presses do
                // not keep finished players.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }
        });

        // Get data and settings from device storage
        data = IO.readData(getFilesDir());
        // Trip totals therefore restart whenever the activity is created again.
        tripdata = new Data();
        // Settings must be loaded before reloadViews, which reads the metric and both timer values
        // from them.
        settings = IO.readSettings(getFilesDir());

        // Get Location Manager; onResume, which always follows, requests location updates
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = this;

        // Get the views from activity_main.xml
        lMain = findViewById(R.id.lMain);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvSpeedUnit = findViewById(R.id.tvSpeedUnit);
        tcClock = findViewById(R.id.tcClock);

        ViewPager vpPager = findViewById(R.id.pager);
        // Touches on the pager also count as activity and restart the minimal view countdown.
        vpPager.setOnTouchListener(this);
        tabBar = findViewById(R.id.tabBar);
        tabBar.setupWithViewPager(vpPager);

        MainPageAdapter mainAdapter = new MainPageAdapter(this);
        vpPager.setAdapter(mainAdapter);

        // reloadViews must run before updateViews, which writes to the view fields that
        // reloadViews assigns.
        reloadViews();
        updateViews();

        lMain.setOnTouchListener(this);

        // Set "Minimal View Timer"
        timerMV = new Timer();
        TimerTask task = getNewTimerTask();
        // Starts the first idle countdown; e.g. 10 seconds gives a delay of 10000 ms.
        timerMV.schedule(task, settings.getMinimalViewSeconds() * 1000);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the all-time totals whenever the activity leaves the foreground.
        IO.writeData(data, this.getFilesDir());
        // Set location manager timer so after n Minutes location will be disabled
        timerLM = new Timer();
        // Runs on the Timer's thread after the background time, e.g. 30 minutes = 1,800,000 ms,
        // and stops GPS updates if the user has not returned.
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                locationManager.removeUpdates(locationListener);
            }
        };
        timerLM.schedule(t, settings.getBackgroundMinutes() * 60000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cancel location manager disable
        if (timerLM != null){
            // Cancelling drops the pending removal; setting null lets onDestroy and later checks
            // see that no removal is pending.
            timerLM.cancel();
            timerLM = null;
        }
        // Updates are requested at start, again because the onPause timer may already have removed
        // them, or for the first time once the permission dialog has granted them. They come every
        // time ms and at least 1 m of movement, and the distance sums assume one fix per interval.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, 1, this);
        }
    }

    //Ensure Permission has been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] belongs to fine location, the first permission requested, so refusing
        // only background location does not close the activity.
        switch (requestCode){
            case PERM_LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // get last speed and set to current speed
        float lastSpeedMS = speedMS;
        // Speed in metres per second as reported by the fix.
        speedMS = location.getSpeed();

        // If speed hasn't changed since 0, don't update
        if (speedMS > 0.025 || lastSpeedMS > 0.025 ) {
            if(settings.getMetric().equals("mph")){
                speedMS *= toMPH ;
            }

            // Per-second value to per-hour display speed: 5 m/s → 18 km/h; in mph, 5 × 0.6213712 =
            // 3.107 → about 11.2 mph.
            speed = speedMS * 3600 / 1000;

            // Adds one fix's worth of movement, taking one fix per time ms; updateViews divides by
            // 1000 for km or miles.
            data.distance += speedMS;
            tripdata.distance += speedMS;

            // Integer division, so each recorded fix adds 1 second while time is 1000.
            data.travelTime += time / 1000;
            tripdata.travelTime += time / 1000;

            if(data.maxSpeed < speed){
                data.maxSpeed = speed;
            }
            if(tripdata.maxSpeed < speed){
                tripdata.maxSpeed = speed;
            }

            updateViews();
        }

        // Backup data every dataWriteIntervall Geochanges
        if(round < dataWriteInterval){
            round += 1;
        } else {
            IO.writeData(data, this.getFilesDir());
            round = 0;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Needs to be here "just because" even if it's not used
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Needs to be here "just because" even if it's not used
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Stays visible until the next recorded fix rewrites tvSpeed in updateViews.
        tvSpeed.setText("Signal Lost");
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the event continue to the view, so swiping and button presses still
        // work.
        onTouchSetTimers();
        hideKeyboard();
        return false;
    }

    // Initialise "Minimal View" timer task
    private TimerTask getNewTimerTask(){
        // The task runs on the Timer thread, so its view changes are posted to the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Don't hide the tabBar in the settings tab
                        if(tabBar.getSelectedTabPosition() == 2){
                            timerMV.cancel();
                            timerMV = new Timer();
                            TimerTask task = getNewTimerTask();
                            timerMV.schedule(task, settings.getMinimalViewSeconds() * 1000);
                        } else {
                            // Switch to the minimal view
                            lMain.setBackgroundColor(Color.BLACK);
                            tvSpeed.setTextColor(Color.WHITE);
                            tvSpeedUnit.setTextColor(Color.WHITE);
                            tcClock.setTextColor(Color.WHITE);
                            btnImportData.setVisibility(View.GONE);
                            btnExportData.setVisibility(View.GONE);
                            isMinimalView = true;
                            tabBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        return task;
    }

    // Refresh refs in case of View change
    public void reloadViews(){
        tvDistance = findViewById(R.id.tvDistance);
        tvDistanceUnit = findViewById(R.id.tvDistanceUnit);
        tvMaxSpeed = findViewById(R.id.tvMaxSpeed);
        tvMaxSpeedUnit = findViewById(R.id.tvMaxSpeedUnit);
        tvAvgSpeed = findViewById(R.id.tvAvgSpeed);
        tvAvgSpeedUnit = findViewById(R.id.tvAvgSpeedUnit);
        tvTravelTime = findViewById(R.id.tvTravelTime);
        tvTripDistance  = findViewById(R.id.tvTripDistance);
        tvTripDistanceUnit  = findViewById(R.id.tvTripDistanceUnit);
        tvTripMaxSpeed  = findViewById(R.id.tvTripMaxSpeed);
        tvTripMaxSpeedUnit  = findViewById(R.id.tvTripMaxSpeedUnit);
        tvTripAvgSpeed  = findViewById(R.id.tvTripAvgSpeed);
        tvTripAvgSpeedUnit  = findViewById(R.id.tvTripAvgSpeedUnit);
        tvTripTravelTime  = findViewById(R.id.tvTripTravelTime);

        // The list order must match the indices checked in onItemSelected: 0 is km/h, 1 is mph.
        spMetric = findViewById(R.id.spMetric);
        spMetric.setOnItemSelectedListener(this);
        List<String> list = new ArrayList<String>();
        list.add("km/h");
        list.add("mph");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list);
        spMetric.setAdapter(dataAdapter);
        // The stored metric already matches the chosen entry, so the guards in onItemSelected skip
        // rescaling when this selection is reported. Any other string keeps the default first
        // entry.
        switch (settings.getMetric()) {
            case "km/h":
                spMetric.setSelection(0);
                break;
            case "mph":
                spMetric.setSelection(1);
                break;
        }
        // Timer Values
        etMinimalViewSeconds = findViewById(R.id.etMinimalViewSeconds);
        etMinimalViewSeconds.setText(String.valueOf(settings.getMinimalViewSeconds()));
        // The listener is attached after setText, so filling in the stored value on the first load
        // does not fire afterTextChanged.
        etMinimalViewSeconds.addTextChangedListener(this);
        etRunInBackgroundForMinutes = findViewById(R.id.etRunInBackgroundForM);
        etRunInBackgroundForMinutes.setText(String.valueOf(settings.getBackgroundMinutes()));
        etRunInBackgroundForMinutes.addTextChangedListener(this);

        // load and export Data
        btnImportData = findViewById(R.id.btnImportData);
        btnImportData.setOnClickListener(this);
        btnExportData = findViewById(R.id.btnExportData);
        btnExportData.setOnClickListener(this);

        reloadText();
    }

    // When metric of speed is changed change shown units
    public void reloadText(){
        // Distance is kept in metres or thousandths of a mile, so after dividing by 1000 the
        // labels read km or miles.
        switch (settings.getMetric()) {
            case "km/h":
                tvSpeedUnit.setText("km/h");
                tvDistanceUnit.setText("km");
                tvMaxSpeedUnit.setText("km/h");
                tvAvgSpeedUnit.setText("km/h");
                tvTripDistanceUnit.setText("km");
                tvTripMaxSpeedUnit.setText("km/h");
                tvTripAvgSpeedUnit.setText("km/h");
                break;
            case "mph":
                tvSpeedUnit.setText("mph");
                tvDistanceUnit.setText("miles");
                tvMaxSpeedUnit.setText("mph");
                tvAvgSpeedUnit.setText("mph");
                tvTripDistanceUnit.setText("miles");
                tvTripMaxSpeedUnit.setText("mph");
                tvTripAvgSpeedUnit.setText("mph");
                break;
        }
    }

    public void updateViews(){
        // Top box
        tvSpeed.setText( floatToNiceString(speed) );
        tvDistance.setText( floatToNiceString(data.distance / 1000) );
        tvMaxSpeed.setText( floatToNiceString(data.maxSpeed) );

        // Split without zero padding, e.g. 3725 s → h 1, m 2, s 5 → "1:2:5".
        int h = data.travelTime / 60 / 60;
        int m = data.travelTime / 60 % 60;
        int s = data.travelTime % 60;
        tvTravelTime.setText(h + ":" + m + ":" + s);
        // Distance per second × 3.6: 9000 m over 1800 s → 5 → 18 km/h. With no travel time yet
        // this is 0/0 = NaN, which floatToNiceString turns into "0.0".
        tvAvgSpeed.setText( floatToNiceString(data.distance / data.travelTime * 3600 / 1000) );


        // Bottom Box
        tvTripDistance.setText( floatToNiceString(tripdata.distance / 1000) );
        tvTripMaxSpeed.setText( floatToNiceString(tripdata.maxSpeed) );

        int trip_h = tripdata.travelTime / 60 / 60;
        int trip_m = tripdata.travelTime / 60 % 60;
        int trip_s = tripdata.travelTime % 60;
        tvTripTravelTime.setText(trip_h + ":" + trip_m + ":" + trip_s);
        tvTripAvgSpeed.setText( floatToNiceString(tripdata.distance / tripdata.travelTime * 3600 / 1000) );
    }

    // Set timers, show settings view or hide it if necessary
    public void onTouchSetTimers(){
        // Leaving minimal view: the timer that fired was never cancelled, so the new countdown can
        // be scheduled on it directly.
        if(isMinimalView){
            isMinimalView = false;
            lMain.setBackgroundColor(Color.WHITE);
            tvSpeed.setTextColor(Color.GRAY);
            tvSpeedUnit.setTextColor(Color.GRAY);
            tcClock.setTextColor(Color.GRAY);
            btnImportData.setVisibility(View.VISIBLE);
            btnExportData.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
            timerMV.schedule(getNewTimerTask(), settings.getMinimalViewSeconds() * 1000);
        } else {
            // Otherwise a countdown is pending, so it is dropped and a full interval starts on a
            // new Timer; each touch resets the idle time.
            timerMV.cancel();
            timerMV = new Timer();
            timerMV.schedule(getNewTimerTask(), settings.getMinimalViewSeconds() * 1000);
        }
    }

    // Rounds a float to a readable String
    public String floatToNiceString(Float number){
        // One decimal place: 12.345 → round(123.45) = 123 → 12.3, and 18 shows as "18.0".
        // Math.round gives 0 for NaN.
        Float i = new Float(Math.round( number * 10)) / 10;
        return String.valueOf(i);
    }

    // Hides the keyboard
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View cf = getCurrentFocus();
        // Without focus there is no view to take a window token from, so a new unattached view is
        // used.
        if(cf == null){
            cf = new View(this);
        }
        imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
    }

    // After changing seconds for minimal view redo timers
    @Override
    public void afterTextChanged(Editable editable) {
        // Changes are saved only while both fields hold text, so clearing a field to retype it
        // keeps the previous settings.
        if(!etMinimalViewSeconds.getText().toString().isEmpty() && !etRunInBackgroundForMinutes.getText().toString().isEmpty()){
            int seconds = Integer.parseInt(etMinimalViewSeconds.getText().toString());
            settings.setMinimalViewSeconds(seconds);

            int minutes = Integer.parseInt(etRunInBackgroundForMinutes.getText().toString());
            settings.setBackgroundMinutes(minutes);
            IO.writeSettings(settings, getFilesDir());

            // Restarts the idle countdown with the new seconds, restoring the full view first if
            // minimal view is active.
            onTouchSetTimers();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Check if selected metric needs to be changed, if necessary convert prev metric to new one and write to device
        switch (i) {
            case 0:
                if (!settings.getMetric().equals("km/h")) {
                    settings.setMetric("km/h");
                    data.distance *= toKMH;
                    data.maxSpeed *= toKMH;
                    tripdata.distance *= toKMH;
                    tripdata.maxSpeed *= toKMH;
                }
                break;
            case 1:
                if (!settings.getMetric().equals("mph")) {
                    settings.setMetric("mph");
                    data.distance *= toMPH;
                    data.maxSpeed *= toMPH;
                    tripdata.distance *= toMPH;
                    tripdata.maxSpeed *= toMPH;
                }
                break;
        }

        reloadText();
        updateViews();
        IO.writeSettings(settings, getFilesDir());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Needs to be here even if not used
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity, which reaches onDestroy and its cleanup.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GPS and both timers, so no timer task changes views after the activity is gone.
        locationManager.removeUpdates(locationListener);
        timerMV.cancel();
        if (timerLM != null){
            timerLM.cancel();
        }
    }

    // Request file save/load
    @Override
    public void onClick(View view) {
        // Asks the system to create a document with the data file's name as the suggested title;
        // the chosen URI comes back in onActivityResult.
        if(view == btnExportData){
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.putExtra(Intent.EXTRA_TITLE, IO.dataFileName);
            intent.setType("*/*");
            startActivityForResult(intent, FILE_CHOOSER_SAVE_REQUEST_CODE);
        } else if (view == btnImportData){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_TITLE, IO.dataFileName);
            intent.setType("*/*");
            startActivityForResult(intent, FILE_CHOOSER_READ_REQUEST_CODE);
        }
    }

    // Exports or imports (load) file to/from device
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Results count only if the user confirmed a choice; a cancelled chooser leaves everything
        // unchanged.
        if (requestCode == FILE_CHOOSER_READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                try {
                    InputStream is = this.getContentResolver().openInputStream(uri);
                    // The opened stream goes to IO.importData with the files directory and this
                    // activity; only a failure to open the URI is caught here.
                    IO.importData(this.getFilesDir(), this, is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == FILE_CHOOSER_SAVE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                try {
                    // Opens the chosen document for writing. IO.exportData gets only the files
                    // directory, not the in-memory data.
                    ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "w");
                    FileOutputStream os = new FileOutputStream(pfd.getFileDescriptor());
                    IO.exportData(this.getFilesDir(), os);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the all-time totals; nothing is redrawn here, so the new values appear at the next
     * updateViews.
     */
    public void setData(Data data) {
        this.data = data;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Needs to be here even if not used
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Needs to be here even if not used
    }
}
