/*
 * Feeds raw indication packets to ServiceDataObserverImpl and checks the models it emits, in
 * order. The connection is a dynamic proxy whose every method returns an Observable of one
 * PublishSubject. Whatever setup call the observer makes, its indications therefore come from the
 * bytes the test pushes.
 */
package ru.gardavex.ble.s6;

import com.polidea.rxandroidble.RxBleConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;

import ru.gardavex.ble.s6.model.AppIdAck;
import ru.gardavex.ble.s6.model.IndicationEnabled;
import ru.gardavex.ble.s6.model.Model;
import ru.gardavex.ble.s6.model.RegAck;
import ru.gardavex.ble.s6.model.Serial;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceDataObserverImplTest {

    /**
     * Takes ints so values above 0x7F and chars fit without casts; each keeps only its low byte.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    @Test
    public void registrationExchangeIsReassembledIntoModels() {
        PublishSubject<byte[]> indications = PublishSubject.create();
        RxBleConnection connection = (RxBleConnection) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RxBleConnection.class},
                (proxy, method, args) -> Observable.just(indications));
        TestSubscriber<Model> models = new TestSubscriber<>();
        new ServiceDataObserverImpl(Schedulers.immediate()).observe(connection).subscribe(models);

        indications.onNext(bytes(0x01, 0x10, 0x01, 0x00));
        indications.onNext(bytes(0x00, 0x01, 0x08, 0x00, 'S', 'N', '1', '2'));
        // Only two models are out while the serial is split: its first part is held, not emitted.
        assertEquals(2, models.getOnNextEvents().size());
        // The rest of the serial; together with "SN12" it makes "SN123456".
        indications.onNext(bytes('3', '4', '5', '6'));
        indications.onNext(bytes(0x01, 0x03));
        // The last two packets give one model between them, RegAck, for four in all.
        indications.onNext(bytes(0x01, 0x00));

        models.assertNoErrors();
        List<Model> events = models.getOnNextEvents();
        assertEquals(4, events.size());
        assertEquals(IndicationEnabled.class, events.get(0).getClass());
        assertEquals(AppIdAck.class, events.get(1).getClass());
        assertEquals("SN123456", ((Serial) events.get(2)).getValue());
        assertTrue(Serial.isInstance(((Serial) events.get(2)).asPacket().getHeader()));
        assertEquals(RegAck.class, events.get(3).getClass());
    }
}
