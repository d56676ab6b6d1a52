package text.emphasis2;

import org.commonmark.node.Emphasis;
import org.commonmark.node.Node;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;

import text.emphasis.DelimiterProcessor;
import text.emphasis.DelimiterRun;

public abstract class EmphasisDelimiter implements DelimiterProcessor {

    /**
     * The same character both opens and closes.
     */
    public final char delimiter;

    public EmphasisDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public char getOpeningCharacter() {
        return delimiter;
    }

    @Override
    public char getClosingCharacter() {
        return delimiter;
    }

    /**
     * A run of one character is enough to form emphasis.
     */
    @Override
    public int getMinLength() {
        return 1;
    }

    @Override
    public int getDelimiterUse(DelimiterRun opener, DelimiterRun closer) {
        // "multiple of 3" rule for internal delimiter runs
        if ((opener.canClose() || closer.canOpen()) && closer.originalLength() % 3 != 0 && (opener.originalLength() + closer.originalLength()) % 3 == 0) {
            return 0;
        }

        // calculate actual number of delimiters used from this closer
        if (opener.length() >= 2 && closer.length() >= 2) {
            // both opener and closer have 2 or more, use exactly 2
            return 2;
        } else {
            // one of them has a single char (either open or close), use 1
            return 1;
        }
    }

    @Override
    public void process(Text opener, Text closer, int delimiterUseCount) {
        // Used as the node's delimiter text. Strong emphasis doubles it, e.g. "**".
        String delimiterOriginal = String.valueOf(getOpeningCharacter());

        // wraps the nodes between opener and closer: one delimiter gives
        // emphasis, two give strong emphasis
        Node tmp;
        // Any count other than 1 is treated as strong emphasis.
        if (delimiterUseCount == 1) {
            tmp = new Emphasis(delimiterOriginal);
        } else {
            tmp = new StrongEmphasis(delimiterOriginal + delimiterOriginal);
        }
        Node current = opener.getNext();
        Node next;
        while (current != null && current != closer) {
            // Read next before current is moved into tmp.
            next = current.getNext();
            tmp.appendChild(current);

            current = next;
        }
        // The wrapper goes directly after opener, holding every node that lay strictly between
        // opener and closer.
        opener.insertAfter(tmp);
    }

}
