/*
 * Gives block factories the matched parser and the current line.
 */
package app.parser.block;

public interface MatchedBlockParser {

    BlockParser getActiveBlockParser();

    CharSequence getLine();

}
