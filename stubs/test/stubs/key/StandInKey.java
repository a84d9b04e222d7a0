/*
 * Stand-in for the BLE car-alarm key, a hardware device that this repository does not build
 * (tests only). It is a plain model of the device, not its firmware: over Robolectric's Bluetooth
 * shadows it advertises, pairs, accepts GATT connections and answers what the app writes, each
 * answer computed from the bytes it received.
 *
 * - advertising: a ScanResult with services D503 and D502 (plus 1812 when in HID mode), handed to
 *   the scans that ShadowBluetoothLeScanner holds, every 100 ms while the key is on;
 * - GATT table: service D120 with D501 status, D502 control, D503 service data (write + indicate,
 *   each with a 0x2902 descriptor), service 180A with 2A25 serial (read);
 * - pairing: BluetoothDevice.createBond() (through {@link Pairing}) moves the bond state
 *   NONE -> BONDING -> BONDED and broadcasts ACTION_BOND_STATE_CHANGED for each step;
 * - service data (D503), frames of a 4-byte header (type, message, length LE16) and a payload;
 *   confirm frames (type 01) are the header alone:
 *   app id 00 10 14 00 + 20 bytes: right after a pairing the key acks it (01 10 01 00) and sends
 *   its serial (00 01 LL 00 + text); the serial confirm 01 01 01 00 registers that phone and is
 *   answered 01 03 01 00. Later the registered app id is acked (login); any other is ignored;
 * - status (D501): F0 from a logged-in phone is answered F0 00 mm pp (mode, persistent flag);
 * - control (D502): every write is recorded; F0 03 mm sets the mode.
 *
 * HID mode ({@link #setHid}): the key also advertises and offers 1812 (HID) and 2A50 (PnP ID) in
 * 180A; a bonded phone needs no login; F0 is answered with the mode, the current state
 * (20 + 10 bytes) and the telemetry (21 + 11 bytes); commands on D502 are answered on D502 with
 * [command, 00 (done) or 01 (unknown), 00]: 01 arms, 02 disarms, 31 | seconds since 2000-01-01
 * LE32 | source | zone sets the clock; the HID profile (the adapter's HID_HOST proxy, {@link
 * HidHost}, kept by {@link Adapter}) connects while the key is in range. {@link GattCache} gives
 * BluetoothGatt.refresh().
 */
package stubs.key;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInKey {

    public static final UUID SERVICE = uuid(0xD120);
    public static final UUID STATUS = uuid(0xD501);
    public static final UUID CONTROL = uuid(0xD502);
    public static final UUID SERVICE_DATA = uuid(0xD503);
    public static final UUID DEVICE_INFO = uuid(0x180A);
    public static final UUID SERIAL = uuid(0x2A25);
    public static final UUID PNP_ID = uuid(0x2A50);
    public static final UUID HID = uuid(0x1812);
    public static final UUID CCC = uuid(0x2902);

    /** Mode bytes of the status frame; any other byte is a mode the app shows grey. */
    public static final byte GREEN = 1;
    public static final byte RED = 2;
    public static final byte YELLOW = 3;
    public static final byte GREY = 0;
    /** Guard states of the current-state frame (HID mode). */
    public static final byte ARM = 1;
    public static final byte DISARM = 4;
    public static final HidHost HID_HOST = new HidHost();

    private static final int MTU_PAYLOAD = 20;
    /** A BLE round trip: the answer to a command comes no sooner (ms). */
    private static final long CONNECTION_INTERVAL = 50;
    private static final int INDICATE_PROPS = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final int RW = BluetoothGattCharacteristic.PERMISSION_READ
            | BluetoothGattCharacteristic.PERMISSION_WRITE;
    private static final Map<String, StandInKey> KEYS = new ConcurrentHashMap<>();

    protected final String address;
    protected final String name;
    protected final String serial;
    protected final BluetoothDevice device;
    /** The key's one radio: every answer leaves from this thread, after the write that caused it. */
    protected final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stand-in-key");
        thread.setDaemon(true);
        return thread;
    });
    protected final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<byte[]> controlWrites = new CopyOnWriteArrayList<>();

    protected volatile boolean hid;
    private volatile boolean answering = true;
    private volatile byte mode = GREEN;
    private volatile boolean persistent = true;
    private byte[] registeredAppId;
    /** A new pairing opens registration until a phone completes it. */
    private boolean registering;
    private volatile ScheduledFuture<?> advertising;
    private volatile byte guardState = DISARM;
    private volatile int hidLink = BluetoothProfile.STATE_DISCONNECTED;
    private volatile byte[] clockSet;

    public StandInKey(String address, String name, String serial) {
        this.address = address;
        this.name = name;
        this.serial = serial;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onConnect);
        KEYS.put(address, this);
        Shadow.<ShadowBluetoothAdapter>extract(BluetoothAdapter.getDefaultAdapter())
                .setProfileProxy(BluetoothProfile.HID_HOST, HID_HOST);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Starts advertising; scans running now or later see the key until {@link #off()}. */
    public synchronized StandInKey on() {
        if (advertising == null) {
            advertising = radio.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
        }
        return this;
    }

    /** Stops advertising; connections already made stay. */
    public synchronized void off() {
        if (advertising != null) {
            advertising.cancel(false);
            advertising = null;
        }
    }

    /** A key that does not answer: it takes no connection and sends nothing. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Changes the key's mode, as its own button does, and indicates it to a logged-in phone. */
    public void setMode(byte mode, boolean persistent) {
        radio(() -> {
            this.mode = mode;
            this.persistent = persistent;
            for (Session session : sessions) {
                if (authorized(session)) session.indicate(STATUS, status());
            }
        }, 0);
    }

    public synchronized boolean isRegistered() {
        return registeredAppId != null;
    }

    /** Every write the phone made on D502 (button and mode frames), oldest first. */
    public List<byte[]> controlWrites() {
        return controlWrites;
    }

    /** Switches the key between support mode and HID mode. */
    public StandInKey setHid(boolean hid) {
        this.hid = hid;
        return this;
    }

    /** The key as paired in the phone's Bluetooth settings: bonded, its services known by SDP. */
    public StandInKey paired() {
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        sdp();
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        adapter.setBondedDevices(bonded);
        return this;
    }

    /** Out of range: no advertising, the HID link and the GATT connections drop. */
    public void lose() {
        off();
        radio(() -> {
            hidLink(BluetoothProfile.STATE_DISCONNECTED);
            for (Session session : sessions) {
                Shadow.<ShadowBluetoothGatt>extract(session.gatt).notifyDisconnection(address);
            }
        }, 0);
    }

    public boolean hidConnected() {
        return hidLink == BluetoothProfile.STATE_CONNECTED;
    }

    public byte guardState() {
        return guardState;
    }

    /** The last set-time frame the key took (31 | seconds LE32 | source | zone), or null. */
    public byte[] clockSet() {
        return clockSet;
    }

    /** The key as an earlier pairing and registration with the phone of this app id left it. */
    public synchronized StandInKey registeredWith(byte[] appId) {
        registeredAppId = appId.clone();
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        return this;
    }

    /** Whether a phone holds a GATT connection to the key. */
    public boolean connected() {
        for (Session session : sessions) {
            ShadowBluetoothGatt shadow = Shadow.extract(session.gatt);
            if (shadow.isConnected() && !shadow.isClosed()) return true;
        }
        return false;
    }

    public void close() {
        off();
        KEYS.remove(address);
        radio.shutdownNow();
    }

    /** Runs on the radio after delay ms; a closed key (after its test) does nothing. */
    private void radio(Runnable task, long delay) {
        try {
            radio.schedule(task, delay, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // switched off for good
        }
    }

    // advertising

    protected List<UUID> advertisedServices() {
        List<UUID> uuids = new ArrayList<>(Arrays.asList(SERVICE_DATA, CONTROL));
        if (hid) uuids.add(HID);
        return uuids;
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) return;
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        Set<ScanCallback> callbacks;
        try {
            callbacks = shadow.getScanCallbacks();
        } catch (ConcurrentModificationException e) {
            return; // a scan started or stopped meanwhile: the next advertisement reaches it
        }
        if (callbacks.isEmpty()) return;
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -60,
                System.nanoTime());
        for (ScanCallback callback : callbacks) {
            try {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3); // flags: LE general discoverable, no BR/EDR
        List<UUID> uuids = advertisedServices();
        out.write(1 + 2 * uuids.size());
        out.write(0x03); // complete list of 16-bit service UUIDs
        for (UUID uuid : uuids) {
            int value = (int) (uuid.getMostSignificantBits() >>> 32);
            out.write(value);
            out.write(value >> 8);
        }
        byte[] text = name.getBytes();
        out.write(1 + text.length);
        out.write(0x09); // complete local name
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    // pairing

    /** Pairing asked by the phone: BONDING at once, BONDED a moment later, each broadcast. */
    protected boolean pair() {
        if (!answering) return false;
        synchronized (this) {
            registering = true;
        }
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setBondState(BluetoothDevice.BOND_BONDING);
        radio(() -> broadcastBond(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING), 50);
        radio(() -> {
            shadow.setBondState(BluetoothDevice.BOND_BONDED);
            broadcastBond(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        }, 150);
        return true;
    }

    private void broadcastBond(int previous, int state) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
    }

    private boolean bonded() {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** The key's SDP record as the phone caches it. */
    private void sdp() {
        List<UUID> uuids = advertisedServices();
        ParcelUuid[] parcels = new ParcelUuid[uuids.size()];
        for (int i = 0; i < parcels.length; i++) parcels[i] = new ParcelUuid(uuids.get(i));
        Shadow.<ShadowBluetoothDevice>extract(device).setUuids(parcels);
    }

    // HID profile

    private boolean hidConnect() {
        if (!hid || !answering || advertising == null || !bonded()) return false;
        radio(() -> hidLink(BluetoothProfile.STATE_CONNECTING), 20);
        radio(() -> hidLink(BluetoothProfile.STATE_CONNECTED), 40);
        return true;
    }

    private void hidLink(int state) {
        int previous = hidLink;
        if (previous == state) return;
        hidLink = state;
        Intent intent = new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothProfile.EXTRA_STATE, state);
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
    }

    // GATT

    protected List<BluetoothGattService> services() {
        BluetoothGattService application = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{STATUS, CONTROL, SERVICE_DATA}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, INDICATE_PROPS, RW);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, RW));
            application.addCharacteristic(characteristic);
        }
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serialNumber = new BluetoothGattCharacteristic(SERIAL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        serialNumber.setValue(serial.getBytes());
        info.addCharacteristic(serialNumber);
        List<BluetoothGattService> services = new ArrayList<>(Arrays.asList(application, info));
        if (hid) {
            BluetoothGattCharacteristic pnpId = new BluetoothGattCharacteristic(PNP_ID,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            pnpId.setValue(new byte[]{0x02, 0x34, 0x12, 0x01, 0x00, 0x01, 0x00});
            info.addCharacteristic(pnpId);
            services.add(new BluetoothGattService(HID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        return services;
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Session session = new Session(gatt, shadow.getGattCallback());
        shadow.setGattCallback(session);
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getDescriptor(CCC) != null) shadow.allowCharacteristicNotification(characteristic);
            }
        }
        if (!answering) return;
        sessions.add(session);
        radio(() -> shadow.notifyConnection(address), 20);
    }

    /** Handles one write of the phone, on the radio thread. */
    protected void onWrite(Session session, UUID uuid, byte[] value) {
        if (uuid.equals(SERVICE_DATA)) {
            session.serviceData.write(value, 0, value.length);
            byte[] frame;
            while ((frame = session.nextFrame()) != null) onFrame(session, frame);
        } else if (uuid.equals(STATUS)) {
            if (authorized(session) && value.length == 1 && value[0] == (byte) 0xF0) {
                session.indicate(STATUS, status());
                if (hid) {
                    session.indicate(STATUS, curState());
                    session.indicate(STATUS, new byte[]{0x21, 22, 31, 125, 4, 0, (byte) 0xDC, 0x05, 100, 0, 0, 0});
                }
            }
        } else if (uuid.equals(CONTROL)) {
            controlWrites.add(value);
            if (value.length == 3 && value[0] == (byte) 0xF0 && value[1] == 3) mode = value[2];
            if (hid && authorized(session) && value.length > 0 && value[0] != (byte) 0xF0) radio(() -> onCommand(session, value), CONNECTION_INTERVAL);
        }
    }

    private synchronized void onFrame(Session session, byte[] frame) {
        if (!bonded()) return;
        if (frame[0] == 0x00 && frame[1] == 0x10) {
            byte[] appId = Arrays.copyOfRange(frame, 4, frame.length);
            if (registering) {
                session.pendingAppId = appId;
                session.indicate(SERVICE_DATA, new byte[]{0x01, 0x10, 0x01, 0x00});
                byte[] text = serial.getBytes();
                byte[] message = Arrays.copyOf(new byte[]{0x00, 0x01, (byte) text.length, (byte) (text.length >> 8)},
                        4 + text.length);
                System.arraycopy(text, 0, message, 4, text.length);
                session.indicate(SERVICE_DATA, message);
            } else if (Arrays.equals(registeredAppId, appId)) {
                session.loggedIn = true;
                session.indicate(SERVICE_DATA, new byte[]{0x01, 0x10, 0x01, 0x00});
            }
        } else if (frame[0] == 0x01 && frame[1] == 0x01 && session.pendingAppId != null) {
            registeredAppId = session.pendingAppId;
            session.pendingAppId = null;
            registering = false;
            session.indicate(SERVICE_DATA, new byte[]{0x01, 0x03, 0x01, 0x00});
        }
    }

    private boolean authorized(Session session) {
        return hid ? bonded() : session.loggedIn;
    }

    private void onCommand(Session session, byte[] command) {
        boolean done = true;
        if (command[0] == ARM || command[0] == 2) {
            guardState = command[0] == ARM ? ARM : DISARM;
        } else if (command[0] == 0x31 && command.length == 7) {
            clockSet = command;
        } else {
            done = false;
        }
        session.indicate(CONTROL, new byte[]{command[0], (byte) (done ? 0 : 1), 0});
        if (done && command[0] != 0x31) session.indicate(STATUS, curState());
    }

    /** Current state: sensors, perimeter, flags (3), guard, engine, webasto, broken sensors, broken perimeter. */
    private byte[] curState() {
        return new byte[]{0x20, 0, 0, 0, 0, 0, guardState, 0, 0, 0, 0};
    }

    private byte[] status() {
        return new byte[]{(byte) 0xF0, 0x00, mode, (byte) (persistent ? 1 : 0)};
    }

    /**
     * One GATT connection as the key sees it. It sits between the shadow gatt and the app's
     * callback: it hands every callback on and takes note of the writes.
     */
    protected class Session extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> indicating = ConcurrentHashMap.newKeySet();
        final ByteArrayOutputStream serviceData = new ByteArrayOutputStream();
        volatile boolean loggedIn;
        byte[] pendingAppId;

        Session(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        /** Sends value as indications of at most 20 bytes; dropped unless the phone enabled them. */
        protected void indicate(UUID uuid, byte[] value) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            if (!shadow.isConnected() || shadow.isClosed() || !indicating.contains(uuid)) return;
            // a twin of the characteristic carries the value, so a write of the phone in flight
            // on the same characteristic keeps its own bytes
            BluetoothGattCharacteristic twin = new BluetoothGattCharacteristic(uuid, INDICATE_PROPS, RW);
            for (int offset = 0; offset < value.length; offset += MTU_PAYLOAD) {
                twin.setValue(Arrays.copyOfRange(value, offset, Math.min(value.length, offset + MTU_PAYLOAD)));
                app.onCharacteristicChanged(gatt, twin);
            }
        }

        byte[] nextFrame() {
            byte[] buffer = serviceData.toByteArray();
            if (buffer.length < 4) return null;
            int length = buffer[0] == 0x01 ? 4 : 4 + ((buffer[2] & 0xFF) | (buffer[3] & 0xFF) << 8);
            if (buffer.length < length) return null;
            serviceData.reset();
            serviceData.write(buffer, length, buffer.length - length);
            return Arrays.copyOf(buffer, length);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) sessions.remove(this);
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (answering) radio(() -> onWrite(this, uuid, value), 0);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            boolean enabled = descriptor.getValue() != null && descriptor.getValue()[0] != 0;
            app.onDescriptorWrite(gatt, descriptor, status);
            radio(() -> {
                if (enabled) indicating.add(uuid);
                else indicating.remove(uuid);
            }, 0);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            app.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }

    /**
     * Robolectric shadow of BluetoothDevice (install with @Config(shadows = StandInKey.Pairing.class)):
     * createBond() on a stand-in key's address pairs with that key; fetchUuidsWithSdp() reads its
     * SDP record.
     */
    @Implements(BluetoothDevice.class)
    public static class Pairing extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        @Override
        protected boolean createBond() {
            StandInKey key = KEYS.get(realDevice.getAddress());
            return key != null ? key.pair() : super.createBond();
        }

        @Implementation
        @Override
        protected boolean fetchUuidsWithSdp() {
            StandInKey key = KEYS.get(realDevice.getAddress());
            if (key == null) return super.fetchUuidsWithSdp();
            key.sdp();
            return true;
        }
    }

    /**
     * Robolectric shadow of BluetoothGatt (install with @Config(shadows = StandInKey.GattCache.class)):
     * the hidden refresh() that clears the phone's GATT cache succeeds, as on a phone.
     */
    @Implements(BluetoothGatt.class)
    public static class GattCache extends ShadowBluetoothGatt {
        @Implementation
        protected boolean refresh() {
            return true;
        }
    }

    /**
     * Robolectric shadow of BluetoothAdapter (install with @Config(shadows = StandInKey.Adapter.class)):
     * the HID host profile stays available after a proxy is closed, as on a phone (Robolectric would
     * drop it, so that a later getProfileProxy fails).
     */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
            if (proxy != HID_HOST) super.closeProfileProxy(profile, proxy);
        }
    }

    /**
     * The phone's HID host profile as the adapter hands it out (getProfileProxy(HID_HOST)): connect
     * and disconnect reach the stand-in key of that address.
     */
    public static class HidHost implements BluetoothProfile {
        public boolean connect(BluetoothDevice device) {
            StandInKey key = KEYS.get(device.getAddress());
            return key != null && key.hidConnect();
        }

        public boolean disconnect(BluetoothDevice device) {
            StandInKey key = KEYS.get(device.getAddress());
            if (key == null) return false;
            key.radio(() -> key.hidLink(STATE_DISCONNECTED), 0);
            return true;
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            StandInKey key = KEYS.get(device.getAddress());
            return key != null ? key.hidLink : STATE_DISCONNECTED;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return getDevicesMatchingConnectionStates(new int[]{STATE_CONNECTED});
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            List<BluetoothDevice> devices = new ArrayList<>();
            for (StandInKey key : KEYS.values()) {
                for (int state : states) if (key.hidLink == state) devices.add(key.device);
            }
            return devices;
        }

        @Override
        public void onServiceConnected(IBinder service) {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    private static UUID uuid(int shortUuid) {
        return new UUID(((long) shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL);
    }
}
