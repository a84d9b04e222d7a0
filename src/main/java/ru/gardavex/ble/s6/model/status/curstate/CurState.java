/*
 * Holds one decoded current-state packet as immutable fields: sensor, perimeter and flag bit
 * groups; the guard, engine and Webasto state bytes; and the sensor and perimeter inputs reported
 * broken. Instances are made from a Builder, and any field is null when the builder left it unset.
 * equals and hashCode cover all eight fields, so two objects with the same content compare equal.
 */
package ru.gardavex.ble.s6.model.status.curstate;

import ru.gardavex.ble.s6.model.status.Status;

public class CurState
		implements Status
{
	private final Sensors sensors;
	private final Perim perim;
	private final Flag flag;
	/**
	 * State bytes are boxed so an unset value stays null instead of reading as 0, which is a real
	 * guard and engine state value.
	 */
	private final Byte guardState;
	private final Byte engineState;
	private final Byte webastoState;
	private final Sensors brokenSensors;
	private final Perim brokenPerim;

	/**
	 * Copies the builder's values at call time, so setting more on the same builder afterwards
	 * leaves this object unchanged.
	 */
	public CurState(Builder builder)
	{
		sensors          = builder.sensors;
		perim            = builder.perim;
		flag             = builder.flag;
		guardState       = builder.guardState;
		engineState      = builder.engineState;
		webastoState     = builder.webastoState;
		brokenSensors    = builder.brokenSensors;
		brokenPerim      = builder.brokenPerim;
	}

	/**
	 * Puts each bit group on its own line after the three state bytes, for readable output.
	 */
	@Override
	public String toString()
	{
		return "CurState{" +
				"guardState=" + guardState +
				", engineState=" + engineState +
				", webastoState=" + webastoState +
				", \nsensors=" + sensors +
				", \nperim=" + perim +
				", \nflag=" + flag +
				", \nbrokenSensors=" + brokenSensors +
				", \nbrokenPerim=" + brokenPerim +
				'}';
	}

	/**
	 * Requires the exact same class, then compares each field in turn. Two nulls count as equal; a
	 * null and a non-null do not.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CurState curState = (CurState)o;

		if (sensors != null ?
				!sensors.equals(curState.sensors) : curState.sensors != null) return false;
		if (perim != null ? !perim.equals(curState.perim) : curState.perim != null) return false;
		if (flag != null ? !flag.equals(curState.flag) : curState.flag != null) return false;
		if (guardState != null ?
				!guardState.equals(curState.guardState) : curState.guardState != null)
			return false;
		if (engineState != null ?
				!engineState.equals(curState.engineState) : curState.engineState != null)
			return false;
		if (webastoState != null ?
				!webastoState.equals(curState.webastoState) : curState.webastoState != null)
			return false;
		if (brokenSensors != null ?
				!brokenSensors.equals(curState.brokenSensors) : curState.brokenSensors != null)
			return false;
		return brokenPerim != null ?
				brokenPerim.equals(curState.brokenPerim) : curState.brokenPerim == null;
	}

	/**
	 * Combines the same eight fields in a multiply-by-31 chain, with null counting as 0, so
	 * objects that are equal by equals share a hash. An all-null state hashes to 0.
	 */
	@Override
	public int hashCode()
	{
		int result = sensors != null ? sensors.hashCode() : 0;
		result = 31 * result + (perim != null ? perim.hashCode() : 0);
		result = 31 * result + (flag != null ? flag.hashCode() : 0);
		result = 31 * result + (guardState != null ? guardState.hashCode() : 0);
		result = 31 * result + (engineState != null ? engineState.hashCode() : 0);
		result = 31 * result + (webastoState != null ? webastoState.hashCode() : 0);
		result = 31 * result + (brokenSensors != null ? brokenSensors.hashCode() : 0);
		result = 31 * result + (brokenPerim != null ? brokenPerim.hashCode() : 0);
		return result;
	}

	public Sensors getSensors() {
		return sensors;
	}

	public Perim getPerim() {
		return perim;
	}

	public Flag getFlag() {
		return flag;
	}

	public Byte getGuardState() {
		return guardState;
	}

	public Byte getEngineState() {
		return engineState;
	}

	public Byte getWebastoState() {
		return webastoState;
	}

	public Sensors getBrokenSensors() {
		return brokenSensors;
	}

	public Perim getBrokenPerim() {
		return brokenPerim;
	}

	/**
	 * Mutable collector for CurState. Every setter returns the builder for chaining, and each
	 * build call makes a new CurState from the current values.
	 */
	public static class Builder
	{
		private Sensors sensors;
		private Perim perim;
		private Flag flag;
		private Byte guardState;
		private Byte engineState;
		private Byte webastoState;
		private Sensors brokenSensors;
		private Perim brokenPerim;

		public Builder setSensors(Sensors sensors)
		{
			this.sensors = sensors;
			return this;
		}

		public Builder setPerim(Perim perim)
		{
			this.perim = perim;
			return this;
		}

		public Builder setFlag(Flag flag)
		{
			this.flag = flag;
			return this;
		}

		public Builder setGuardState(Byte guardState)
		{
			this.guardState = guardState;
			return this;
		}

		public Builder setEngineState(Byte engineState)
		{
			this.engineState = engineState;
			return this;
		}

		public Builder setWebastoState(Byte webastoState)
		{
			this.webastoState = webastoState;
			return this;
		}

		public Builder setBrokenSensors(Sensors brokenSensors) {
			this.brokenSensors = brokenSensors;
			return this;
		}

		public Builder setBrokenPerim(Perim brokenPerim) {
			this.brokenPerim = brokenPerim;
			return this;
		}

		public CurState build() {
			return new CurState(this);
		}
	}
}
