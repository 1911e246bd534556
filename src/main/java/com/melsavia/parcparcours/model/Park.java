/*
 * Describes one park: its names, code, image, prefix, zip size and version, with the Gson field
 * mapping set by the field names and SerializedName. It reads the park's config lazily to build a
 * count of the current season's paths. It forwards download checks and deletion to the
 * application's ParkRepository, and builds image and zip URLs from configured base URLs.
 */
package com.melsavia.parcparcours.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dralanor.coffeeshop.crema.util.LazyLoadedValue;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.activities.ParkListActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Park {
    private String version;

    @SerializedName("android_zipsize")
    private String androidZipsize;

    private String nom;

    private String prefix;

    private String imagename;

    private String parkcode;

    private String parkname;

    public Park() {
    }

    public Park(String parkName, String parkCode, String imageName, String prefix, String nom, String androidZipsize, String version) {
        this();
        this.parkname = parkName;
        this.parkcode = parkCode;
        this.imagename = imageName;
        this.prefix = prefix;
        this.nom = nom;
        this.androidZipsize = androidZipsize;
        this.version = version;
    }

    public String getFullParkName() {
        return parkname;
    }

    public String getParkCode() {
        return parkcode;
    }

    public String getImageName() {
        return imagename;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getParkName() {
        return nom;
    }

    public String getAndroidZipsize() {
        return androidZipsize;
    }

    public String getVersion() {
        return version;
    }


    /**
     * Holds the config read through the application on the first get, for this park's code. It is
     * kept until reloadPaths resets it.
     */
    private LazyLoadedValue<JSONObject> paths = new LazyLoadedValue<JSONObject>() {
        @Override
        public JSONObject load() {
            return ParcParcoursApplication.getAppContext().getPaths(parkcode);
        }
    };

    /**
     * Forgets the config read so far, so the next path count reads the one now on disk.
     */
    public void reloadPaths() {
        paths.reset();
    }

    /**
     * Counts the summer ("ete") list by default. The winter ("hiver") list is used only when
     * donnees has more than two keys and now lies strictly between the parsed "parc" winter dates.
     * Any failure, such as a null config, a missing key or an unparsable date, logs and returns an
     * empty string.
     */
    public String getPathCountString(ParkListActivity context) {
        JSONObject parkConfig = paths.get();
        try {
            JSONObject parkPathsSatus = parkConfig.getJSONObject("donnees");
            JSONObject currentPathObject = parkPathsSatus.getJSONObject("ete");
            int ressourceId = R.string.nbparcourssuffix_summer;

            // More than two keys, such as "ete", "parc" and "hiver", is taken to mean winter data
            // and winter dates exist.
            if (parkPathsSatus.length() > 2) {
                Date currentTime = new Date();
                String winterStartDate = parkPathsSatus.getJSONObject("parc").getString("hiver_debut_date");
                String winterEndDate = parkPathsSatus.getJSONObject("parc").getString("hiver_fin_date");
                // Dates parse as midnight in the local time zone. Winter therefore starts just
                // after midnight on its start day and ends at midnight at the start of its end
                // day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date startWinterDate = dateFormat.parse(winterStartDate);
                Date endWinterDate = dateFormat.parse(winterEndDate);

                if (currentTime.after(startWinterDate) && currentTime.before(endWinterDate)) {
                    currentPathObject = parkPathsSatus.getJSONObject("hiver");
                    ressourceId = R.string.nbparcourssuffix_winter;
                }
            }
            // The result is the number of keys in the season's liste, a space, then the season's
            // suffix string.
            return currentPathObject.getJSONObject("liste").length() + " " + context.getString(ressourceId);

        } catch (Exception e) {
            Log.e(Park.class.getSimpleName(), "could not load park count", e);
        }
        return "";
    }


    public boolean isDownloaded() {
        // Downloaded state is looked up in the repository by park code.
        return getParkRepository().isParkDownloaded(getParkCode());
    }

    private ParkRepository getParkRepository() {
        return ParcParcoursApplication.getAppContext().getParkRepository();
    }


    @Override
    public boolean equals(Object o) {
        // Compares image name, nom, park code, park name and prefix, but not version or zip size.
        // Parks that differ only in those two are equal, and hashCode uses the same five fields to
        // keep the contract.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Park park = (Park) o;

        if (imagename != null ? !imagename.equals(park.imagename) : park.imagename != null)
            return false;
        if (nom != null ? !nom.equals(park.nom) : park.nom != null) return false;
        if (parkcode != null ? !parkcode.equals(park.parkcode) : park.parkcode != null)
            return false;
        if (parkname != null ? !parkname.equals(park.parkname) : park.parkname != null)
            return false;
        if (prefix != null ? !prefix.equals(park.prefix) : park.prefix != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = parkname != null ? parkname.hashCode() : 0;
        result = 31 * result + (parkcode != null ? parkcode.hashCode() : 0);
        result = 31 * result + (imagename != null ? imagename.hashCode() : 0);
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (nom != null ? nom.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Park{" +
                "version='" + version + '\'' +
                ", androidZipsize='" + androidZipsize + '\'' +
                ", nom='" + nom + '\'' +
                ", prefix='" + prefix + '\'' +
                ", imagename='" + imagename + '\'' +
                ", parkcode='" + parkcode + '\'' +
                ", parkname='" + parkname + '\'' +
                '}';
    }


    public String getImageUrl() {
        // The image URL is the configured image base URL, a slash, then the image name.
        return ParcParcoursApplication.getAppContext().getString(R.string.config_baseurl_images) + "/" + getImageName();
    }

    public String getZipUrl() {
        // Park code "abc" gives [zip base URL]/abc.zip.
        return String.format("%s/%s.zip", ParcParcoursApplication.getAppContext().getString(R.string.config_baseurl_zip), parkcode);
    }

    public void delete() throws IOException {
        // Deletion is done by the repository using the park code, and its IOException passes to
        // the caller.
        getParkRepository().delete(parkcode);
    }
}
