/*
 * Launches the app's entry activity with a launcher intent and then builds whichever activity it
 * starts next. It runs the pending main-thread work and draws that activity's decor view into a
 * PNG file. Native graphics mode is set so that drawing yields real pixels.
 */
package net.meldaro.android.vlchd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import net.meldaro.android.vlchd.gui.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: launches MainActivity, follows it to the screen it opens and
 * writes that screen to target/screen.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Installed just now, as the host would have it.
        Application application = RuntimeEnvironment.getApplication();
        // A first-install time of now makes every install-age check see a fresh install.
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Only the first started activity is followed; if MainActivity starts none, next is null
        // and the next line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and target must already exist
        // or FileOutputStream throws FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getSimpleName() + ", written to target/screen.png");
    }
}
