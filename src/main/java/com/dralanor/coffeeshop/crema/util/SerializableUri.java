package com.dralanor.coffeeshop.crema.util;

import android.net.Uri;

import java.io.Serializable;

/**
 * Because android.net.Uri doesn't implement Serializable, it's not possible to use it.
 * With this class, it becomes possible to store more easily
 * the android.net.Uri into a {@link java.io.Serializable Serializable} object
 */
public class SerializableUri implements Serializable {
	/**
	 * Only Strings are stored, so default Java serialization works where Uri cannot be serialized.
	 */
	private String schemeSpecificPart;
	private String scheme;
	private String fragment;
	private String path;
	private String authority;
	private String host;

	public SerializableUri(Uri uri) {
		schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
		scheme = uri.getScheme();
		fragment = uri.getEncodedFragment();
		path = uri.getPath();
		authority = uri.getAuthority();
		host = uri.getHost();
	}

	public Uri toUri() {
		// Parsed back from the encoded parts, which hold the authority, path, query or opaque part as
		// given. path, authority and host only take part in equals, hashCode and toString.
		return Uri.parse((scheme == null ? "" : scheme + ":") + schemeSpecificPart + (fragment == null ? "" : "#" + fragment));
	}

	@Override
	public String toString() {
		return "SerializableUri{" +
				"scheme='" + scheme + '\'' +
				", schemeSpecificPart='" + schemeSpecificPart + '\'' +
				", fragment='" + fragment + '\'' +
				", path='" + path + '\'' +
				", authority='" + authority + '\'' +
				", host='" + host + '\'' +
				'}';
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SerializableUri that = (SerializableUri) o;

        // Compares the same six fields that hashCode uses, keeping equal objects at equal hashes.
        if (authority != null ? !authority.equals(that.authority) : that.authority != null) return false;
        if (fragment != null ? !fragment.equals(that.fragment) : that.fragment != null) return false;
        if (host != null ? !host.equals(that.host) : that.host != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (scheme != null ? !scheme.equals(that.scheme) : that.scheme != null) return false;
        if (schemeSpecificPart != null ? !schemeSpecificPart.equals(that.schemeSpecificPart) : that.schemeSpecificPart != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = scheme != null ? scheme.hashCode() : 0;
        result = 31 * result + (schemeSpecificPart != null ? schemeSpecificPart.hashCode() : 0);
        result = 31 * result + (fragment != null ? fragment.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (authority != null ? authority.hashCode() : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        return result;
    }
}
