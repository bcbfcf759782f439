/*
 * Holds the process-wide test catalogue. serve refills a temporary folder and points the system
 * properties store.api and store.unlocker at a CatalogueServer over it. launch then starts
 * MainActivity with FileProvider's cache cleared. waitFor and rowTexts drive the Robolectric main
 * looper so that results posted from background threads reach the views. Tests are expected to
 * call serve before launch.
 */
package com.beldevex.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.CatalogueServer;

/**
 * The tests' catalogue: stubs/CatalogueServer on a temporary folder, set as the store's catalogue
 * and unlocker address by the first serve(), which comes before MainActivity is first loaded.
 */
final class CatalogueFixture {
    /**
     * Static and shared by every test in the JVM; tests delete files from it to make downloads
     * fail.
     */
    static File folder;
    private static CatalogueServer server;

    private CatalogueFixture() {}

    /** Empties the folder, puts a small .apk of each name in it and points the store at it. */
    static void serve(String... names) throws IOException {
        if (server == null) {
            folder = Files.createTempDirectory("catalogue").toFile();
            // Port 0 lets the server pick a free port; baseUrl then reports the address it
            // actually uses.
            server = new CatalogueServer(folder, 0);
            // Set only once, because the unlocker address depends only on the server, which never
            // changes.
            System.setProperty("store.unlocker", server.baseUrl() + "unlocker.apk");
        }
        // Files from the previous test are removed, so serve("a") after serve("a", "b") leaves
        // only a.apk.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        for (String name : names) {
            // Each file holds the text "apk of " plus its name, which the download tests read back
            // to compare.
            Files.write(new File(folder, name + ".apk").toPath(), ("apk of " + name).getBytes(StandardCharsets.UTF_8));
        }
        // This is reset on every call, because some tests overwrite store.api after serving.
        System.setProperty("store.api", server.baseUrl() + "apps.json");
    }

    static MainActivity launch() throws ReflectiveOperationException {
        // FileProvider keeps each authority's roots for the process; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup() takes the activity through create, start and resume, so the catalogue request
        // has already started when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for five seconds at the most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds, each sleeping 10 ms so background threads can progress and advancing
        // the main looper by 20 ms so that posted callbacks run: 5 s of looper time in total.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more, so a wait that ends exactly on the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The text of the given view in each row the list shows. */
    static List<String> rowTexts(RecyclerView list, int viewId) {
        // Idling first applies pending posts and layout before the rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView under viewId, or this cast throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }
}
