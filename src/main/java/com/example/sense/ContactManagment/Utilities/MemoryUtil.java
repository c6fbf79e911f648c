/*
 * Wraps Android storage queries. It finds or creates a download folder and an app folder, either
 * on external storage or under the cache directory. It checks the external storage state and
 * reports internal and external free and total space as readable strings. Each space figure is the
 * StatFs block count times the block size, passed through formatSize. The Context is used only by
 * the cache-directory branch of getSdCardDir.
 */
package com.example.sense.ContactManagment.Utilities;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/*Memory Utilities*/
public class MemoryUtil {



    private Context context = null;


    /**
     * A null context is accepted. Later, the cache branch of getSdCardDir throws inside its try,
     * the exception is caught, and that method returns "".
     */
    public MemoryUtil(Context context) {
        this.context = context;
        if (context == null)
        V.logError(currentThread(), "Context is null!");
    }


    /**
     * Returns "" when external storage is not writable, the Downloads directory lacks read or
     * write access, or an exception occurs. Otherwise it returns the Dbc_Downloads subfolder path,
     * even when mkdirs failed and only a log entry was made.
     */
    public String getLocalDownloadDir() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!isWritableExternalStorageAvailable()) {
            return "";
        } else {
            if (file.canRead() && file.canWrite()) {
                String path = file.getAbsolutePath();
                try {
                    File dir = new File(path + "/Dbc_Downloads");
                    if (!dir.exists()) {
                        if ((dir.mkdirs()) == false)
                            V.logError(currentThread(),"Can't create folder");
                    }
                    return dir.getAbsolutePath();

                } catch (Exception ex) {
                    V.logError(currentThread(), ex.getMessage());
                    return "";

                }
            } else {
                return "";
            }
        }
    }



    /**
     * Concatenates every line without separators and logs the result under "TAG". The
     * try-with-resources block closes the reader even when reading throws.
     */
    private void readFileFromInternalStorage(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                V.logError(currentThread(),"No such file " + filePath);
                return;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                }
                Log.d("TAG", buffer.toString());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Returns true exactly when the state equals MEDIA_MOUNTED.
     */
    private boolean isWritableExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


/*exTernal Memory Utilities*/
    private boolean isExternalMemoryAvailable() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is computed in long. For example, 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 bytes, which formatSize turns into "3,906MB".
        return formatSize(availableBlocks * blockSize);
    }

    public String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    public String getAvailableExternalMemorySize() {
        if (isExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return formatSize(availableBlocks * blockSize);
        } else {
            // The literal "ERROR" is returned instead of a size when external storage is not
            // mounted.
            return "ERROR";
        }
    }

    public String getTotalExternalMemorySize() {
        if (isExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "ERROR";
        }
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isReadableExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Divides by 1024 at most twice, truncating each time, so MB is the largest unit. For example,
     * 512 gives "512", 1536 gives "1KB", and 5,000,000,000 gives 4,882,812 then 4,768, so
     * "4,768MB".
     */
    public String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts commas every three digits from the right, working leftwards. For "1234567",
        // offset 4 gives "1234,567", then offset 1 gives "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }



    /**
     * Cuts at the last dot only, so "a.tar.gz" becomes "a.tar". A name without a dot is returned
     * unchanged.
     */
    public String removeFileExtension(String filename) {
        if (filename.lastIndexOf(".") == -1)
            return filename;
        else
            return filename.substring(0, filename.lastIndexOf("."));
    }

    /**
     * On writable external storage, it creates the folder if needed, then returns the external
     * path plus "/FolderName/" with a trailing slash. Otherwise it returns the absolute path of
     * FolderName under the cache directory, with no trailing slash, or "" if that step throws.
     */
    public String getSdCardDir() {
        String path = "";
        if (isWritableExternalStorageAvailable()) {
            try {
                File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FolderName");
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                    path = sdCard.getAbsolutePath();
                } else {
                    if (sdCard.exists()) {
                        path = sdCard.getAbsolutePath();
                    }
                }

            } catch (Exception ex) {

            }

            path = Environment.getExternalStorageDirectory().getPath() + "/" + "FolderName" + "/";


        } else {
            try {
                File sdCard = new File(context.getCacheDir(), "FolderName/");
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                    path = sdCard.getAbsolutePath();
                } else {
                    if (sdCard.exists()) {
                        path = sdCard.getAbsolutePath();
                    }
                }

            } catch (Exception ex) {

            }


        }
        return path;
    }


    private Thread currentThread() {
        return Thread.currentThread();
    }
}
