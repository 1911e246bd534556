/*
 * Unzips one bundled app asset, named at construction, into a folder given as a path or a File,
 * without progress reporting.
 */
package com.dralanor.coffeeshop.crema.zip;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class ZipAsset {
	
	private final Context context;
	private final String asset;
	
	public ZipAsset(Context context, String asset) {
		this.context = context;
		this.asset = asset;
	}

	public void unzip(String outputLocation) throws IOException {
		Zip.unpack(context.getAssets().open(asset), outputLocation);
	}

	public void unzip(File outputLocation) throws IOException {
		unzip(outputLocation.getPath());
	}
}
