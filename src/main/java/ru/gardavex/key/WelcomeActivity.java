/*
 * Entry screen that shows a background image and lets WelcomePresenter decide where to go. Each
 * navigation callback starts the chosen activity and finishes this one, so pressing back does not
 * return here. An unsupported-BLE result shows a dialog instead. The presenter gets the
 * main-thread scheduler, so its decisions arrive on the UI thread.
 */
package ru.gardavex.key;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.squareup.picasso.Picasso;

import ru.gardavex.ble.s6.ui.Dialogs;

import rx.android.schedulers.AndroidSchedulers;

public class WelcomeActivity extends MvpActivity<WelcomeView, WelcomePresenter> implements WelcomeView {
    private static final int REQUEST_ENABLE_BT = 1;

    @BindView(R.id.main_bg) ImageView mainBg;

    /**
     * Holds at most one not-supported dialog. It is dismissed before a replacement is shown and
     * whenever the activity pauses.
     */
    private Dialog notSupportedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        initBackground();
    }

    private void initBackground() {
        // Picasso loads the drawable asynchronously and sets it into mainBg when it is ready.
        Picasso.get()
                .load(R.drawable.matrix_background)
                .into(mainBg);
    }

    @Override
    public WelcomePresenter createPresenter() {
        return new WelcomePresenter(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for REQUEST_ENABLE_BT closes the screen. Other codes and results
        // are ignored.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void openDevice() {
        DeviceActivity.start(this);
        finish();
    }

    @Override
    public void openStartScreen() {
        StartScreenActivity.start(this);
        finish();
    }

    @Override
    public void showBleNotSupportedError() {
        if (notSupportedDialog != null) {
            notSupportedDialog.dismiss();
        }
        notSupportedDialog = Dialogs.showBleNotSupportedAndFinish(this);
    }

    @Override
    public void openPrivacyScreen() {
        PrivacyActivity.start(this);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (notSupportedDialog != null) {
            notSupportedDialog.dismiss();
        }
    }
}
