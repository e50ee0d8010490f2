/*
 * Takes a single snapshot of the last known position when constructed. Nothing listens for
 * updates, so a later fix needs a new instance. GPS is asked first, and the network only when GPS
 * has nothing. showSettingsAlert builds a dialog leading to the system location settings, so
 * mContext must be able to show one, such as an Activity.
 */
package com.solsaren.papertownsd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The phone's last known position, from GPS or else the network. Without the location permission or a fix,
 * latitude and longitude stay 0.
 */
public class GPSTracker {

    private final Context mContext;
    /**
     * Reflects enabled providers, not a fix: it can be true while latitude and longitude are still
     * 0.
     */
    boolean canGetLocation = false;
    Location location;
    double latitude, longitude;
    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Set before the lookups, so it holds even when getLastKnownLocation throws for lack
            // of permission.
            canGetLocation = isGPSEnabled || isNetworkEnabled;
            if (isGPSEnabled) {
                // getLastKnownLocation returns a cached fix without requesting a new one, and it
                // may return null.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // With no fix the coordinates keep 0.0, which callers cannot tell apart from a real
            // position at 0, 0.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // no location permission (yet): no fix
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    // GPS and network are off: offer the location settings
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getResources().getString(R.string.gps_settings_title));
        alertDialog.setMessage(mContext.getResources().getString(R.string.gps_settings_message));
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.gps_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The values are not re-read on return from the settings; a new GPSTracker reads
                // them again.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.gps_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
