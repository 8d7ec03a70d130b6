package vkeyresult;

import java.io.Serializable;

/** Stand-in for the RPC framework's StaticDataResult (not served): a declaration only, no caller fills it. */
public class StaticDataResult implements Serializable {
}
