package ads;

/**
 * Code ids of the splash ad slots; one is picked at random per load.
 */
public class AdCodeIds {

    public static final String[] splashCodeIds = {"YOUR_SPLASH_CODE_ID"};
}
