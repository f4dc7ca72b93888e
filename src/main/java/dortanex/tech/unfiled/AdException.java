/*
 * Carries an ad error as a plain object rather than a thrown exception: an integer code, a
 * message, an optional cause description and a map of extra details. Each constructor records the
 * current thread's stack trace, so getStackTrace shows where the error object was built. Code
 * lists the known code values, and getDescription turns a code into the matching fixed text from
 * Description. The adapter's mapError reads the same codes.
 */
package dortanex.tech.unfiled;

import java.util.HashMap;

/**
 * Class describes a reason of error
 */
public class AdException {

    /**
     * Error code for simplified identification
     */
    private final int code;

    /**
     * Error text string
     */
    private final String message;

    /**
     * Description of error caused
     * Useful for debugging
     */
    private String caused;

    /**
     * Additional information of error
     */
    private final HashMap<String, Object> externalInfo;

    /**
     * Current thread stack trace
     */
    private final StackTraceElement[] stackTrace;

    /**
     * Constructors without a message store an empty string, and those without a map create an
     * empty one, so getMessage and getExternalInfo do not return null through these paths.
     */
    public AdException(int code) {
        this.code = code;
        this.message = "";
        this.externalInfo = new HashMap<>();

        // The captured array begins with frames for the stack-walk call and this constructor
        // itself, ahead of the code that created the error.
        stackTrace = Thread.currentThread().getStackTrace();
    }

    public AdException(int code, String message) {
        this.code = code;
        this.message = message;
        this.externalInfo = new HashMap<>();

        stackTrace = Thread.currentThread().getStackTrace();
    }

    public AdException(int code, HashMap<String, Object> externalInfo) {
        this.code = code;
        this.message = "";
        // The caller's map is stored as given, so later changes by either side show through
        // getExternalInfo.
        this.externalInfo = externalInfo;

        stackTrace = Thread.currentThread().getStackTrace();
    }

    public AdException(int code, String message, HashMap<String, Object> externalInfo) {
        this.code = code;
        this.message = message;
        this.externalInfo = externalInfo;

        stackTrace = Thread.currentThread().getStackTrace();

        new Exception().printStackTrace();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * caused is the only field that can change after construction, and it stays null until
     * setCaused is called.
     */
    public String getCaused() {
        return caused;
    }

    public void setCaused(String caused) {
        this.caused = caused;
    }

    public HashMap<String, Object> getExternalInfo() {
        return externalInfo;
    }

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    /**
     * Codes without a case, such as 5, fall to the default and get the UNKNOWN_ERROR text, the
     * same text code 0 gets.
     */
    public String getDescription() {
        switch (code) {
            case Code.INTERNAL_ERROR:
                return Description.INTERNAL_ERROR;
            case Code.SERVER_ERROR:
                return Description.SERVER_ERROR;
            case Code.TIMEOUT_ERROR:
                return Description.TIMEOUT_ERROR;
            case Code.NO_CONTENT_ERROR:
                return Description.NO_CONTENT_ERROR;
            case Code.INCORRECT_AD_UNIT_ERROR:
                return Description.INCORRECT_AD_UNIT_ERROR;
            case Code.AUTH_ERROR:
                return Description.AUTH_ERROR;
            case Code.DEPRECATED_ERROR:
                return Description.DEPRECATED_ERROR;
            case Code.NOT_IMPLEMENTED_ERROR:
                return Description.NOT_IMPLEMENTED_ERROR;
            default:
                return Description.UNKNOWN_ERROR;
        }
    }

    /**
     * getDescription here and the adapter's mapError both match on these values, and each handles
     * a code missing from this list through its default branch.
     */
    public static final class Code {

        public static final int UNKNOWN_ERROR = 0;
        public static final int INTERNAL_ERROR = 1;
        public static final int SERVER_ERROR = 2;
        public static final int TIMEOUT_ERROR = 3;
        public static final int NO_CONTENT_ERROR = 4;
        public static final int INCORRECT_AD_UNIT_ERROR = 6;
        public static final int AUTH_ERROR = 7;
        public static final int DEPRECATED_ERROR = 8;
        public static final int NOT_IMPLEMENTED_ERROR = 9;

    }

    /**
     * Each string pairs with the Code constant of the same name through getDescription.
     */
    public static final class Description {

        public static final String UNKNOWN_ERROR = "Unknown error occurred. Please contact support.";
        public static final String INTERNAL_ERROR = "An error has occurred in the operation of the SDK.";
        public static final String SERVER_ERROR = "An error occurred while connecting to the server.";
        public static final String TIMEOUT_ERROR = "A timeout error has occurred. Check internet connection.";
        public static final String NO_CONTENT_ERROR = "No content. Ad was not filled.";
        public static final String INCORRECT_AD_UNIT_ERROR = "Incorrect ad unit error has occurred.";
        public static final String AUTH_ERROR = "An error while auth has occurred.";
        public static final String DEPRECATED_ERROR = "Deprecated module error has occurred. Please update dependencies in build.gradle.";
        public static final String NOT_IMPLEMENTED_ERROR = "Method is not implemented.";

    }
}
