package stub.sdk;

/**
 * Result codes of the SDK stand-in's logins and licence states, as the Java side handles them
 * (AccountManagerActivity's and LoginPresenterImpl's switch on LoginResultModel.ret): 0 success,
 * -101 wrong password (Pbx.LOGIN_WRONG_PASSWORD: the stored password is cleared), 404 no such
 * account, 405 login not allowed, 407 blocked after too many wrong passwords; a PBX that doesn't
 * answer gives a code none of those cases name, so it falls to their default branch, which tells
 * "no network" from a server error.
 */
public final class LoginCodes {
    /** No PBX answers at the address (and port) the login named. */
    public static final int UNREACHABLE = 503;
    /** The request itself is empty or malformed. */
    public static final int BAD_REQUEST = 400;

    /** Licence states the stand-in reports: never granted. */
    public static final String PHONEBOOK_NOT_GRANTED = "disable";
    public static final String MESSAGE_LICENSE_NOT_GRANTED = "unused";

    private LoginCodes() {
    }
}
