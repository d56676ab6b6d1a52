/*
 * Emphasis delimiter processor for the asterisk, reusing every EmphasisDelimiter rule.
 */
package text.emphasis2;

public class AsteriskDelimiter extends EmphasisDelimiter {

    public AsteriskDelimiter() {
        super('*');
    }

}
