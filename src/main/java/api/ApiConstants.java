package api;

/**
 * The course service's app id and the key pair that signs its requests. The keys are fetched at start
 * (AuthConfigClient "gankao_key") and stay empty until then.
 */
public class ApiConstants {

    public static final String APP_ID = "YOUR_GANKAO_APP_ID";

    public static String apiKeyId = "";

    public static String apiKeySecret = "";
}
