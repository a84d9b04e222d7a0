/*
 * Holds the devices shown in the search list, kept sorted by address, and draws each as a row with
 * its name and a bond label colored by bond state and HID flag. New scan results go through
 * addScanResult, which replaces a row with the same address in place or appends and re-sorts;
 * setData replaces the whole list. update and find change or look up an entry by address. Row taps
 * are passed to the click listeners, which stay null until set.
 */
package ru.gardavex.key;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.gardavex.sdk.ble.model.BondData;
import ru.gardavex.sdk.ble.model.BondState;

class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
  /**
   * Compares addresses as strings, so every item put in the list must have a non-null address or
   * sorting throws.
   */
  private static final Comparator<SearchItem> SORTING_COMPARATOR =
      (item1, item2) -> item1.getAddress().compareTo(item2.getAddress());

  private final List<SearchItem> data = new ArrayList<>();
  private final Context context;
  private OnItemClickListener onItemClickListener;
  private OnItemLongClickListener onItemLongClickListener;

  public SearchAdapter(Context context) {
    this.context = context;
  }

  /**
   * SearchItem equality is by address alone, so a fresh result for a known device replaces the old
   * record. Example: list [A, B] and a new item with B's address puts it at position 1 and redraws
   * only that row.
   */
  void addScanResult(SearchItem item) {
    // Search for an existing device in the data set
    int existingPosition = -1;
    for (int i = 0; i < data.size(); i++) {
      if (data.get(i).equals(item)) {
        existingPosition = i;
        break;
      }
    }
    if (existingPosition >= 0) {
      // Device is already in list, update its record.
      data.set(existingPosition, item);
      notifyItemChanged(existingPosition);
    } else {
      // Device not in list, add it to list.
      data.add(item);
      // Sorting after the append can move rows, so the whole list is redrawn rather than a single
      // inserted position.
      Collections.sort(data, SORTING_COMPARATOR);
      notifyDataSetChanged();
    }
  }

  /**
   * Copies the elements of the given list into the adapter's own list, so later adding or removing
   * in the caller's list has no effect here; duplicates are not removed.
   */
  public void setData(List<SearchItem> data) {
    this.data.clear();
    this.data.addAll(data);
    Collections.sort(this.data, SORTING_COMPARATOR);
    notifyDataSetChanged();
  }

  public void clearScanResults() {
    data.clear();
    notifyDataSetChanged();
  }

  private SearchItem getItemAtPosition(int position) {
    return data.get(position);
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    SearchItem searchItem = data.get(position);
    holder.nameView.setText(searchItem.getName());
    // The bond label is set from a string resource id chosen by bond state.
    holder.bondView.setText(getBondResId(searchItem.getBondState()));
    holder.bondView.setTextColor(getBondColor(searchItem));
  }

  private int getBondResId(BondState bondState) {
    // bondState must not be null: switching on a null enum throws NullPointerException.
    switch (bondState) {
      case NONE:
        return R.string.bond_none;
      case BONDING:
        return R.string.bond_bonding;
      case BONDED:
        return R.string.bond_bonded;
      default:
        return R.string.bond_unkown;
    }
  }

  private int getBondColor(SearchItem searchItem) {
    // Teal marks the state in which SearchPresenter.selectDevice selects the device directly:
    // bonded for HID devices and unbonded for other devices; the opposite state, which leads to a
    // pair or unpair prompt, is red.
    switch (searchItem.getBondState()) {
      case NONE:
        return context.getResources().getColor(searchItem.isHID() ? R.color.red_400 : R.color.teal_400);
      case BONDING:
        return context.getResources().getColor(R.color.orange_400);
      case BONDED:
        return context.getResources().getColor(searchItem.isHID() ? R.color.teal_400 : R.color.red_400);
      default:
        // Any bond state other than the three handled ones is drawn gray.
        return Color.GRAY;
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search, parent, false);
    return new ViewHolder(view);
  }

  interface OnItemClickListener {
    /**
     * @param result A clicked item
     */
    void onItemClick(SearchItem result);
  }

  interface OnItemLongClickListener {
    /**
     * @param result A clicked item
     */
    void onItemLongClick(SearchItem result);
  }

  void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
    this.onItemLongClickListener = onItemLongClickListener;
  }

  /**
   * Changes the bond state of the matching item in place and returns its position so the caller
   * can refresh that row; it does not notify the list itself. Returns -1 for null data, a null
   * address or state, or an address not in the list.
   */
  int update(BondData data) {
    if (data == null || data.getAddress() == null || data.getState() == null) return -1;

    for (int i = 0; i < this.data.size(); i++) {
      SearchItem device = this.data.get(i);
      if (device.getAddress().equals(data.getAddress())) {
        device.setBondState(data.getState());
        return i;
      }
    }

    return -1;
  }

  /**
   * Linear search by address; returns null for a null or unknown address.
   */
  SearchItem find(String address) {
    if (address == null) return null;

    for (SearchItem device : data) {
      if (device.getAddress().equals(address)) return device;
    }

    return null;
  }

  /**
   * Non-static inner class, so a row can reach the adapter's data and its click listeners.
   */
  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    @BindView(R.id.name)
    TextView nameView;
    @BindView(R.id.bond)
    TextView bondView;

    ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      // A row tapped while the list is being refreshed has no position yet.
      if (position == RecyclerView.NO_POSITION) return;
      SearchItem item = getItemAtPosition(position);
      if (onItemClickListener != null) {
        onItemClickListener.onItemClick(item);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      int position = getAdapterPosition();
      // The long press is consumed even when the row has no position, and whether or not a
      // listener is set.
      if (position == RecyclerView.NO_POSITION) return true;
      SearchItem item = getItemAtPosition(position);
      if (onItemLongClickListener != null) {
        onItemLongClickListener.onItemLongClick(item);
      }
      return true;
    }
  }
}
