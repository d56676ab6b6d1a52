package internal;

import app.parser.block.BlockParser;
import app.parser.block.BlockStart;

/**
 * The result that BlockStart.of returns: the parsers of the new blocks and where the line continues.
 */
public class BlockStartImpl extends BlockStart {

    public final BlockParser[] blockParsers;
    public int newIndex = -1;
    public int newColumn = -1;
    public boolean atEnd = false;

    public BlockStartImpl(BlockParser... blockParsers) {
        this.blockParsers = blockParsers;
    }

    @Override
    public BlockStart atIndex(int newIndex) {
        this.newIndex = newIndex;
        return this;
    }

    @Override
    public BlockStart atColumn(int newColumn) {
        this.newColumn = newColumn;
        return this;
    }

    @Override
    public BlockStart atEnd() {
        this.atEnd = true;
        return this;
    }
}
