/*
 * Derives storage volume roots from the app's per-volume external files dirs, then filters them by
 * mount state. getPaths builds on getVolumePaths, so both keep the order that getExternalFilesDirs
 * returns.
 */
package com.lanmera.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volume paths, the primary volume first.
 */
public class StoragePaths {

    /** Every storage volume the app can see, first one first. */
    public static List<String> getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // One app files dir per volume; the volume's path is the part before "/Android/data/".
        File[] dirs = context.getExternalFilesDirs(null);
        // Returns an empty list rather than null, so callers can always iterate.
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            // An entry is null for a volume that is not available right now, so that entry is
            // skipped.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            // For example "/storage/emulated/0/Android/data/pkg/files" gives
            // "/storage/emulated/0". A path without the marker, or one that starts with it, is
            // kept whole.
            paths.add(end > 0 ? path.substring(0, end) : path);
        }
        return paths;
    }

    /** The volumes that are mounted now, first one first. */
    public static List<String> getPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (String path : getVolumePaths(context)) {
            // Asks for the state of that path's volume; unmounted and read-only volumes are both
            // left out.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(path)))) {
                paths.add(path);
            }
        }
        return paths;
    }
}
