package stubserver;

/**
 * Part of the stand-in for the app's server (dxxt/api.php), see {@link AppServer}. A refused
 * request: AppServer answers it with {"code":code,"msg":msg} (code never 0).
 */
public class ApiException extends RuntimeException {

    /** An action refused for a reason of its own (wrong password, not a friend, ...). */
    public static final int FAILED = 1;
    /** A list (or page) without rows: msg "暂无数据". */
    public static final int NO_DATA = 2;
    /** No sid, or a sid that no login gave out. */
    public static final int NOT_LOGGED_IN = 3;
    /** A request parameter is missing or names nothing that exists. */
    public static final int BAD_PARAM = 4;
    /** No action of that _C/_A. */
    public static final int NO_ACTION = 5;

    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static ApiException noData() {
        return new ApiException(NO_DATA, "暂无数据");
    }
}
