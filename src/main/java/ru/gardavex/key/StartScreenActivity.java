/*
 * Start screen that plays the digit animations, opens the search screen, and offers log sharing
 * and clearing from the menu or a long press on the logo. Log actions go through the generated
 * StartScreenActivityPermissionsDispatcher, which runs prepareLogs or clearLogs only with write
 * storage permission, asking for it first when needed. The presenter then does the work, and
 * share, the view callback, hands a file to ShareUtil's chooser.
 */
package ru.gardavex.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindAnim;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.gardavex.key.util.ShareUtil;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Shown while no key is selected: leads to the search screen and offers the logs.
 */
@RuntimePermissions
public class StartScreenActivity extends MvpActivity<StartScreenView, StartScreenPresenter> implements StartScreenView {

    /**
     * Set by ButterKnife.bind in onCreate; they are null before it.
     */
    @BindView(R.id.background_digits) ImageView backgroundDigitsView;
    @BindView(R.id.foreground_digits) ImageView foregroundDigitsView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindAnim(R.anim.slide_in_top) Animation slideInTopAnimation;
    @BindAnim(R.anim.slide_out_bottom) Animation slideOutBottomAnimation;

    public static void start(Context context) {
        context.startActivity(new Intent(context, StartScreenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);
        // Must come after setContentView, since the bindings look the ids up in the content view,
        // and before the toolbar and animations use the fields.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        foregroundDigitsView.startAnimation(slideInTopAnimation);
        backgroundDigitsView.startAnimation(slideOutBottomAnimation);
    }

    @NonNull
    @Override
    public StartScreenPresenter createPresenter() {
        return new StartScreenPresenter(AndroidSchedulers.mainThread());
    }

    @OnClick(R.id.start_search)
    void onSearchClick() {
        SearchActivity.start(this);
    }

    @OnLongClick(R.id.logo)
    boolean onLogoLongClick() {
        StartScreenActivityPermissionsDispatcher.prepareLogsWithPermissionCheck(this);
        // Returning true consumes the long press, so no click is delivered as well.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share_logs) {
            StartScreenActivityPermissionsDispatcher.prepareLogsWithPermissionCheck(this);
            return true;
        } else if (item.getItemId() == R.id.action_clear_logs) {
            StartScreenActivityPermissionsDispatcher.clearLogsWithPermissionCheck(this);
            return true;
        }
        // Other items, such as the toolbar's own, fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only by the dispatcher once the permission is held; calling it directly would skip
     * the check.
     */
    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void prepareLogs() {
        getPresenter().prepareLogs();
    }

    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void clearLogs() {
        getPresenter().clearLogs();
    }

    @Override
    public void share(File file) {
        ShareUtil.share(this, file);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the user's answer to the dispatcher, which then runs the waiting prepareLogs or
        // clearLogs if it was granted.
        StartScreenActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
