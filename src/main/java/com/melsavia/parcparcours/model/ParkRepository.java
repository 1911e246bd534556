/*
 * Keeps the park list fetched from the server and tracks, per park code, whether the park's files
 * are on disk and which version was installed. fetchParks downloads the JSON list, which the
 * transformer turns into a pair of raw text and parsed parks; it caches the text and falls back to
 * the cached copy on a non-200 response. Download success events from the bus mark a park as
 * downloaded, record its version and persist the version map, while delete and
 * cleanFailedDownloads remove folders and undo that state. The downloaded flags are cached in
 * memory, so they stay correct only if disk changes go through these methods.
 */
package com.melsavia.parcparcours.model;

import android.content.Context;
import android.util.Pair;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.dralanor.coffeeshop.crema.util.DralanorQuery;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.event.DownloadSuccessfulEvent;
import com.melsavia.parcparcours.json.ParkListParser;
import com.melsavia.parcparcours.model.internal.ParkListSharedPref;
import com.melsavia.parcparcours.util.FileSystem;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ParkRepository {

    private final Context context;
    private List<Park> parks = null;
    private FileSystem fileSystem;
    /**
     * Cache of downloaded flags keyed by park code; an entry is computed from disk on first query
     * and afterwards changed only by download events and delete.
     */
    private Map<String, Boolean> downloadedMap = new HashMap<String, Boolean>();
    private ParkListSharedPref parkListSharedPref = new ParkListSharedPref();
    /**
     * Park code to installed version, loaded from preferences in the constructor and written back
     * after every change.
     */
    private Map<String, String> downloadedVersionMap;

    public ParkRepository(Context context, FileSystem fileSystem) {
        this.context = context;
        this.fileSystem = fileSystem;
        this.downloadedVersionMap = parkListSharedPref.getDownloadedParkVersions();
    }

    public void fetchParks(final Callback<List<Park>> callback) {
        DralanorQuery aq = new DralanorQuery(context);
        String url = context.getString(R.string.config_baseurl) + "/files/parcparcoursparkslist.json";
        // The transformer turns the raw response into a Pair of the JSON text and the parsed park
        // list, which the callback below unpacks.
        aq.transformer(new ParkListTransformer()).ajax(url, Pair.class, new AjaxCallback<Pair>() {
            @Override
            public void callback(String url, Pair pair, AjaxStatus status) {
                super.callback(url, pair, status);
                // Only a 200 status counts as success; any other code takes the fallback branch.
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    String parkJson = (String) pair.first;
                    // The raw text is stored so that a later failed fetch can rebuild the list
                    // from it.
                    parkListSharedPref.save(parkJson);
                    parks = (List<Park>) pair.second;
                    callback.success(parks);
                } else {
                    // The cached JSON is parsed before the error is reported, so getParkList still
                    // serves the last known list; with nothing cached yet, get returns null and
                    // that null is what gets parsed.
                    parks = new ParkListParser().parse(parkListSharedPref.get());
                    callback.error(new Exception(status.getError()));
                }
            }
        });
    }

    public boolean isParkDownloaded(String parkcode) {

        if (!downloadedMap.containsKey(parkcode)) {
            // A park counts as downloaded only when its folder exists and no zip named after its
            // code remains in the base directory.
            boolean downloaded = getParkDir(parkcode).exists() && !getZip(parkcode).exists();
            downloadedMap.put(parkcode, downloaded);
        }

        return downloadedMap.get(parkcode);

    }

    public List<Park> getUpdatableParks() {
        List<Park> list = new ArrayList<Park>();

        if (parks != null) {
            for (Park park : parks) {
                // Parks not yet downloaded are never reported as updatable.
                if (park.isDownloaded() && isParkUpdatable(park)){
                    list.add(park);
                }
            }
        }

        return list;
    }

    public boolean isParkUpdatable(Park park) {

        String downloadedParkVersion = downloadedVersionMap.get(park.getParkCode());
        String parkVersion = park.getVersion();

        if (downloadedParkVersion != null && parkVersion != null) {
            try {
                // Versions compare as integers, so server "12" against installed "9" gives true
                // where a string comparison would give false; a missing or non-numeric version
                // makes the park not updatable.
                return Integer.parseInt(parkVersion) > Integer.parseInt(downloadedParkVersion);
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Subscribe
    public void onParkDownloadSuccess(DownloadSuccessfulEvent event) {
        // The flag is set directly rather than rechecked on disk.
        downloadedMap.put(event.getParkCode(), true);
        downloadedVersionMap.put(event.getParkCode(), event.getParkVersion());
        parkListSharedPref.saveDownloadedParkVersions(downloadedVersionMap);
        // The park's config on disk is new, so its path count is read again.
        for (Park park : getParkList()) {
            if (park.getParkCode().equals(event.getParkCode())) {
                park.reloadPaths();
            }
        }
    }

    private File getParkDir(String parkcode) {

        File baseDirectory = fileSystem.getBaseDirectory();
        // Park folders live at base/parks/<code>.
        return new File(baseDirectory.getPath() + "/parks/" + parkcode);

    }

    public List<Park> getParkList() {
        return parks != null ? parks : new ArrayList<Park>();
    }

    public List<Park> getDownloadedParksList() {
        List<Park> parks = new ArrayList<Park>();
        for (Park park : getParkList()) {
            if (park.isDownloaded()) {
                parks.add(park);
            }
        }
        return parks;
    }

    public void delete(String parkcode) throws IOException {

        File parkDir = getParkDir(parkcode);
        // State is cleared and saved before any files are removed, so even if a deletion throws,
        // the park is no longer reported as downloaded.
        downloadedMap.put(parkcode, false);
        downloadedVersionMap.remove(parkcode);
        parkListSharedPref.saveDownloadedParkVersions(downloadedVersionMap);

        if (parkDir.exists()) {
            FileUtils.deleteDirectory(parkDir);
        }

        // Also remove park folders stored directly in the base directory
        for (File dir : getParkFoldersAtRoot(parkcode)) {
            FileUtils.deleteDirectory(dir);
        }

    }

    private File[] getParkFoldersAtRoot(final String parkcode) {
        return fileSystem.getBaseDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Matches the code followed by a hyphen, ignoring case, so code "abc" matches
                // "ABC-2" but not "abcd-2".
                return file.getName().toLowerCase().startsWith(parkcode.toLowerCase() + "-");
            }
        });
    }

    private File getZip(String parkcode) {

        return new File(String.format("%s/%s.zip", fileSystem.getBaseDirectory().getAbsolutePath(), parkcode));

    }

    public void cleanFailedDownloads() throws IOException {
        for (File incompleteZip : getIncompleteZips()) {
            // The park code is the file name without extension, e.g. "abc.zip" gives "abc".
            String parkCode = FilenameUtils.removeExtension(incompleteZip.getName());
            // Removes the park's folders and recorded version before the zip itself, which
            // otherwise would keep the park marked as not downloaded.
            delete(parkCode);
            incompleteZip.delete();
        }
    }

    private File[] getIncompleteZips() {
        return fileSystem.getBaseDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().toLowerCase().endsWith(".zip");
            }
        });
    }

    public Map<String, String> getDownloadedVersionMap() {
        // Returns the repository's own map, so changes made by a caller affect it but are not
        // saved.
        return downloadedVersionMap;
    }

    /**
     * Decodes the whole body with the platform default charset and parses it once, returning both
     * the text and the list so the caller can cache the text.
     */
    private static class ParkListTransformer implements Transformer {
        private Context context;

        @Override
        public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
            String parkListJson = new String(data);
            Pair<String, List<Park>> pair = new Pair<String, List<Park>>(parkListJson, new ParkListParser().parse(parkListJson));
            return (T) pair;
        }
    }

    /**
     * fetchParks calls success with the parsed list or error with an exception built from the
     * request status.
     */
    public static interface Callback<T> {

        void success(T t);

        void error(Exception e);

    }

}
