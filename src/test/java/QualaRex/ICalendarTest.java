package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ICalendarTest {

	@Test
	void timeZoneParsedFromXmlIsWrittenAsIcal() {
		HtmlParser parser = new HtmlParser(null, null);
		parser.parse("<VCALENDAR><VTIMEZONE><TZID>America/New_York</TZID>"
				+ "<STANDARD><DTSTART>19701101T020000</DTSTART><TZOFFSETFROM>-0400</TZOFFSETFROM>"
				+ "<TZOFFSETTO>-0500</TZOFFSETTO><TZNAME>EST</TZNAME></STANDARD></VTIMEZONE></VCALENDAR>");
		VTimeZone zone = new VTimeZone();
		zone.parse(parser);

		assertEquals("America/New_York", zone.getTzid());
		String ical = zone.toIcal();
		assertTrue(ical.startsWith("BEGIN:VTIMEZONE\r\nTZID:America/New_York\r\n"), ical);
		assertTrue(ical.contains("BEGIN:STANDARD\r\nDTSTART:19701101T020000\r\n"), ical);
		// Empty properties (LAST-MODIFIED, RRULE) are left out.
		assertFalse(ical.contains("LAST-MODIFIED") || ical.contains("RRULE"), ical);
		assertTrue(ical.endsWith("END:VTIMEZONE\r\n"), ical);
	}

	@Test
	void alarmWritesActionPropertiesAndChecksDurationRepeat() {
		AlarmComponent alarm = new AlarmComponent("-PT15M", 2);
		alarm.setDescription("Payment due");
		assertEquals("BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nREPEAT:0\r\nACTION:DISPLAY\r\n"
				+ "DESCRIPTION:Payment due\r\nEND:VALARM\r\n", alarm.toVCalString());

		alarm.setDuration("PT5M");
		assertThrows(AsnException.class, alarm::toVCalString);
		assertEquals("", new AlarmComponent().toVCalString());
	}

	@Test
	void audioAlarmWritesTheAttachmentItRead() {
		HtmlParser parser = new HtmlParser(null, null);
		parser.parse("<VALARM><ACTION>AUDIO</ACTION><TRIGGER>-PT15M</TRIGGER>"
				+ "<ATTACH FMTTYPE=\"audio/basic\">http://localhost/ding.au</ATTACH></VALARM>");
		Alarm alarm = new Alarm();
		alarm.parseFrom(parser, "/VALARM");
		assertEquals("audio/basic", alarm.getFormatType());
		String ical = alarm.toIcalString();
		assertTrue(ical.contains("\r\nATTACH;FMTTYPE=audio/basic:http://localhost/ding.au\r\n"), ical);

		AlarmComponent component = new AlarmComponent("-PT15M", 1);
		component.setAttach("http://localhost/ding.au");
		ical = component.toVCalString();
		assertTrue(ical.contains("\r\nATTACH:http://localhost/ding.au\r\n"), ical);
	}
}
