/*
 * Holds the account server's request paths and reads its base address from a system property at
 * every call, so the address can change between requests. ApiRequest puts this base in front of
 * every path.
 */
package account.manager;

/**
 * The account server's API paths and its address. The address is read, at each request, from the
 * system property account.server.url; the code names no address, so the default is a plain one.
 */
public class AccountApiConst {
    public static final String SERVER_URL_PROPERTY = "account.server.url";

    /** True: tokens are checked with TOKEN_VALID_API and answered as partnerOpenid/openToken. */
    public static boolean NEW_API_ENABLED = true;

    public static final String TOKEN_VALID_API = "/account/token/valid";
    public static final String ACCESS_TOKEN_API = "/account/user/accesstoken";
    public static final String VIVO_TOKEN_API = "/account/user/vivotoken";
    public static final String USER_INFO_API = "/account/user/info";
    public static final String USER_PHOTO_API = "/account/user/photo";
    public static final String VERIFY_PASSWORD_API = "/account/password/verify";
    public static final String VERIFY_PASSWORD_TOKEN_API = "/account/password/token";

    public static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "https://localhost");
    }
}
