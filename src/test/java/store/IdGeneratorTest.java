/*
 * Clears AppConfig.gid and checks that IdGenerator makes a non-empty gid and that a second
 * instance on the same context returns the same one. DataStore.getInstance returns null while
 * AppConfig.gid is null, and once it is set the store holds the gid under the CardDataKey.gid key.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import keys.KeyValueKeys.CardDataKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import util.AppConfig;
import util.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class IdGeneratorTest {

    @Test
    public void firstRunMakesKeepsAndStoresGid() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.gid = null;
        String gid = new IdGenerator(context).getGid();
        assertFalse(StringUtils.isEmpty(gid));
        assertEquals(gid, new IdGenerator(context).getGid());
        assertNull(DataStore.getInstance(context));
        AppConfig.gid = gid;
        assertEquals(gid, DataStore.getInstance(context).getString(CardDataKey.gid.toString()));
    }
}
