package ir.cydelor.jahadi;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ir.cydelor.jahadi";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.4";
}
