package com.solsaren.papertownsd;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Lets the user pick a point by panning the map. The camera target at the moment of selection is
 * saved as the chosen location, and then the screen closes.
 */
public class MapsLocation extends FragmentActivity implements OnMapReadyCallback {


    static final LatLng Center = new LatLng(15.563189, 32.541764);   // Specify Latitude and Longitude of Center
    /**
     * Stays null until onMapReady runs. The delayed recentering tasks and both click handlers use
     * it, so they rely on the map having loaded first.
     */
    private GoogleMap googleMap;


    LatLng position ;

    FloatingActionButton refresh ;
    ImageView currentLocation ;
    Button selectLocation ;

    GPSTracker gps;
    double latitude,longitude;
    Utility utility = new Utility() ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_location);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The permission request returns at once, so the GPSTracker calls below run before the
        // user has answered it.
        ActivityCompat.requestPermissions(MapsLocation.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);

        gps = new GPSTracker(MapsLocation.this);
        // check if GPS enabled
        if(gps.canGetLocation()){
            gps = new GPSTracker(MapsLocation.this);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gps = new GPSTracker(MapsLocation.this);

                    // centre on the first fix only: no fix leaves the camera where it is
                    if (position == null && gps.getLatitude() != 0) {
                        position = new LatLng(gps.getLatitude(), gps.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position
                                , 17));
                    }
                }
            } , 2000);

        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }


        // Runs whether or not GPS was available at start, so it also fires after the settings
        // alert. It centres only if no fix has placed the camera yet, so a map that the user has
        // panned since then stays where it is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gps = new GPSTracker(MapsLocation.this);

                if (position == null && gps.getLatitude() != 0) {
                    position = new LatLng(gps.getLatitude(), gps.getLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position
                            , 17));
                }
            }
        } , 10000);

        refresh = findViewById(R.id.float_button) ;
        currentLocation = findViewById(R.id.current_location) ;
        selectLocation = findViewById(R.id.select_location) ;

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gps = new GPSTracker(MapsLocation.this);


                // A latitude of exactly 0 is taken as no fix, so the camera stays where it is.
                // Longitude is not checked.
                if(!(gps.getLatitude() == 0)){

                    position = new LatLng(gps.getLatitude(), gps.getLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position
                            , 17));
                }

            }
        });

        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera target is the point at the centre of the map view, so this picks
                // whatever lies under the centre.
                latitude = googleMap.getCameraPosition().target.latitude ;
                longitude = googleMap.getCameraPosition().target.longitude ;

                position = new LatLng(latitude , longitude);

                // Stored as decimal text, so 15.563189 becomes "15.563189". Readers must parse the
                // "latitude" and "longitude" keys back to double.
                utility.writeString(getApplicationContext() ,
                        ""+ latitude
                        , "latitude");

                utility.writeString(getApplicationContext() ,
                        ""+ longitude
                        , "longitude");

                finish();

            }
        });

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setUpMap();

    }

    public void setUpMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);     // Sets the map type to be "hybrid"
        googleMap.setTrafficEnabled(true);   // Enables/disables real-time traffic.
        googleMap.setIndoorEnabled(true);    // Enables/disables the indoor maps when available
        googleMap.setBuildingsEnabled(true); // Enables/disables 3D buildings where available.
        googleMap.getUiSettings().setZoomControlsEnabled(true);  // Enables/disables zoom controls (+/- buttons in the map view)
        // Starts close in at zoom 19 over Center, then zooms out to 13 over 2500 ms.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Center, 19));  // Move the camera to the Center with a zoom of 19.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(13), 2500, null); // Zoom out, animating the camera.
    }
}
