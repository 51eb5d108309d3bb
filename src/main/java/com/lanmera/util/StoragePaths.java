package com.lanmera.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

    public static List<String> getPaths(Context context) {
        return getVolumePaths(context);
    }

    /** The device's storage volume paths, the primary one first. */
    public static List<String> getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            paths.add(end > 0 ? path.substring(0, end) : path);
        }
        return paths;
    }
}
