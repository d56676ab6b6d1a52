/*
 * Emphasis delimiter processor for the underscore, reusing every EmphasisDelimiter rule.
 */
package text.emphasis2;

public class UnderscoreDelimiter extends EmphasisDelimiter {

    public UnderscoreDelimiter() {
        super('_');
    }

}
