/*
 * Chooses and creates the folder where scan images are written, preferring a secondary external
 * volume when the system reports one. If that folder cannot be made, it tries the other volume
 * once and reports the outcome in a result holding path, volume flag and status. Helpers delete a
 * folder's files, count its entries and give a path's total size in MiB.
 */
package com.torroren.android.sdk.scan.session.storage;

import android.os.StatFs;

import com.torroren.android.core.util.logging.AvLogger;
import com.torroren.android.sdk.scan.session.legacy.CoreLegacy;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@Deprecated
@EBean(scope = EBean.Scope.Singleton)
public class StorageManager {

    public enum StorageStatus {
        OK,
        WRITE_ON_INTERNAL,
        WRITE_ON_STORAGE_FAIL,
        STORAGE_FULL
    }

    /**
     * An inner class, so each result is tied to the manager that made it; prepareStorage fills all
     * three fields.
     */
    public class StorageResult {
        public String path;
        public Boolean external;
        public StorageStatus status;
    }

    @Bean
    CoreLegacy coreService;

    /**
     * Deletes each direct child, then the folder itself. A subfolder that still has content is not
     * removed, so the folder stays too. A path that is not a directory is left alone.
     */
    public void clearDirectory(String path) {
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
     * For a path that is not a readable directory, list returns null and the exception is caught,
     * so the count is 0.
     */
    public int countFiles(String path) {
        File dir = new File(path);
        int count = 0;
        try {
            String[] children = dir.list();
            count = children.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public StorageResult prepareStorage() {
        StorageResult result = new StorageResult();
        result.status = StorageStatus.OK;

        String internalstorage = null;
        String externalstorage = null;

        // The count of app-specific external directories selects the mode: 1 means primary only, 2
        // or more means a secondary volume too; no directory leaves both paths null.
        int type = coreService.getContext().getExternalFilesDirs(null).length;

        // Three or more directories are read like two: the primary and the first secondary one.
        switch (Math.min(type, 2)) {
            case 1:
                internalstorage = coreService.getContext().getExternalFilesDirs(null)[0].getAbsolutePath();
                break;
            case 2:
                try {
                    externalstorage = coreService.getContext().getExternalFilesDirs(null)[1].getAbsolutePath();
                } catch (NullPointerException npe) {
                    AvLogger.log(npe.getMessage());
                    type = 1;
                }
                internalstorage = coreService.getContext().getExternalFilesDirs(null)[0].getAbsolutePath();
                break;
            default:
                break;
        }
        File testFile1 = new File(internalstorage + "/.");
        if (testFile1.exists()) {
            long mb = getTotalSpace(internalstorage);
        }

        testFile1 = new File(externalstorage + "/.");
        if (testFile1.exists()) {
            long mb = getTotalSpace(externalstorage);
        }

        // Example: with two directories reported, the path becomes the secondary directory
        // followed by /CheckIfRealImages/, and external is true.
        if (type >= 2) {
            result.path = externalstorage + "/CheckIfRealImages/";
            result.external = true;
        } else {
            result.path = internalstorage + "/CheckIfRealImages/";
            result.external = false;
        }


        File dir = new File(result.path);

        // If the folder cannot be created, the code tries the other volume once. When type is 2 or
        // more, it falls back to the primary path. Below 2, externalstorage is null, so the retry
        // uses the same path and, if it fails again, the status becomes WRITE_ON_STORAGE_FAIL.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                AvLogger.log("StorageService, Could not create folder " + result.path);

                if (type >= 2) {
                    result.path = internalstorage + "/CheckIfRealImages/";
                    result.external = false;
                } else if (externalstorage != null) {
                    result.path = externalstorage + "/CheckIfRealImages/";
                    result.external = true;
                }
                //create Folder on new storage
                dir = new File(result.path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        result.status = StorageStatus.WRITE_ON_STORAGE_FAIL;
                    }
                }
            }
        }


        AvLogger.log("StorageService, used storage: " + result.path);

        return result;
    }

    /**
     * Both values are cast to long before multiplying to avoid int overflow. Example: 4096-byte
     * blocks times 2,000,000 blocks is 8,192,000,000 bytes, and dividing by 1,048,576 gives 7812.
     */
    public long getTotalSpace(String file) {
        StatFs stat = new StatFs(file);
        return (long) stat.getBlockSize() * (long) stat.getBlockCount() / (1024 * 1024);
    }

}
