/*
 * Holds a dotted version string plus an optional date, -1 meaning unset, and compares versions
 * numerically part by part.
 */
package com.ellelin.mobile.utils;

import java.util.ArrayList;
import java.util.List;

public final class Version {

	public String version;
	public long date = -1;

	public Version() {
		this("0.0");
	}

	public Version(String version) {
		if (version == null || version.isEmpty()) {
			throw new IllegalArgumentException("Version can not be null or empty.");
		}
		this.version = version;
	}

	/**
	 * Keeps empty pieces: "1..2" gives "1", "" and "2", and a trailing dot adds an empty last
	 * piece; a one-char string is returned whole, so "." stays ".".
	 */
	private List<String> split(String version, char del) {
		List<String> res = new ArrayList<String>();
		char[] chars = version.toCharArray();
		if (chars.length == 1) {
			res.add(version);
			return res;
		}

		char[] left = new char[chars.length];
		int index = 0;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c != del) {
				left[index] = c;
				index++;
			} else {
				char[] str = new char[index];
				System.arraycopy(left, 0, str, 0, index);
				res.add(new String(str));
				index = 0;
				left = new char[chars.length];
			}
		}
		char[] str = new char[index];
		System.arraycopy(left, 0, str, 0, index);
		res.add(new String(str));
		return res;
	}

	/**
	 * True only when this is strictly greater: missing parts count as 0, so "1.2" and "1.2.0" are
	 * equal, and "1.10" beats "1.9" since 10 > 9. A null argument counts as lower; non-numeric or
	 * empty parts throw NumberFormatException.
	 */
	public boolean isMore(Version version) {
		if (version == null) {
			return true;
		}
		List<String> thisParts = split(this.version, '.');
		List<String> otherParts = split(version.version, '.');

		int max = Math.max(thisParts.size(), otherParts.size());
		for (int i = 0; i < max; i++) {
			int thisNum = 0;
			if (i < thisParts.size()) {
				thisNum = Integer.valueOf(thisParts.get(i));
			}
			int otherNum = 0;
			if (i < otherParts.size()) {
				otherNum = Integer.valueOf(otherParts.get(i));
			}
			if (thisNum > otherNum) {
				return true;
			} else if (thisNum < otherNum) {
				return false;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Version[");
		sb.append("version=").append(version);
		// The date is printed only when it was set to something other than -1.
		if (date != -1) {
			sb.append(", date=").append(date);
		}
		sb.append("]");
		return sb.toString();
	}

}
