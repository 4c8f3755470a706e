/*
 * Settings screen with one switch that controls video playback on mobile data: it opens showing
 * the stored value and, on each toggle, saves the new value through PreferencesUtils and applies
 * it at once to VideoViewManager's shared instance.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.pribetia.life.R;
import com.pribetia.life.utils.PreferencesUtils;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity {
    private SwitchMaterial switchMaterial;
    public static void start(Context context){
        Intent intent=new Intent(context,SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_setting);
        initViews();
        initEvents();
    }

    private void initViews() {
        setStatusBarFontIconDark(true);
        switchMaterial=findViewById(R.id.setting_sk_network_play);
    }

    private void initEvents() {
        // Set before the listener is attached, so showing the stored value does not trigger a
        // save.
        switchMaterial.setChecked(PreferencesUtils.getNetWorkStatus(this));
        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferencesUtils.setNetWorkStatus(SettingActivity.this,b);
                // Both writes happen on every toggle, keeping the stored and the live player
                // setting equal.
                VideoViewManager.instance().setPlayOnMobileNetwork(b);
            }
        });
    }
}
