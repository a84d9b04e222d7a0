/*
 * Connects StartScreenActivity to its layout. The constructor looks up required views by id and
 * assigns three of them to the activity's fields. It also attaches a debounced click handler and a
 * long-click handler that forward to activity methods, and loads two animations. unbind later
 * detaches the listeners and clears the view fields.
 */
package ru.gardavex.key;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartScreenActivity_ViewBinding implements Unbinder {
    private StartScreenActivity target;

    private View startSearchView;
    private View logoView;

    /**
     * Uses the window's decor view as the root, so the content view must be set before this
     * constructor runs.
     */
    public StartScreenActivity_ViewBinding(StartScreenActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StartScreenActivity_ViewBinding(final StartScreenActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or its view has another type, and the
        // quoted text names the field in that error.
        target.backgroundDigitsView = Utils.findRequiredViewAsType(source, R.id.background_digits, "field 'backgroundDigitsView'", ImageView.class);
        target.foregroundDigitsView = Utils.findRequiredViewAsType(source, R.id.foreground_digits, "field 'foregroundDigitsView'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        View view = Utils.findRequiredView(source, R.id.start_search, "method 'onSearchClick'");
        startSearchView = view;
        // The debouncing listener ignores clicks that arrive right after one it has just handled,
        // so a fast double tap starts a single search.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSearchClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.logo, "method 'onLogoLongClick'");
        logoView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                // Returning the activity's boolean tells Android whether the long press was
                // consumed.
                return target.onLogoLongClick();
            }
        });

        Context context = source.getContext();
        target.slideInTopAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        target.slideOutBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
    }

    @Override
    public void unbind() {
        StartScreenActivity target = this.target;
        // A second unbind fails here instead of clearing references that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backgroundDigitsView = null;
        target.foregroundDigitsView = null;
        target.toolbar = null;

        startSearchView.setOnClickListener(null);
        startSearchView = null;
        logoView.setOnLongClickListener(null);
        logoView = null;
    }
}
