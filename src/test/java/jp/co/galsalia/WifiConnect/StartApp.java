/*
 * Starts WifiConnectPref as the launcher would and dumps what a user would see to standard output.
 * It grants the location permissions, answers the screen's service bind with the service's own
 * binder, builds and sets up the activity, then drains the main looper so posted work and dialogs
 * appear. After that it walks the preference tree recursively and prints the topmost dialog if one
 * is still showing.
 */
package jp.co.galsalia.WifiConnect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start command, not a test (surefire's default includes skip it):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Opens WifiConnectPref as the launcher does, on a first run with the location permissions granted,
 * and prints its screen and the dialog on top of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Background location is granted as well, so the first run is not held up asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The screen binds to the service with flags 0; here the service answers in its idle mode.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiConnectService.class), new WifiConnectService().new MyBinder());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WifiConnectPref.class);
        WifiConnectPref activity = Robolectric.buildActivity(WifiConnectPref.class, launcher).setup().get();
        // Runs the work the activity posted during setup, so the dialog it may open is showing
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + activity.getTitle());
        // The settings fragment sits in android.R.id.content, and its preference screen is the
        // root of the tree that gets printed.
        print(((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen(), activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // There may be no dialog at all, or the latest one may already be dismissed; only a dialog
        // still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog: " + text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
            System.out.println(text(dialog.findViewById(android.R.id.message)));
            System.out.println("[" + text(dialog.findViewById(android.R.id.button1)) + "]");
        }
    }

    /**
     * Prints visible preferences depth-first and recurses into groups; hidden entries are skipped
     * together with their children.
     */
    private static void print(PreferenceGroup group, WifiConnectPref activity) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (!p.isVisible()) continue;
            // A PreferenceSetButton is printed as the text of the button with id R.id.n in the
            // activity's layout, not by its title.
            if (p instanceof PreferenceSetButton) {
                System.out.println("[" + ((Button) activity.findViewById(R.id.n)).getText() + "]");
                continue;
            }
            System.out.println("* " + p.getTitle() + (p.isEnabled() ? "" : " (disabled)"));
            // Indents every line of a multi-line summary under its title.
            if (p.getSummary() != null) System.out.println("    " + p.getSummary().toString().replace("\n", "\n    "));
            if (p instanceof PreferenceGroup) print((PreferenceGroup) p, activity);
        }
    }

    /**
     * Returns an empty string when the dialog's layout has no view with that id, so a missing
     * title or button does not throw.
     */
    private static CharSequence text(TextView view) {
        return view == null ? "" : view.getText();
    }
}
