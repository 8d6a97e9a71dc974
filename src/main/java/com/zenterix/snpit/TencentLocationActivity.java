/*
 * Activity that declares a Tencent location manager field; onCreate only calls the superclass and
 * never sets the field or a layout.
 */
package com.zenterix.snpit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.map.geolocation.TencentLocationManager;

public class TencentLocationActivity extends AppCompatActivity{

    private TencentLocationManager mLocationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
