/*
 * Application subclass that sets the display language from the device locale at startup. It builds
 * the shared Otto bus, the file system, the park repository and the download manager, and reads
 * per-park config JSON from disk. onCreate stores the instance in a static field that
 * getAppContext returns, so static callers depend on onCreate having run. getPaths, getMapDots and
 * getMapOrigin each re-read and re-parse parks/[id]/config.json and return null on failure.
 */
package com.melsavia.parcparcours.model;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.download.DownloadManager;
import com.melsavia.parcparcours.util.FileSystem;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcParcoursApplication extends Application {
    /**
     * Remembers whether the last language set was "fr", so updateDisplayLanguage can apply it
     * again.
     */
    private boolean m_frenchLocale = true;

    private static ParcParcoursApplication m_context;

    public static final String TAG = "ParcParcoursApplication";

    public static final String PARK_FOLDER = "parks";

    private Bus bus;

    private ParkRepository parkRepository;
    private DownloadManager downloadManager;
    private FileSystem fileSystem;


    @Override
    public void onCreate() {
        super.onCreate();

        setDisplayLanguageBasedOnDeviceLocale();
        m_context = this;

        // ThreadEnforcer.MAIN makes Otto require that register and post calls happen on the main
        // thread.
        bus = new Bus(ThreadEnforcer.MAIN);
        fileSystem = new FileSystem(this);

        parkRepository = new ParkRepository(this, fileSystem);
        downloadManager = new DownloadManager(this, parkRepository);
        // Both objects become subscribers, so events posted on this bus reach them.
        bus.register(downloadManager);
        bus.register(parkRepository);

        BugSenseHandler.initAndStartSession(this, getString(R.string.config_bugsense));
    }


    public static ParcParcoursApplication getAppContext() {
        return m_context;
    }

    public JSONObject getPaths(String parkID) {
        JSONObject paths = null;
        try {
            // readJsonObject adds the "parks/" prefix, so park "abc" reads
            // [base]/parks/abc/config.json.
            paths = readJsonObject(parkID + "/config.json");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paths;
    }

    public String getPathURL(String parkId, String pathId) {
        return "file://" + fileSystem.openFile(PARK_FOLDER + "/" + parkId + "/index.html").getPath();
    }

    public String getPOIURL(String parkID, String pathID, Long dotIndex) {
        return "file://" + fileSystem.openFile(PARK_FOLDER + "/" + parkID + "/index.html").getPath() ;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public Bus getBus() {
        return bus;
    }

    public JSONArray getMapDots(String parkID, String pathID, String season) {
        JSONArray jsonArray = null;
        // getPaths gives null when the park config can't be read or parsed.
        JSONObject paths = getPaths(parkID);
        try {
            if (paths != null)
                jsonArray = paths.getJSONObject("donnees").getJSONObject(season).getJSONObject("liste").getJSONObject(pathID).getJSONArray("points");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public Point getMapOrigin(String parkID, String pathID, String season) {
        Point point = null;
        JSONObject paths = getPaths(parkID);
        try {
            if (paths != null) {
                JSONObject jsonPoint = paths.getJSONObject("donnees").getJSONObject(season).getJSONObject("liste").getJSONObject(pathID).getJSONObject("origine");
                point = jsonToPoint(jsonPoint);
            }

        } catch (JSONException e) {
            Log.e(TAG, "could not parse json", e);
        }
        return point;
    }

    /**
     * x and y must be JSON strings holding integers. {"x":"12","y":"40"} gives Point(12, 40),
     * while a JSON number fails the String cast and the method logs and returns null.
     */
    private Point jsonToPoint(JSONObject jsonPoint) {
        Point point = null;
        try {
            String x = (String) jsonPoint.get("x");
            String y = (String) jsonPoint.get("y");
            point = new Point(Integer.parseInt(x), Integer.parseInt(y));
        } catch (Exception e) {
            Log.e(TAG, "Json Point was badly formatted, cannot convert it to a point object");
        }
        return point;
    }

    public String getMapFiles(String pathID) {
        // Joins the path id and the language code, so "p1" with an English locale gives "p1-en".
        return pathID + "-" + getDisplayLanguage();
    }

    public Location getCurrentUserLocation() {
        return null;
    }

    public String getDisplayLanguage() {
        // The same rule as the list adapter: only an "English" display-language name maps to "en",
        // and everything else maps to "fr".
        return Locale.getDefault().getDisplayLanguage().compareToIgnoreCase("english") == 0 ? "en" : "fr";
    }

    public void setDisplayLanguage(String language) {
        // Any language other than "fr" clears the flag, so updateDisplayLanguage later applies
        // "en".
        m_frenchLocale = language.compareTo("fr") == 0;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the base context's resources makes later string lookups through it use the
        // chosen locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void setDisplayLanguageBasedOnDeviceLocale() {
        // Maps the device locale to "en" or "fr" first, so the app only ever runs in one of these
        // two.
        setDisplayLanguage(getDisplayLanguage());
    }

    public void updateDisplayLanguage() {
        if (m_frenchLocale)
            setDisplayLanguage("fr");
        else
            setDisplayLanguage("en");
    }

    private JSONArray readJsonArray(String fullpath) throws IOException, JSONException {
        String response = getFileContent(PARK_FOLDER + "/" + fullpath);
        return new JSONArray(response);

    }

    private JSONObject readJsonObject(String fullpath) throws IOException, JSONException {

        String response = getFileContent(PARK_FOLDER + "/" + fullpath);

        return new JSONObject(response);

    }

    private boolean isMock() {
        return false;
    }

    private String getFileContent(String path) throws IOException, UnsupportedEncodingException {
        InputStream fis;
        // isMock returns false, so files come from the base directory on disk rather than from
        // assets under "mock/".
        if (isMock()) {
            fis = getAssets().open("mock/" + path);
        } else {
            File baseDir = fileSystem.getBaseDirectory();
            fis = new FileInputStream(new File(baseDir.getPath() + "/" + path));
        }

        String line;
        StringBuilder response = new StringBuilder();

        // Lines are appended without their line breaks, which changes no JSON structure because
        // breaks are only whitespace there. Try-with-resources closes the reader even when a read
        // throws.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF-8"))) {
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
        }

        return response.toString();
    }

    public ParkRepository getParkRepository() {
        return parkRepository;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public String getCurrentParcDataVersion() {
        return "v1";
    }
}
