package app.parser.block;

/**
 * Current state, used by {@link BlockParserFactory} to determine whether a block can start.
 */
public interface ParserState {

    /**
     * getIndex and getNextNonSpaceIndex are 0-based offsets into this line.
     */
    CharSequence getLine();

    /**
     * @return current index (0-based) within the line
     */
    int getIndex();

    /**
     * @return index (0-based) of the next non-space character
     */
    int getNextNonSpaceIndex();

    /**
     * Current column in the line.
     */
    int getColumn();

    int getIndent();

    /**
     * @return true if the rest of this line is blank
     */
    boolean isBlank();

    /**
     * @return the active block parser
     */
    BlockParser getActiveBlockParser();

}
