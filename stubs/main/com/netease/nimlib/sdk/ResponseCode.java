// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: result codes of SDK requests.
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    /** A bad account or token. */
    public static final int RES_EUNAUTHORIZED = 302;
    /** Not logged in, or the account may not do this. */
    public static final int RES_FORBIDDEN = 403;
    /** The team, member or session does not exist. */
    public static final int RES_ENONEXIST = 404;
    /** A bad argument. */
    public static final int RES_EPARAM = 414;
    /** Only the team's creator may do this. */
    public static final int RES_TEAM_ENACCESS = 802;
    /** The request threw; see the exception. */
    public static final int RES_EXCEPTION = 1000;

    private ResponseCode() {
    }
}
