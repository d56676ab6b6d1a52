package internal;

import app.parser.block.BlockContinue;

/**
 * The result that BlockContinue's factories return: where the line continues, or that the block is finished.
 */
public class BlockContinueImpl extends BlockContinue {

    public final int newIndex;
    public final int newColumn;
    public final boolean finished;

    public BlockContinueImpl(int newIndex, int newColumn, boolean finished) {
        this.newIndex = newIndex;
        this.newColumn = newColumn;
        this.finished = finished;
    }
}
