package util;

import android.content.Context;

import java.io.File;

/** Files in the app's files dir; the screens that host them call init first. */
public class AppFiles {

    private static File dir;

    public static void init(Context context) {
        dir = context.getApplicationContext().getFilesDir();
    }

    public static File getFile(String name) {
        // Null until init has run.
        return dir == null ? null : new File(dir, name);
    }

    public static File getUserFile(String gid, String name) {
        // gid "g1" and name "cache" give the file "g1_cache".
        return getFile(gid + "_" + name);
    }
}
