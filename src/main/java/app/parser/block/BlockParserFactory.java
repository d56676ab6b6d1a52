/*
 * Lets a factory try starting a block from the current parser state.
 */
package app.parser.block;

public interface BlockParserFactory {

    BlockStart tryStart(ParserState state, MatchedBlockParser matchedBlockParser);

}
