/*
 * Wraps a Geocoder built for one locale to turn place names into addresses and coordinates into a
 * single display line, returning null instead of throwing when a lookup fails.
 */
package com.dralanor.coffeeshop.crema.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

   private final Geocoder gc;

   public LocationHelper(final Context context) {
      this(context, Locale.getDefault());
   }

   public LocationHelper(final Context context, final Locale locale) {
      gc = new Geocoder(context, locale);
   }

   /**
    * Get an address for a text location. Convenience method for getting the first Address returned by the Geocoder or null.
    */
   public Address getFromLocationName(final String location) {
      // Asks for one match only; a null or empty list becomes null.
      final List<Address> result = getFromLocationName(location, 1);
      if ((result == null) || (result.size() < 1))
         return null;
      return result.get(0);
   }

   public List<Address> getFromLocationName(final String location, final int resultCount) {
      try {
         return gc.getFromLocationName(location, resultCount);
      }
      catch (final IOException e) {
         // An IOException from the platform geocoder retries through GeocoderFallback; a failure
         // there, or any other exception, ends in null.
         try {
            return GeocoderFallback.getFromLocationName(location, resultCount);

         }
         catch (final IOException e2) {
         }
      }
      catch (final Exception e) {
      }
      return null;
   }

   public String getLocationString(final Location location) {
      // A null location yields an empty string, whereas a failed or unmatched lookup in the
      // overload yields null.
      return location == null ? "" : getLocationString(location.getLatitude(), location.getLongitude());
   }

   public String getLocationString(final double latitude, final double longitude) {
      try {
         final List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
         // Text is built only when exactly one address comes back; an empty list falls through to
         // null.
         if (addresses.size() == 1) {
            final Address address = addresses.get(0);
            return getAddressText(address);
         }
      }
      catch (final Exception e) {
      }

      return null;
   }

   public static String getAddressText(final Address address) {
      final String city = address.getLocality();

      String streetAddress;
      if (address.getMaxAddressLineIndex() >= 0)
         streetAddress = address.getAddressLine(0);
      else
         streetAddress = "";

      // Example: street "5 Elm Rd" with city "Townsville" gives "5 Elm Rd, Townsville". A street
      // line already containing the city is used alone, no address lines show only the city, and a
      // null city shows the street, possibly empty.
      return (city == null) ? String.format("%s", streetAddress)
            : (("".equals(streetAddress)) ? String.format("%s", city) : (streetAddress.contains(city) ? String.format("%s", streetAddress)
                  : String.format("%s, %s", streetAddress, city)));
   }
}
