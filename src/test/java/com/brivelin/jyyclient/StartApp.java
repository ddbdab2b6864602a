/*
 * Launches the app under Robolectric with native graphics and draws its launcher screen into a
 * bitmap. If the login popup is showing, it is then drawn over that bitmap at the position its
 * gravity gives. The result is written as a PNG.
 */
package com.brivelin.jyyclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the app in its host, Robolectric. It starts the school stand-in, launches the
 * launcher activity as the system does and saves what the screen shows as target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity splash = launch().get();
		View screen = splash.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawing the decor view leaves out popups, since each lives in its own window; the popup
		// is composed onto the same canvas below.
		screen.draw(canvas);
		PopupWindow window = loginWindow();
		if (window != null && window.isShowing()) {
			// the window manager's part: place the popup by its gravity
			View popup = window.getContentView().getRootView();
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getLayoutParams();
			Rect at = new Rect();
			// Places the popup inside the full bitmap frame, offset by lp.x and lp.y; for example,
			// CENTER with a 1080x1920 screen and an 800x600 popup gives left 140 and top 660.
			Gravity.apply(lp.gravity, popup.getWidth(), popup.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
			canvas.translate(at.left, at.top);
			popup.draw(canvas);
		}
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the screen to target/start.png");
	}
}
