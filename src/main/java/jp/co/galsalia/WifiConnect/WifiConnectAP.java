/*
 * Shows the access-point preference screen and owns the single static APData that the other
 * screens read through getApData. The first instance to be created builds that data and loads it
 * in an APDataInitThread behind a non-cancelable spinner. onDestroy closes and drops the data
 * unless a child activity is being started. Clicking the "ap_update" preference drives an update
 * through updateStage: 0 fetches a tab-separated version and URL, 1 downloads the list into
 * temp.dat when the fetched version sorts after the loaded one, and 2 swaps the files and reloads
 * in the background, ending at 3 on success or -3 after rolling back. HttpGet reports each network
 * step to onResult.
 */
package jp.co.galsalia.WifiConnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;

import java.io.File;

public class WifiConnectAP extends MyPreferenceActivity
                           implements Preference.OnPreferenceClickListener,DialogInterface.OnCancelListener,HttpGet.CallbackHandler{

    /**
     * Static so that every instance and the list screens share one loaded data set; it outlives a
     * single activity and is replaced or closed only by the code below.
     */
    private static APData apData;
    /**
     * Set while a child activity launched through startActivity is open, so that onDestroy leaves
     * the shared data and the running tasks alone.
     */
    private boolean activityStarting=false;
    /**
     * -1 when idle; 0, 1 and 2 are the version check, download and install steps, and 3 or -3 mark
     * a finished install for onPostExecute to report.
     */
    private int updateStage=-1;
    private HttpGet httpRequest=null;
    /**
     * Version read from the loaded data before downloading; the install task loads it again if the
     * new list fails.
     */
    private String currentVersion=null;
    /**
     * First field of the fetched version line; it is passed to load for the newly installed list.
     */
    private String latestVersion=null;
    private APDataInitThread initThread=null;
    /**
     * Spinner of the current network step; cancelling it runs onCancel.
     */
    private ProgressDialog progressDialog=null;

    /**
     * Every plain startActivity becomes a request with code 1, so onActivityResult is called on
     * return and clears activityStarting again.
     */
    @Override
    public void startActivity(Intent intent){
        activityStarting=true;
        super.startActivityForResult(intent,1);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        activityStarting=false;
        super.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        showFragmentClass(WifiConnectAPFragment.class,false);
        updateStage=-1;
        activityStarting=false;
        if(httpRequest!=null){
            httpRequest.cancel(true);
        }
        httpRequest=null;
        // Only an instance that finds no data loads it; later ones reuse it. For example, if an
        // earlier instance was destroyed while activityStarting was false, the data was closed and
        // nulled, so it is loaded again here.
        if(apData==null){
            apData=new APData(this);
            ProgressDialog dialog=new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.o1));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // The task shows this dialog itself from onProgressUpdate, so it is not shown here.
            initThread=new APDataInitThread();
            initThread.execute(dialog);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // While a child activity is open, the destroy is treated as temporary, and the shared data
        // and tasks are kept.
        if(activityStarting){return;}
        if(initThread!=null){
            initThread.cancel(true);
            initThread=null;
        }
        if(httpRequest!=null){
            httpRequest.cancel(true);
            httpRequest=null;
        }
        // Closing and nulling the static data makes the next onCreate load it again.
        if(apData!=null){
            apData.close();
            apData=null;
        }
    }
    /**
     * Runs when the user backs out of a network spinner: it stops the request and deletes the
     * partly written temp.dat.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
        if(httpRequest!=null){
            httpRequest.cancel(true);
            httpRequest=null;
        }
        getFileStreamPath("temp.dat").delete();
        Toast.makeText(WifiConnectAP.this,R.string.h,Toast.LENGTH_LONG).show();
    }
    /**
     * Starts the version check; stage 0 makes the next onResult parse a version line. Any older
     * request is cancelled first, so that only the new one is meant to report.
     */
    @Override
    public boolean onPreferenceClick(Preference p){
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.j));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        updateStage=0;
        if(httpRequest!=null){
            httpRequest.cancel(true);
        }
        httpRequest=new HttpGet(this,this);
        httpRequest.request("https://service.hotspot.example/net/area/");
        return true;
    }
    /**
     * Clicks on "ap_update" are handed to the hosting activity, which must implement
     * Preference.OnPreferenceClickListener as WifiConnectAP does; any other host fails the cast.
     */
    public static class WifiConnectAPFragment extends MyPreferenceFragment{
        @Override
        public void onCreatePreferences(Bundle savedInstanceState,String rootKey){
            super.onCreatePreferences(savedInstanceState,rootKey);
            addPreferencesFromResource(R.xml.a);
            findPreference("ap_update").setOnPreferenceClickListener((Preference.OnPreferenceClickListener)getActivity());
        }
    }
    /**
     * Called for each HttpGet request. An error in either step only shows a toast with the error
     * code and leaves the files as they are.
     */
    @Override
    public void onResult(WLANControl.WLANControlParam param){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
        if(param.errorCode!=WLANControl.ERROR_CODE.ERROR_NO_ERROR){
            Toast.makeText(WifiConnectAP.this,getString(R.string.i)+param.errorCode,Toast.LENGTH_LONG).show();
        }
        else if(updateStage==0){
            // The body must hold exactly two tab-separated fields, the version and then the
            // download URL; a body with no tab or with two tabs fails here.
            String[] data=param.body.split("\t");
            if(data.length!=2){
                Toast.makeText(WifiConnectAP.this,getString(R.string.i)+"version file",Toast.LENGTH_LONG).show();
                return;
            }
            latestVersion=data[0];
            currentVersion=getApData().getVersion();
            // Plain string order, which matches numeric order only for versions of equal length,
            // e.g. "10" sorts before "9"; an equal or older version shows the toast below.
            if(latestVersion.compareTo(currentVersion)>0){
                updateStage=1;
                progressDialog=new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.k));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.show();
                // The previous request has already reported here, so it is replaced without being
                // cancelled.
                httpRequest=new HttpGet(this,this);
                String tempFile=getFileStreamPath("temp.dat").toString();
                // trim drops any line break that follows the URL at the end of the body.
                String url=data[1].trim();
                httpRequest.download(url,tempFile);
            }
            else{
                Toast.makeText(WifiConnectAP.this,R.string.g,Toast.LENGTH_LONG).show();
            }
        }
        else{
            File tmpFile,oldFile,newFile;
            // The current data is closed before its list file is renamed. Stage 2 tells the task
            // to back up the database and to roll back on failure.
            if(apData!=null){
                updateStage=2;
                apData.close();
            }
            tmpFile=getFileStreamPath("temp.dat");
            newFile=getFileStreamPath("aplist.dat");
            oldFile=getFileStreamPath("aplist.old");
            // Rotation: the previous backup is dropped, the live list becomes aplist.old, and the
            // download becomes aplist.dat, which the new APData then loads.
            oldFile.delete();
            newFile.renameTo(oldFile);
            tmpFile.renameTo(newFile);
            apData=new APData(this);
            ProgressDialog dialog=new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.o1));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            initThread=new APDataInitThread();
            initThread.execute(dialog);
        }
    }
    public static APData getApData(){
        return apData;
    }

    /**
     * Loads apData off the main thread. During an install it also backs up files and restores
     * them, depending on whether load succeeds.
     */
    private class APDataInitThread extends AsyncTask<ProgressDialog,Void,Void>{
        private ProgressDialog dialog;
        // the APData this task was started for; a newer instance may have replaced apData since
        private final APData data=apData;
        @Override
        protected void onPreExecute(){}
        @Override
        protected Void doInBackground(ProgressDialog ... pd){
            dialog=pd[0];
            // doInBackground cannot touch views, so the dialog is shown from onProgressUpdate on
            // the main thread.
            publishProgress();
            if(apData!=null){
                String latest;
                // During an install the new list's version is loaded; otherwise the fixed fallback
                // string is passed to load.
                if(updateStage==2){
                    latest=(latestVersion!=null)?latestVersion:"20230822000001";
                    // keep the current database as a backup while the new list is loaded
                    File oldFile=getFileStreamPath("aplist.db");
                    File newFile=getFileStreamPath("aplsit.dbk");
                    newFile.delete();
                    oldFile.renameTo(newFile);
                }
                else{
                    latest="20230822000001";
                }
                // Outside an install, a failed load restores nothing and the task just ends.
                if(!apData.load(latest)){
                    if(updateStage==2){
                        // loading the new list failed: restore the previous list and database
                        File newFile=getFileStreamPath("aplist.dat");
                        File oldFile=getFileStreamPath("aplist.old");
                        // If aplist.old is readable, only the list file is put back; otherwise the
                        // list is removed and the database backup is renamed back in its place.
                        if(oldFile.canRead()){
                            newFile.delete();
                            oldFile.renameTo(newFile);
                        }
                        else{
                            newFile.delete();
                            oldFile.delete();
                            oldFile=getFileStreamPath("aplist.db");
                            newFile=getFileStreamPath("aplsit.dbk");
                            oldFile.delete();
                            newFile.renameTo(oldFile);
                        }
                        String current=(currentVersion!=null)?currentVersion:"20230822000001";
                        // If even the previous version fails to load, the list file is deleted and
                        // the fallback version is loaded as a last step.
                        if(!apData.load(current)){
                            getFileStreamPath("aplist.dat").delete();
                            apData.load("20230822000001");
                        }
                        // -3 makes onPostExecute show the rollback toast.
                        updateStage=-3;
                    }
                }
                else if(updateStage==2){
                    // Success: both backups are deleted.
                    File oldFile=getFileStreamPath("aplist.old");
                    File newFile=getFileStreamPath("aplsit.dbk");
                    newFile.delete();
                    oldFile.delete();
                    updateStage=3;
                }
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void ... unused){
            dialog.show();
        }
        @Override
        protected void onPostExecute(Void unused){
            if(updateStage==3){
                Toast.makeText(WifiConnectAP.this,R.string.l,Toast.LENGTH_LONG).show();
            }
            else if(updateStage==-3){
                Toast.makeText(WifiConnectAP.this,R.string.m,Toast.LENGTH_LONG).show();
            }
            updateStage=-1;
            dialog.dismiss();
        }
        @Override
        protected void onCancelled(){
            // Only this task's data is closed, so the apData of a recreated screen stays loaded.
            if(data!=null){
                data.close();
            }
            updateStage=-1;
            if(dialog!=null){
                dialog.dismiss();
            }
        }
    }
    /**
     * Static accessors that read and write an instance's private update state from elsewhere in
     * the package.
     */
    static int getUpdateStage(WifiConnectAP activity){
        return activity.updateStage;
    }
    static void setUpdateStage(WifiConnectAP activity,int stage){
        activity.updateStage=stage;
    }
    static APData getApDataInternal(){
        return apData;
    }
    static String getCurrentVersion(WifiConnectAP activity){
        return activity.currentVersion;
    }
    static String getLatestVersion(WifiConnectAP activity){
        return activity.latestVersion;
    }
}
