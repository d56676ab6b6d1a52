package app.parser.block;

import org.commonmark.node.Block;
import org.commonmark.parser.InlineParser;

/**
 * Parser for a specific block node.
 */
public interface BlockParser {

    /**
     * @return true if the block can have child blocks, false otherwise
     */
    boolean isContainer();

    /**
     * @return true if lines can be lazy continuation lines
     */
    boolean canHaveLazyContinuationLines();

    /**
     * @param block the potential child block
     * @return true if the passed in block can be a child of this block
     */
    boolean canContain(Block block);

    /**
     * @return the block for this block parser
     */
    Block getBlock();

    /**
     * Try to continue matching blocks from a new line.
     *
     * @param state next parser state
     * @return a result object that can be used to advance the block parser, if this block can continue
     */
    BlockContinue tryContinue(ParserState state);

    /**
     * Add a line to a block that can accept lines.
     *
     * @param line the line to add
     */
    void addLine(CharSequence line);

    /**
     * Ends this block. A null BlockContinue from tryContinue, as returned by BlockContinue.none(),
     * means the block cannot take the new line.
     */
    void closeBlock();

    /**
     * Parse the inline content for this block.
     *
     * @param inlineParser the inline parser to use
     */
    void parseInlines(InlineParser inlineParser);

}
