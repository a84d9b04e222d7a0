/*
 * Connects a DeviceActivity to its layout. The constructor looks up each required view by id under
 * a root view, stores it in the activity's fields, wires the button's touch listener and the
 * version view's long-click listener to the activity's handlers, and loads four animations from
 * the root's context. unbind reverses the view part: it clears the view fields and detaches both
 * listeners. A binding can be unbound only once; a second call throws.
 */
package ru.gardavex.key;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled. It becomes null after unbind, which is how a repeated
     * unbind is detected.
     */
    private DeviceActivity target;

    /**
     * Kept only so unbind can remove the touch listener from the same view instance it was set on.
     */
    private View btnView;
    private View versionClickView;

    /**
     * Uses the window's decor view as the lookup root, so every id must exist somewhere in the
     * activity's whole view tree.
     */
    public DeviceActivity_ViewBinding(DeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DeviceActivity_ViewBinding(final DeviceActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws if the id is absent or the view has another
        // type. The quoted description is what appears in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.modeView = Utils.findRequiredViewAsType(source, R.id.bg_btn, "field 'modeView'", ImageView.class);
        target.searchState = Utils.findRequiredViewAsType(source, R.id.search_device_name, "field 'searchState'", TextView.class);
        // The button is fetched once as a plain View and then cast, so the same instance gets both
        // the field and the touch listener.
        View view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onBtnTouch'");
        target.btn = Utils.castView(view, R.id.btn, "field 'btn'", ImageButton.class);
        btnView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // The handler's boolean is returned as is, so onBtnTouch decides whether the touch
                // is consumed.
                return target.onBtnTouch(event);
            }
        });
        target.touchProgressView = Utils.findRequiredViewAsType(source, R.id.touch_progress, "field 'touchProgressView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.version, "field 'versionView' and method 'onVersionLongClick'");
        target.versionView = Utils.castView(view, R.id.version, "field 'versionView'", TextView.class);
        versionClickView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                // The long click counts as handled only when onVersionLongClick returns true.
                return target.onVersionLongClick();
            }
        });
        target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", ImageView.class);
        target.bleIcon = Utils.findRequiredViewAsType(source, R.id.ble_icon, "field 'bleIcon'", ImageView.class);
        target.bleInfo = Utils.findRequiredViewAsType(source, R.id.ble_info, "field 'bleInfo'", TextView.class);
        target.backgroundDigitsView = Utils.findRequiredViewAsType(source, R.id.background_digits, "field 'backgroundDigitsView'", ImageView.class);
        target.foregroundDigitsView = Utils.findRequiredViewAsType(source, R.id.foreground_digits, "field 'foregroundDigitsView'", ImageView.class);
        target.infoIcon = Utils.findRequiredViewAsType(source, R.id.info_icon, "field 'infoIcon'", ImageView.class);

        // The animations are loaded with the root view's context, not looked up as views.
        Context context = source.getContext();
        target.rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        target.slideInTopAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        target.slideOutBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        target.hide = AnimationUtils.loadAnimation(context, R.anim.hide);
    }

    @Override
    public void unbind() {
        DeviceActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else makes a second unbind call throw instead of
        // touching a released activity.
        this.target = null;

        target.toolbar = null;
        target.modeView = null;
        target.searchState = null;
        target.btn = null;
        target.touchProgressView = null;
        target.versionView = null;
        target.group = null;
        target.bleIcon = null;
        target.bleInfo = null;
        target.backgroundDigitsView = null;
        target.foregroundDigitsView = null;
        target.infoIcon = null;

        // Listeners are removed through the stored views, because the activity fields that pointed
        // at them were nulled just above.
        btnView.setOnTouchListener(null);
        btnView = null;

        versionClickView.setOnLongClickListener(null);
        versionClickView = null;
    }
}
