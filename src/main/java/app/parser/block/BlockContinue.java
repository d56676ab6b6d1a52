/*
 * Static factories that say how a block continues on a new line. The result can carry a target
 * index or column, with -1 marking the unused one, or mark the block finished. null means the
 * block does not continue.
 */
package app.parser.block;

import internal.BlockContinueImpl;

public class BlockContinue {

    public static BlockContinue atIndex(int newIndex) {
        return new BlockContinueImpl(newIndex, -1, false);
    }

    public static BlockContinue atColumn(int newColumn) {
        return new BlockContinueImpl(-1, newColumn, false);
    }

    public static BlockContinue none() {
        return null;
    }

    public static BlockContinue finished() {
        return new BlockContinueImpl(-1, -1, true);
    }

}
