package cn.com.lanvezo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.com.lanvezo.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher icon on the stand-in catalogue, prints the texts that the home
 * screen shows and saves it as target/main-screen.png. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		MainActivity main = AppDriver.launch();
		// Three seconds of real time while the looper runs, so picture downloads from the home
		// screen can land before the capture.
		long picturesLoaded = System.currentTimeMillis() + 3000;
		AppDriver.waitFor(() -> System.currentTimeMillis() > picturesLoaded);
		View screen = main.getWindow().getDecorView();
		for (String text : AppDriver.shownTexts(screen)) {
			System.out.println(text);
		}
		// Sized from the laid-out decor view. The qualifiers give 360x640 dp at xhdpi, so about
		// 720x1280 px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The NATIVE graphics mode makes draw paint real pixels into the bitmap.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}
}
