/*
 * Checks that BleManagerImpl.fetchUuidsWithSdp waits for the wanted service UUID: a dynamic proxy
 * stands in for RxBleDevice, and ACTION_UUID broadcasts play the system's results. A first list
 * without HID must leave the fetch open, and a later list that contains HID must make it emit HID
 * and complete.
 */
package ru.gardavex.sdk.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import com.polidea.rxandroidble.RxBleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.UUID;

import ru.gardavex.core.ble.BleUuidExt;

import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class BleManagerImplTest {

    @Test
    public void sdpFetchWaitsThroughRepeatResultsForTheUuid() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The shadow device reports that the SDP fetch was started.
        shadowOf(device).setFetchUuidsWithSdpResult(true);
        RxBleDevice rxBleDevice = (RxBleDevice) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RxBleDevice.class},
                (proxy, method, args) -> method.getName().equals("getBluetoothDevice") ? device : device.getAddress());
        TestSubscriber<UUID> fetched = new TestSubscriber<>();
        // Schedulers.immediate keeps the work on the calling thread, so idling the main looper is
        // enough to deliver each broadcast.
        new BleManagerImpl(app, Schedulers.immediate())
                .fetchUuidsWithSdp(rxBleDevice, BleUuidExt.Service.HID, 2).subscribe(fetched);

        // a cached list without HID first, then the SDP result
        app.sendBroadcast(uuids(device, BleUuidExt.Service.Device.PNP_ID));
        shadowOf(Looper.getMainLooper()).idle();
        // A list with only PNP_ID must neither emit nor end the fetch.
        fetched.assertNoTerminalEvent();
        app.sendBroadcast(uuids(device, BleUuidExt.Service.Device.PNP_ID, BleUuidExt.Service.HID));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one value, HID, followed by completion.
        fetched.assertValue(BleUuidExt.Service.HID);
        fetched.assertCompleted();
    }

    private static Intent uuids(BluetoothDevice device, UUID... uuids) {
        ParcelUuid[] parcels = new ParcelUuid[uuids.length];
        for (int i = 0; i < uuids.length; i++) parcels[i] = new ParcelUuid(uuids[i]);
        // The intent carries the device and the UUIDs as a ParcelUuid array, as EXTRA_UUID holds
        // them.
        return new Intent(BluetoothDevice.ACTION_UUID)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_UUID, parcels);
    }
}
