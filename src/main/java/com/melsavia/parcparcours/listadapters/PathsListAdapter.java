/*
 * Turns one season's paths from a park's config JSON into list rows, with a spacer row at position
 * 0 that cannot be clicked. The constructor walks donnees, then the season, then liste, and
 * collects and sorts the keys of that list, so row p (p ≥ 1) shows the entry under the (p−1)th
 * sorted key. For row 0, getView inflates a spacer layout. For every other row it binds the name,
 * the localized details, the activity and discovery-mean icons, and a thumbnail read from the
 * park's image folder on disk. Data-set observers are only logged and never kept, so the list is
 * never told about changes.
 */
package com.melsavia.parcparcours.listadapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.util.FileSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathsListAdapter implements ListAdapter {

    /**
     * Whole park config as passed in. Only the constructor reads it, to reach the season's list.
     */
    private final JSONObject m_Paths;
    private final LayoutInflater m_Inflater;
    /**
     * The season's "liste" object, keyed by path key. It is null when any step of the
     * constructor's lookup fails; m_PathKeys is then empty, so only the spacer row is shown.
     */
    private JSONObject m_pathList;
    /**
     * Sorted path keys. Index i holds the key for row i+1.
     */
    private final List<String> m_PathKeys = new ArrayList<String>();
    private final String m_ParkID;

    /**
     * Caches the findViewById results of a path row. It is stored as the row view's tag, so a
     * recycled row skips the lookups.
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView name;
        TextView length;
        TextView duration;
        TextView difficulty;
        View pictoBackground;
        ImageView pictoIcon;
        ImageView activityIconPrimary;
        ImageView activityIconSecondary;
    }

    /**
     * Maps activity names from the JSON to drawables. "winter-hiking" reuses the hiking icon, and
     * any name missing from this map hides its icon.
     */
    private static Map<String, Integer> activityIconMapping = new HashMap<String, Integer>();
    /**
     * Maps discoveryMean values to picto drawables. Values missing from this map hide the picto
     * and its background.
     */
    private static Map<String, Integer> pictoIconMapping = new HashMap<String, Integer>();
    static
    {
        activityIconMapping.put("biking", R.drawable.activity_biking);
        activityIconMapping.put("hiking", R.drawable.activity_hiking);
        activityIconMapping.put("mountain-biking", R.drawable.activity_mountain_biking);
        activityIconMapping.put("skiing", R.drawable.activity_skiing);
        activityIconMapping.put("snowshoeing", R.drawable.activity_snowshoeing);
        activityIconMapping.put("water-touring", R.drawable.activity_water_touring);
        activityIconMapping.put("winter-hiking", R.drawable.activity_hiking);


        pictoIconMapping.put("mobile", R.drawable.picto_mobile);
        pictoIconMapping.put("panel", R.drawable.picto_panel);
        pictoIconMapping.put("brochure", R.drawable.picto_brochure);
    }


    /**
     * season names the branch under "donnees" whose "liste" feeds the rows.
     */
    public PathsListAdapter(JSONObject paths, LayoutInflater inflater, String parkID, String season) {
        m_Paths = paths;
        m_Inflater = inflater;
        m_ParkID = parkID;

        try {
            m_pathList = m_Paths.getJSONObject("donnees").getJSONObject(season).getJSONObject("liste");

            Iterator<String> it = m_pathList.keys();

            while (it.hasNext()) {
                m_PathKeys.add(it.next());
            }
        } catch (JSONException e) {
            m_pathList = null;
            e.printStackTrace();
        }
        // Sorting uses natural String order, which is lexicographic. Keys "2", "10" and "a" come
        // out as "10", "2", "a", and that order fixes row positions.
        Collections.sort(m_PathKeys);
    }

    //Increment the count by one in order to accomodate for a top spacer
    @Override
    public int getCount() {
        // With no paths this is 1, so the spacer still shows while isEmpty reports true.
        return m_PathKeys.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        try {
            // Row 0 yields the string "spacer". Other rows yield the raw JSON value under their
            // key, and a JSONException leaves null.
            item = position == 0 ? "spacer" : m_pathList.get(m_PathKeys.get(position - 1));
        } catch (JSONException e) { }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return position;
    }

    /**
     * Takes a list position, not a key index. Position 0 would ask for index −1 and throw
     * IndexOutOfBoundsException.
     */
    public String getPathKey(int position) {
        return m_PathKeys.get(position - 1);
    }

    /**
     * Returns true only when discoveryMean is exactly "mobile", and a missing field gives false. A
     * key absent from the list makes getJSONObject throw, and the initial true is then returned.
     */
    public boolean isMobile(String pathKey){
        boolean isMobile = true;
        try{
            String discoveryMean = m_pathList.getJSONObject(pathKey).optString("discoveryMean", null);
            isMobile = "mobile".equals(discoveryMean);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return isMobile;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the spacer and type 1 is a path row. Both must stay below getViewTypeCount, so
        // the list recycles each view only into a row of the same layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == 0){
            // Any convertView reused here is a spacer, because the list only passes back views of
            // the same type.
            convertView = convertView != null ? convertView : m_Inflater.inflate(R.layout.pathlistspaceritem, parent, false);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = m_Inflater.inflate(R.layout.pathlistitem, parent, false);

                holder = new ViewHolder();
                holder.thumbnail = ((ImageView)convertView.findViewById(R.id.pathlistpicture));
                holder.name = ((TextView)convertView.findViewById(R.id.pathname));
                holder.length = ((TextView)convertView.findViewById(R.id.lengthview));
                holder.duration = ((TextView)convertView.findViewById(R.id.timeview));
                holder.difficulty = ((TextView)convertView.findViewById(R.id.pathdifficulty));
                holder.pictoBackground = convertView.findViewById(R.id.pathlist_picto_background);
                holder.pictoIcon = ((ImageView)convertView.findViewById(R.id.pathlist_picto));
                holder.activityIconPrimary = ((ImageView)convertView.findViewById(R.id.pathlist_activity_icon_primary));
                holder.activityIconSecondary = ((ImageView)convertView.findViewById(R.id.pathlist_activity_icon_secondary));

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            try
            {
                JSONObject pathjson = m_pathList.getJSONObject(getPathKey(position));
                holder.name.setText(pathjson.getString("nom").toUpperCase());

                // "en" is chosen only when the default locale's display-language name equals
                // "English", ignoring case. Every other locale, such as a French default whose
                // name reads "français", falls back to "fr".
                String lang = Locale.getDefault().getDisplayLanguage().compareToIgnoreCase("english") == 0 ? "en" : "fr";
                // If details or this language block is missing, the JSONException skips the rest
                // of the row. Length, duration, difficulty, icons and thumbnail then keep whatever
                // a recycled view showed.
                JSONObject detailsjson = pathjson.getJSONObject("details").getJSONObject(lang);
                Context appContext = ParcParcoursApplication.getAppContext();
                // The JSON keys for these three fields come from string resources, not literals.
                holder.length.setText(detailsjson.getString(appContext.getString(R.string.lengthKey)));
                holder.duration.setText(detailsjson.getString(appContext.getString(R.string.durationKey)));
                holder.difficulty.setText(detailsjson.getString(appContext.getString(R.string.difficultyKey)));

                //get first activity:
                JSONArray activitiesarray = pathjson.optJSONArray("activities");
                // Only the first entry of "activities" is used for the icons.
                JSONObject firstActivity = null;
                if(activitiesarray != null && activitiesarray.length() > 0){
                    firstActivity = activitiesarray.optJSONObject(0);
                }


                String primaryActivity = firstActivity != null ? firstActivity.optString("primary", null) : null;
                String secondaryActivity = firstActivity != null ? firstActivity.optString("secondary", null) : null;
                if(primaryActivity != null && activityIconMapping.containsKey(primaryActivity)){
                    holder.activityIconPrimary.setImageResource(activityIconMapping.get(primaryActivity));
                }
                if(secondaryActivity != null && activityIconMapping.containsKey(secondaryActivity)){
                    holder.activityIconSecondary.setImageResource(activityIconMapping.get(secondaryActivity));
                }

                //hide if one of the keys is null or has no icon:

                holder.activityIconPrimary.setVisibility(!activityIconMapping.containsKey(primaryActivity) ? View.GONE : View.VISIBLE);
                // HashMap.containsKey(null) is false, so a null activity hides its icon just as an
                // unknown name does.
                holder.activityIconSecondary.setVisibility(!activityIconMapping.containsKey(secondaryActivity) ? View.GONE : View.VISIBLE);


                //pictoIcon

                String pictoIcon = pathjson.optString("discoveryMean", null);
                // A path without a known "discoveryMean" hides both the icon and its background.
                if(pictoIcon != null && pictoIconMapping.containsKey(pictoIcon)){
                    holder.pictoIcon.setImageResource(pictoIconMapping.get(pictoIcon));
                }

                holder.pictoIcon.setVisibility(!pictoIconMapping.containsKey(pictoIcon) ? View.GONE : View.VISIBLE);
                holder.pictoBackground.setVisibility(!pictoIconMapping.containsKey(pictoIcon) ? View.GONE : View.VISIBLE);


                // Built this way, the thumbnail path is
                // [base]/parks/[m_ParkID]/img/[pathKey]-00_thumbs.jpg.
                FileSystem fileSystem = ParcParcoursApplication.getAppContext().getFileSystem();
                File baseDir = fileSystem.getBaseDirectory();
                // Builds <base>/parks/<m_ParkID>/img/<pathKey>-00_thumbs.jpg. For example, path
                // key "abc" gives .../img/abc-00_thumbs.jpg.
                String imagespath = baseDir.getPath() +"/"+ ParcParcoursApplication.PARK_FOLDER + "/" + m_ParkID +"/img/" + getPathKey(position) +"-00_thumbs.jpg";

                // The text and icons are bound before this point, so they still update when the
                // thumbnail file is missing and the IOException handler runs. A recycled row drops
                // the previous path's thumbnail first.
                holder.thumbnail.setImageDrawable(null);
                // A missing file throws FileNotFoundException, an IOException caught below, which
                // leaves the thumbnail cleared.
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imagespath));

                // decodeStream returns null for data it can't decode, and setImageBitmap(null)
                // then leaves the view empty.
                Bitmap pathThumbs = BitmapFactory.decodeStream(buf);

                holder.thumbnail.setImageBitmap(pathThumbs);


                buf.close();

            }
            catch (IOException e)
            {
                e.printStackTrace();

            }
            catch (JSONException e)
            {
                e.printStackTrace();

            }

        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two types: the spacer and the path row.
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Counts paths only and ignores the spacer that getCount adds.
        return m_PathKeys.size() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The observer is not stored, so notifications never reach it.
        Log.d(ParksListAdapter.class.getName(), "register Observer");
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        Log.d(ParksListAdapter.class.getName(), "unregister Observer");
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because position 0 is disabled, which makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the spacer row is disabled, so taps reach path rows only.
        return position != 0;
    }
}
