/*
 * Jackson StdDateFormat whose format output is rewritten so the zone offset carries a colon, as in
 * "+09:00", while parsing is left entirely to the parent. clone builds a fresh instance from the
 * parent's timezone and locale. The colon flag starts true and nothing here changes it.
 */
package renlanor.spring.jackson;

import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StandardDateFormat extends StdDateFormat {

	private static final long serialVersionUID = -5319396341330767696L;

	public StandardDateFormat() {
		super();
	}

	public StandardDateFormat(TimeZone _timezone, Locale _locale) {
		super(_timezone, _locale);
	}

	/**
	 * RFC 3339 에 명시된 Offset 형식인 "+09:00"를 지원하기 위해 필요함
	 */
	private boolean timezoneDesignatorWithColonSeperator = true;

	@Override
	public StandardDateFormat clone() {
		return new StandardDateFormat(_timezone, _locale);
	}

	/**
	 * With parent output such as "2018-12-10T18:30:47.368+0900", characters 0 to 25 run through
	 * "+09", so inserting at index 26 yields "+09:00". The index counts from the start of the
	 * whole buffer, so the colon lands in the offset only when toAppendTo starts empty.
	 */
	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		StringBuffer buffer = super.format(date, toAppendTo, fieldPosition);
		if (timezoneDesignatorWithColonSeperator) {
			// super에서 자동으로 Offset을 남기는데 RFC 3339에 맞도록 가공함
			buffer.insert(26, ":");
		}
		return buffer;
	}

	public static void main(String[] args) throws ParseException {
		
		Date date = new Date();
		
		DateFormat f = new StandardDateFormat();
		
		System.out.println( f.format(date));
		
		String b = "2018-12-10T18:30:47.368+09:00";
		
		System.out.println( f.parse(b));

		b = "2018-12-10T18:30:47.368+0900";
		
		System.out.println( f.parse(b));
		
		b = "2018-12-10T18:30:47.368Z";
		
		System.out.println( f.parse(b));
		
		
	}
}
