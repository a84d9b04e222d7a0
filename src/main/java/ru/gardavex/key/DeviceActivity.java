package ru.gardavex.key;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindAnim;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import java.io.File;

import javax.inject.Inject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import ru.gardavex.ble.s6.model.status.mode.Mode;
import ru.gardavex.ble.s6.model.status.mode.ModeGreen;
import ru.gardavex.ble.s6.model.status.mode.ModeRed;
import ru.gardavex.ble.s6.model.status.mode.ModeYellow;
import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.ble.s6.state.StateLogin;
import ru.gardavex.ble.s6.state.StateOnHold;
import ru.gardavex.ble.s6.state.StateReady;
import ru.gardavex.ble.s6.state.StateRegCompleted;
import ru.gardavex.ble.s6.state.StateRegFailed;
import ru.gardavex.ble.s6.state.StateRegInProgress;
import ru.gardavex.ble.s6.state.StateSearch;
import ru.gardavex.ble.s6.state.StateUnpaired;
import ru.gardavex.ble.s6.ui.Dialogs;
import ru.gardavex.key.background.NotificationService;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.key.di.DaggerDeviceViewInjector;
import ru.gardavex.key.util.ShareUtil;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The selected key: its state and mode, and the button that is pressed, held and released on the
 * key. The permissions are asked one after another: notifications, Bluetooth, then location,
 * which starts the device.
 */
@RuntimePermissions
public class DeviceActivity extends MvpActivity<DeviceView, DevicePresenter> implements DeviceView {
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * While the button is held, a hold with the time since the press is sent this often.
     */
    private static final long HOLD_PERIOD = 500;

    @Inject
    AppStore appStore;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.bg_btn) ImageView modeView;
    @BindView(R.id.search_device_name) TextView searchState;
    @BindView(R.id.btn) ImageButton btn;
    @BindView(R.id.touch_progress) ImageView touchProgressView;
    @BindView(R.id.version) TextView versionView;
    @BindView(R.id.group) ImageView group;
    @BindView(R.id.ble_icon) ImageView bleIcon;
    @BindView(R.id.ble_info) TextView bleInfo;
    @BindView(R.id.background_digits) ImageView backgroundDigitsView;
    @BindView(R.id.foreground_digits) ImageView foregroundDigitsView;
    @BindView(R.id.info_icon) ImageView infoIcon;
    @BindAnim(R.anim.rotate) Animation rotateAnimation;
    @BindAnim(R.anim.slide_in_top) Animation slideInTopAnimation;
    @BindAnim(R.anim.slide_out_bottom) Animation slideOutBottomAnimation;
    @BindAnim(R.anim.hide) Animation hide;

    private long btnDownTime;
    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            getPresenter().sendBtnHold(SystemClock.uptimeMillis() - btnDownTime);
            btn.postDelayed(this, HOLD_PERIOD);
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerDeviceViewInjector.builder()
                .appComponent(DIContext.instance().app())
                .build()
                .inject(this);
        setContentView(R.layout.activity_device);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(appStore.getSelectedDeviceName());
        versionView.setText(getString(R.string.version, getVersionName()));
        foregroundDigitsView.startAnimation(slideInTopAnimation);
        backgroundDigitsView.startAnimation(slideOutBottomAnimation);
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @NonNull
    @Override
    public DevicePresenter createPresenter() {
        return new DevicePresenter(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The presenter is attached in super, so the device may be started from here on.
        super.onPostCreate(savedInstanceState);
        DeviceActivityPermissionsDispatcher.onNotificationPermissionWithPermissionCheck(this);
    }

    /**
     * Back from the settings screen: the window follows the keep-screen-on setting.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        showKeepScreenAwake(appStore.isKeepScreenAwake());
    }

    @Override
    protected void onDestroy() {
        btn.removeCallbacks(holdRunnable);
        super.onDestroy();
    }

    @OnTouch(R.id.btn)
    boolean onBtnTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                btnDownTime = event.getDownTime();
                getPresenter().sendBtnDown();
                touchProgressView.startAnimation(rotateAnimation);
                btn.postDelayed(holdRunnable, HOLD_PERIOD);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                btn.removeCallbacks(holdRunnable);
                getPresenter().sendBtnUp(event.getEventTime() - event.getDownTime());
                touchProgressView.startAnimation(hide);
                return true;
            default:
                return true;
        }
    }

    @OnLongClick(R.id.version)
    boolean onVersionLongClick() {
        DeviceActivityPermissionsDispatcher.prepareLogsWithPermissionCheck(this);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device, menu);
        getMenuInflater().inflate(R.menu.menu_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_arm) {
            getPresenter().arm();
        } else if (id == R.id.action_disarm) {
            getPresenter().disarm();
        } else if (id == R.id.action_settings) {
            SettingsActivity.start(this);
        } else if (id == R.id.action_logout) {
            getPresenter().logout();
            NotificationService.stop(this);
            openSearch();
        } else if (id == R.id.action_share_logs) {
            DeviceActivityPermissionsDispatcher.prepareLogsWithPermissionCheck(this);
        } else if (id == R.id.action_clear_logs) {
            DeviceActivityPermissionsDispatcher.clearLogsWithPermissionCheck(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @NeedsPermission(android.Manifest.permission.POST_NOTIFICATIONS)
    void onNotificationPermission() {
        NotificationService.start(this);
        DeviceActivityPermissionsDispatcher.onBluetoothPermissionsWithPermissionCheck(this);
    }

    @OnShowRationale(android.Manifest.permission.POST_NOTIFICATIONS)
    void showRationaleNotificationPermission(PermissionRequest request) {
        Dialogs.showRationale(this, R.string.permission_notification_rationale, request);
    }

    /**
     * Notifications are not needed to use the key, so a refusal goes on to Bluetooth.
     */
    @OnNeverAskAgain(android.Manifest.permission.POST_NOTIFICATIONS)
    void showNeverAskNotificationPermission() {
        DeviceActivityPermissionsDispatcher.onBluetoothPermissionsWithPermissionCheck(this);
    }

    @OnPermissionDenied(android.Manifest.permission.POST_NOTIFICATIONS)
    void showDeniedNotificationPermission() {
        DeviceActivityPermissionsDispatcher.onBluetoothPermissionsWithPermissionCheck(this);
    }

    @NeedsPermission({android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN})
    void onBluetoothPermissions() {
        getPresenter().requestBTEnable();
        DeviceActivityPermissionsDispatcher.startWithPermissionCheck(this);
    }

    @NeedsPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void start() {
        getPresenter().start();
    }

    @OnShowRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void showRationaleLocation(PermissionRequest request) {
        Dialogs.showRationale(this, R.string.permission_location_rationale, request);
    }

    @OnNeverAskAgain(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void showNeverAskForLocation() {
        Toast.makeText(this, R.string.permission_never_ask, Toast.LENGTH_LONG).show();
    }

    @OnPermissionDenied(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    void showDeniedForLocation() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
    }

    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void prepareLogs() {
        getPresenter().prepareLogs();
    }

    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void clearLogs() {
        getPresenter().clearLogs();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void initState(State state) {
        searchState.setText(getStateText(state));
        boolean bluetoothOff = state instanceof StateOnHold;
        bleIcon.setVisibility(bluetoothOff ? View.VISIBLE : View.GONE);
        bleInfo.setVisibility(bluetoothOff ? View.VISIBLE : View.GONE);
    }

    private int getStateText(State state) {
        if (state instanceof StateIdle) {
            return R.string.state_idle;
        } else if (state instanceof StateSearch) {
            return R.string.state_search;
        } else if (state instanceof StateLogin) {
            return R.string.state_login;
        } else if (state instanceof StateRegInProgress) {
            return R.string.state_reg_in_progress;
        } else if (state instanceof StateRegCompleted) {
            return R.string.state_reg_completed;
        } else if (state instanceof StateRegFailed) {
            return R.string.state_reg_failed;
        } else if (state instanceof StateReady) {
            return R.string.state_ready;
        } else if (state instanceof StateOnHold) {
            return R.string.state_on_hold;
        } else if (state instanceof StateUnpaired) {
            return R.string.state_unpaired;
        }
        return R.string.state_unknown;
    }

    @Override
    public void initMode(Mode mode) {
        if (mode instanceof ModeGreen) {
            modeView.setImageResource(R.drawable.green);
        } else if (mode instanceof ModeYellow) {
            modeView.setImageResource(R.drawable.yellow);
        } else if (mode instanceof ModeRed) {
            modeView.setImageResource(R.drawable.red);
        } else {
            modeView.setImageResource(R.drawable.grey);
        }
    }

    @Override
    public void showKeepScreenAwake(boolean isKeepAwake) {
        if (isKeepAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void showBTEnableDialog() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * The settings screen shows and switches connection recovery; the key screen needs nothing of it.
     */
    @Override
    public void showConnectionRecovery(boolean enabled) {
    }

    @Override
    public void share(File logs) {
        ShareUtil.share(this, logs);
    }

    @Override
    public void openSearch() {
        SearchActivity.start(this);
        finish();
    }

    @Override
    public void showBleNotSupportedError() {
        Dialogs.showBleNotSupportedAndFinish(this);
    }
}
