package com.obdeRel.shippudenStorm;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeRel.shippudenStorm.utils.AsyncTaskExecutor;
import com.obdeRel.shippudenStorm.utils.HashKeyUtils;
import com.obdeRel.shippudenStorm.utils.SmartUtils;

import java.io.File;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Entry screen: the first tap extracts the game image from the OBB if needed, then hands it to the
 * emulator activity.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private ImageView startBtn;
    private LinearLayout layoutDownload;
    private ProgressBar downloading;
    private TextView downloadingText;
    private String hashKey;

    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 101;
    private AlertDialog.Builder warningStoragePermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be computed before unzip() runs, because it is the archive password. It is
        // null when no signature could be read.
        hashKey = HashKeyUtils.getHashKey(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This goes before setContentView. It starts the ad SDKs, and Unity requires this context
        // to be an Activity.
        SmartUtils.init(this);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        startBtn = findViewById(R.id.start);
        startBtn.setOnClickListener(this);
        layoutDownload = findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.INVISIBLE);
        downloading = findViewById(R.id.downloading);
        downloading.setProgress(0);
        downloadingText = findViewById(R.id.text_download);
        warningStoragePermission = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside it. Cancel closes the activity, and
        // the OK button is attached each time permission is requested.
        warningStoragePermission.setCancelable(false);
        warningStoragePermission.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        warningStoragePermission.setMessage(getString(R.string.request_permission_storage_message));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                preparing();
                break;
        }
    }

    /**
     * An image that was already extracted is played directly. Otherwise the OBB on external
     * storage must be readable first.
     */
    private void preparing() {
        if (getFileGame() != null) {
            playGame();
        } else {
            if (checkStoragePermission()) {
                extracting();
            }
        }
    }

    /**
     * Returns the first file under files/data whose path ends in "iso", or null when the folder
     * does not exist.
     */
    private String getFileGame() {
        File dataFile = new File(getFilesDir(), "data");
        if (dataFile.exists()) {
            for (File file : dataFile.listFiles()) {
                if (file.getAbsolutePath().endsWith("iso")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Only the first .obb in the package's OBB folder is extracted. The start button stays
     * disabled while this runs.
     */
    private void extracting() {
        layoutDownload.setVisibility(View.VISIBLE);
        startBtn.setImageResource(R.drawable.unzip);
        startBtn.setClickable(false);
        downloading.setIndeterminate(true);
        File dataFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName());
        if (dataFile.exists() && dataFile.list().length > 0) {
            for (File file : dataFile.listFiles()) {
                if (file.getAbsolutePath().endsWith(".obb")) {
                    unzip(file.getAbsolutePath());
                    return;
                }
            }
        }
        extractFailed();
    }

    /**
     * Gives the start button back and tells the user that no game image could be extracted.
     */
    private void extractFailed() {
        layoutDownload.setVisibility(View.INVISIBLE);
        startBtn.setImageResource(R.drawable.start);
        startBtn.setClickable(true);
        Toast.makeText(this, getString(R.string.extract_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * The emulator activity is resolved by class name inside this APK, with the image passed as a
     * file Uri. The activity finishes only if the launch call is reached.
     */
    private void playGame() {
        SmartUtils.showAds(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(getFileGame())), this, Class.forName("org.ppsspp.ppsspp" + "." + "PpssppActivity")));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if reading can start now. When it returns false, extraction resumes later
     * from onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    warningStoragePermission.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                        }
                    });
                    warningStoragePermission.show();
                } else {
                    warningStoragePermission.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                        }
                    });
                    warningStoragePermission.show();
                }
            } else {
                return true;
            }
        } else {
            // Below API 23, storage permission is granted at install time.
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION:
                // An empty result means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    extracting();
                } else {
                    Toast.makeText(this, getString(R.string.permission_storage_denied), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void unzip(String file) {
        try {
            ZipFile zipFile = new ZipFile(file);
            // With run-in-thread on, extractAll returns at once and zip4j extracts on its own
            // thread. The task below polls its progress monitor.
            zipFile.setRunInThread(true);
            // The password is set only for encrypted archives; plain ones extract without it.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(hashKey);
            }
            final File files = new File(getFilesDir(), "data");
            zipFile.extractAll(files.getAbsolutePath());
            AsyncTaskExecutor.executeConcurrently(new AsyncTask<ProgressMonitor, Integer, Boolean>() {

                private boolean running = true;

                @Override
                protected Boolean doInBackground(ProgressMonitor... progressMonitors) {
                    ProgressMonitor progressMonitor = progressMonitors[0];
                    // This polls without sleeping. READY ends with true when zip4j reports success,
                    // any other end or an exception ends with false.
                    while (running) {
                        try {
                            switch (progressMonitor.getState()) {
                                case ProgressMonitor.STATE_READY:
                                    running = false;
                                    return progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS;
                                case ProgressMonitor.STATE_BUSY:
                                    publishProgress(progressMonitor.getPercentDone());
                                    break;
                                default:
                                    running = false;
                                    return false;
                            }
                        } catch (Exception e) {
                            running = false;
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // Example: 42 sets the bar to 42 and the label to "42%". Locale.ENGLISH keeps
                    // the digits ASCII.
                    final int percent = values[0];
                    // At 100 or above the bar switches back to indeterminate while the last files
                    // are written.
                    if (percent >= 100) {
                        downloading.setIndeterminate(true);
                    } else {
                        downloading.setIndeterminate(false);
                        downloading.setProgress(percent);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadingText.setText(String.format(Locale.ENGLISH, "%d%%", percent));
                            }
                        });
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    downloading.setIndeterminate(true);
                    startBtn.setImageResource(R.drawable.unzip);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (getApplicationContext() != null) {
                        String fileGame = getFileGame();
                        if (success && fileGame != null) {
                            playGame();
                        } else {
                            // A failed extraction can leave a broken image, which the next tap
                            // would play.
                            if (fileGame != null) {
                                new File(fileGame).delete();
                            }
                            extractFailed();
                        }
                    }
                }
            }, zipFile.getProgressMonitor());
        } catch (Exception e) {
            e.printStackTrace();
            extractFailed();
        }
    }
}
