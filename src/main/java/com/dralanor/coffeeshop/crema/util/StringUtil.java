package com.dralanor.coffeeshop.crema.util;

import java.util.Collection;

public class StringUtil {

	/**
	 * Vérification si un chaine est null ou vide
	 * 
	 * @param string
	 * @return Boolean
	 */
	public static boolean isNullOrEmpty(String string) {
		return (string == null) || (string.length() == 0);
	}

	/**
	 * Joindre via toString le contenu d'une liste via un séparateur
	 * 
	 * @param col
	 * @param separator
	 * @return String
	 */
	public static String join(Collection<?> col, String separator) {
		if (col == null) {
			return null;
		}
		int i = 0;
		StringBuffer buf = new StringBuffer();
		for (Object e : col) {
			// Puts a separator before every element after the first, even a null one. For example,
			// [a, null, b] with "," gives "a,,b".
			if (i++ > 0) {
				buf.append(separator);
			}
			if (e != null) {
				buf.append(e.toString());
			}
		}
		return buf.toString();
	}


	/**
	 * Retourner une chaîne vide au lieu d'un null
	 * 
	 * @param str
	 * @return
	 */
	public static String defaultString(String str) {
		// Empty strings are replaced too, not only null.
		return defaultString(str, "");
	}
	
	/**
	 * Si la chaîne est null ou vide, retourner la valeur par défaut, sinon la valeur de la chaine
	 * 
	 * @param str
	 * @param defaultStr
	 * @return
	 */
	public static String defaultString(String str, String defaultStr) {
		return isNullOrEmpty(str) ? defaultStr : str;
	}
	
	/**
	 * Return the first non null or empty String or null if no String meet this criteria.
	 * 
	 * @param strings
	 * @return
	 */
	public static String firstNonNullOrEmpty(String... strings) {
		// A null array or one holding only null or empty strings gives null.
		if (strings != null) {
			for (String string : strings) {
				if (!isNullOrEmpty(string)) {
					return string;
				}
			}

			return null;
		}

		return null;
	}
	
    /**
     * Truncate a string to a specified size
     * 
     * @param source : string to be truncated
     * @param maxLength : maximum length (including ellipsis) to result
     * @param ellipsis : ellipsis to add at the end of the string. 
     * @return : truncated string, or original string if no truncation needed
     */
    public static String truncate(String source, int maxLength, String ellipsis) {
        if (ellipsis == null) {
            throw new IllegalArgumentException("ellipsis cannot be null");
        }
        int ellipsisLen = ellipsis.length();
        // A negative maxLength always fails here, because the ellipsis length is at least 0.
        if (ellipsisLen > maxLength) {
            throw new IllegalArgumentException("ellipsis length cannot be larger than maxLength");
        }
        if (!isNullOrEmpty(source)) {
            int strLen = source.length();
            if (maxLength >= 0 && strLen > maxLength) {
                // The source is longer than maxLength, so this always keeps maxLength minus
                // ellipsisLen characters. For example, "Hello world" with 8 and "..." gives
                // "Hello...".
                int charsToKeepCount = Math.min(strLen - ellipsisLen, maxLength - ellipsisLen);
                source = source.substring(0, charsToKeepCount) + ellipsis;
            }
        }
        return source;
    }

	/**
	 * Get the position of the occurrence of ch found after skipping nth earlier ones, or -1.
	 * 
	 * @param str
	 * @param ch
	 * @param nth
	 * @return
	 */
	public static int nthOccurrence(String str, char ch, int nth) {
		// nth 0 returns the first occurrence. For example, "a.b.c" with '.' and nth 1 gives 3. A
		// null str throws NullPointerException.
		int pos = str.indexOf(ch, 0);
		while (nth-- > 0 && pos != -1)
			pos = str.indexOf(ch, pos + 1);
		return pos;
	}
}
