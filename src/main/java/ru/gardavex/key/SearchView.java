/*
 * Calls the search presenter makes on its screen: loading and error display, adding and updating
 * list rows, Bluetooth and pairing dialogs, opening the selection, and sharing a log file.
 */
package ru.gardavex.key;

import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.io.File;

import ru.gardavex.sdk.ble.model.BondData;

public interface SearchView extends MvpView {
  String TAG = "SearchView";

  void showBleNotSupportedError();

  void showLoading();

  void hideLoading();

  void showError(Throwable throwable);

  void add(SearchItem item);

  void showBTEnableDialog();

  void updateDevice(BondData bondData);

  void openSelected();

  void share(File file);

  void showPairAlert(String deviceName);

  void showUnpairAlert(String deviceName);
}
