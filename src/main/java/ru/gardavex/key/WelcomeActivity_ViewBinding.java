/*
 * Sets WelcomeActivity's mainBg from a view tree and clears it again on unbind, holding the
 * activity only between the two.
 */
package ru.gardavex.key;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds WelcomeActivity's background image; the lookup throws if main_bg is missing or is not an
 * ImageView.
 */
public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Without a given source, mainBg is looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    target.mainBg = Utils.findRequiredViewAsType(source, R.id.main_bg, "field 'mainBg'", ImageView.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind throws, since the first drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainBg = null;
  }
}
