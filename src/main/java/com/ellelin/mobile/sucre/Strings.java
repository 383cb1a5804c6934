/*
 * String helpers for comparison, emptiness tests, brace-placeholder formatting, recursive
 * replacement, padding, repetition, grouping from the right, splitting on a literal character and
 * several forms of join.
 */
package com.ellelin.mobile.sucre;

import java.util.Collection;
import java.util.regex.Pattern;

public class Strings {

	public static final String EMPTY = "";

	/**
	 * A null first argument gives false even when both arguments are null.
	 */
	public static boolean equals(String one, String two) {
		return one != null && one.equals( two );
	}

	/**
	 * Example: format("{} and {0}{}", "a", "b") gives "a and ab". A bare {} takes the next
	 * sequential index, an explicit {0} does not advance that index, and a backslash before a
	 * brace emits the brace itself.
	 */
	@Deprecated
	public static String format(String format, Object... args) {

		int maxLen = format.length();
		StringBuilder resbuf = new StringBuilder( maxLen );
		boolean initializedStringArguments = false;

		int cur = 0;        // points to the char in format that is currently processed
		int arg = -1;        // -1 for "no argument reference encountered yet"
		int nextarg = 0;    // arg should be incremented (when argument reference
		// is omitted)
		boolean inside = false;    // true after an opening '{'
		String[] stringargs = null;

		while ( cur < maxLen ) {

			char cc = format.charAt( cur );
			if ( cc == '\\' && (cur + 1 < maxLen) && ("{}".indexOf( format.charAt( cur + 1 ) ) >= 0) ) {
				resbuf.append( format.charAt( cur + 1 ) );
				cur = cur + 1;
			} else if ( cc == '{' && !inside ) {
				inside = true;
			} else if ( isDigit( cc ) && inside ) {
				if ( arg < 0 ) {
					arg = 0;
				}
				arg = arg * 10 + (cc - '0');
			} else if ( cc == '}' && inside ) {
				if ( arg == -1 ) {
					arg = nextarg;
					++nextarg;
				}

				if ( !initializedStringArguments ) {
					stringargs = new String[args.length];
					initializedStringArguments = true;
				}

				// An index beyond args throws IndexOutOfBoundsException, with the format and a
				// caret line in the message.
				if ( arg >= args.length ) {
					throw new IndexOutOfBoundsException("Unexpected argument index at:\n" + format + "\n" + replicate(" ", cur-1) + "^");
				}

				// It is valid to have the same argument to appear multiple times
				// => cache string represenations
				if ( stringargs[arg] == null ) {
					stringargs[arg] = String.valueOf( args[arg] );
				}
				resbuf.append( stringargs[arg] );

				arg    = -1;
				inside = false;
			} else if ( inside ) {
				throw new IllegalArgumentException( "Wrong format: " + format );
			} else {
				resbuf.append( cc );
			}
			++cur;
		}

		return resbuf.toString();
	}

	/**
	 * Replaces every non-overlapping match from left to right by recursing on the rest of the
	 * string after each match. Example: gsub("aaa", "aa", "b") gives "ba".
	 */
	public static String gsub(String str, String toReplace, String replacement) {
		int index = str.indexOf( toReplace );
		return (index < 0)
				? str
				: str.substring( 0, index ) + replacement
				+ gsub( str.substring( index + toReplace.length() ), toReplace, replacement );
	}

	static boolean isDigit(char c) {
		return (c >= '0') && (c <= '9');
	}

	public static boolean isEmpty(String str) {
		return (str == null) || str.isEmpty();
	}

	@Deprecated
	public static boolean isNullOrEmpty(String str) {
		return (str == null) || str.isEmpty();
	}

	/**
	 * The first element is converted with toString, and the rest go through string concatenation,
	 * which writes a null as the text null.
	 */
	public static String join(String delimiter, Object... args) {
		if ( args.length == 0 ) {
			return EMPTY;
		}

		String result = args[0].toString();
		for ( int i = 1; i < args.length; i++ ) {
			result += delimiter;
			result += args[i];
		}

		return result;
	}

	/**
	 * Example: paddLeft("7", '0', 3) gives "007". A string already at or beyond len is returned
	 * unchanged and never cut.
	 */
	public static String paddLeft(String string, char padding, int len) {
		int paddLen = len - string.length();
		if ( paddLen <= 0 ) {
			return string;
		}

		StringBuilder sb = new StringBuilder( len );
		while ( paddLen > 0 ) {
			sb.append( padding );
			--paddLen;
		}
		sb.append( string );

		return sb.toString();
	}

	public static String paddRight(String string, char padding, int len) {
		int paddLen = len - string.length();
		if ( paddLen <= 0 ) {
			return string;
		}

		StringBuilder sb = new StringBuilder( len );
		sb.append( string );
		while ( paddLen > 0 ) {
			sb.append( padding );
			--paddLen;
		}

		return sb.toString();
	}

	public static String replicate(String string, int times) {
		if ( times < 0 ) {
			throw new IllegalArgumentException( "Times should be positive" );
		}

		if ( string.isEmpty() ) {
			return EMPTY;
		}

		StringBuilder sb = new StringBuilder( string.length() * times );
		for ( int i = 0; i < times; ++i ) {
			sb.append( string );
		}

		return sb.toString();
	}

	/**
	 * Groups from the right, so only the first group may be short. Example: separate("1234567",
	 * ",", 3) takes the remainder 1 as "1", then appends ",234" and ",567" to give "1,234,567".
	 * maxLen must be positive whenever the string is longer than it.
	 */
	public static String separate(String string, String separator, int maxLen) {
		if ( string.length() <= maxLen ) {
			return string;
		}

		StringBuilder sb = new StringBuilder( string.length() + separator.length() * (string.length() / maxLen) );
		int remained = string.length() % maxLen;
		int offset;
		if ( remained != 0 ) {
			offset = remained;
			sb.append( string.substring( 0, remained ) );
		} else {
			offset = maxLen;
			sb.append( string.substring( 0, maxLen ) );
		}


		while ( offset <= string.length()-maxLen ) {
			sb.append( separator );
			int nextOffset = offset + maxLen;
			sb.append( string.substring( offset, nextOffset ) );
			offset = nextOffset;
		}

		return sb.toString();
	}

	public static String[] splitChar(String string, char ch) {
		// Quoting makes the character literal even if it is a regex metacharacter. String.split
		// drops trailing empty parts, so "a.b." split on '.' gives [a, b].
		return string.split( Pattern.quote( String.valueOf( ch ) ) );
	}

	public static String join(String[] string) {
		return join( string, EMPTY );
	}

	public static String join(String[] string, String delim) {
		// A null or empty array gives the empty string.
		if ( string == null || string.length == 0 ) {
			return EMPTY;
		}
		StringBuilder sb = new StringBuilder( string[ 0 ] );
		for ( int i = 1; i < string.length; i++ ) {
			sb.append( delim );
			sb.append( string[ i ] );
		}
		return sb.toString();
	}

	public static String join(String separator, Collection<String> strings) {
		// The separator comes first here, unlike join(String[], String), and the collection goes
		// through the varargs join.
		return join( separator, strings.toArray( new Object[strings.size()] ) );
	}
}
