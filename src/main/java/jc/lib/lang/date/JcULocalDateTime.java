package jc.lib.lang.date;

import java.time.LocalDateTime;
import java.time.ZoneId;

public class JcULocalDateTime {

	/**
	 * Reads the date-time in the system's zone and returns the same instant in the given zone.
	 */
	public static LocalDateTime moveToZone(final LocalDateTime pDateTime, final ZoneId pZone) {
		return pDateTime.atZone(ZoneId.systemDefault()).withZoneSameInstant(pZone).toLocalDateTime();
	}

}
