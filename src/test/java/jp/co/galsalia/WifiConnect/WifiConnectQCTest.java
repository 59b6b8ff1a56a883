/*
 * Checks the QC settings screen WifiConnectQC. Its switch stores pref_qc_setting in the default
 * preferences and starts WifiConnectService on every change, and its explanation entry opens a
 * dialog. setUp resets process state, builds and resumes the activity and takes its preference
 * fragment from the content view.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectQCTest {

    private WifiConnectQC activity;
    private PreferenceFragmentCompat fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        activity = Robolectric.buildActivity(WifiConnectQC.class).setup().get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void assertServiceStarted() {
        // getNextStartedService pops the oldest recorded start, so each call checks a separate
        // start.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(WifiConnectService.class.getName(), started.getComponent().getClassName());
    }

    /** The service then starts or stops the QC service (WifiConnectServiceTest). */
    @Test
    public void qcSwitchStoresSettingAndReachesTheService() {
        CheckBoxPreference qc = fragment.findPreference("pref_qc_setting");
        // Each click flips the switch; the defaults given to getBoolean are the opposite of the
        // expected value, so only a written value passes.
        qc.performClick();
        assertTrue(WifiConnectApp.getDefaultPrefs().getBoolean("pref_qc_setting", false));
        assertServiceStarted();
        qc.performClick();
        assertFalse(WifiConnectApp.getDefaultPrefs().getBoolean("pref_qc_setting", true));
        assertServiceStarted();
    }

    @Test
    public void explanationEntryShowsTheExplanationDialog() {
        // The dialog appears on the click itself; the negative button closes it once the looper
        // runs.
        fragment.findPreference("pref_qc_explanation").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.qc_setting_dialog_explanation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
