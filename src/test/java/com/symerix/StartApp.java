/*
 * Runs the app's start path as one test. It builds whatever activity the manifest names as
 * launcher, saves a picture of it, and advances the main looper past Welcome's delay. It then
 * builds the Index that Welcome started. After a short wait for Home's server calls, it prints
 * every visible text and saves the Index screen. save finds the output folder from the test
 * config, and printTexts walks the view tree depth first.
 */
package com.symerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerix.app.ui.Home;
import com.symerix.app.ui.Index;
import com.symerix.app.ui.Welcome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the server replacement and points the app at
 * it (ServerRule), launches the launcher activity (Welcome) under Robolectric, goes on to Index
 * with its five tabs, prints the texts on the screen and writes a picture of it to
 * <build folder>/start.png (target/start.png), and one of the welcome page to welcome.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void start() throws Exception {
		Intent launcher = rule.app().getPackageManager().getLaunchIntentForPackage(rule.app().getPackageName());
		Welcome welcome = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Welcome.class), launcher).setup().get();
		save(welcome.getWindow().getDecorView(), "welcome.png");
		// Three seconds of looper time runs the Runnable Welcome posted for 2000 ms, which starts
		// Index and finishes Welcome.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Index.class.getName(), next.getComponent().getClassName());
		Index index = Robolectric.buildActivity(Index.class, next).setup().get();
		assertTrue(index.getLocalActivityManager().getCurrentActivity() instanceof Home);
		// the home tab's server calls (update check, login check) answer
		Thread.sleep(1000);
		// The sleep gives the worker threads time to reach the server; idle then runs the messages
		// they posted to the main looper, so the screen shows their results.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = index.getWindow().getDecorView();
		System.out.println("---- " + index.getString(R.string.app_name) + " ----");
		printTexts(decor);
		save(decor, "start.png");
	}

	private static void save(View decor, String name) throws Exception {
		// The decor view must already be laid out; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// the build folder, as the filtered test config names it (target/ unless -DbuildDir=...)
		Properties config = new Properties();
		InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
		config.load(in);
		in.close();
		// The picture goes next to the resource apk named in the config, e.g. target/welcome.png.
		File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), name);
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png);
	}

	private static void printTexts(View view) {
		// A hidden view is skipped along with all its children, so only what is on screen is
		// printed.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out of the output.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
