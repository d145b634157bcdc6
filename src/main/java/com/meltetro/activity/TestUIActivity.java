/*
 * Test screen whose three buttons open the login, device list and device detail activities.
 * renderView sets the layout, and afterRender finds the buttons in it and attaches listeners that
 * each start one target activity.
 */
package com.meltetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.meltetro.R;
import com.solrovik.activity.MainActivityAdapter;

public class TestUIActivity extends MainActivityAdapter {
    /**
     * This is kept so the anonymous listeners can pass the activity as the Intent context.
     */
    private TestUIActivity me = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Handler getHandler() {
        // Returns null, so this screen gives its base class no handler.
        return null;
    }

    @Override
    protected void renderView(Bundle savedInstanceState) {
        setContentView(R.layout.test_ui);
    }

    @Override
    protected void afterRender(Bundle savedInstanceState) {
        // The buttons are looked up here, so the test_ui layout from renderView must already be
        // set. Otherwise findViewById returns null and setOnClickListener throws.
        Button loginBtn = (Button)findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the target activity without finishing this one, so Back returns here.
                TestUIActivity.this.startActivity(new Intent(me, LoginActivity.class));
            }
        });
        
        Button deviceList = (Button) findViewById(R.id.deviceList);
        deviceList.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TestUIActivity.this.startActivity(new Intent(me, DeviceListActivity.class));
            }
        });

        Button deviceDetail = (Button) findViewById(R.id.deviceDetail);
        deviceDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TestUIActivity.this.startActivity(new Intent(me, DeviceDetailActivity.class));
            }
        });
    }
}
