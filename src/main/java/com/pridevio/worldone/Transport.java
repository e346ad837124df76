/*
 * Screen that shows the school bus on a map for the locally stored student. onCreate styles the
 * action bar, sets up Places, and reads the school and student ids from the first row of the
 * SchoolParent table. It then loads the map fragment and asks for device location updates. If the
 * device is online and both ids are present, a Handler runs locationPoller one second later and
 * then every three seconds. Each run posts the ids to the trip tracking URL and moves a single bus
 * marker to the reported position. The poller, map and busMarker are shared state between these
 * steps, and onDestroy tears them down.
 */
package com.pridevio.worldone;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.QuietHttpTask;

import org.json.JSONObject;

public class Transport extends BaseActivity implements com.google.android.gms.location.LocationListener,
        com.google.android.gms.maps.OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    GoogleApiClient googleApiClient;
    com.google.android.gms.maps.GoogleMap map;
    LocationManager locationManager = null;
    LocationListener locationListener;
    com.google.android.gms.maps.model.Marker busMarker;

    /**
     * Minimum time between device location updates: 120000 ms, or two minutes. With minDistance 0,
     * any movement qualifies once that time has passed.
     */
    Long minTimeMs = 120000L;

    float minDistance = (float) 0.0;
    /**
     * onCreate reads only schoolId and studentId from the table, and the poller sends just these
     * two.
     */
    String schoolId = "";
    String classId = "";
    String studentId ="";
    String  userEmail = "";
    String userPassword ="";

    String schoolName ="";

    private static String dbName = "SchoolParent";
    private static String dbPath = "";
    String dbFilePath;
    SQLiteDatabase database;

    ImageView imageView;

    // handler that polls the bus location
    Handler handler;

    ConnectionChecker connectionChecker;
    Boolean networkAvailable = false;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap)
    {
        map = googleMap;
        // Map type 1 is the normal road map in the Maps API; zoom controls, zoom gestures and the
        // compass are then enabled.
        map.setMapType(1);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        // Below API 23 permissions are granted at install, so only newer versions check
        // ACCESS_FINE_LOCATION at run time (0 means granted). Without the permission, the API
        // client is not built and the my-location layer stays off.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION")==0) {
            buildGoogleApiClient();
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    protected synchronized void buildGoogleApiClient()
    {
        // Connects to location services with this activity as the callback for connection,
        // suspension and failure, all of which have empty bodies here.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Transport");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        // The home button shows the back_arrow drawable next to a transparent icon, and
        // onOptionsItemSelected maps it to going back.
        actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Places is set up before the layout is inflated. An empty key resource only shows an
        // error toast, and the rest of onCreate still runs.
        initPlaces();

        Cursor cursor = null;
        try
        {
            if(Build.VERSION.SDK_INT >= 17){
                dbPath = getApplicationInfo().dataDir + "/databases/";
            }
            else
            {
                dbPath = getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbFilePath = dbPath + dbName;
            // Only the first row is read. On any failure, such as an empty table, both ids stay
            // empty and polling is never started below.
            database = database.openOrCreateDatabase(dbFilePath, null);
            cursor = database.rawQuery("select school_name,school_id,class_id,student_id,class_type,uemail,upwd from SchoolParent",null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId =cursor.getString(cursor.getColumnIndex("school_id"));

            studentId =cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            // Closes whatever was opened; the null check matters because the open itself can be
            // what failed.
            if (database != null) database.close();
        }

        // The layout is set after the database read, and the map fragment is looked up from it.
        setContentView(R.layout.transport_updated);

        imageView = findViewById(R.id.cl_imageView);

        SupportMapFragment supportMapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map_home);
        if (supportMapFragment != null) {
            // getMapAsync later calls onMapReady, which is the only place map is assigned.
            supportMapFragment.getMapAsync(this);
        }

        // Device location updates are requested whatever the network state, but only when coarse
        // location permission is already granted.
        startLocationUpdates();

        connectionChecker = new ConnectionChecker(getApplicationContext());
        this.networkAvailable = connectionChecker.isConnected();

        if (this.networkAvailable){

            // Polling needs both ids. The handler is created here, on the main thread, so the
            // poller and the marker changes run on that thread.
            if (this.schoolId.length() > 0 && this.studentId.length() > 0) {

                handler = new Handler();
                startPolling();

            }
        }else {
            Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // locationPoller reposts itself, so removing its callbacks is what stops the three-second
        // loop. The null check on handler covers the cases where polling never started.
        if (handler != null && locationPoller != null)
            handler.removeCallbacks(locationPoller);
        if (googleApiClient != null)
            googleApiClient.disconnect();
        // Unregisters the listener that startLocationUpdates stored in the field.
        if (locationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    // ACTION BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home goes back and then still passes the item on to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //////////////////// Location Tracking ///////////////////////

    public void startPolling() {
        // first poll after one second
        this.handler.postDelayed(this.locationPoller, 1000);
    }
    /**
     * Each run fetches the bus position and then schedules itself again 3000 ms later, so requests
     * go out every three seconds until onDestroy removes it.
     */
    public Runnable locationPoller = new Runnable()
    {
        @Override
        public void run() {
            loadBusLocation(schoolId,studentId);
            handler.postDelayed(this, 3000);
        }
    };

    private void loadBusLocation(String schoolId, String stdId)
    {
        try
        {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("schoolId", schoolId);
            jsonObject.put("studentId", stdId);
            // settings is set by BaseActivity.onCreate, which runs before polling starts;
            // ApiConfig.trackTrip is appended to its URL.
            String url = settings.getUrl()+ ApiConfig.trackTrip;

            new QuietHttpTask(this,jsonObject,url,new ResponseListener() {
                @Override
                public void onResponse(String response){

                    // A null or empty reply shows a retry toast, and with polling every three
                    // seconds this can repeat on each run.
                    if(response!=null && !TextUtils.isEmpty(response))
                    {
                        Log.e("response",response);

                        try
                        {
                            JSONObject jsonObject1 = new JSONObject(response);
                            String resultStatus = jsonObject1.getString("status");
                            // Status "1" carries latitude and longitude as strings, "2" closes the
                            // screen, and other values are ignored. Example:
                            // {"status":"1","latitude":"12.9","longitude":"77.6"} places the
                            // marker at 12.9, 77.6 and moves the camera there at zoom 16.
                            if(resultStatus.equals("1"))
                            {
                                String latitude = jsonObject1.getString("latitude");
                                String longitude = jsonObject1.getString("longitude");
                                LatLng bus_location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                                markerOptions.position(bus_location);
                                // Hue 330 on the 0 to 360 colour wheel gives the default marker a
                                // rose tint.
                                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(330));
                                // The previous marker is removed first, so only one bus marker
                                // stays on the map.
                                if (busMarker != null) busMarker.remove();
                                // If a reply arrives before onMapReady has set map, this throws,
                                // the catch drops that update, and the next poll tries again.
                                busMarker = map.addMarker(markerOptions);
                                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(bus_location, 16));
                            }
                            else if(resultStatus.equals("2"))
                            {
                                // Finishing the activity leads to onDestroy, which stops the
                                // poller.
                                finish();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {

                        Toast.makeText(getApplicationContext(), "Please Try Again",Toast.LENGTH_LONG).show();
                    }

                }
            }).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        // 0 is PackageManager.PERMISSION_GRANTED; without coarse location permission, this method
        // does nothing.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == 0)
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Provider states are read once here, so turning a provider on later does not rerun
            // this choice.
            Boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            LocationManager locationManager1 = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // The best provider is taken with empty criteria, enabled or not. Its last known fix
            // is used below only to decide whether GPS updates are requested.
            String bestProvider = locationManager1.getBestProvider(criteria, false);
            Location location1 = locationManager1.getLastKnownLocation(bestProvider);

            // With neither provider on, a dialog offers the location settings screen. Choosing
            // Settings opens it and also goes back from this screen.
            if (!isGPSEnabled && !isNetworkEnabled) {
                Toast.makeText(getApplicationContext(),"No Network or No GPS Enabled",Toast.LENGTH_LONG).show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("SETTINGS");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Network is not enabled! Want to go to settings menu?")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                                onBackPressed();
                            }
                        });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only dismisses the dialog, and the screen stays without device
                        // location updates.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
            else
            {
                try
                {

                    // The network provider wins when both are on; GPS is used only when the
                    // network provider is off.
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                minTimeMs,
                                minDistance,
                                locationListener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        Log.e("Networkkkk11",""+location);
                                    }

                                    @Override
                                    public void onStatusChanged(String provider, int status, Bundle extras) {

                                    }

                                    @Override
                                    public void onProviderEnabled(String provider) {

                                    }

                                    @Override
                                    public void onProviderDisabled(String provider) {

                                    }
                                }
                        );

                        // A cached network fix, if present, is passed to this activity's
                        // onLocationChanged, whose body is empty.
                        Location loc1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (loc1 != null)
                        {
                            onLocationChanged(loc1);
                            double lat = loc1.getLatitude();
                            double lng = loc1.getLongitude();
                        }


                    }
                    else if (isGPSEnabled)
                    {
                        // GPS updates are requested only when the best provider has no last known
                        // fix; with a cached fix, no listener is registered.
                        if (location1 == null) {

                            try
                            {
                                locationManager.requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER,
                                        minTimeMs,
                                        minDistance,
                                        locationListener = new LocationListener() {
                                            @Override
                                            public void onLocationChanged(Location location) {
                                                Log.e("Networkkkk22",""+location);
                                            }

                                            @Override
                                            public void onStatusChanged(String provider, int status, Bundle extras) {

                                            }

                                            @Override
                                            public void onProviderEnabled(String provider) {

                                            }

                                            @Override
                                            public void onProviderDisabled(String provider) {

                                            }

                                        }
                                );

                                // Any cached GPS fix goes to the same empty onLocationChanged.
                                Location loc1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (loc1 != null)
                                {
                                    onLocationChanged(loc1);
                                    double lat = loc1.getLatitude();
                                    double lng = loc1.getLongitude();
                                }
                            }
                            catch (SecurityException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                catch (SecurityException e)
                {
                    // requestLocationUpdates throws SecurityException when the permission is
                    // missing; it is logged, and no updates are registered.
                    e.printStackTrace();
                }


            }
        }
    }

    // Initialize Places.
    private void initPlaces() {
        // An empty key stops here with an error toast. Otherwise the SDK is initialized once per
        // process, and a client is created for this activity.
        String apiKey = getString(R.string.api_key);
        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // isInitialized guards this call, so reopening the screen does not initialize Places a
            // second time.
            Places.initialize(getApplicationContext(), apiKey);
        }

        // Create a new Places client instance
        Places.createClient(this);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult)
    {
    }
}
