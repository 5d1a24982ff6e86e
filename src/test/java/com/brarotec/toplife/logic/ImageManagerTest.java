/*
 * Robolectric tests of ImageManager, for both getBitmap and getADBitmap. A new URL is fetched in
 * the background and reported through the callback; later calls return the bitmap directly.
 */
package com.brarotec.toplife.logic;

import static com.brarotec.toplife.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.util.Util;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
	static final String IMG = "http://app.service.example/img/";

	@Before
	public void setUp() {
		startServer();
	}

	@Test
	public void picturesComeByDownloadThenFromDiskThenFromMemory() {
		ImageManager m = ImageManager.getInstance();
		for (String kind : new String[] { "plain", "ad" }) {
			// A nanoTime suffix makes the URL new, so nothing cached earlier answers the first
			// call.
			String url = IMG + kind + "_" + System.nanoTime() + ".png";
			Bitmap[] got = new Bitmap[1];
			ImageManager.ImageCallback cb = (b, u) -> got[0] = b;
			Bitmap first = kind.equals("ad") ? m.getADBitmap(url, cb) : m.getBitmap(url, cb);
			assertNull(first);
			await(() -> got[0] != null);
			assertTrue(new File(TianNvApplication.getInstance().getImagePath(), Util.getImgFileName(url)).exists());
			got[0] = null;
			// The second call returns at once and the third returns the same Bitmap, with no
			// callback for either.
			Bitmap disk = kind.equals("ad") ? m.getADBitmap(url, cb) : m.getBitmap(url, cb);
			assertNotNull(disk);
			assertSame(disk, kind.equals("ad") ? m.getADBitmap(url, cb) : m.getBitmap(url, cb));
			settle(200);
			assertNull(got[0]);
		}
	}

	@Test
	public void aFailedDownloadCallsBackWithNoPicture() {
		String url = "http://app.service.example/missing/" + System.nanoTime();
		boolean[] called = new boolean[1];
		// A failed download still calls back, with a null bitmap and the requested URL.
		assertNull(ImageManager.getInstance().getBitmap(url, (b, u) -> called[0] = b == null && u.equals(url)));
		await(() -> called[0]);
	}
}
