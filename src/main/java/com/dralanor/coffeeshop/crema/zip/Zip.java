/*
 * Extracts a zip archive from a file path or an input stream into a destination folder, creating
 * folders as needed, and can report progress as a percentage. The other overloads all funnel into
 * the four-argument stream version, which closes the stream it is given when done. Progress is
 * reported only when both a positive size and a listener are supplied.
 */
package com.dralanor.coffeeshop.crema.zip;

import android.util.Log;

import com.google.common.io.CountingInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {
	
	public interface ProgressListener {
		public void onProgressUpdate(int progress);
	}
	
	public static void unpack(String zipFile, String destinationFolder) throws IOException {
		unpack(zipFile, destinationFolder, null);
	}

	public static void unpack(String zipFile, String destinationFolder, ProgressListener progressListener) throws IOException {
		File f = new File(zipFile);
		
		InputStream inputStream = new FileInputStream(zipFile);
		unpack(inputStream, destinationFolder, f.length(), progressListener);
	}

	public static void unpack(InputStream input, String destinationFolder) throws IOException {
		unpack(input, destinationFolder, 0, null);
	}
	
	public static void unpack(InputStream input, String location, long fileSize, ProgressListener progressListener) throws IOException {
		int size;		
		byte[] buffer = new byte[8192];
		// The stream overloads pass size 0, so they never report progress; the file overload
		// passes the archive's length.
		boolean calculateLength = fileSize > 0 && progressListener != null;

		if (calculateLength)
			progressListener.onProgressUpdate(0);

		try  {
			int totalReadLength = 0;

			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			// Progress counts the zip bytes read, since fileSize is the size of the zip.
			CountingInputStream counted = new CountingInputStream(input);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(counted, 8192));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// Names are appended to the folder after a slash, so "img/a.png" under "out"
					// becomes "out/img/a.png"; the canonical check below then drops any name, such
					// as "../a.png", that resolves outside the folder.
					String path = normalizePath(location) + ze.getName();

					// Skip entries whose name would place them outside the destination folder
					if (!new File(path).getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
						continue;
					}
	
					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if(!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// Archives may list a file without an entry for its folder.
						new File(path).getParentFile().mkdirs();
						FileOutputStream fout = new FileOutputStream(path, false);	
						BufferedOutputStream bufferOut = new BufferedOutputStream(fout, 8192);
						try {
							while ( (size = zin.read(buffer, 0, 8192)) != -1) {
								if (calculateLength) {
									totalReadLength = (int) counted.getCount();
									// Percent of compressed bytes read, so 4096 of an 8192-byte
									// archive gives 50; buffered read-ahead can put the count
									// ahead of what has been written out.
									int percentDone = (int)(((float)totalReadLength / (float)fileSize) * 100);
									progressListener.onProgressUpdate(percentDone);
								}
								bufferOut.write(buffer, 0, size);
							}
							
							zin.closeEntry();
						}
						finally {
							bufferOut.flush();
							bufferOut.close();
						}
					}
				}
			}
			finally {
				zin.close();
			}
			if (calculateLength)
				progressListener.onProgressUpdate(100);
		}
		catch (Exception e) {
			// The caller learns of the failure, and progress does not reach 100.
			Log.e("Zip", "Unzip exception", e);
			throw e;
		}
	}
	
	private static String normalizePath(String pathName) {
		// Appends a slash unless one is already there, so "out" and "out/" give the same prefix.
		return (pathName.endsWith("/") ? pathName : (pathName + "/"));
	}
}
