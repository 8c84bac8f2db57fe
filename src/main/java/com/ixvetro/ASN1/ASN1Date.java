/*
 * Reads a UTCTime or GeneralizedTime element and turns its text into a Date in UTC. It keeps the
 * tag and the raw content octets, so output reproduces the element as received rather than
 * re-encoding the Date. Parsing moves a shared cursor through fixed-width digit fields, an
 * optional fraction and a zone suffix, then builds the instant with a strict calendar.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * UTCTime (tag 23) or GeneralizedTime (tag 24), read in UTC and written again as received.
 */
public class ASN1Date
implements ASN1Object {

	private Date value;
	private int tag;
	private byte[] content;

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public ASN1Date(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		ASN1Header h = new ASN1Header(is);
		int t = h.getTag();
		if (t != 23 && t != 24)
			throw new IOException("Expected ASN.1 UTCTime or GeneralizedTime, got identifier 0x" +
				Integer.toHexString(h.getIdentifier()));
		if (h.isConstructed())
			throw new IOException("Constructed ASN.1 time not supported");
		byte[] c = ASN1Header.readFully(is, h.getContentLength());
		value = parse(t, c);
		tag = t;
		content = c;
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, tag, content.length);
		os.write(content);
	}

	public int length() {
		return ASN1Header.length(content.length) + content.length;
	}

	public Date getValue() {
		// Returns a copy because Date is mutable, so callers cannot change the stored value.
		return new Date(value.getTime());
	}

	/**
	 * Reads one UTCTime or GeneralizedTime and returns its value.
	 */
	public static Date inputValue(InputStream is)
	throws IOException {
		return new ASN1Date(is).getValue();
	}

	// Helpers

	/**
	 * Parses YYMMDDhhmm[ss] (tag 23) or YYYYMMDDhh[mm[ss[.fff]]] (tag 24), followed by "Z", an
	 * offset +hhmm / -hhmm, or (GeneralizedTime only) nothing, taken as UTC.
	 */
	private static Date parse(int tag, byte[] c)
	throws IOException {
		String s = new String(c, java.nio.charset.StandardCharsets.ISO_8859_1);
		try {
			// This one-element array is the cursor; digits advances it in place.
			int[] pos = new int[1];
			int year;
			if (tag == 23) {
				year = digits(s, pos, 2);
				// Two-digit years pivot at 50: "49" gives 2049 and "50" gives 1950.
				year += (year >= 50) ? 1900 : 2000;
			}
			else
				year = digits(s, pos, 4);
			int month = digits(s, pos, 2);
			int day = digits(s, pos, 2);
			int hour = digits(s, pos, 2);
			int min = 0, sec = 0, ms = 0;
			// UTCTime always requires minutes, while GeneralizedTime may end after the hour.
			if (tag == 23 || isDigit(s, pos[0]))
				min = digits(s, pos, 2);
			if (isDigit(s, pos[0]))
				sec = digits(s, pos, 2);
			if (tag == 24 && pos[0] < s.length() &&
			(s.charAt(pos[0]) == '.' || s.charAt(pos[0]) == ',')) {
				pos[0]++;
				if (!isDigit(s, pos[0]))
					throw new IOException("Bad time fraction");
				// Fraction digits are scaled to milliseconds. ".5" adds 500 and ".25" adds 200+50.
				// Integer division drops scale to 0 after the third digit, so any further digits
				// add nothing.
				int scale = 100;
				while (isDigit(s, pos[0])) {
					ms += scale * (s.charAt(pos[0]++) - '0');
					scale /= 10;
				}
			}
			long offset = 0;
			// With "Z", or with no suffix in GeneralizedTime, offset stays 0 and the time is taken
			// as UTC.
			if (pos[0] < s.length() && s.charAt(pos[0]) == 'Z')
				pos[0]++;
			else if (pos[0] < s.length() && (s.charAt(pos[0]) == '+' || s.charAt(pos[0]) == '-')) {
				int sign = s.charAt(pos[0]++) == '+' ? 1 : -1;
				int oh = digits(s, pos, 2);
				int om = digits(s, pos, 2);
				offset = sign * (oh * 60L + om) * 60000L;
			}
			else if (tag == 23)
				throw new IOException("Missing time zone");
			if (pos[0] != s.length())
				throw new IOException("Trailing characters");

			Calendar cal = new GregorianCalendar(UTC);
			cal.clear();
			cal.setLenient(false);
			cal.set(year, month - 1, day, hour, min, sec);
			cal.set(Calendar.MILLISECOND, ms);
			return new Date(cal.getTimeInMillis() - offset);
		}
		catch (IOException e) {
			throw new IOException("Bad ASN.1 time \"" + s + "\": " + e.getMessage());
		}
		catch (IllegalArgumentException e) {
			throw new IOException("Bad ASN.1 time \"" + s + "\"");
		}
	}

	private static boolean isDigit(String s, int i) {
		return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9';
	}

	private static int digits(String s, int[] pos, int n)
	throws IOException {
		int v = 0;
		for (int i = 0; i < n; i++) {
			if (!isDigit(s, pos[0]))
				throw new IOException("Digit expected");
			v = 10 * v + (s.charAt(pos[0]++) - '0');
		}
		return v;
	}
}
