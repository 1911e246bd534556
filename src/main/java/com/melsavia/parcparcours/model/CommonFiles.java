/*
 * Unpacks the bundled asset "common_files.zip" into the file system's base directory, unless the
 * base directory already holds "js", "interface" and "css" entries. install is a no-op once
 * areInstalled reports true.
 */
package com.melsavia.parcparcours.model;

import android.content.Context;

import com.dralanor.coffeeshop.crema.zip.ZipAsset;
import com.melsavia.parcparcours.util.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CommonFiles {


    private final Context context;
    private final FileSystem fileSystem;
    public CommonFiles(Context context, FileSystem fileSystem) {
        this.context = context;
        this.fileSystem = fileSystem;
    }

    public void install() throws IOException {
        if (areInstalled()) {
            return;
        }

        ZipAsset zip = new ZipAsset(context, "common_files.zip");
        zip.unzip(getBaseDirectory());
    }

    public boolean areInstalled() {
        List<String> files = Arrays.asList(getBaseDirectory().list());
        // All three names must be present, so a directory lacking any one of them gets the full
        // zip unpacked again.
        return (files.contains("js") && files.contains("interface") && files.contains("css"));
    }
	
	private File getBaseDirectory(){
		return fileSystem.getBaseDirectory();
	}
}
