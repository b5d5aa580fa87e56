/*
 * Does the host's part for the tests and the start class. serve starts the image API server and
 * aims the app at it, launch builds the launcher activity through its lifecycle, and settle pumps
 * the main looper while background work finishes. Callers call serve before launch so the first
 * requests reach the server, and they stop the server themselves afterwards.
 */
package drarino.moment.text;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import imageapi.ImageApiServer;

/** What the host does for the app under Robolectric: start it and let its threads settle. */
public final class Host {
    private Host() {
    }

    /** Starts the image API stand-in and points the app's host names at it (stop it after). */
    public static ImageApiServer serve() throws IOException {
        ImageApiServer server = ImageApiServer.start();
        server.pointJvmAtThis();
        return server;
    }

    /** Starts the launcher activity from the manifest's launcher intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        // The package manager resolves the manifest's launcher intent, so the activity started is
        // whichever one the manifest marks as launcher, not a class named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, and the launch intent is
        // passed in so the activity receives the intent Android would give it.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Runs the main looper until done holds or ten seconds pass; returns done's last answer. */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        // 400 rounds, each sleeping 25 ms after a failed check, make up the ten seconds; each
        // round first idles the main looper so callbacks posted from network threads run, then
        // asks done.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // Sleeping only after a failed check gives background threads time to post their
            // results before the next idle.
            Thread.sleep(25);
        }
        return false;
    }
}
