package com.dralanor.coffeeshop.crema.location;

import android.location.Address;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web geocoder that LocationHelper uses when the platform Geocoder fails. It asks a search service
 * answering in the Nominatim JSON form, an array of places with "lat", "lon", "display_name" and an
 * "address" object. The service's URL is read from the system property BASE_URL_PROPERTY on each
 * call, with the public OpenStreetMap service as default.
 */
public class GeocoderFallback {

   public static final String BASE_URL_PROPERTY = "coffeeshop.geocoder.url";
   private static final String DEFAULT_BASE_URL = "https://nominatim.openstreetmap.org/search";

   /**
    * Any network, HTTP or format failure is an IOException, as with the platform Geocoder.
    */
   public static List<Address> getFromLocationName(final String locationName, final int maxResults) throws IOException {
      final String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "?format=json&addressdetails=1&limit=" + maxResults + "&q="
            + URLEncoder.encode(locationName, "UTF-8");
      final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      final String json;
      try {
         // The public service refuses requests that do not name their sender.
         connection.setRequestProperty("User-Agent", "coffeeshop-GeocoderFallback");
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Geocoder answered " + connection.getResponseCode());
         }
         final InputStream in = connection.getInputStream();
         json = new String(ByteStreams.toByteArray(in), "UTF-8");
         in.close();
      }
      finally {
         connection.disconnect();
      }

      try {
         final JSONArray places = new JSONArray(json);
         final List<Address> addresses = new ArrayList<Address>();
         for (int i = 0; i < places.length() && i < maxResults; i++) {
            final JSONObject place = places.getJSONObject(i);
            final Address address = new Address(Locale.getDefault());
            address.setLatitude(place.getDouble("lat"));
            address.setLongitude(place.getDouble("lon"));
            address.setAddressLine(0, place.optString("display_name"));
            final JSONObject details = place.optJSONObject("address");
            if (details != null) {
               address.setLocality(details.optString("city", details.optString("town", details.optString("village", null))));
            }
            addresses.add(address);
         }
         return addresses;
      }
      catch (final JSONException e) {
         throw new IOException("Invalid geocoder response", e);
      }
   }
}
