/*
 * Checks how LatexMarkdownConverter simplifies LaTeX commands to symbols and cuts inline formulas
 * out of text into numbered placeholders. It also checks how MarkdownLatexRenderer shows an empty
 * formula in a TextView.
 */
package com.fenvorix.spk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.noties.jlatexmath.JLatexMathInitProvider;

/** How formulas in questions and AI answers are turned into text and formula entries. */
@RunWith(RobolectricTestRunner.class)
public class LatexMarkdownConverterTest {

    @Test
    public void aCommandThatBeginsWithAShorterOneGetsItsOwnSymbol() {
        // Each longer command must get its own symbol rather than a shorter command's symbol plus
        // leftover letters, so \leqslant gives ≤. The \bigg sizing is dropped, leaving (x).
        assertEquals("← → ↔ ≤ ≥ ··· ⊆ ⊇ (x)",
                LatexMarkdownConverter.simplifyLatex("\\leftarrow \\rightarrow \\leftrightarrow \\leqslant \\geqslant \\cdots \\subseteq \\supseteq \\bigg(x\\bigg)"));
        // The second converter, in app.image, must map \leqslant the same way.
        assertEquals("a ≤ b", app.image.LatexMarkdownConverter.convertLatexCommands("a \\leqslant b"));
    }

    @Test
    public void aPiecewiseFunctionInAnInlineFormulaStaysOneFormula() {
        LatexMarkdownConverter.ConversionResult result =
                LatexMarkdownConverter.convert("f(x)=$\\begin{cases}1 & x>0\\\\0 & x<0\\end{cases}$ 完");
        // The & and \\ of the cases block sit inside one $ pair, so the whole block becomes the
        // single placeholder {{LTX0}}, index 0 of formulas.
        assertEquals("f(x)={{LTX0}} 完", result.text);
        assertEquals(1, result.formulas.size());
    }

    @Test
    public void anEmptyInlineFormulaIsShownAsNothing() {
        // A $ $ holding only a space is replaced by nothing while the spaces around it stay, so
        // two spaces remain between the bars.
        assertEquals("| a |  |", LatexMarkdownConverter.convert("| a | $ $ |").text);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the formula library's provider, which the manifest declares, starts it
        Robolectric.setupContentProvider(JLatexMathInitProvider.class);
        TextView view = new TextView(activity);
        // Given an Activity as context, the renderer must show the same empty result: a $ $ b
        // becomes a, two spaces, then b.
        MarkdownLatexRenderer.getInstance(activity).renderMarkdown(view, "a $ $ b");
        assertEquals("a  b", view.getText().toString());
    }
}
