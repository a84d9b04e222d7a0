/*
 * Holds seven boolean sensor readings in a final value object built through the nested Builder,
 * and lets Android pass it between components as a Parcelable. writeToParcel stores the values as
 * one byte each. The Parcel constructor, reached through CREATOR, reads them back in the same
 * order, so a round trip yields an equal instance. Equality, hashing and the text form cover all
 * seven fields.
 */
package ru.gardavex.ble.s6.model.status.curstate;

import android.os.Parcel;
import android.os.Parcelable;

public final class Sensors implements Parcelable {
    private final boolean shockLow;
    private final boolean shockHigh;
    private final boolean tilt;
    private final boolean move;
    private final boolean aux1;
    private final boolean aux2;
    private final boolean cap;

    /**
     * Copies each value from the builder; unset flags are false, and a null builder throws
     * NullPointerException.
     */
    public Sensors(Builder builder) {
        shockLow = builder.shockLow;
        shockHigh = builder.shockHigh;
        tilt = builder.tilt;
        move = builder.move;
        aux1 = builder.aux1;
        aux2 = builder.aux2;
        cap = builder.cap;
    }

    @Override
    public String toString() {
        return "Sensors{" +
                "shockLow=" + shockLow +
                ", shockHigh=" + shockHigh +
                ", tilt=" + tilt +
                ", move=" + move +
                ", aux1=" + aux1 +
                ", aux2=" + aux2 +
                ", cap=" + cap +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sensors sensors = (Sensors) o;

        if (shockLow != sensors.shockLow) return false;
        if (shockHigh != sensors.shockHigh) return false;
        if (tilt != sensors.tilt) return false;
        if (move != sensors.move) return false;
        if (aux1 != sensors.aux1) return false;
        if (aux2 != sensors.aux2) return false;
        return cap == sensors.cap;

    }

    @Override
    public int hashCode() {
        // Base-31 fold in declaration order: only cap true gives 1, only aux2 true gives 31, both
        // give 32, and none gives 0.
        int result = (shockLow ? 1 : 0);
        result = 31 * result + (shockHigh ? 1 : 0);
        result = 31 * result + (tilt ? 1 : 0);
        result = 31 * result + (move ? 1 : 0);
        result = 31 * result + (aux1 ? 1 : 0);
        result = 31 * result + (aux2 ? 1 : 0);
        result = 31 * result + (cap ? 1 : 0);
        return result;
    }

    public boolean isShockLow() {
        return shockLow;
    }

    public boolean isShockHigh() {
        return shockHigh;
    }

    public boolean isTilt() {
        return tilt;
    }

    public boolean isMove() {
        return move;
    }

    public boolean isAux1() {
        return aux1;
    }

    public boolean isAux2() {
        return aux2;
    }

    public boolean isCap() {
        return cap;
    }

    @Override
    public int describeContents() {
        // Reports no special contents, since only plain bytes are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly seven bytes, one per flag as 1 or 0, and ignores the flags argument. This
        // order is the parcel layout and must match the constructor below field for field, or
        // values would land in the wrong fields when read back.
        dest.writeByte(this.shockLow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shockHigh ? (byte) 1 : (byte) 0);
        dest.writeByte(this.tilt ? (byte) 1 : (byte) 0);
        dest.writeByte(this.move ? (byte) 1 : (byte) 0);
        dest.writeByte(this.aux1 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.aux2 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cap ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the seven bytes in writing order, and any nonzero byte becomes true, so a stored 2
     * would also read as true.
     */
    protected Sensors(Parcel in) {
        this.shockLow = in.readByte() != 0;
        this.shockHigh = in.readByte() != 0;
        this.tilt = in.readByte() != 0;
        this.move = in.readByte() != 0;
        this.aux1 = in.readByte() != 0;
        this.aux2 = in.readByte() != 0;
        this.cap = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Sensors from a parcel. newArray
     * returns an array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<Sensors> CREATOR = new Parcelable.Creator<Sensors>() {
        @Override
        public Sensors createFromParcel(Parcel source) {
            return new Sensors(source);
        }

        @Override
        public Sensors[] newArray(int size) {
            return new Sensors[size];
        }
    };

    /**
     * All fields start false and each setter returns this builder for chaining. build makes a new
     * Sensors from the current values on every call.
     */
    public static class Builder {
        private boolean shockLow;
        private boolean shockHigh;
        private boolean tilt;
        private boolean move;
        private boolean aux1;
        private boolean aux2;
        private boolean cap;

        public Builder setShockLow(boolean shockLow) {
            this.shockLow = shockLow;
            return this;
        }

        public Builder setShockHigh(boolean shockHigh) {
            this.shockHigh = shockHigh;
            return this;
        }

        public Builder setTilt(boolean tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder setMove(boolean move) {
            this.move = move;
            return this;
        }

        public Builder setAux1(boolean aux1) {
            this.aux1 = aux1;
            return this;
        }

        public Builder setAux2(boolean aux2) {
            this.aux2 = aux2;
            return this;
        }

        public Builder setCap(boolean cap) {
            this.cap = cap;
            return this;
        }

        public Sensors build() {
            return new Sensors(this);
        }
    }
}
