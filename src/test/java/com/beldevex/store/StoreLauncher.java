/*
 * Launches the app's launcher activity under Robolectric against a local catalogue server, reports
 * what the screen shows and captures it. The server starts first, and its URLs go into system
 * properties before the activity is built, so anything reading them during setup sees them. The
 * test then waits for the loading text to disappear, reads each row's name, size and button label,
 * prints them with the unlocker status, draws the window into a PNG and stops the server.
 */
package com.beldevex.store;

import static com.beldevex.store.CatalogueFixture.rowTexts;
import static com.beldevex.store.CatalogueFixture.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubs.CatalogueServer;

/**
 * Starts the store the way its host does, with Robolectric as the host:
 * {@code mvn -q test -Dtest=StoreLauncher [-Dcatalogue=FOLDER]}. It serves the catalogue folder
 * (stubs/catalogue by default) through stubs/CatalogueServer, launches MainActivity through the
 * manifest's launcher intent, prints what the screen shows and saves it as target/store.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreLauncher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the one chosen; the default
        // folder is resolved against the working directory.
        CatalogueServer server = new CatalogueServer(new File(System.getProperty("catalogue", "stubs/catalogue")), 0);
        System.setProperty("store.api", server.baseUrl() + "apps.json");
        System.setProperty("store.unlocker", server.baseUrl() + "unlocker.apk");

        Context context = RuntimeEnvironment.getApplication();
        // Resolving the component from the manifest's launcher intent follows the declared entry
        // point, whatever it is; with no launcher activity this returns null and the next line
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before they are read.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerCategory);
        waitFor(() -> activity.findViewById(R.id.loadingText).getVisibility() == View.GONE);
        List<String> names = rowTexts(list, R.id.appName);
        List<String> sizes = rowTexts(list, R.id.appSize);
        List<String> buttons = rowTexts(list, R.id.downloadBtn);
        // The adapter's item count covers every catalogue entry, while the printed rows are only
        // those rowTexts returns.
        System.out.println(list.getAdapter().getItemCount() + " apps from " + server.baseUrl() + "apps.json, "
                + names.size() + " rows on screen:");
        // The loop assumes the sizes and buttons lists are at least as long as the names list.
        for (int i = 0; i < names.size(); i++) {
            System.out.println("  " + names.get(i) + "  " + sizes.get(i) + "  [" + buttons.get(i) + "]");
        }
        System.out.println("解锁工具: " + ((TextView) activity.findViewById(R.id.unlockerStatus)).getText()
                + "  [" + ((TextView) activity.findViewById(R.id.btnUnlocker)).getText() + "]");

        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, which would happen if it
        // was never laid out.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE on the class gives real rendering here, so the bitmap holds drawn
        // pixels.
        window.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/store.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/store.png");
        server.stop();
    }
}
