/*
 * Holds a dotted numeric version string, checked on construction, and orders versions part by
 * part. current caches the installed package's versionName in a static field shared by all
 * callers, and isBelow and isAbove build on compareTo.
 */
package com.dralanor.coffeeshop.crema.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Version implements Comparable<Version> {

	private static Version CURRENT;
	private String version;

	public final String get() {
		return this.version;
	}

	/**
	 * Constructor
	 * 
	 * @param version
	 */
	public Version(String version) {
		if (version == null) {
			throw new IllegalArgumentException("Version can not be null");
		}
		// Digits separated by single dots pass, such as 2 or 1.10.3; empty parts, letters and
		// suffixes throw.
		if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
			throw new IllegalArgumentException("Invalid version format");
		}
		this.version = version;
	}

	/**
	 * Compare versions part by part numerically; missing parts count as zero.
	 * 
	 * @param other
	 * @return
	 */
	@Override
	public int compareTo(Version other) {
		if (other != null) {
			String[] vals1 = this.get().split("\\.");
			String[] vals2 = other.get().split("\\.");
			int length = Math.max(vals1.length, vals2.length);
			for (int i = 0; i < length; i++) {
				// Missing parts become zero, so 1.2 against 1.2.0 gives 0 and 1.10 against 1.9
				// gives 1. A part too large for int makes parseInt throw.
				int part1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
				int part2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
				if (part1 < part2) {
					return -1;
				}
				if (part1 > part2) {
					return 1;
				}
			}
			return 0;

		} else {
			// A null other sorts below this version.
			return +1;
		}

	}

	/**
	 * Check if version has the same value than other
	 * 
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Version thatVersion = (Version) o;

		// Raw strings are compared, so 1.2 and 1.2.0 are not equal even though compareTo gives 0.
		if (version != null ? !version.equals(thatVersion.version) : thatVersion.version != null)
			return false;

		return true;
	}

	/**
	 * Get hashcode for this object
	 * 
	 * @return
	 */
	@Override
	public int hashCode() {
		return version != null ? version.hashCode() : 0;
	}

	/**
	 * Get current version
	 * 
	 * @return
	 */
	public static synchronized Version current(Context context) {
		// On NameNotFoundException CURRENT stays null, null is returned and the next call retries.
		// A versionName failing the format check throws from the constructor.
		if (CURRENT == null) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
				CURRENT = new Version(pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Version", "package name not found", e);
			}
		}
		return CURRENT;
	}

	public boolean isBelow(Version version) {
		return this.compareTo(version) < 0;
	}

	public boolean isAbove(Version version) {
		return this.compareTo(version) > 0;
	}

}
