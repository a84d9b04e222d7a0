/*
 * One device row in the search list: name, address, bond state and whether the device is HID.
 * Identity is the address alone, so two items for the same device are equal whatever their name or
 * state, which lets the adapter replace an outdated row. Bond state is the only field that can
 * change after construction.
 */
package ru.gardavex.key;

import ru.gardavex.sdk.ble.model.BondState;

public class SearchItem {
  private String name;
  private String address;
  private BondState bondState;
  private boolean hid;

  public SearchItem(String name, String address, BondState bondState, boolean hid) {
    this.name = name;
    this.address = address;
    this.bondState = bondState;
    this.hid = hid;
  }

  @Override
  public String toString() {
    return "SearchItem{" +
        "name='" + name + '\'' +
        ", address='" + address + '\'' +
        ", bondState=" + bondState +
        ", hid=" + hid +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SearchItem)) return false;
    SearchItem that = (SearchItem) o;
    // Two items with null addresses are equal, matching hashCode returning 0 for both.
    return address != null ? address.equals(that.address) : that.address == null;
  }

  @Override
  public int hashCode() {
    return address != null ? address.hashCode() : 0;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public BondState getBondState() {
    return bondState;
  }

  public boolean isHID() {
    return hid;
  }

  public void setBondState(BondState bondState) {
    this.bondState = bondState;
  }
}
