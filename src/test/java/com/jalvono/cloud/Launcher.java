/*
 * Runs the app's main screen under Robolectric with native graphics on a 360 by 640 dp screen,
 * using a test method as a launcher. start sets up MainActivity and loads the url system property
 * when it is given. It then idles the main looper so queued work settles, prints the title and URL
 * of each web view in the Controller's list, and finally draws the decor view into an ARGB bitmap
 * that it writes as a PNG.
 */
package com.jalvono.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalvono.cloud.activities.MainActivity;
import com.jalvono.cloud.components.CustomWebView;
import com.jalvono.controllers.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the program (not part of the test run): `mvn -o test -Dtest=Launcher [-Durl=...]`
 * opens MainActivity, loads -Durl like a typed address, lists the tabs and saves target/screen/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String url = System.getProperty("url");
		if (url != null && url.length() > 0) {
			main.loadUrl(url);
		}
		// Runs the tasks queued on the main looper, so work posted by setup and loadUrl has run
		// before the tabs are listed and the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		for (CustomWebView tab : Controller.getInstance().getWebViewList()) {
			System.out.println("标签: " + tab.getTitle() + "  " + tab.getUrl());
		}
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so its size follows the
		// configured screen qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen/main.png");
		// Creates target/screen when it is missing, so the output stream can open the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + file.getAbsolutePath());
	}
}
