/*
 * Gets one location fix by listening to the GPS and network providers at once and reporting
 * whichever answers first. If neither answers before the timeout, it reports the newer last-known
 * location of the enabled providers, or null. getLocation stores the listener, the LocationManager
 * and the timer in fields that the provider callbacks, the timeout task and cancelGetLocation all
 * use. Each completion path cancels the timer and unregisters both provider listeners, so the
 * request stops after its result.
 */
package com.dralanor.coffeeshop.crema.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class RobustLocationProvider {
   private boolean gpsEnabled = false;
   private boolean networkEnabled = false;
   private final int timeoutInMs;
   private LocationManager lm;
   private Timer expirationTimer;
   private LocationListener locationListener;

   public RobustLocationProvider(final int timeoutInMs) {
      this.timeoutInMs = timeoutInMs;
   }

   /**
    * Returns false without ever calling the listener when neither provider is enabled; a provider
    * whose check throws keeps its previous flag value.
    */
   public boolean getLocation(final Context context, final LocationListener listener) {
      locationListener = listener;
      if (lm == null) {
         lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      }

      try {
         gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
      }
      catch (final Exception ignored) {
      }
      try {
         networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      }
      catch (final Exception ignored) {
      }

      if (!gpsEnabled && !networkEnabled) {
         return false;
      }

      if (gpsEnabled) {
         // A minimum time and distance of zero ask for updates as soon as the provider has them;
         // the callbacks run on the looper of the calling thread.
         lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
      }
      if (networkEnabled) {
         lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
      }

      // A timer left by an earlier request is stopped, so it can't deliver a stale result.
      if (expirationTimer != null)
         expirationTimer.cancel();
      expirationTimer = new Timer();
      expirationTimer.schedule(new GetLastLocationTask(), timeoutInMs);
      return true;
   }

   public void cancelGetLocation() {
      if (expirationTimer != null)
         expirationTimer.cancel();
      if (lm != null) {
         lm.removeUpdates(locationListenerGps);
         lm.removeUpdates(locationListenerNetwork);
      }
   }

   private android.location.LocationListener locationListenerGps = new android.location.LocationListener() {
      @Override
      public void onLocationChanged(final Location location) {
         // The timeout is cancelled before reporting and both registrations are dropped
         // afterwards, so this fix ends the request.
         expirationTimer.cancel();
         locationListener.gotLocation(location);
         lm.removeUpdates(this);
         lm.removeUpdates(locationListenerNetwork);
      }

      @Override
      public void onProviderDisabled(final String provider) {
      }

      @Override
      public void onProviderEnabled(final String provider) {
      }

      @Override
      public void onStatusChanged(final String provider, final int status, final Bundle extras) {
      }
   };

   private android.location.LocationListener locationListenerNetwork = new android.location.LocationListener() {
      @Override
      public void onLocationChanged(final Location location) {
         // Mirrors the GPS listener: a network fix ends the request the same way.
         expirationTimer.cancel();
         locationListener.gotLocation(location);
         lm.removeUpdates(this);
         lm.removeUpdates(locationListenerGps);
      }

      @Override
      public void onProviderDisabled(final String provider) {
      }

      @Override
      public void onProviderEnabled(final String provider) {
      }

      @Override
      public void onStatusChanged(final String provider, final int status, final Bundle extras) {
      }
   };

   /**
    * Runs on the Timer's own background thread, so a timeout result reaches the listener there
    * rather than on the thread that receives provider updates.
    */
   private class GetLastLocationTask extends TimerTask {
      @Override
      public void run() {
         // Ends the timer's thread once the timeout has fired.
         expirationTimer.cancel();
         lm.removeUpdates(locationListenerGps);
         lm.removeUpdates(locationListenerNetwork);

         Location netLoc = null;
         Location gpsLoc = null;
         if (gpsEnabled) {
            gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
         }
         if (networkEnabled) {
            netLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
         }

         if ((gpsLoc != null) && (netLoc != null)) {
            // getTime is the fix time in milliseconds, so the larger value is newer; a tie, such
            // as 1000 against 1000, picks the network fix.
            if (gpsLoc.getTime() > netLoc.getTime()) {
               locationListener.gotLocation(gpsLoc);
            }
            else {
               locationListener.gotLocation(netLoc);
            }
         }
         else if (gpsLoc != null) {
            locationListener.gotLocation(gpsLoc);
         }
         else if (netLoc != null) {
            locationListener.gotLocation(netLoc);
         }
         else {
            locationListener.gotLocation(null);
         }
      }
   }

   public static abstract class LocationListener {
      public abstract void gotLocation(Location location);
   }
}
