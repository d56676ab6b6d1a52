package app.parser.block;

import internal.BlockStartImpl;

public abstract class BlockStart {

    /**
     * Null stands for "no block starts", so results must be null-checked.
     */
    public static BlockStart none() {
        return null;
    }

    public static BlockStart of(BlockParser... parsers) {
        return new BlockStartImpl(parsers);
    }

    /**
     * Sets the input index where the block starts.
     */
    public abstract BlockStart atIndex(int index);

    /**
     * Set the column of the input to be at the specified column when the block starts.
     */
    public abstract BlockStart atColumn(int column);

    /**
     * Set the input to be at the end of the line when the block starts.
     */
    public abstract BlockStart atEnd();

}
