package store;

import android.content.Context;
import android.content.SharedPreferences;

import keys.KeyValueKeys.CardDataKey;

import java.util.UUID;

/** The device's gid, kept in app-wide preferences; made on first use, replaced by the one login returns. */
public class IdGenerator {

    private final Context context;
    private final SharedPreferences prefs;

    public IdGenerator(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public String getGid() {
        String gid = prefs.getString("gid", null);
        if (gid == null) {
            // A random UUID without dashes: 32 hex characters.
            gid = UUID.randomUUID().toString().replace("-", "");
            setGid(gid);
            // Also saved in the new gid's own store, so DataStore.getUserInfo finds a user there.
            new DataStore(context, gid).putString(CardDataKey.gid.toString(), gid);
        }
        return gid;
    }

    /**
     * Leaves AppConfig.gid unchanged.
     */
    public void setGid(String gid) {
        prefs.edit().putString("gid", gid).commit();
    }
}
