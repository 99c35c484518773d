/*
 * Chooses which entries of the storage root the cache clean task deletes. Only directories are
 * ever accepted: one in the ignored list is kept, and one whose name is not an installed package
 * is deleted. One named after an installed package is deleted only when every file it directly
 * holds is in the kept-file list, which includes an empty directory or one that cannot be listed.
 */
package com.galvera.Galvera.download;

import com.galvera.Galvera.device.DeviceInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

final class CacheCleanFilter implements FileFilter {

    final ImageDownloader.CacheCleanTask task;
    final List<String> ignoredDirectories;
    final List<String> keptFiles;

    CacheCleanFilter(ImageDownloader.CacheCleanTask theAsyncTask, List<String> theIgnoredDirectories, List<String> theKeptFiles) {
        task = theAsyncTask;
        ignoredDirectories = theIgnoredDirectories;
        keptFiles = theKeptFiles;
    }

    @Override
    public boolean accept(File path) {
        if (path.isDirectory()) {
            if (ignoredDirectories.contains(path.getName())) {
                return false;
            }
            if (!DeviceInfo.isPackageInstalled(path.getName())) {
                return true;
            } else {
                int otherFiles = 0;
                // Only direct children are counted, by name; subdirectories count as other files
                // unless their name is in the kept list.
                File[] files = path.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!keptFiles.contains(file.getName())) {
                            otherFiles++;
                        }
                    }
                }
                if (otherFiles == 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
