package drarino.moment.text.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric picks this class in place of AppController. It only grants the normal permissions
 * that a device grants at install, which Robolectric does not.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
