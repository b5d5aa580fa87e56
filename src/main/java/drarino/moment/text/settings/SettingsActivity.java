/*
 * Builds the about screen in code as a single padded TextView holding the app name and the
 * installed package's version name on two lines. If the package lookup throws, a question mark is
 * shown as the version instead.
 */
package drarino.moment.text.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import drarino.moment.text.R;

/**
 * About screen opened from the main screen's toolbar menu: shows the app's name and version.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        TextView about = new TextView(this);
        about.setPadding(32, 32, 32, 32);
        about.setText(getString(R.string.app_name) + "\n" + version);
        setContentView(about);
    }
}
