/*
 * Finds a writable work folder on the device's external storage, checks that it has enough room,
 * and provides small file helpers for scan data, folder cleanup and zipping.
 * getInitExternalDataDirectory picks a volume and creates the folder. checkStorageInitPath and
 * checkStorageAndInformCore take its DataDir result and compare the free bytes against a
 * one-billion-byte floor; the second one then makes a per-size subfolder and hands it to
 * AVCoreWrapper. The scan data read and write methods repeat the directory lookup on every call,
 * so both use the same folder as long as the volumes have not changed.
 */
package com.torroren.android.sdk.core.services;

import android.os.Build;
import android.os.StatFs;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.utils.log.LogAV;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class StorageService {

    /**
     * Minimum free bytes the chosen folder must offer, one billion bytes (about 954 MiB); below
     * this the check methods report STORAGE_FULL.
     */
    private static final long NEED_AVAILABLE_BYTES = 1000000000; //byte
    /**
     * Public file name constant; the read and write methods below take the file name as a
     * parameter instead of using it.
     */
    public static final String SCAN_DATA_FILE_NAME = "scan_data.info";

    @Bean AVCoreWrapper avCoreWrapper;

    /**
     * Free space usable by the app at the path, in bytes. Both StatFs values are held in long
     * variables before multiplying, so 4096-byte blocks times 250000 free blocks gives 1024000000
     * without int overflow, which just clears NEED_AVAILABLE_BYTES.
     */
    public long getAvailableBytesFromPath(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long blocksAvailable = stat.getAvailableBlocks();
        return blockSize * blocksAvailable;
    }

    /**
     * Total size of the volume holding the path in MiB, not its free space. Casting to long before
     * multiplying avoids int overflow, and integer division truncates, e.g. 4096 × 2000000 bytes /
     * 1048576 = 7812.
     */
    public long getStorageSizePath(String path) {
        StatFs stat = new StatFs(path);
        return (long) stat.getBlockSize() * (long) stat.getBlockCount() / (1024 * 1024);
    }

    /**
     * Returns null for a null path, a missing folder or one that cannot be read. Otherwise it
     * passes through File.listFiles, which may itself return null when the path is not a
     * directory; an empty folder still yields an empty array, which is only logged.
     */
    public File[] getFileList(String dirPath ){

        if( dirPath == null ){
            return null;
        }

        File f        = new File(dirPath);

        if( !f.exists() ){
            LogAV.e("StorageService, Folder isn't available ");
            return null;
        }

        if( !f.canRead() ){
            LogAV.e("StorageService, Folder isn't readable");
            return null;
        }

        File[] files = f.listFiles();

        if(files != null && files.length == 0){
            LogAV.d("StorageService, Folder is empty");
        }

        return files;
    }

    public enum StoragePathFailure {
        OK,
        WRITE_ON_INTERNAL,
        WRITE_ON_STORAGE_FAIL,
        STORAGE_FULL
    }

    /**
     * Result of the directory lookup: the chosen folder path ending in a slash, which volume it is
     * on, and a status. As a non-static inner class, each instance belongs to a StorageService
     * instance.
     */
    public class DataDir {
        public String dataDir;
        public Boolean useExternalStorage;
        public StoragePathFailure storagePathFailure;
    }

    /**
     * Runs the directory lookup and space check, then creates a subfolder named by imgSize under
     * the data folder and passes it to the core with the measured free bytes and imgSide. The free
     * bytes are measured on the parent folder before the subfolder exists.
     */
    public StorageService.DataDir  checkStorageAndInformCore(int imgSize, boolean imgSide) {

        StorageService.DataDir dataDir = getInitExternalDataDirectory();

        // Neither volume let the folder be made, so there is no path to measure.
        if (dataDir.storagePathFailure == StoragePathFailure.WRITE_ON_STORAGE_FAIL) {
            return dataDir;
        }

        long availableInternal = getAvailableBytesFromPath(dataDir.dataDir);
        LogAV.e("StorageService, available bytes: " + availableInternal);

        if (availableInternal < NEED_AVAILABLE_BYTES) {
            dataDir.storagePathFailure = StoragePathFailure.STORAGE_FULL;
            return dataDir;
        }

        // The data folder ends in "/CheckIfRealImages/", so imgSize 1024 gives
        // ".../CheckIfRealImages/1024", one folder per size.
        dataDir.dataDir += Integer.toString(imgSize);
        File file = new File(dataDir.dataDir);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                dataDir.storagePathFailure = StoragePathFailure.WRITE_ON_STORAGE_FAIL;
                return dataDir;
            }
        }

        String[] assetPaths = {};

        // Reached only while the status is still OK and the subfolder exists; the core receives an
        // empty asset path list.
        AVCoreWrapper.configureRecording(dataDir.dataDir, availableInternal, assetPaths, imgSide);

        return dataDir;
    }

    /**
     * get work directory
     */
    public StorageService.DataDir getInitExternalDataDirectory() {
        String internalStorage = null, externalStorage = null;
        DataDir dataDir = new StorageService.DataDir();
        dataDir.storagePathFailure = StoragePathFailure.OK;

        int numberOfStorageDevices;
        // On KitKat and later the app's external files dirs are counted: entry 0 is the primary
        // volume and entry 1, when present, a second volume such as a removable card. Counts other
        // than one or two leave both paths null.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            numberOfStorageDevices = CheckIfReal.getApplicationContext().getExternalFilesDirs(null).length;
            switch (numberOfStorageDevices) {
                case 1:
                    internalStorage = CheckIfReal.getApplicationContext().getExternalFilesDirs(null)[0].getAbsolutePath();
                    break;
                case 2:
                    try {
                        // getExternalFilesDirs can return a null entry for a volume that is not
                        // currently available. The dereference then throws, and the method falls
                        // back to single-volume handling with no secondary path.
                        externalStorage = CheckIfReal.getApplicationContext().getExternalFilesDirs(null)[1].getAbsolutePath();
                    } catch (NullPointerException e) {
                        LogAV.e(e.getMessage());
                        externalStorage = null;
                        numberOfStorageDevices = 1;
                    }
                    internalStorage = CheckIfReal.getApplicationContext().getExternalFilesDirs(null)[0].getAbsolutePath();
                    break;
                default:
                    break;
            }
        } else {
            // Before KitKat the paths come from environment variables and the count is fixed at
            // one, so the secondary path is used only as the fallback below.
            internalStorage = System.getenv("EXTERNAL_STORAGE");
            externalStorage = System.getenv("SECONDARY_STORAGE");
            numberOfStorageDevices = 1;
        }

        LogAV.d("StorageService, internalStorage:" + internalStorage
                + " externalStorage:" + externalStorage);

        // Sizes are measured only for folders that exist, so StatFs is never given a missing path.
        // The values are total sizes in MiB and are only logged.
        File file = new File(internalStorage + "/.");
        long freeSpaceInternal = 0;
        if (file.exists()) {
            freeSpaceInternal = getStorageSizePath(internalStorage);
        }
        file = new File(externalStorage + "/.");
        long freeSpaceExternal = 0;
        if (file.exists()) {
            freeSpaceExternal = getStorageSizePath(externalStorage);
        }

        LogAV.d("StorageService, internal Free Storage:" + freeSpaceInternal
                + ",  external free Storage:" + freeSpaceExternal);

        // With two volumes the secondary one is preferred; otherwise the primary one is used.
        if (numberOfStorageDevices >= 2) {
            dataDir.dataDir = externalStorage + "/CheckIfRealImages/";
            dataDir.useExternalStorage = true;
        } else {
            dataDir.dataDir = internalStorage + "/CheckIfRealImages/";
            dataDir.useExternalStorage = false;
        }

        file = new File(dataDir.dataDir);
        // An existing folder is used as it is. If it cannot be created, the other volume is tried:
        // for example, with two volumes whose card folder fails, the lookup switches to the
        // primary with useExternalStorage false. If that also fails, the status becomes
        // WRITE_ON_STORAGE_FAIL while dataDir keeps the second path.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogAV.e("StorageService, Could not create folder " + dataDir.dataDir);

                if (numberOfStorageDevices >= 2) {
                    dataDir.dataDir = internalStorage + "/CheckIfRealImages/";
                    dataDir.useExternalStorage = false;
                } else {
                    dataDir.dataDir = externalStorage + "/CheckIfRealImages/";
                    dataDir.useExternalStorage = true;
                }

                file = new File(dataDir.dataDir);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        dataDir.storagePathFailure = StoragePathFailure.WRITE_ON_STORAGE_FAIL;
                    }
                }
            }
        }

        LogAV.e("StorageService, used storage: " + dataDir.dataDir);
        return dataDir;
    }

    /**
     * Same lookup and one-billion-byte check as checkStorageAndInformCore, without creating the
     * size subfolder or configuring the core. Returns OK, STORAGE_FULL or WRITE_ON_STORAGE_FAIL.
     */
    public StorageService.DataDir checkStorageInitPath() {

        StorageService.DataDir dataDir = getInitExternalDataDirectory();

        // Neither volume let the folder be made, so there is no path to measure.
        if (dataDir.storagePathFailure == StoragePathFailure.WRITE_ON_STORAGE_FAIL) {
            return dataDir;
        }

        long availableInternal = getAvailableBytesFromPath(dataDir.dataDir);
        LogAV.e("StorageService, available bytes: " + availableInternal);

        if (availableInternal < NEED_AVAILABLE_BYTES) {
            dataDir.storagePathFailure = StoragePathFailure.STORAGE_FULL;
            return dataDir;
        }
        return dataDir;
    }

    /**
     * Delegates to the injected AVCoreWrapper, so the field must already be wired, as
     * StorageService_ does in init_.
     */
    public void cancelSaving() {
        LogAV.d("Canceling saving");
        avCoreWrapper.finalize();
    }

    /**
     * read scan data information from a previous scan
     */
    public String readScanDataFromStorage(String fileName) {
        // Lines are appended without separators, so a file holding "a\nb" reads back as "ab". An
        // empty string is returned when the folder status is not OK, the file is missing or
        // reading fails.
        StringBuilder text= new StringBuilder();
        StorageService.DataDir dataDir = getInitExternalDataDirectory();

        if (dataDir.storagePathFailure==StoragePathFailure.OK) {
            File file = new File(dataDir.dataDir, fileName);

            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
                fis.close();
            } catch (FileNotFoundException e) {
                LogAV.e(e.getMessage());
            } catch (IOException e) {
                LogAV.e(e.getMessage());
            }
        }
        return text.toString();
    }

    /**
     * write scan data information to storage
     */
    public void  writeScanDataToStorage(String scanData, String fileName) {
        // FileWriter replaces any existing file of that name and writes in the platform default
        // charset. When the folder status is not OK, nothing is written and no error is reported.
        StorageService.DataDir dataDir = getInitExternalDataDirectory();
        if (dataDir.storagePathFailure==StoragePathFailure.OK) {
            File file = new File(dataDir.dataDir, fileName);
            try {
                Writer outFile = new BufferedWriter(new FileWriter(file));
                outFile.write(scanData);
                outFile.flush();
                outFile.close();
            } catch (IOException e) {
                LogAV.e(e.getMessage());
            }
        }
    }

    /**
     * Removes only one level: each direct child is deleted, but a child directory with its own
     * contents stays, and then the folder itself stays because it is not empty. Non-directories
     * are ignored, and exceptions are caught and printed.
     */
    public void deleteFolder(String path) {

        try {
            File dir = new File(path);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
                dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The result of delete is ignored, so a missing file or a failed delete passes silently.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * The caller must pass an existing, non-empty directory: a missing path makes list return null
     * and an empty one has no index 0, and either case throws. File.list gives no fixed order, so
     * "first" does not mean first by name.
     */
    public String getFirstFileNameInFolder(String path){
        File dir = new File(path);
        String[] children = dir.list();
        String firstFileName = children[0];
        return (firstFileName);

    }

    /**
     * Counts direct entries, files and folders alike. A missing path or a non-directory makes list
     * return null, which is caught and reported as 0.
     */
    public int getFileCountInFolder(String path){
        int fileCount = 0;
        try {
            File dir = new File(path);
            fileCount = dir.list().length;
        } catch (Exception e) {
            e.printStackTrace();
            fileCount = 0;
        }
        return fileCount;
    }

    /**
     * Writes a zip holding a single entry, replacing any file already at zipFileName.
     */
    public void zipFiles(String zipFileName, String inputFile) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[2048];

            FileInputStream fi = new FileInputStream(inputFile);
            origin = new BufferedInputStream(fi, 2048);

            // The entry name is the text after the last slash, e.g. "/data/x/scan_data.info"
            // becomes "scan_data.info". A name with no slash gives lastIndexOf -1, so the whole
            // name is used.
            ZipEntry entry = new ZipEntry(inputFile.substring(inputFile.lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();
            // Closing the zip stream finishes the entry and writes the archive directory. Any
            // exception is printed and gives the caller no sign of failure.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
