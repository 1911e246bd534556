package com.dralanor.coffeeshop.crema;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.dralanor.coffeeshop.crema.picture.CameraHelper;
import com.dralanor.coffeeshop.crema.picture.ImageStore;
import com.dralanor.coffeeshop.crema.picture.PictureHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
   /**
    * A fresh folder for each test, removed afterwards, so file names such as wide.jpg can repeat
    * across tests.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   private final Application app = RuntimeEnvironment.getApplication();

   private Uri jpeg(final String name, final int width, final int height, final String orientation) throws Exception {
      final File file = tmp.newFile(name);
      final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.GREEN);
      final FileOutputStream out = new FileOutputStream(file);
      // The byte count of this quality-90 JPEG is only ever compared with the file itself, never
      // with a fixed number.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.close();
      if (orientation != null) {
         // The orientation tag is added to the file after it is written and saved back in place.
         final ExifInterface exif = new ExifInterface(file.getPath());
         exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
         exif.saveAttributes();
      }
      return Uri.fromFile(file);
   }

   @Test
   public void cameraAndChooserIntentsShareTheResultUri() throws Exception {
      final CameraHelper.MediaPickerData camera = CameraHelper.createMediaPickerDataForCamera(app);
      assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getIntent().getAction());
      // The capture intent carries a file URI for the camera to write into, named IMG_ plus an
      // 8-digit and a 6-digit group.
      final Uri output = camera.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      assertTrue(output.toString(), output.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
      // When there is no result intent, the preset output URI is the answer.
      assertEquals(output, CameraHelper.getImageUriFromData(null, camera));

      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Round-trips the picker data through Java serialization; the restored copy still gives the
      // output URI, even for a result intent that has no data URI.
      new ObjectOutputStream(bytes).writeObject(camera);
      final CameraHelper.MediaPickerData restored = (CameraHelper.MediaPickerData) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertEquals(output, CameraHelper.getImageUriFromData(new Intent("inline-data"), restored));

      final ResolveInfo cam = new ResolveInfo();
      cam.activityInfo = new ActivityInfo();
      cam.activityInfo.packageName = "com.example.camera";
      cam.activityInfo.name = "com.example.camera.Shoot";
      // Registers one camera activity so the chooser has a capture target to list.
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);
      final CameraHelper.MediaPickerData chooser = CameraHelper.createMediaPickerData(app, "Photo");
      final Intent gallery = chooser.getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
      assertEquals("image/*", gallery.getType());
      // Each resolved camera becomes an initial intent beside the gallery picker, so one
      // registered camera gives one entry.
      final Parcelable[] cameras = chooser.getIntent().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
      assertEquals(1, cameras.length);
      final Intent shoot = (Intent) cameras[0];
      assertEquals("com.example.camera.Shoot", shoot.getComponent().getClassName());
      // The camera entry writes to the same URI that the chooser data reports when no data comes
      // back.
      assertEquals(CameraHelper.getImageUriFromData(null, chooser), shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

      final Uri picked = Uri.parse("content://media/external/images/media/7");
      // A result that carries a data URI, as a gallery pick does, takes precedence over the camera
      // output.
      assertEquals(picked, CameraHelper.getImageUriFromData(new Intent().setData(picked), chooser));
   }

   @Test
   public void imageStoreCopiesOnceAndPurgesOnlyExpiredFiles() throws Exception {
      // Keeps files for 60 s, with a size cap of 1 << 20 bytes (1 MiB).
      final ImageStore store = new ImageStore(app, 60000, 1 << 20);
      final Uri source = jpeg("photo.jpg", 8, 8, null);
      final Uri stored = store.storeImage(source);
      final File copy = new File(stored.getPath());
      assertEquals(new File(source.getPath()).length(), copy.length());
      // A URI already inside the store is returned unchanged instead of being copied again.
      assertEquals(stored, store.storeImage(stored));
      final File dir = copy.getParentFile();
      // Names start with a millisecond timestamp: 120 s old is past the 60 s limit, 30 s old is
      // not, and a name with no number is never purged.
      final File old = new File(dir, (System.currentTimeMillis() - 120000) + ".old");
      final File fresh = new File(dir, (System.currentTimeMillis() - 30000) + ".fresh");
      final File unnamed = new File(dir, "unnamed");
      for (final File file : Arrays.asList(old, fresh, unnamed)) {
         assertTrue(file.createNewFile());
      }
      store.purgeOlderFiles(60000);
      assertEquals(new HashSet<String>(Arrays.asList(copy.getName(), fresh.getName(), unnamed.getName())), new HashSet<String>(Arrays.asList(dir.list())));

      final long storedBy = System.currentTimeMillis();
      // Waits until the clock passes the last store time, so the next file is strictly newer than
      // every earlier one.
      while (System.currentTimeMillis() <= storedBy) {
         Thread.sleep(1);
      }
      // A 10-byte cap is smaller than any stored JPEG, so storing evicts the older timestamped
      // files, the fresh one and the earlier copy alike, while keeping the new file and the
      // unnamed one.
      final ImageStore small = new ImageStore(app, 60000, 10);
      final Uri next = small.storeImage(jpeg("next.jpg", 8, 8, null));
      assertFalse(fresh.exists() || copy.exists());
      assertTrue(unnamed.exists() && new File(next.getPath()).exists());

      final boolean[] closed = {false};
      final Uri picked = Uri.parse("content://media/external/images/media/8");
      // close is overridden to prove that the store closes the input after copying.
      shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}) {
         @Override
         public void close() {
            closed[0] = true;
         }
      });
      // Three bytes in give a three-byte copy, so content URIs are copied just like files.
      assertEquals(3, new File(store.storeImage(picked).getPath()).length());
      assertTrue(closed[0]);
   }

   @Test
   public void pictureHelperScalesCropsAndRotatesByExif() throws Exception {
      final Uri wide = jpeg("wide.jpg", 400, 200, null);
      // The longer side is bounded at 100 and the 2:1 shape is kept: 400×200 becomes 100×50.
      final Bitmap scaled = PictureHelper.getScaledImage(app, wide, 100);
      assertEquals(Arrays.asList(100, 50), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
      // A bound larger than the image leaves it at 400×200, so images are not enlarged.
      final Bitmap small = PictureHelper.getScaledImage(app, wide, 1000);
      assertEquals(Arrays.asList(400, 200), Arrays.asList(small.getWidth(), small.getHeight()));
      final Uri turned = jpeg("turned.jpg", 400, 200, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
      // The EXIF rotate-90 value is reported as 90 degrees.
      assertEquals(90, PictureHelper.getPictureOrientation(app, turned));
      final Bitmap thumb = PictureHelper.getThumbnail(app, turned);
      // The thumbnail is turned by the EXIF angle: 400×200 scaled to 100×50, then rotated 90° to
      // 50×100.
      assertEquals(Arrays.asList(50, 100), Arrays.asList(thumb.getWidth(), thumb.getHeight()));
      final Uri picked = Uri.parse("content://media/external/images/media/7");
      final byte[] wideBytes = Files.readAllBytes(new File(wide.getPath()).toPath());
      // A supplier gives each open its own fresh stream over the same bytes, so every open can
      // decode from the start.
      shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(wideBytes));
      final Bitmap fromGallery = PictureHelper.getThumbnail(app, picked);
      assertEquals(Arrays.asList(100, 50), Arrays.asList(fromGallery.getWidth(), fromGallery.getHeight()));
      // Cropping gives exactly the requested 60×60 from a 2:1 source.
      final Bitmap cropped = PictureHelper.getCroppedImage(app, wide, 60, 60);
      assertEquals(Arrays.asList(60, 60), Arrays.asList(cropped.getWidth(), cropped.getHeight()));
      // An empty file can't be decoded, so the crop returns null.
      assertNull(PictureHelper.getCroppedImage(app, Uri.fromFile(tmp.newFile("empty.jpg")), 60, 60));
      // Ratios round down to a power of two: 5.7 gives 4, 1.9 gives 1, and a ratio below 1 still
      // gives 1.
      assertEquals(Arrays.asList(4, 1, 1), Arrays.asList(PictureHelper.getPowerOfTwoForSampleRatio(5.7),
            PictureHelper.getPowerOfTwoForSampleRatio(1.9), PictureHelper.getPowerOfTwoForSampleRatio(0.5)));
   }

   @Test
   public void pictureHelperReadsSizesNamesAndContentTypes() throws Exception {
      final Uri wide = jpeg("wide.jpg", 40, 20, null);
      // For a file URI, the size equals the file's length on disk.
      assertEquals(new File(wide.getPath()).length(), PictureHelper.getImageSize(app, wide));
      assertEquals("wide.jpg", PictureHelper.extractFileName(app, wide));
      // An http URI yields no file name here.
      assertNull(PictureHelper.extractFileName(app, Uri.parse("http://example.com/a.jpg")));
      assertEquals("image/jpeg", PictureHelper.getContentTypeFromUri(app, wide));
      // A file with no image extension gets no content type.
      assertNull(PictureHelper.getContentTypeFromUri(app, Uri.fromFile(tmp.newFile("notes"))));
      // A file URI is not external, while a content media URI is.
      assertFalse(PictureHelper.isExternal(wide));
      assertTrue(PictureHelper.isExternal(Uri.parse("content://media/external/images/media/7")));
   }
}
