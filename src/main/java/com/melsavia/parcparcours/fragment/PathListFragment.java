/*
 * Shows the paths of one park in a list and opens PathDetailActivity for the path the user taps.
 * The fragment's arguments must hold "parkId" and "seasonKey", which are read in
 * onActivityCreated. They are passed on, together with the tapped path's key and mobile flag, as
 * extras to the detail screen. The rows come from the application object's path data through
 * PathsListAdapter.
 */
package com.melsavia.parcparcours.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.activities.PathDetailActivity;
import com.melsavia.parcparcours.listadapters.PathsListAdapter;
import com.melsavia.parcparcours.model.ParcParcoursApplication;

public class PathListFragment extends ListFragment {
	// ===========================================================
	// Fields
	// ===========================================================

	private String parkId;
	private String seasonKey;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments bundle.
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		parkId = b.getString("parkId");
		seasonKey = b.getString("seasonKey");
			
		// The adapter lists the paths the application holds for this park, and keeps the park and
		// season keys.
		PathsListAdapter listAdapter = new PathsListAdapter(getParcParcousApplication().getPaths(parkId), getActivity().getLayoutInflater(), parkId, seasonKey);
	
		setListAdapter(listAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to its
		// container itself.
		return inflater.inflate(R.layout.path_list_fragment, container, false);
	}

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		// The cast holds because onActivityCreated installs a PathsListAdapter.
		PathsListAdapter adapter = (PathsListAdapter) list.getAdapter();
		String pathKey = adapter.getPathKey(position);
		// The extras use the same key names as the fragment's arguments, plus pathId and isMobile.
		Intent pathDetail = new Intent(getActivity(), PathDetailActivity.class);	
		pathDetail.putExtra("parkId", parkId);
		pathDetail.putExtra("pathId", adapter.getPathKey(position));
		pathDetail.putExtra("seasonKey", seasonKey);
	    pathDetail.putExtra("isMobile", adapter.isMobile(pathKey));
	    
        startActivity(pathDetail);		
	}


	// ===========================================================
	// Methods
	// ===========================================================

	private ParcParcoursApplication getParcParcousApplication() {
		// The cast assumes the app runs with ParcParcoursApplication as its Application class. It
		// only works while the fragment is attached to an activity.
		return (ParcParcoursApplication) getActivity().getApplication();
	}
}
