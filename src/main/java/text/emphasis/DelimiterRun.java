package text.emphasis;

/**
 * Delimiter run for extensions, see {@link DelimiterProcessor}.
 */
public interface DelimiterRun {

    /**
     * Whether this run can open
     */
    boolean canOpen();

    /**
     * Whether this run can close
     */
    boolean canClose();

    /**
     * The number of delimiter characters in this run.
     */
    int length();

    /**
     * The number of characters this run had originally, before any were used.
     */
    int originalLength();
}
