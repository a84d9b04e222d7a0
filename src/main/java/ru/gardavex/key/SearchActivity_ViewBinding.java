/*
 * Assigns SearchActivity's list, container, image and text fields from the layout by view id, and
 * loads the two animations it uses. unbind nulls the seven view fields and may run only once.
 */
package ru.gardavex.key;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Uses the window's decor view as the root for lookups, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name is used in that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.scan_results, "field 'recyclerView'", RecyclerView.class);
    target.resultContainer = Utils.findRequiredViewAsType(source, R.id.result_container, "field 'resultContainer'", ConstraintLayout.class);
    target.mainBg = Utils.findRequiredViewAsType(source, R.id.main_bg, "field 'mainBg'", ImageView.class);
    target.searchDevices = Utils.findRequiredViewAsType(source, R.id.search_devices, "field 'searchDevices'", ImageView.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.info_icon, "field 'infoIcon'", ImageView.class);
    target.infoSearchText = Utils.findRequiredViewAsType(source, R.id.info_search_text, "field 'infoSearchText'", TextView.class);
    target.resultTitle = Utils.findRequiredViewAsType(source, R.id.results_title, "field 'resultTitle'", TextView.class);

    // Animations are loaded through the source view's context, which for the activity form is the
    // activity's window.
    Context context = source.getContext();
    target.animation = AnimationUtils.loadAnimation(context, R.anim.anim_show);
    target.show = AnimationUtils.loadAnimation(context, R.anim.show);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, because target has already been cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.resultContainer = null;
    target.mainBg = null;
    target.searchDevices = null;
    target.infoIcon = null;
    target.infoSearchText = null;
    target.resultTitle = null;
  }
}
