package com.ralreno.oncon.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import java.util.List;

/**
 * Shows the device's last known location and sends it to the chat (result 10087): its
 * coordinates, and its place and address from the Geocoder where it has one.
 */
public class LocInfoActivity extends BaseActivity {

    private String addr, address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        TextView text = new TextView(this);
        text.setId(R.id.loc_info_text);
        Button send = new Button(this);
        send.setId(R.id.loc_info_send);
        send.setText(R.string.app_im_send);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(text);
        page.addView(send);
        setContentView(page);
        if (location == null) {
            text.setText(R.string.loc_unknown);
            send.setEnabled(false);
            return;
        }
        final double latitude = location.getLatitude(), longitude = location.getLongitude();
        addr = latitude + ", " + longitude;
        text.setText(addr);
        if (Geocoder.isPresent()) {
            new Thread(() -> {
                try {
                    List<Address> found = new Geocoder(this).getFromLocation(latitude, longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        runOnUiThread(() -> {
                            addr = found.get(0).getFeatureName();
                            address = found.get(0).getAddressLine(0);
                            text.setText(addr + "\n" + address);
                        });
                    }
                } catch (Exception e) {
                    Log.logException(e);
                }
            }).start();
        }
        send.setOnClickListener(v -> {
            setResult(10087, new Intent().putExtra("longitude", String.valueOf(longitude))
                    .putExtra("latitude", String.valueOf(latitude)).putExtra("addr", addr).putExtra("address", address));
            finish();
        });
    }
}
