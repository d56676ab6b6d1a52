package text.emphasis;

import org.commonmark.node.Text;

/**
 * Processor for one kind of delimited inline construct.
 */
public interface DelimiterProcessor {

    /**
     * Get the opening delimiter character.
     */
    char getOpeningCharacter();

    /**
     * Get the closing delimiter character.
     */
    char getClosingCharacter();

    /**
     * Minimum number of delimiter characters required.
     */
    int getMinLength();

    /**
     * Determine how many delimiters of the opener and closer runs should be used.
     *
     * @param opener the opening delimiter run
     * @param closer the closing delimiter run
     * @return how many delimiters should be consumed
     */
    int getDelimiterUse(DelimiterRun opener, DelimiterRun closer);

    /**
     * Process the delimiter nodes that have been found.
     *
     * @param opener       the opening node
     * @param closer       the closing node
     * @param delimiterUse the number of delimiters that are used
     */
    void process(Text opener, Text closer, int delimiterUse);
}
