package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirario.ecampuspay.domain.LocalUserInfor;

import keys.KeyValueKeys.CardDataKey;
import util.AppConfig;
import util.StringUtils;

/** Key-value store of one user: SharedPreferences named after the gid (AppConfig.gid). */
public class DataStore {

    /**
     * Cached store; it is rebuilt when AppConfig.gid or the application context changes.
     */
    private static DataStore instance;

    private final Context app;
    private final String gid;
    private final SharedPreferences prefs;

    /**
     * Package-private so IdGenerator can open a gid's store whatever AppConfig.gid holds.
     */
    DataStore(Context context, String gid) {
        app = context.getApplicationContext();
        this.gid = gid;
        // One preferences file per gid keeps each user's data apart.
        prefs = app.getSharedPreferences(gid, Context.MODE_PRIVATE);
    }

    /** The store of AppConfig.gid, cached; null while AppConfig.gid is empty. */
    public static synchronized DataStore getInstance(Context context) {
        return getInstance(context, false);
    }

    /** With fresh, a new store of AppConfig.gid that is not cached. */
    public static synchronized DataStore getInstance(Context context, boolean fresh) {
        String gid = AppConfig.gid;
        if (StringUtils.isEmpty(gid)) {
            return null;
        }
        if (fresh) {
            return new DataStore(context, gid);
        }
        if (instance == null || !instance.gid.equals(gid) || instance.app != context.getApplicationContext()) {
            instance = new DataStore(context, gid);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        if (value == null) {
            // commit writes before it returns, so a read right after, even through a fresh store,
            // sees the change.
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, value).commit();
        }
    }

    /** The user with the stored gid, or null when none is stored. */
    public LocalUserInfor getUserInfo() {
        String storedGid = getString(CardDataKey.gid.toString());
        if (StringUtils.isEmpty(storedGid)) {
            return null;
        }
        // Only the gid is filled in.
        LocalUserInfor info = new LocalUserInfor();
        info.setGid(storedGid);
        return info;
    }
}
