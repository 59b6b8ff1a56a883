/*
 * Checks on creation whether Google Play services is available. If it is, the activity opens
 * NewMapActivity and finishes. Otherwise it shows dialog 0, the Play services error dialog, whose
 * resolution comes back to onActivityResult with request code 9000. When that dialog is cancelled,
 * or its result comes back without RESULT_OK, availability is checked again and the map opens only
 * on SUCCESS. In every other case the activity simply finishes.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesUpdate extends Activity
{
    // --- アクティビティオーバーライドメソッド ---
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        launchMapOrDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 9000 is the request code passed to getErrorDialog in onCreateDialog, so only that
        // dialog's result is handled here.
        if (9000 == requestCode)
        {
            // RESULT_OK opens the map without checking availability again.
            if (Activity.RESULT_OK == resultCode)
            {
            	Intent intent = new Intent(this, NewMapActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                // Any other result, such as the user backing out, is judged by a fresh
                // availability check.
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

                if (ConnectionResult.SUCCESS == status)
                {
                	Intent intent = new Intent(this, NewMapActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    finish();
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case 0:
            {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 9000);
                if (dialog != null)
                {
                    // 動的にイベントリスナを設定
                    dialog.setOnCancelListener(new Dialog.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancelling may follow an update done outside the dialog, so
                            // availability is checked again before giving up.
                            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GooglePlayServicesUpdate.this);
                            if (ConnectionResult.SUCCESS == status)
                            {
                            	Intent intent = new Intent(GooglePlayServicesUpdate.this, NewMapActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                finish();
                            }
                        }
                    });
                    break;
                }
            }
        }
        // Other dialog ids, or a status for which getErrorDialog returned null, fall back to the
        // base implementation.
        if (dialog == null)
            dialog = super.onCreateDialog(id);
        return dialog;
    }
    
    // --- privateメソッド ---

    /**
     * Map画面かダイアログを表示
     */
    private void launchMapOrDialog()
    {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == status)
        {
        	Intent intent = new Intent(this, NewMapActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // Id 0 is the only case built in onCreateDialog.
            showDialog(0);
        }
    }
}
