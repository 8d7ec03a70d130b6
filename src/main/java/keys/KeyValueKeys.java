package keys;

/** Keys of the key-value store; the stored key is the constant's name. */
public class KeyValueKeys {

    /**
     * Renaming a constant renames its stored key, so values saved under the old name become
     * unreadable.
     */
    public enum AppDataKey { deviceToken, remoteVersion, schoolURL }

    public enum CardDataKey { gid, userid, username, uid, secretkey, rsapbulic, schoolcode, phone, bankcardcnt, bankcardflag, schoolcardcnt }

    public enum CardPropKey { schoolcollege, timelimit, daylimit, custtype }

    public enum UserProfileKey { sex, schoolcollege, schoolprofessional, schoolclass, email }
}
