/*
 * Lets the user pick a notification sound from a settings screen and saves the chosen sound's URI
 * string in the default shared preferences under this preference's key. A click pushes a headless
 * ActivityResultFragment into the activity's content area with the key as an argument. The
 * fragment launches the system ringtone picker as soon as it is attached, stores the result when
 * the picker returns, and then pops itself off the back stack.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

public class MyRingtonePreference extends Preference
{

    @Override
    protected void onClick()
    {
        super.onClick();
        // Relies on the constructor having unwrapped the inflation context down to the
        // AppCompatActivity, whose support FragmentManager runs the transaction.
        AppCompatActivity activity = (AppCompatActivity)context;
        Fragment fragment = Fragment.instantiate(activity,
                ActivityResultFragment.class.getName());
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        // The fragment reads this "key" argument in onAttach to know which preference to read and
        // later write.
        args.putString("key", this.getKey());
        fragment.setArguments(args);
        // The back stack entry is what lets the fragment remove itself with popBackStack once the
        // picker returns, restoring the previous screen.
        ft.addToBackStack(null);
        ft.replace(android.R.id.content, fragment);
        ft.commit();
    }

    private Context context;

    public MyRingtonePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflation passes the fragment's themed wrapper; onClick needs the activity beneath it.
        while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        this.context = context;
    }

    public static class ActivityResultFragment extends Fragment
    {
        private String prefKey;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // 12000 is the request code passed to startActivityForResult in onAttach; any other
            // code goes to the default handling.
            if (requestCode == 12000)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Uri ringtone = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A cancelled picker or a null picked URI leaves the stored value untouched,
                    // but the back stack is popped either way.
                    if (ringtone != null)
                    {
                        WifiConnectApp.getDefaultPrefs().edit()
                            .putString(prefKey, ringtone.toString())
                                .apply();
                    }
                }
                FragmentManager manager = getFragmentManager();
                manager.popBackStack();
            }
            else
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onAttach(Context context)
        {
            super.onAttach(context);
            // Asks for notification sounds only, with a "default" entry pointing at the system
            // default notification sound and no "silent" entry.
            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            final Uri defaultNotification = Settings.System.DEFAULT_NOTIFICATION_URI;
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    defaultNotification);
            final Bundle args = getArguments();
            prefKey = args.getString("key");
            String storedUri = WifiConnectApp.getDefaultPrefs().getString(prefKey, null);
            // Chooses the preselected sound: no stored value preselects the system default, an
            // empty string preselects nothing, and anything else is parsed back into the saved
            // URI.
            if (storedUri == null)
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        defaultNotification);
            }
            else
            {
                if (storedUri.length() == 0)
                {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                            (Uri)null);
                }
                else
                {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                            Uri.parse(storedUri));
                }
            }
            // The picker starts from onAttach, so its result arrives in this fragment's
            // onActivityResult under code 12000.
            this.startActivityForResult(intent, 12000);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
        }

    }
}
