/*
 * Holds a fixed set of nineteen boolean status flags, assembled through the nested Builder and
 * read back through one is-getter per flag. A caller sets any subset of flags on a Builder with
 * chained setters and then calls build, which copies every value into a new Flag. Flags never set
 * stay false. Equality, hashing and the text form all cover the same nineteen fields, so two
 * instances built from the same settings compare equal and hash alike. Flag offers only getters,
 * so a built instance keeps its values when its Builder is later changed.
 */
package ru.gardavex.ble.s6.model.status.curstate;

/**
 * The class is not final, while equals compares getClass(), so an instance of a subclass never
 * equals a plain Flag even when every flag matches.
 */
public class Flag {
    private final boolean engRunning;
    private final boolean engBlocked;
    private final boolean movingAllowed;
    private final boolean antiHijack;
    private final boolean antiHijackTag;
    private final boolean tag;
    private final boolean neutral;
    private final boolean ttRunnning;
    private final boolean lock;
    private final boolean lowVbat;
    private final boolean gpsCoordPresent;
    private final boolean lowSimBalance;
    private final boolean ignSupp;
    private final boolean gsmLink;
    private final boolean gsmRoaming;
    private final boolean usbConnected;
    private final boolean gprsLink;
    private final boolean bleEn;
    private boolean handsFree;

    /**
     * Copies each of the builder's nineteen values; a null builder throws NullPointerException on
     * the first read. Because booleans are copied by value, later setter calls on the same builder
     * leave this instance unchanged, so one builder can produce several differing Flags.
     */
    public Flag(Builder builder) {
        engRunning = builder.engRunning;
        engBlocked = builder.engBlocked;
        movingAllowed = builder.movingAllowed;
        antiHijack = builder.antiHijack;
        antiHijackTag = builder.antiHijackTag;
        tag = builder.tag;
        neutral = builder.neutral;
        ttRunnning = builder.ttRunnning;
        lock = builder.lock;
        lowVbat = builder.lowVbat;
        gpsCoordPresent = builder.gpsCoordPresent;
        lowSimBalance = builder.lowSimBalance;
        ignSupp = builder.ignSupp;
        gsmLink = builder.gsmLink;
        gsmRoaming = builder.gsmRoaming;
        usbConnected = builder.usbConnected;
        gprsLink = builder.gprsLink;
        bleEn = builder.bleEn;
        handsFree = builder.handsFree;
    }

    @Override
    public String toString() {
        // Lists every field as name=value in declaration order, for example Flag{engRunning=false,
        // engBlocked=true, ...}. The labels are literal text, so renaming a field does not update
        // them.
        return "Flag{" +
                "engRunning=" + engRunning +
                ", engBlocked=" + engBlocked +
                ", movingAllowed=" + movingAllowed +
                ", antiHijack=" + antiHijack +
                ", antiHijackTag=" + antiHijackTag +
                ", tag=" + tag +
                ", neutral=" + neutral +
                ", ttRunnning=" + ttRunnning +
                ", lock=" + lock +
                ", lowVbat=" + lowVbat +
                ", gpsCoordPresent=" + gpsCoordPresent +
                ", lowSimBalance=" + lowSimBalance +
                ", ignSupp=" + ignSupp +
                ", gsmLink=" + gsmLink +
                ", gsmRoaming=" + gsmRoaming +
                ", usbConnected=" + usbConnected +
                ", gprsLink=" + gprsLink +
                ", bleEn=" + bleEn +
                ", handsFree=" + handsFree +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // After the identity short-circuit, null and any other runtime class, including a
        // subclass, count as unequal.
        if (o == null || getClass() != o.getClass()) return false;

        Flag flag = (Flag) o;

        // Compares the flags one by one and stops at the first difference. The checked set must
        // stay the same as the one hashed below, or equal objects could hash differently.
        if (engRunning != flag.engRunning) return false;
        if (engBlocked != flag.engBlocked) return false;
        if (movingAllowed != flag.movingAllowed) return false;
        if (antiHijack != flag.antiHijack) return false;
        if (antiHijackTag != flag.antiHijackTag) return false;
        if (tag != flag.tag) return false;
        if (neutral != flag.neutral) return false;
        if (ttRunnning != flag.ttRunnning) return false;
        if (lock != flag.lock) return false;
        if (lowVbat != flag.lowVbat) return false;
        if (gpsCoordPresent != flag.gpsCoordPresent) return false;
        if (lowSimBalance != flag.lowSimBalance) return false;
        if (ignSupp != flag.ignSupp) return false;
        if (gsmLink != flag.gsmLink) return false;
        if (gsmRoaming != flag.gsmRoaming) return false;
        if (usbConnected != flag.usbConnected) return false;
        if (gprsLink != flag.gprsLink) return false;
        if (bleEn != flag.bleEn) return false;
        return handsFree == flag.handsFree;

    }

    @Override
    public int hashCode() {
        // Folds the flags as base-31 digits in declaration order, each contributing 1 or 0. With
        // only handsFree true the result is 1, with only bleEn and handsFree true it is 31*1 + 1 =
        // 32, and with none true it is 0. Higher powers of 31 exceed the int range and wrap
        // silently, which still gives a valid hash.
        int result = (engRunning ? 1 : 0);
        result = 31 * result + (engBlocked ? 1 : 0);
        result = 31 * result + (movingAllowed ? 1 : 0);
        result = 31 * result + (antiHijack ? 1 : 0);
        result = 31 * result + (antiHijackTag ? 1 : 0);
        result = 31 * result + (tag ? 1 : 0);
        result = 31 * result + (neutral ? 1 : 0);
        result = 31 * result + (ttRunnning ? 1 : 0);
        result = 31 * result + (lock ? 1 : 0);
        result = 31 * result + (lowVbat ? 1 : 0);
        result = 31 * result + (gpsCoordPresent ? 1 : 0);
        result = 31 * result + (lowSimBalance ? 1 : 0);
        result = 31 * result + (ignSupp ? 1 : 0);
        result = 31 * result + (gsmLink ? 1 : 0);
        result = 31 * result + (gsmRoaming ? 1 : 0);
        result = 31 * result + (usbConnected ? 1 : 0);
        result = 31 * result + (gprsLink ? 1 : 0);
        result = 31 * result + (bleEn ? 1 : 0);
        result = 31 * result + (handsFree ? 1 : 0);
        return result;
    }

    /**
     * Each accessor returns the value copied from the builder at construction.
     */
    public boolean isEngRunning() {
        return engRunning;
    }

    public boolean isEngBlocked() {
        return engBlocked;
    }

    public boolean isMovingAllowed() {
        return movingAllowed;
    }

    public boolean isAntiHijack() {
        return antiHijack;
    }

    public boolean isAntiHijackTag() {
        return antiHijackTag;
    }

    public boolean isTag() {
        return tag;
    }

    public boolean isNeutral() {
        return neutral;
    }

    public boolean isTtRunnning() {
        return ttRunnning;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isLowVbat() {
        return lowVbat;
    }

    public boolean isGpsCoordPresent() {
        return gpsCoordPresent;
    }

    public boolean isLowSimBalance() {
        return lowSimBalance;
    }

    public boolean isIgnSupp() {
        return ignSupp;
    }

    public boolean isGsmLink() {
        return gsmLink;
    }

    public boolean isGsmRoaming() {
        return gsmRoaming;
    }

    public boolean isUsbConnected() {
        return usbConnected;
    }

    public boolean isGprsLink() {
        return gprsLink;
    }

    public boolean isBleEn() {
        return bleEn;
    }

    public boolean isHandsFree() {
        return handsFree;
    }

    /**
     * Mutable collector for the flag values, where every field starts false. Each setter stores
     * its argument and returns this builder, so calls chain in any order and the last call for a
     * flag wins. No setter and no build step checks one flag against another, so all 2^19 = 524288
     * combinations are accepted.
     */
    public static class Builder {
        private boolean engRunning;
        private boolean engBlocked;
        private boolean movingAllowed;
        private boolean antiHijack;
        private boolean antiHijackTag;
        private boolean tag;
        private boolean neutral;
        private boolean ttRunnning;
        private boolean lock;
        private boolean lowVbat;
        private boolean gpsCoordPresent;
        private boolean lowSimBalance;
        private boolean ignSupp;
        private boolean gsmLink;
        private boolean gsmRoaming;
        private boolean usbConnected;
        private boolean gprsLink;
        private boolean bleEn;
        private boolean handsFree;

        /**
         * Example chain: new Flag.Builder().setEngRunning(true).setLock(true).build() yields a
         * Flag in which only isEngRunning and isLock return true.
         */
        public Builder setEngRunning(boolean engRunning) {
            this.engRunning = engRunning;
            return this;
        }

        public Builder setEngBlocked(boolean engBlocked) {
            this.engBlocked = engBlocked;
            return this;
        }

        public Builder setMovingAllowed(boolean movingAllowed) {
            this.movingAllowed = movingAllowed;
            return this;
        }

        public Builder setAntiHijack(boolean antiHijack) {
            this.antiHijack = antiHijack;
            return this;
        }

        public Builder setAntiHijackTag(boolean antiHijackTag) {
            this.antiHijackTag = antiHijackTag;
            return this;
        }

        public Builder setTag(boolean tag) {
            this.tag = tag;
            return this;
        }

        public Builder setNeutral(boolean neutral) {
            this.neutral = neutral;
            return this;
        }

        public Builder setTtRunnning(boolean ttRunnning) {
            this.ttRunnning = ttRunnning;
            return this;
        }

        public Builder setLock(boolean lock) {
            this.lock = lock;
            return this;
        }

        public Builder setLowVbat(boolean lowVbat) {
            this.lowVbat = lowVbat;
            return this;
        }

        public Builder setGpsCoordPresent(boolean gpsCoordPresent) {
            this.gpsCoordPresent = gpsCoordPresent;
            return this;
        }

        public Builder setLowSimBalance(boolean lowSimBalance) {
            this.lowSimBalance = lowSimBalance;
            return this;
        }

        public Builder setIgnSupp(boolean ignSupp) {
            this.ignSupp = ignSupp;
            return this;
        }

        public Builder setGsmLink(boolean gsmLink) {
            this.gsmLink = gsmLink;
            return this;
        }

        public Builder setGsmRoaming(boolean gsmRoaming) {
            this.gsmRoaming = gsmRoaming;
            return this;
        }

        public Builder setUsbConnected(boolean usbConnected) {
            this.usbConnected = usbConnected;
            return this;
        }

        public Builder setGprsLink(boolean gprsLink) {
            this.gprsLink = gprsLink;
            return this;
        }

        public Builder setBleEn(boolean bleEn) {
            this.bleEn = bleEn;
            return this;
        }

        public Builder setHandsFree(boolean handsFree) {
            this.handsFree = handsFree;
            return this;
        }


        /**
         * Creates a new Flag from the current values on every call without resetting the builder,
         * so two calls with no change in between give two distinct but equal instances.
         */
        public Flag build() {
            return new Flag(this);
        }
    }

}
