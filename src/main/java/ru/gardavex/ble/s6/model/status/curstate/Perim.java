/*
 * Holds seven boolean readings in one final value object, filled through the nested Builder and
 * read back through is-getters. Its fields are final and the class has only getters, so an
 * instance keeps its values once build returns it. Equality, hashing and the text form cover the
 * same seven fields in declaration order.
 */
package ru.gardavex.ble.s6.model.status.curstate;

public final class Perim {
    private final boolean pedalBrake;
    private final boolean doors;
    private final boolean handBrake;
    private final boolean gearboxP;
    private final boolean hood;
    private final boolean ign;
    private final boolean trunk;

    /**
     * Copies the builder's seven values; a null builder throws NullPointerException, and flags
     * never set on the builder arrive as false.
     */
    public Perim(Builder builder) {
        pedalBrake = builder.pedalBrake;
        doors = builder.doors;
        handBrake = builder.handBrake;
        gearboxP = builder.gearboxP;
        hood = builder.hood;
        ign = builder.ign;
        trunk = builder.trunk;
    }

    @Override
    public String toString() {
        return "Perim{" +
                "pedalBrake=" + pedalBrake +
                ", doors=" + doors +
                ", handBrake=" + handBrake +
                ", gearboxP=" + gearboxP +
                ", hood=" + hood +
                ", ign=" + ign +
                ", trunk=" + trunk +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the class is final, the getClass test only rejects null and objects of other
        // types.
        if (o == null || getClass() != o.getClass()) return false;

        Perim perim = (Perim) o;

        if (pedalBrake != perim.pedalBrake) return false;
        if (doors != perim.doors) return false;
        if (handBrake != perim.handBrake) return false;
        if (gearboxP != perim.gearboxP) return false;
        if (hood != perim.hood) return false;
        if (ign != perim.ign) return false;
        return trunk == perim.trunk;

    }

    @Override
    public int hashCode() {
        // Base-31 fold in declaration order: only trunk true gives 1, only ign true gives 31, ign
        // plus trunk gives 32, and all false gives 0.
        int result = (pedalBrake ? 1 : 0);
        result = 31 * result + (doors ? 1 : 0);
        result = 31 * result + (handBrake ? 1 : 0);
        result = 31 * result + (gearboxP ? 1 : 0);
        result = 31 * result + (hood ? 1 : 0);
        result = 31 * result + (ign ? 1 : 0);
        result = 31 * result + (trunk ? 1 : 0);
        return result;
    }

    /**
     * Each getter returns the value fixed at construction.
     */
    public boolean isPedalBrake() {
        return pedalBrake;
    }

    public boolean isDoors() {
        return doors;
    }

    public boolean isHandBrake() {
        return handBrake;
    }

    public boolean isGearboxP() {
        return gearboxP;
    }

    public boolean isHood() {
        return hood;
    }

    public boolean isIgn() {
        return ign;
    }

    public boolean isTrunk() {
        return trunk;
    }

    /**
     * Every field starts false and every setter returns this builder for chaining. build can be
     * called repeatedly and each time makes a fresh Perim from the current values.
     */
    public static class Builder {
        private boolean pedalBrake;
        private boolean doors;
        private boolean handBrake;
        private boolean gearboxP;
        private boolean hood;
        private boolean ign;
        private boolean trunk;

        public Builder setPedalBrake(boolean pedalBrake) {
            this.pedalBrake = pedalBrake;
            return this;
        }

        public Builder setDoors(boolean doors) {
            this.doors = doors;
            return this;
        }

        public Builder setHandBrake(boolean handBrake) {
            this.handBrake = handBrake;
            return this;
        }

        public Builder setGearboxP(boolean gearboxP) {
            this.gearboxP = gearboxP;
            return this;
        }

        public Builder setHood(boolean hood) {
            this.hood = hood;
            return this;
        }

        public Builder setIgn(boolean ign) {
            this.ign = ign;
            return this;
        }

        public Builder setTrunk(boolean trunk) {
            this.trunk = trunk;
            return this;
        }

        public Perim build() {
            return new Perim(this);
        }
    }


}
