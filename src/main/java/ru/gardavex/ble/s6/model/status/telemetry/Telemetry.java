/*
 * Immutable snapshot of device telemetry readings, assembled through the nested Builder and
 * compared field by field. Every reading is a boxed value, and null stands for a reading that was
 * not supplied; the codec leaves a field null when the packet is too short to hold it. Instances
 * have no setters, so values are fixed once built.
 */
package ru.gardavex.ble.s6.model.status.telemetry;

import ru.gardavex.ble.s6.model.status.Status;

public class Telemetry implements Status {
    /**
     * Sentinel for a temperature byte carrying no data; compare against the Byte value, since null
     * is a separate case.
     */
    public static final byte NO_TEMPERATURE = -128;
    /**
     * Balance sentinel, the smallest int; distinct from a null balance.
     */
    public static final int NO_BALANCE = Integer.MIN_VALUE;
    private Byte tempEng; //0x80 -> -128 - нет данных
    private Byte tempBoard;
    private Byte vbat;
    private Byte gsmQuality;
    private Byte accState;
    /**
     * Held as Integer so the unsigned 16-bit reading fits: range 0 to 65535 when set by the codec.
     */
    private Integer rpm; //беззнаковый
    private Integer balance;

    /**
     * Copies the builder's current values, so later builder changes do not affect this instance;
     * the builder must not be null.
     */
    public Telemetry(Builder builder) {
        tempEng = builder.tempEng;
        tempBoard = builder.tempBoard;
        vbat = builder.vbat;
        gsmQuality = builder.gsmQuality;
        accState = builder.accState;
        rpm = builder.rpm;
        balance = builder.balance;
    }

    @Override
    public String toString() {
        return "Telemetry{" +
                "tempEng=" + tempEng +
                ", tempBoard=" + tempBoard +
                ", vbat=" + vbat +
                ", gsmQuality=" + gsmQuality +
                ", accState=" + accState +
                ", rpm=" + rpm +
                ", balance=" + balance +
                '}';
    }

    /**
     * Null-safe comparison of all seven readings; two null fields match, a null and a value do
     * not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Telemetry telemetry = (Telemetry) o;

        if (tempEng != null ? !tempEng.equals(telemetry.tempEng) : telemetry.tempEng != null) return false;
        if (tempBoard != null ? !tempBoard.equals(telemetry.tempBoard) : telemetry.tempBoard != null) return false;
        if (vbat != null ? !vbat.equals(telemetry.vbat) : telemetry.vbat != null) return false;
        if (gsmQuality != null ? !gsmQuality.equals(telemetry.gsmQuality) : telemetry.gsmQuality != null) return false;
        if (accState != null ? !accState.equals(telemetry.accState) : telemetry.accState != null) return false;
        if (rpm != null ? !rpm.equals(telemetry.rpm) : telemetry.rpm != null) return false;
        return balance != null ? balance.equals(telemetry.balance) : telemetry.balance == null;

    }

    /**
     * Standard 31-multiplier combination over the same seven fields as equals, with null counting
     * as 0, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = tempEng != null ? tempEng.hashCode() : 0;
        result = 31 * result + (tempBoard != null ? tempBoard.hashCode() : 0);
        result = 31 * result + (vbat != null ? vbat.hashCode() : 0);
        result = 31 * result + (gsmQuality != null ? gsmQuality.hashCode() : 0);
        result = 31 * result + (accState != null ? accState.hashCode() : 0);
        result = 31 * result + (rpm != null ? rpm.hashCode() : 0);
        result = 31 * result + (balance != null ? balance.hashCode() : 0);
        return result;
    }

    /**
     * Getters return the boxed value or null; unboxing a null into a primitive throws.
     */
    public Byte getTempEng() {
        return tempEng;
    }

    public Byte getTempBoard() {
        return tempBoard;
    }

    public Byte getVbat() {
        return vbat;
    }

    public Byte getGsmQuality() {
        return gsmQuality;
    }

    public Byte getAccState() {
        return accState;
    }

    public Integer getRpm() {
        return rpm;
    }

    public Integer getBalance() {
        return balance;
    }

    /**
     * Fluent builder: each setter stores its value and returns this, and any reading never set
     * stays null in the built Telemetry. One builder can build several instances.
     */
    public static class Builder {
        private Byte tempEng;
        private Byte tempBoard;
        private Byte vbat;
        private Byte gsmQuality;
        private Byte accState;
        private Integer rpm;
        private Integer balance;

        public Builder setTempEng(Byte tempEng) {
            this.tempEng = tempEng;
            return this;
        }

        public Builder setTempBoard(Byte tempBoard) {
            this.tempBoard = tempBoard;
            return this;
        }

        public Builder setVbat(Byte vbat) {
            this.vbat = vbat;
            return this;
        }

        public Builder setGsmQuality(Byte gsmQuality) {
            this.gsmQuality = gsmQuality;
            return this;
        }

        public Builder setAccState(Byte accState) {
            this.accState = accState;
            return this;
        }

        public Builder setRpm(Integer rpm) {
            this.rpm = rpm;
            return this;
        }

        public Builder setBalance(Integer balance) {
            this.balance = balance;
            return this;
        }
        
        public Telemetry build() {
            return new Telemetry(this);
        }
    }

}
