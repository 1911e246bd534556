/*
 * Feeds a ListView of parks from two lists: m_parks, the full list (only downloaded parks in edit
 * mode), and m_currentParks, the part matching the text filter. Both are kept sorted with
 * downloaded parks first, then by name. Each row reads its state from the shared DownloadModel map
 * keyed by park code, and getView remembers which ViewHolder shows each code so progress events
 * can move a bar without a rebind. A download goes through the activity's network check and then
 * DownloadManager. A delete goes through a confirm dialog, a background delete and a
 * ParkDeletedEvent. The @Subscribe methods fire only once the adapter is registered on the bus.
 */
package com.melsavia.parcparcours.listadapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bugsense.trace.BugSenseHandler;
import com.dralanor.coffeeshop.crema.util.DralanorQuery;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.activities.ParkListActivity;
import com.melsavia.parcparcours.download.DownloadManager;
import com.melsavia.parcparcours.download.DownloadModel;
import com.melsavia.parcparcours.download.DownloadState;
import com.melsavia.parcparcours.event.DownloadFailedEvent;
import com.melsavia.parcparcours.event.DownloadSuccessfulEvent;
import com.melsavia.parcparcours.event.ParkDeletedEvent;
import com.melsavia.parcparcours.event.ProgressUpdateEvent;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.model.Park;
import com.melsavia.parcparcours.util.FileSystem;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParksListAdapter extends BaseAdapter {

    /**
     * Row view types must run from 0 to getViewTypeCount() minus 1, as ListView requires.
     */
    private static final int VIEWTYPE_DOWLOADED = 0;
    private static final int VIEWTYPE_NOT_DOWLOADED = 1;
    private static final int VIEWTYPE_EDIT = 2;

    private List<Park> m_currentParks;  //parks matching the current filter
    private final List<Park> m_parks;  //unfiltered full list of parks
    private final LayoutInflater m_Inflater;
    private String m_currentFilter;
    /**
     * The hosting activity, used for dialogs, resources and the network and update prompts.
     */
    private final ParkListActivity context;
    private final boolean editMode;
    /**
     * getModel reads entries from this map without a null check, so every listed park's code needs
     * an entry here.
     */
    private final Map<String, DownloadModel> models;

    private DownloadManager downloadManager;
    /**
     * Maps each park code to the row holder that currently shows it.
     */
    private Map<String, ViewHolder> parkcodeToViewHolder;
    /**
     * A snapshot taken once in the constructor; it is not refreshed afterwards.
     */
    private Map<String, String> downloadedParkVersions;
    /**
     * The factory for the dialog now on screen, or null when none is pending.
     */
    private DialogFactory dialog;

    public ParksListAdapter(List<Park> parks, Map<String, DownloadModel> models, ParkListActivity context, boolean editMode) {
        this.models = models;
        this.editMode = editMode;

        m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        this.downloadManager = ParcParcoursApplication.getAppContext().getDownloadManager();

        m_currentFilter = null;
        m_currentParks = new ArrayList<>();

        if (!editMode) {
            m_currentParks.addAll(parks);
            m_parks = new ArrayList<>(parks);
        } else {
            // in edit mode: only show downloaded parks
            for (Park park : parks) {
                if (park.isDownloaded()) {
                    m_currentParks.add(park);
                }
            }
            // In edit mode the full list is itself the downloaded subset, so no filter can bring
            // back parks that are not downloaded.
            m_parks = new ArrayList<>(m_currentParks);
        }

        downloadedParkVersions = ParcParcoursApplication.getAppContext().getParkRepository().getDownloadedVersionMap();
        parkcodeToViewHolder = new HashMap<>();
        sortList();
    }

    private void sortList() {
        Collections.sort(m_currentParks, parkComparator);
        Collections.sort(m_parks, parkComparator);
    }

    /**
     * Puts downloaded parks first, then orders by name. For example, a downloaded "Bois" sorts
     * before a not-downloaded "Alpes", while two downloaded parks "Bois" and "Alpes" sort as
     * Alpes, Bois.
     */
    private Comparator<Park> parkComparator = new Comparator<Park>() {

        @Override
        public int compare(Park lhs, Park rhs) {
            if (lhs.isDownloaded() != rhs.isDownloaded()) {
                return lhs.isDownloaded() ? -1 : 1;
            }
            return lhs.getParkName().compareTo(rhs.getParkName());
        }
    };

    /**
     * Matches case-insensitively against the name or the prefix. For example, filter "ab" matches
     * "Labyrinthe", because "LABYRINTHE" contains "AB". An empty filter matches every park, and a
     * null filter throws at toUpperCase. The result is rebuilt from m_parks each time, so
     * narrowing and widening both work.
     */
    public void applyFilterToParksList(String filter) {
        m_currentFilter = filter;
        m_currentParks = new ArrayList<>();

        int arraySize = m_parks.size();

        for (int i = 0; i < arraySize; i++) {
            Park park = m_parks.get(i);
            if (park.getParkName().toUpperCase().contains(m_currentFilter.toUpperCase()) || park.getPrefix().toUpperCase().contains(m_currentFilter.toUpperCase())) {
                m_currentParks.add(m_parks.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false because isEnabled differs row by row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Returns false because getItemId returns the position, which changes after filtering or
     * re-sorting.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The view type follows the model state, not Park.isDownloaded(), so a park that is
     * DOWNLOADING still gets the not-downloaded layout.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (editMode) {
            viewType = VIEWTYPE_EDIT;
        } else {
            boolean isDownloaded = getModel(position).getDownloadState() == DownloadState.DOWNLOADED;
            viewType = isDownloaded ? VIEWTYPE_DOWLOADED : VIEWTYPE_NOT_DOWLOADED;
        }
        return viewType;
    }

    @Override
    public int getCount() {
        return m_currentParks.size();
    }

    @Override
    public Park getItem(int position) {
        return m_currentParks.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private DownloadModel getModel(int position) {
        Park park = getItem(position);
        return models.get(park.getParkCode());
    }

    /**
     * Reads from the constructor's snapshot and falls back to "1" when the park code has no entry.
     */
    private String getDownloadedParkVersion(int position) {
        String downloadedVersion = downloadedParkVersions.get(getItem(position).getParkCode());
        if (downloadedVersion == null) {
            downloadedVersion = "1";
        }
        return downloadedVersion;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Uses the model's Park, which DownloadManager.initialize may have replaced with a newer
        // object than the one in the list.
        final DownloadModel model = getModel(position);
        final Park park = model.getPark();

        DralanorQuery q;
        final ViewHolder holder;

        // The layout is chosen only when inflating; a recycled view is used as it is, since
        // ListView hands back views of the same item type.
        if (view == null) {

            int type = getItemViewType(position);
            if (type == VIEWTYPE_DOWLOADED) {
                view = m_Inflater.inflate(R.layout.parklistitem, viewGroup, false);
            } else if (type == VIEWTYPE_EDIT) {
                view = m_Inflater.inflate(R.layout.parklistitem_editmode, viewGroup, false);
            } else {
                view = m_Inflater.inflate(R.layout.parklistitem_not_downloaded, viewGroup, false);
            }

            q = new DralanorQuery(view);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.parklistpicture);
            holder.prefix = (TextView) view.findViewById(R.id.parcprefix);
            holder.nom = (TextView) view.findViewById(R.id.parklist_parcname);
            holder.courseCount = (TextView) view.findViewById(R.id.parklist_parcnombreparcours);
            holder.notDownloadedOverlay = q.id(R.id.parklist_not_downloaded_overlay).getView();

            holder.downloadSection = q.id(R.id.parklist_download_section).getViewSwitcher();
            holder.downloadbutton = q.id(R.id.parklist_download_section_button).getButton();
            holder.downloadProgresss = q.id(R.id.parklist_download_section_progress).getProgressBar();

            holder.deleteButton = q.id(R.id.parklist_delete_button).getButton();
            holder.updateButton = q.id(R.id.parklist_update_button).getTextView();
            // Views that a layout lacks leave the matching holder fields null.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            q = new DralanorQuery(view);
        }

        // Maps each code to the holder it was last bound to, so progress events can update the bar
        // without rebinding.
        // A recycled holder first leaves the park it showed before.
        parkcodeToViewHolder.values().remove(holder);
        parkcodeToViewHolder.put(park.getParkCode(), holder);
        q.id(holder.prefix).text(park.getPrefix());
        q.id(holder.nom).text(park.getParkName());

        // Only layouts that have a download section get this branch.
        if (holder.downloadSection != null) {
            boolean showProgess = model.getDownloadState() == DownloadState.DOWNLOADING;

            // The switcher's first child is the button and its next child is the progress bar. It
            // is flipped only when the shown child does not match the state. For example, a
            // recycled row showing a bar for a park now NOT_DOWNLOADED calls showPrevious to bring
            // back the button.
            boolean currentlyShownProgress = holder.downloadSection.getCurrentView() instanceof ProgressBar;
            if (currentlyShownProgress && !showProgess) {
                holder.downloadSection.showPrevious();
            } else if (showProgess && !currentlyShownProgress) {
                holder.downloadSection.showNext();
            }

            // Set on every bind so a recycled bar never keeps another park's value.
            holder.downloadProgresss.setProgress(model.getProgress());
        }

        // Listeners are set again on every bind so a recycled row acts on the model it now shows.
        q.id(holder.deleteButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickDelete(model);
                } catch (IOException e) {
                    Log.e("ParkListAdapter", "could not delete park", e);
                }
            }
        });
        if (model.getDownloadState() == DownloadState.DOWNLOADED) {
            q.id(holder.courseCount).text(park.getPathCountString(context));
        }
        // The button is enabled again on every bind; startDownload disables it once a download
        // begins.
        q.id(holder.downloadbutton).enabled(true).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(park, holder);
            }
        });
        // A downloaded park loads its thumbnail from the local parks/<code>/thumb.jpg file. Any
        // other park loads its image from the network.
        if (park.isDownloaded()) {
            FileSystem filesystem = ParcParcoursApplication.getAppContext().getFileSystem();
            File image = filesystem.openFile("parks/" + park.getParkCode() + "/thumb.jpg");
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), image.getAbsolutePath());
            holder.thumbnail.setImageDrawable(drawable);

            // The update button shows only outside edit mode, and only when the repository reports
            // the park as updatable.
            q.id(holder.updateButton).visibility(
                    !editMode && ParcParcoursApplication.getAppContext().getParkRepository().isParkUpdatable(park) ? View.VISIBLE : View.GONE)
                    .clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            context.displayUpdateDialog(park, model);
                        }
                    });
        } else {
            q.id(holder.thumbnail).image(park.getImageUrl(), true, true, 0, 0, null, DralanorQuery.FADE_IN_NETWORK);
        }

        return view;
    }

    /**
     * The factory is kept in a field so restoreDialogs can rebuild the dialog for a new Context.
     * Both buttons and cancelling clear it.
     */
    private void onClickDelete(final DownloadModel model) throws IOException {
        // The factory is stored before show so that restoreDialogs can rebuild the dialog.
        dialog = new DialogFactory() {
            @Override
            public AlertDialog build(Context ctx) {
                return new AlertDialog.Builder(ctx)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ParksListAdapter.this.dialog = null;
                                deletePark(model);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ParksListAdapter.this.dialog = null;
                            }
                        })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ParksListAdapter.this.dialog = null;
                            }
                        })
                        .setTitle(ctx.getString(R.string.parklist_deletedialog_title))
                        .setMessage(ctx.getString(R.string.parklist_deletedialog_message))
                        .create();
            }
        };
        dialog.show(context);
    }

    /**
     * Swaps the stored factory for a progress dialog that cannot be cancelled, then deletes the
     * files off the main thread. An IOException is logged and reported, and the flow still goes on
     * to onPostExecute.
     */
    private void deletePark(final DownloadModel model) {
        dialog = new DialogFactory() {
            @Override
            public AlertDialog build(Context ctx) {
                ProgressDialog dialog = new ProgressDialog(ctx);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setMessage(ctx.getString(R.string.parklist_deletedialog_progress_text));
                return dialog;
            }
        };
        dialog.show(context);

        final Park park = model.getPark();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    park.delete();
                } catch (IOException e) {
                    Log.e(getClass().getName(), "Could not delete park", e);
                    BugSenseHandler.sendExceptionMessage("ParkList", "Edit Mode", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so subscribers that touch views get the
                // event there. The event is posted even when the delete threw.
                ParcParcoursApplication.getAppContext().getBus().post(new ParkDeletedEvent(model));
            }
        }.execute();

    }

    /**
     * Removes the park from both lists by equals, returns its model to NOT_DOWNLOADED, and redraws
     * with a re-sort.
     */
    @Subscribe
    public void parkDeletedFromDisk(ParkDeletedEvent event) {
        Park park = event.getModel().getPark();

        m_parks.remove(park);
        m_currentParks.remove(park);
        event.getModel().setDeleted();
        notifyDataSetChanged();

        // At this point the stored factory is the one from deletePark, which is why the current
        // dialog is cast to ProgressDialog.
        if (dialog != null) {
            ProgressDialog progressDialog = (ProgressDialog) dialog.getCurrentDialog();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * The runnable runs only after the activity's network check lets it through. It marks the
     * model DOWNLOADING before starting the service, so a rebind in between already shows the bar.
     * showNext assumes the switcher is still showing the button.
     */
    private void startDownload(final Park park, final ViewHolder holder) {
        context.displayNetworkDialogIfRequired(park, new Runnable() {
            @Override
            public void run() {
                holder.downloadbutton.setEnabled(false);
                holder.downloadSection.showNext();
                models.get(park.getParkCode()).setDownloadStarted();
                downloadManager.startDownload(park);
            }
        });
    }

    /**
     * The model is not changed here, so the row redraws from whatever state the model holds when
     * this runs.
     */
    private void updateFailure(String parkCode) {
        Toast.makeText(context, "An error occured", Toast.LENGTH_SHORT).show();
        notifyDataSetChanged();
    }

    private void updateSuccess(String parkCode) {
        notifyDataSetChanged();
    }

    /**
     * Updates the model, then moves the bound bar directly without a full rebind. vh is null when
     * no row is showing this park.
     */
    private void updateProgress(String parkCode, int progress) {
        models.get(parkCode).setProgress(progress);
        ViewHolder vh = parkcodeToViewHolder.get(parkCode);
        if (vh != null && vh.downloadProgresss != null) {
            vh.downloadProgresss.setProgress(progress);
        }
    }

    /**
     * Re-sorts before every refresh, so a filter, a delete or a download result also reorders the
     * rows.
     */
    @Override
    public void notifyDataSetChanged() {
        sortList();
        super.notifyDataSetChanged();
    }

    /**
     * Only rows for DOWNLOADED parks can be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return getModel(position).getDownloadState() == DownloadState.DOWNLOADED;
    }

    @Subscribe
    public void onProgressUpdate(ProgressUpdateEvent event) {
        updateProgress(event.getParkCode(), event.getProgress());
    }

    @Subscribe
    public void onDownloadSuccessful(DownloadSuccessfulEvent event) {
        updateSuccess(event.getParkCode());
    }

    @Subscribe
    public void onDownloadFailed(DownloadFailedEvent event) {
        updateFailure(event.getParkCode());
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Any field may be null when the inflated layout has no such view.
     */
    static class ViewHolder {
        View notDownloadedOverlay;
        ViewSwitcher downloadSection;
        Button downloadbutton;
        Button deleteButton;
        ProgressBar downloadProgresss;
        ImageView thumbnail;
        TextView prefix;
        TextView nom;
        TextView courseCount;
        TextView updateButton;
    }

    /**
     * Shows the pending dialog again through its factory, for example after the earlier window was
     * torn down.
     */
    public void restoreDialogs() {
        if (dialog != null) {
            dialog.show(context);
        }
    }

    /**
     * Returns the same map given to the constructor, not a copy.
     */
    public Map<String, DownloadModel> getDownloadModels() {
        return models;
    }

    /**
     * Builds a dialog for a given Context. show keeps the built instance so getCurrentDialog can
     * dismiss it later.
     */
    private static abstract class DialogFactory {
        private AlertDialog currentDialog;

        public void show(Context ctx) {
            currentDialog = build(ctx);
            currentDialog.show();
        }

        public AlertDialog getCurrentDialog() {
            return currentDialog;
        }

        public abstract AlertDialog build(Context ctx);

    }
}
