package ru.gardavex.ble.s6.model;

import android.os.Parcelable;

import java.util.List;
import java.util.UUID;

import ru.gardavex.sdk.ble.model.BondState;

/**
 * Scanned device
 */
public interface ScanDevice extends Parcelable {

    /**
     * Возвращает имя устройства
     */
    String getName();

    /**
     * Возвращает уровень сигнала (RSSI) устройства
     */
    int getRssi();

    /**
     * Возвращает физический адрес устройства
     */
    String getAddress();

    /**
     * Возвращает состояние сопряжения с устройством (не сопряжен, сопряжен, в процессе сопряжения)
     */
    BondState getBondState();

    /**
     * Устанавливает или изменяет флаг, указывающий состояние сопряжения с устройством
     */
    void setBondState(BondState state);

    /**
     * Возвращает список поддерживаемых устройством UUID сервисов
     */
    List<UUID> getUUIDs();

    /**
     * Возвращает true, если список сервисов, поддерживаемых сканированным устройством содержит
     * перечисленные UUID, иначе, возвращается false
     *
     * @param uuids список UUID сервисов
     * @return результат выполнения операции
     */
    boolean has(UUID... uuids);

    /**
     * Возвращает признак, указывающий является ли устройство устройством ввода устройства (HID)
     */
    boolean isHID();

}
