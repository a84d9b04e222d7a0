/*
 * Stand-in for the BLE car-alarm key in HID mode (tests only), built on StandInKey, the key in
 * support mode. A plain model of the device, not its firmware; every answer is computed from what
 * the phone sent:
 * - bonded from the start (the adapter's bonded list, bond state, SDP UUIDs) and advertising 1812
 *   besides D503 and D502 while in HID mode ({@link #setHid} switches it, as its own settings do);
 * - GATT table: StandInKey's, plus service 1812 and PNP ID 2A50 in 180A while in HID mode;
 * - HID profile: the platform's BluetoothHidHost proxy, handed out through Robolectric's
 *   ShadowBluetoothAdapter.setProfileProxy, bound to a stand-in host service: connect() brings the
 *   key's HID link up a moment later if the key is in range (advertising). The platform hands a new
 *   proxy per request; the shadow forgets one the app closes, so a new one replaces it;
 * - no login: a bonded phone's F0 on D501 is answered with the mode (F0 00 mm pp), the current state
 *   (20 + 10 bytes) and the telemetry (21 + 11 bytes);
 * - commands on D502, answered a connection interval (50 ms) later, as over the air: a one-byte
 *   cmd is answered [cmd, 00, event] on D502: 01 arms and 02 disarms
 *   (event: the new guard state, whose current state then goes out on D501); any other fails
 *   [cmd, 01, 00]. Set-time 31 | seconds LE32 | source | zone is kept and answered [31, 00, 00].
 */
package stubs.key;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothGatt;
import android.bluetooth.IBluetoothHidHost;
import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.os.ParcelUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HidKey extends StandInKey {

    public static final UUID PNP_ID = UUID.fromString("00002A50-0000-1000-8000-00805F9B34FB");
    /** Guard states of the current-state frame. */
    public static final byte ARMED = 1;
    public static final byte DISARMED = 4;
    /** Telemetry the key reports: engine temperature (°C) and SIM balance. */
    public static final byte TEMP_ENGINE = 24;
    public static final int BALANCE = 500;

    /** A BLE round trip: the key answers a command no sooner than this (ms). */
    private static final long CONNECTION_INTERVAL = 50;
    private static final Map<String, HidKey> HID_KEYS = new ConcurrentHashMap<>();
    private static final BluetoothProfile.ServiceListener HOST_WATCH = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
        }

        @Override
        public void onServiceDisconnected(int profile) {
            offerHidHost(); // the app closed the proxy
        }
    };

    private final AtomicInteger profileConnects = new AtomicInteger();
    private volatile boolean inRange;
    private volatile int profileState = BluetoothProfile.STATE_DISCONNECTED;
    private volatile byte guard = DISARMED;
    private volatile byte[] clock;

    public HidKey(String address, String name, String serial) {
        super(address, name, serial);
        HID_KEYS.put(address, this);
        setHid(true);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setFetchUuidsWithSdpResult(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
        offerHidHost();
    }

    public void setHid(boolean hid) {
        this.hid = hid;
        ((ShadowBluetoothDevice) Shadow.extract(device)).setUuids(
                advertisedServices().stream().map(ParcelUuid::new).toArray(ParcelUuid[]::new));
    }

    @Override
    public synchronized HidKey on() {
        inRange = true;
        super.on();
        return this;
    }

    @Override
    public synchronized void off() {
        inRange = false;
        super.off();
    }

    /** Goes out of range: stops advertising, its HID and GATT links drop. */
    public void lose() {
        off();
        profileState = BluetoothProfile.STATE_DISCONNECTED;
        for (Session session : sessions) {
            ((ShadowBluetoothGatt) Shadow.extract(session.gatt)).notifyDisconnection(address);
        }
    }

    public int profileState() {
        return profileState;
    }

    /** How often the HID link came up. */
    public int profileConnects() {
        return profileConnects.get();
    }

    public byte guard() {
        return guard;
    }

    /** The last set-time frame the key took, or null. */
    public byte[] clock() {
        return clock;
    }

    @Override
    public void close() {
        HID_KEYS.remove(address);
        super.close();
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> services = super.services();
        if (!hid) return services;
        BluetoothGattCharacteristic pnp = new BluetoothGattCharacteristic(PNP_ID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        pnp.setValue(new byte[]{0x02, 0x34, 0x12, 0x01, 0x00, 0x01, 0x00}); // USB ids: vendor, product, version
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(DEVICE_INFO)) service.addCharacteristic(pnp);
        }
        services.add(new BluetoothGattService(HID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        return services;
    }

    @Override
    protected void onConnect(BluetoothGatt gatt) {
        // the GATT service and client registration ShadowBluetoothGatt leaves out; without them
        // BluetoothGatt.refresh() (the GATT cache flush the app asks for) always fails
        ReflectionHelpers.setField(gatt, "mService", ReflectionHelpers.createNullProxy(IBluetoothGatt.class));
        ReflectionHelpers.setField(gatt, "mClientIf", 1);
        super.onConnect(gatt);
    }

    @Override
    protected void onWrite(Session session, UUID uuid, byte[] value) {
        if (!hid) {
            super.onWrite(session, uuid, value);
            return;
        }
        session.loggedIn = true; // the bond is the authentication
        super.onWrite(session, uuid, value); // records D502 writes, answers F0 on D501 with the mode
        if (uuid.equals(STATUS) && value.length == 1 && value[0] == (byte) 0xF0) {
            session.indicate(STATUS, curState());
            session.indicate(STATUS, telemetry());
        } else if (uuid.equals(CONTROL) && value.length > 0 && value[0] != (byte) 0xF0) {
            radio(() -> command(session, value), CONNECTION_INTERVAL);
        }
    }

    /** Carries out a command and answers it, one connection interval after the write. */
    private void command(Session session, byte[] value) {
        byte cmd = value[0];
        if (cmd == 0x31 && value.length == 7) {
            clock = value;
            session.indicate(CONTROL, new byte[]{cmd, 0, 0});
        } else if ((cmd == 1 || cmd == 2) && value.length == 1) {
            guard = cmd == 1 ? ARMED : DISARMED;
            session.indicate(CONTROL, new byte[]{cmd, 0, guard});
            session.indicate(STATUS, curState());
        } else {
            session.indicate(CONTROL, new byte[]{cmd, 1, 0});
        }
    }

    /** Sensors, perimeter, flags (3), guard, engine, webasto, broken sensors, broken perimeter. */
    private byte[] curState() {
        return new byte[]{0x20, 0, 0, 0, 0, 0, guard, 0, 0, 0, 0};
    }

    /** Engine and board temperature, battery, GSM quality, ACC, rpm (LE16), balance (LE32). */
    private byte[] telemetry() {
        return new byte[]{0x21, TEMP_ENGINE, 31, 126, 3, 0, 0, 0,
                (byte) BALANCE, (byte) (BALANCE >> 8), 0, 0};
    }

    /** A connect request of the HID host: the link comes up a moment later if the key is in range. */
    private boolean connectProfile() {
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) return false;
        profileState = BluetoothProfile.STATE_CONNECTING;
        radio(() -> {
            profileState = inRange ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
            if (inRange) profileConnects.incrementAndGet();
        }, 50);
        return true;
    }

    /** Sets a new HID host proxy on the adapter's shadow, and watches for the app closing it. */
    private static void offerHidHost() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Context context = RuntimeEnvironment.getApplication();
        Binder service = new Binder();
        service.attachInterface((IInterface) Proxy.newProxyInstance(HidKey.class.getClassLoader(),
                new Class<?>[]{IBluetoothHidHost.class}, HidKey::hidHost), IBluetoothHidHost.Stub.DESCRIPTOR);
        BluetoothHidHost proxy = ReflectionHelpers.callConstructor(BluetoothHidHost.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(BluetoothAdapter.class, adapter));
        proxy.onServiceConnected(service);
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setProfileProxy(BluetoothProfile.HID_HOST, proxy);
        adapter.getProfileProxy(context, HOST_WATCH, BluetoothProfile.HID_HOST);
    }

    /** The stand-in HID host service: each call goes to the key at the device's address. */
    private static Object hidHost(Object self, Method method, Object[] args) {
        HidKey key = args != null && args.length > 0 && args[0] instanceof BluetoothDevice
                ? HID_KEYS.get(((BluetoothDevice) args[0]).getAddress()) : null;
        switch (method.getName()) {
            case "connect":
                return key != null && key.connectProfile();
            case "disconnect":
                if (key != null) key.profileState = BluetoothProfile.STATE_DISCONNECTED;
                return key != null;
            case "getConnectionState":
                return key != null ? key.profileState : BluetoothProfile.STATE_DISCONNECTED;
            case "hashCode":
                return System.identityHashCode(self);
            case "equals":
                return self == args[0];
            default:
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
        }
    }
}
