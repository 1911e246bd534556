package com.melsavia.parcparcours.util;

import android.content.Context;
import android.os.Environment;

import com.melsavia.parcparcours.model.ParcParcoursApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSystem {
	
	/**
	 * Any external storage state not in this list counts as present, including read-only states.
	 */
	public static final List<String> NO_EXTERNAL_STORAGE_STATES = new ArrayList<String>();
	static
    {
	    NO_EXTERNAL_STORAGE_STATES.add(Environment.MEDIA_REMOVED);
	    NO_EXTERNAL_STORAGE_STATES.add(Environment.MEDIA_UNMOUNTABLE);
	    NO_EXTERNAL_STORAGE_STATES.add(Environment.MEDIA_NOFS);
    }
	
	private final Context context;
	
	public FileSystem(Context context) {
		this.context = context;
	} 

	/**
	 * This method get the base directory in the application files directory. It prefer to store on the external storage if possible.
	 * 
	 * This method is called by other operations of this class and usually not called directly by users.  
	 * 
	 * @return The base directory containing all the static files of the current dataset used in the application
	 */
	public File getBaseDirectory() {
		File baseDirectory;
		if (hasExternalStorage() && isExternalWritable()) {
			// Each data version gets its own subdirectory, so files from different datasets never
			// mix.
			baseDirectory = new File(context.getExternalFilesDir(null), ParcParcoursApplication.getAppContext().getCurrentParcDataVersion());
		} else {
			baseDirectory = new File(context.getFilesDir(), ParcParcoursApplication.getAppContext().getCurrentParcDataVersion());
		}
		// Runs on every call, so the directory exists before use; an existing one is left
		// untouched.
		baseDirectory.mkdirs();
		return baseDirectory;
	}

	/**
	 * This method simply opens the file using the base directory as root.
	 * 
	 * @param fileName : The path to the file relative to the base directory
	 * @return A File object pointing to the specified file
	 */
	public File openFile(String fileName) {
		// The name may include subfolders, since it is joined to the base path with "/".
		return new File(getBaseDirectory().getPath() + "/" + fileName);
	}

	public boolean hasExternalStorage() {
		return !NO_EXTERNAL_STORAGE_STATES.contains(Environment.getExternalStorageState());
	}

	public boolean isExternalWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
