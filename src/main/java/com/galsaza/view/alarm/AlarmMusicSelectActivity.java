package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.galsaza.model.alarm.AlarmItem;

import cn.oeaudio.oeplayer.R;

/**
 * Hosts the music pages (in R.id.vfrag) in alarm mode: the music picked there is handed back to
 * the caller as the result, under EXTRA_ALARM_ITEM.
 */
public class AlarmMusicSelectActivity extends FragmentActivity {

    public static final String EXTRA_ALARM_ITEM = "alarm_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.vfrag);
        setContentView(content);
    }

    public void onAlarmItemSelected(AlarmItem item) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ALARM_ITEM, item));
        finish();
    }

    public void popAllBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void finishSelection() {
        finish();
    }
}
