/*
 * Drives the per-provider settings screen WifiConnectPrefAp under Robolectric, opened for the WI2
 * entry. It checks what lands in the default shared preferences, which dialogs appear and what
 * reaches the service. setUp makes the app's service bind answer with a binder built on a
 * RecordingService instance, so the test can check the order of the screen's calls to the service
 * afterwards. Each test works on the preference fragment in the activity's content view: it clicks
 * entries, fills their dialogs through enter and idles the main looper so posted dialog work runs
 * before the next assertion.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectPrefApTest {

    /** The running service as the screen sees it through its binder; records what the screen asks of it. */
    public static class RecordingService extends WifiConnectService {
        /**
         * Appended to in call order by the two overrides; the pause test compares the whole list,
         * so any extra or reordered call fails it.
         */
        final List<String> calls = new ArrayList<>();
        @Override public void updateNotification(boolean show) { calls.add("updateNotification " + show); }
        @Override public void resetFlags() { calls.add("resetFlags"); }
    }

    /**
     * Kept as a field so setUp can hand its inner binder to the bind and tests can read calls from
     * the same instance.
     */
    private final RecordingService service = new RecordingService();
    private ActivityController<WifiConnectPrefAp> controller;
    private PreferenceFragmentCompat fragment;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        prefs = WifiConnectApp.getDefaultPrefs();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers a bind to the service component with this binder; because it is
        // created from service, the test expects every call the screen makes through it to appear
        // in service.calls.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiConnectService.class), service.new MyBinder());
        // The main screen's WI2 entry: intent data = the WI2 display name.
        Intent intent = new Intent(app, WifiConnectPrefAp.class).setData(Uri.parse(app.getString(R.string.q1)));
        // setup() runs the activity through create, start and resume, so the fragment and its
        // preferences exist. The idle then runs work the screen posted to the main looper while
        // starting, including the bind callback.
        controller = Robolectric.buildActivity(WifiConnectPrefAp.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Every test finds preferences through this fragment, which the screen places in
        // android.R.id.content.
        fragment = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the preference, types text into its dialog and presses OK; returns the dialog. */
    private AlertDialog enter(String key, String text) {
        fragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is shown by a posted step, hence the idle before reading the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The idle after OK lets the dialog either close or stay up; callers check isShowing on
        // the returned dialog to learn whether the input was refused.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void idAndPasswordAreStoredThePasswordEncryptedAndAnEmptyIdIsRefused() {
        // An empty id is refused: the dialog stays up, its field carries the error text of
        // resource c, and nothing is written.
        AlertDialog dialog = enter("userid_wi2", "");
        EditText edit = dialog.findViewById(android.R.id.edit);
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.c), edit.getError().toString());
        assertEquals("", prefs.getString("userid_wi2", ""));

        // The same open dialog is reused; a non-empty id is accepted and the dialog closes.
        edit.setText("user1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // enter returns the password dialog, and it being closed means the password was accepted.
        assertFalse(enter("password_wi2", "secret").isShowing());

        assertEquals("user1", prefs.getString("userid_wi2", null));
        String stored = prefs.getString("password_wi2", "");
        // The stored password differs from what was typed but decrypts back with the key string
        // given here, and the summary shows only ***.
        assertNotEquals("secret", stored);
        assertEquals("secret", CryptUtil.decryptWithKey(stored, "CRYPT_KEY_PLACEHOLDER"));
        assertEquals("***", fragment.findPreference("password_wi2").getSummary());
        // The first complete pair switches manual and auto login on.
        assertTrue(prefs.getBoolean("manual_wi2", false));
        assertTrue(prefs.getBoolean("auto_wi2", false));
    }

    @Test
    public void manualAndRoamingLoginWithoutCredentialsShowTheCheckDialogAndStayOff() {
        // Expected text: resource j1 formatted with F and A0, for a test where neither id nor
        // password has been entered.
        String missingBoth = app().getString(R.string.j1, app().getString(R.string.F), app().getString(R.string.A0));
        for (String key : new String[] {"manual_wi2", "roaming_wi2"}) {
            CheckBoxPreference check = fragment.findPreference(key);
            // The dialog appears without idling, so the click shows it directly. Pressing OK only
            // dismisses it; the box and its preference must stay off.
            check.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(missingBoth, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(check.isChecked());
            assertFalse(prefs.getBoolean(key, false));
        }
    }

    @Test
    public void notificationToggleReachesTheServiceAndLeavingResetsItsFlags() {
        // This key comes from a string resource, unlike the WI2 keys, which are literals.
        CheckBoxPreference notify = fragment.findPreference(app().getString(R.string.gen_notify_key));
        notify.performClick();
        // Reading with default true means only an explicit false stored by the click passes.
        assertFalse(prefs.getBoolean(app().getString(R.string.gen_notify_key), true));

        // Pausing alone must push the notification setting to the service, then reset its flags,
        // in that order, and finish the screen.
        controller.pause();
        assertEquals(List.of("updateNotification false", "resetFlags"), service.calls);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void notifyEntryOpensTheChannelAndTheRingtoneEntryStoresThePickedSound() {
        WifiConnectPrefAp activity = controller.get();
        // The WI2 notify entry opens system channel settings for the WI2 channel id;
        // getNextStartedActivity pops that intent.
        fragment.findPreference("notify_wi2").performClick();
        assertEquals(CustomizeBase.getNotifyChannelId(WLANControl.LoginType.WI2),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));

        fragment.findPreference("soundname_wi2").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sound entry starts the ringtone picker for a result; receiveResult feeds a picked
        // content URI back to that same request, and the URI is stored as a string.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sound.toString(), prefs.getString("soundname_wi2", null));
        // Unlike pausing, returning from the picker leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void multibyteInputIsStoredOnlyAfterConfirmationAPasswordStillEncrypted() {
        // A multibyte id raises a second dialog with message p1 over the input dialog.
        AlertDialog input = enter("userid_wi2", "ユーザー");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.p1),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Cancelling that dialog closes the input dialog too and stores nothing.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isShowing());
        assertEquals("", prefs.getString("userid_wi2", ""));

        // Confirming a multibyte password stores it encrypted, and it decrypts to the same text.
        enter("password_wi2", "パスワード");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("パスワード", CryptUtil.decryptWithKey(prefs.getString("password_wi2", ""), "CRYPT_KEY_PLACEHOLDER"));
    }

    @Test
    public void onlyTextPasswordFieldsCountAsPasswords() {
        // Only the text class with the hidden password variation counts; visible password,
        // number-class password and plain text are all false.
        assertTrue(MyEditTextPreference.isPasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        assertFalse(MyEditTextPreference.isPasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        assertFalse(MyEditTextPreference.isPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
        assertFalse(MyEditTextPreference.isPasswordInputType(InputType.TYPE_CLASS_TEXT));
    }

    /**
     * Shortcut to the Robolectric application, used for resource strings.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
