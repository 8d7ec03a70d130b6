package vkeyrequest;

import java.io.Serializable;

/** Stand-in for the RPC framework's StaticDataRequest (not served): a declaration only, no caller fills it. */
public class StaticDataRequest implements Serializable {
}
