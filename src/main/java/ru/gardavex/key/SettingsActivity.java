/*
 * Builds the settings screen from activity_settings and ties it to SettingsPresenter in both
 * directions. Clicks on the three switches send their new checked state to the presenter. The
 * presenter fills the switches and the HID label back through the SettingsView show* callbacks.
 * The view fields are set in onCreate, and every callback reads them.
 */
package ru.gardavex.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The settings, opened from the key screen's menu: connection recovery, keep screen on and the
 * background service, each switched through SettingsPresenter, and the selected key's HID mode.
 */
public class SettingsActivity extends MvpActivity<SettingsView, SettingsPresenter> implements SettingsView {

    /**
     * Each switch both shows the stored value and, once clicked, supplies the value to store.
     */
    private CompoundButton connectionRecoveryView;
    private CompoundButton keepScreenAwakeView;
    private CompoundButton backgroundServiceView;
    private TextView hidView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The casts follow the layout: the three switch ids must be CompoundButtons and
        // settings_hid a TextView.
        connectionRecoveryView = findViewById(R.id.settings_connection_recovery);
        keepScreenAwakeView = findViewById(R.id.settings_keep_screen_awake);
        backgroundServiceView = findViewById(R.id.settings_background_service);
        hidView = findViewById(R.id.settings_hid);
        // Only the user's clicks write a setting; the presenter's show* calls set the switches alone.
        connectionRecoveryView.setOnClickListener(v ->
                getPresenter().setConnectionRecoveryEnabled(connectionRecoveryView.isChecked()));
        keepScreenAwakeView.setOnClickListener(v ->
                getPresenter().setKeepScreenAwake(keepScreenAwakeView.isChecked()));
        backgroundServiceView.setOnClickListener(v ->
                getPresenter().setBackgroundService(backgroundServiceView.isChecked()));
    }

    @NonNull
    @Override
    public SettingsPresenter createPresenter() {
        // The presenter is handed RxAndroid's main-thread scheduler, the only thread on which
        // widgets may be changed.
        return new SettingsPresenter(AndroidSchedulers.mainThread());
    }

    @Override
    public void showConnectionRecovery(boolean recoveryEnabled) {
        connectionRecoveryView.setChecked(recoveryEnabled);
    }

    @Override
    public void showHid(Boolean hid) {
        // The ternary unboxes hid, so it must not be null; true shows settings_hid_on, false
        // settings_hid_off.
        hidView.setText(hid ? R.string.settings_hid_on : R.string.settings_hid_off);
    }

    @Override
    public void showKeepScreenAwake(boolean value) {
        keepScreenAwakeView.setChecked(value);
    }

    @Override
    public void showBackgroundService(boolean allow) {
        backgroundServiceView.setChecked(allow);
    }
}
