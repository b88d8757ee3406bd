/*
 * Checks the ObjectMapper bean from spring-context.xml. It writes a Date as RFC 3339 text at
 * offset +00:00, reads three spellings of the same instant, and ignores unknown properties. A
 * second test checks that a mapper built from ObjectMapperFactoryBean with a StandardDateFormat
 * keeps that format's zone, and a third that StandardDateFormat's main prints four lines.
 */
package renlanor.spring.jackson;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import renlanor.Printed;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring-context.xml")
public class ObjectMapperFactoryBeanTest {

	/** 2018-12-10T09:30:47.368Z */
	private static final long INSTANT = 1544434247368L;

	/**
	 * A public field, so Jackson reads and writes it without accessors.
	 */
	public static class Stamp {
		public Date at;
	}

	@Autowired
	ObjectMapper objectMapper;

	@Test
	public void datesAreWrittenAndReadInRfc3339AndUnknownPropertiesIgnored() throws Exception {
		assertEquals("{\"at\":\"2018-12-10T09:30:47.368+00:00\"}", objectMapper.writeValueAsString(stamp()));
		// One instant written three ways: +09:00, +0900 without a colon, and Z.
		for (String text : new String[] { "2018-12-10T18:30:47.368+09:00", "2018-12-10T18:30:47.368+0900",
				"2018-12-10T09:30:47.368Z" }) {
			// The "unknown" property must be skipped rather than fail the read.
			Stamp read = objectMapper.readValue("{\"at\":\"" + text + "\",\"unknown\":1}", Stamp.class);
			assertEquals(text, INSTANT, read.at.getTime());
		}
	}

	@Test
	public void dateFormatKeepsItsZone() throws Exception {
		ObjectMapperFactoryBean factory = new ObjectMapperFactoryBean();
		// GMT+09:00, so the instant prints as 18:30:47.368+09:00.
		factory.setDateFormat(new StandardDateFormat(TimeZone.getTimeZone("GMT+09:00"), Locale.ROOT));
		factory.afterPropertiesSet();
		// With WRITE_DATES_AS_TIMESTAMPS on, Jackson would write the date as a number, so it is
		// turned off here.
		ObjectMapper mapper = factory.getObject().configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		assertEquals("{\"at\":\"2018-12-10T18:30:47.368+09:00\"}", mapper.writeValueAsString(stamp()));
	}

	@Test
	public void mainPrintsFourLines() throws Exception {
		String printed = Printed.by(() -> StandardDateFormat.main(new String[0]));
		// \R matches any line break, CRLF included.
		String[] lines = printed.split("\\R");
		assertEquals(4, lines.length);
		// 29 characters with a colon at index 26 fit a 23-character timestamp followed by an
		// offset such as +00:00.
		assertEquals(lines[0], 29, lines[0].length());
		assertEquals(':', lines[0].charAt(26));
	}

	private static Stamp stamp() {
		Stamp stamp = new Stamp();
		stamp.at = new Date(INSTANT);
		return stamp;
	}
}
