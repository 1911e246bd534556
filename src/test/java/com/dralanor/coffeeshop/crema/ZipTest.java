/*
 * Tests the crema zip unpacker against archives built at test time. Entries whose names climb out
 * of the destination are skipped, and progress rises from 0 to 100. Folders implied only by nested
 * entry names are created. A truncated archive raises IOException, and a ZipAsset unpacks a
 * bundled asset archive into a folder.
 */
package com.dralanor.coffeeshop.crema;

import static org.junit.Assert.*;

import com.dralanor.coffeeshop.crema.zip.Zip;
import com.dralanor.coffeeshop.crema.zip.ZipAsset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void unpackReportsProgressAndSkipsEntriesLeavingTheFolder() throws Exception {
      // 40000 bytes of a repeating 0..6 pattern, large enough for the unpacker to report several
      // progress steps.
      final byte[] data = new byte[40000];
      for (int i = 0; i < data.length; i++) {
         data[i] = (byte) (i % 7);
      }
      final File zip = tmp.newFile("park.zip");
      final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
      // Four names escape with "..", either at the top or after a folder; only "parks/" and
      // "parks/a.bin" stay inside the destination.
      for (final String name : Arrays.asList("../evil.txt", "../out-evil/", "../out-evil/x.txt", "parks/", "parks/../../evil2.txt", "parks/a.bin")) {
         out.putNextEntry(new ZipEntry(name));
         // Names ending in a slash are folder entries and carry no data.
         if (!name.endsWith("/")) {
            out.write(data);
         }
      }
      out.close();
      final File dest = new File(tmp.getRoot(), "out");
      final List<Integer> progress = new ArrayList<Integer>();
      Zip.unpack(zip.getPath(), dest.getPath(), new Zip.ProgressListener() {
         @Override
         public void onProgressUpdate(final int percent) {
            progress.add(percent);
         }
      });
      assertArrayEquals(data, Files.readAllBytes(new File(dest, "parks/a.bin").toPath()));
      final String[] root = tmp.getRoot().list();
      Arrays.sort(root);
      // "../evil.txt", "../out-evil" and "parks/../../evil2.txt" would all resolve into the
      // temporary root, so finding only these two names there shows every escaping entry was
      // skipped.
      assertEquals(Arrays.asList("out", "park.zip"), Arrays.asList(root));
      assertEquals(Arrays.asList("parks"), Arrays.asList(dest.list()));
      final List<Integer> ordered = new ArrayList<Integer>(progress);
      Collections.sort(ordered);
      // A sorted copy equal to the original means progress never went down.
      assertEquals(ordered, progress);
      assertEquals(Arrays.asList(0, 100), Arrays.asList(progress.get(0), progress.get(progress.size() - 1)));
      // More than three updates means progress was reported during the copy, not just at the start
      // and the end.
      assertTrue(progress.toString(), progress.size() > 3);
   }

   @Test
   public void unpackMakesUnlistedFoldersAndReportsABrokenArchive() throws Exception {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final ZipOutputStream out = new ZipOutputStream(bytes);
      // No folder entries are written, so unpack must create parks/lac and parks/lac/img itself.
      out.putNextEntry(new ZipEntry("parks/lac/config.json"));
      out.write("{}".getBytes("UTF-8"));
      out.putNextEntry(new ZipEntry("parks/lac/img/a.bin"));
      final byte[] data = new byte[40000];
      // Random bytes from a fixed seed barely compress, so this entry makes up most of the archive
      // and its midpoint falls inside this data.
      new Random(7).nextBytes(data);
      out.write(data);
      out.close();
      final File dest = tmp.newFolder("out");
      Zip.unpack(new ByteArrayInputStream(bytes.toByteArray()), dest.getPath());
      // config.json holds "{}", which is 2 bytes.
      assertEquals(2, new File(dest, "parks/lac/config.json").length());

      final File broken = tmp.newFile("broken.zip");
      // Only the first half of the archive is kept, so everything after the midpoint is lost.
      Files.write(broken.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
      try {
         Zip.unpack(broken.getPath(), tmp.newFolder("half").getPath());
         fail("a broken archive must not unpack as a whole");
      } catch (final IOException expected) {
      }
   }

   @Test
   public void zipAssetUnpacksTheCommonFiles() throws Exception {
      // Robolectric's application supplies the asset archive; three sample paths from it must
      // exist and be non-empty.
      new ZipAsset(RuntimeEnvironment.getApplication(), "common_files.zip").unzip(tmp.getRoot());
      for (final String path : Arrays.asList("js/common.js", "interface/sound.png", "css/common.css")) {
         assertTrue(path, new File(tmp.getRoot(), path).length() > 0);
      }
   }
}
