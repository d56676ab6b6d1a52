/*
 * Flattens LaTeX inside text into plain readable Markdown through a fixed pipeline run by
 * convertLatexToMarkdown. Math delimiters are removed first, then \boxed wrappers. Known commands
 * then become Unicode symbols or ASCII forms, and any remaining command names are dropped.
 * Leftover braces turn into parentheses, and finally lines are rewritten for Markdown hard breaks
 * and long blank runs are collapsed. Every step is a regex or character pass over the whole
 * string, so order matters: command patterns need their literal braces, so brace conversion comes
 * after them, and within convertLatexCommands longer names are handled before names that are their
 * prefixes.
 */
package app.image;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Latex内容转换成Markdown的工具类
 */
public class LatexMarkdownConverter {

    /**
     * 移除数学分隔符
     */
    public static String stripMathDelimiters(String text) {
        // $$…$$ and \[…\] use [\s\S] so they may span lines, while \(…\) uses . and must sit on
        // one line. All three are lazy, so "$$a$$ b $$c$$" becomes "a b c".
        return text.replaceAll("\\$\\$([\\s\\S]+?)\\$\\$", "$1").replaceAll("\\\\\\[([\\s\\S]+?)\\\\\\]", "$1")
                .replaceAll("\\\\\\((.+?)\\\\\\)", "$1");
    }

    /**
     * 移除 \boxed{} 命令 支持一层嵌套大括号
     */
    public static String unwrapBoxedMath(String text) {
        // 支持一层嵌套大括号，如 \boxed{\frac{a}{b}}
        text = text.replaceAll("\\\\boxed\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}", "$1");
        // 再次处理剩余的简单情况
        return text.replaceAll("\\\\boxed\\{([^{}]*)\\}", "$1");
    }

    /**
     * Null or empty input returns "". Example: "$\frac{1}{2}$" loses its $ pair in
     * unwrapInlineMath and becomes "(1)/(2)" in convertLatexCommands.
     */
    public static String convertLatexToMarkdown(String text) {
        if (TextUtils.isEmpty(text)) return "";
        // 移除 $$ \[ \] \( \) 分隔符
        text = stripMathDelimiters(text);
        // Runs after the $$ pass; otherwise "$$x$$" would match as "$" + "$x" + "$" and leave a
        // stray $.
        text = unwrapInlineMath(text);
        text = unwrapBoxedMath(text);
        // Must precede convertBracesToParens, because every command pattern here needs its literal
        // { } braces.
        text = convertLatexCommands(text);
        // 将 latex 如：{ } 的大括号转换成 ( )
        text = convertBracesToParens(text);
        // 调整 Markdown 换行
        text = fixMarkdownLineBreaks(text);
        text = collapseBlankLines(text);
        return text;
    }

    public static String collapseBlankLines(String text) {
        // Four or more newlines become three. For example, two blank lines between "a" and "b"
        // come out of fixMarkdownLineBreaks as "a  " plus five newlines, and this pass cuts them
        // to three.
        return text.replaceAll("\\n{4,}", "\n\n\n");
    }

    public static String unwrapInlineMath(String text) {
        // The lookbehinds skip an escaped \$ at either end. The .+? needs at least one character
        // and never crosses a newline, so "$$" alone or a $ pair split across lines is left as is.
        Pattern pattern = Pattern.compile("(?<!\\\\)\\$(.+?)(?<!\\\\)\\$");
        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement copies $ and \ inside the math literally instead of reading them as
            // group references.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group(1)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * 步骤1：转换 \command{ 为 \command(
     * <p>
     * 步骤2：将最外层的 { } 转换为 ( )，保留嵌套的花括号
     */
    public static String convertBracesToParens(String text) {
        // 步骤1：转换 \command{ 为 \command(
        Pattern commandBraceStart = Pattern.compile("\\\\[a-zA-Z]+\\{");
        Matcher matcher = commandBraceStart.matcher(text);
        StringBuffer tempBuffer = new StringBuffer();
        while (matcher.find()) {
            String match = matcher.group();
            // Only the brace right after the command name changes; its matching closing brace is
            // handled by the depth scan below.
            String replacement = match.replace("{", "(");
            matcher.appendReplacement(tempBuffer, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(tempBuffer);
        text = tempBuffer.toString();
        // 步骤2：将最外层的 { } 转换为 ( )
        StringBuilder builder = new StringBuilder();
        // depth counts the open braces seen. Only braces at depth 1 become parentheses, and deeper
        // ones are kept, so "{a{b}c}" becomes "(a{b}c)". A '}' at depth 0 passes through
        // unchanged.
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
                if (depth == 1) {
                    builder.append('(');
                } else {
                    // 保留嵌套的花括号
                    builder.append(c);
                }
            } else if (c == '}') {
                if (depth > 0) {
                    if (depth == 1) {
                        builder.append(')');
                    } else {
                        builder.append(c);
                    }
                    depth--;
                } else {
                    builder.append(c);
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * 注意：{}、\、$ 是特殊字符，需要分组符号或者反斜杠转义才能输出
     *
     * @return 转换后的文本
     */
    public static String convertLatexCommands(String text) {
        // Matches only when neither argument contains braces, and each pattern runs once. In
        // "\frac{\sqrt{x}}{2}" the frac pattern fails, sqrt then gives √(x), and the leftover
        // \frac is stripped at the end, leaving "(√(x))(2)" after brace conversion.
        text = text.replaceAll("\\\\frac\\{([^{}]*)\\}\\{([^{}]*)\\}", "($1)/($2)");
        text = text.replaceAll("\\\\dfrac\\{([^{}]*)\\}\\{([^{}]*)\\}", "($1)/($2)");
        text = text.replaceAll("\\\\tfrac\\{([^{}]*)\\}\\{([^{}]*)\\}", "($1)/($2)");
        // Example: "\sqrt[3]{x}" becomes "x开3次方"; this must run before the plain \sqrt rule.
        text = text.replaceAll("\\\\sqrt\\[(\\d+)\\]\\{([^{}]*)\\}", "$2开$1次方");
        text = text.replaceAll("\\\\sqrt\\{([^{}]*)\\}", "√($1)");
        text = text.replaceAll("\\\\overline\\{([^{}]*)\\}", "$1上方横线");
        text = text.replaceAll("\\\\underline\\{([^{}]*)\\}", "$1下方横线");
        // The hat, bar and dot rules append a combining mark (U+0302, U+0304, U+0307) after the
        // argument text.
        text = text.replaceAll("\\\\hat\\{([^{}]*)\\}", "$1\u0302");
        text = text.replaceAll("\\\\vec\\{([^{}]*)\\}", "$1→");
        text = text.replaceAll("\\\\bar\\{([^{}]*)\\}", "$1\u0304");
        text = text.replaceAll("\\\\dot\\{([^{}]*)\\}", "$1\u0307");
        text = text.replaceAll("\\\\text\\{([^{}]*)\\}", "$1");
        text = text.replaceAll("\\\\textbf\\{([^{}]*)\\}", "$1");
        text = text.replaceAll("\\\\mathrm\\{([^{}]*)\\}", "$1");
        text = text.replaceAll("\\\\mathbf\\{([^{}]*)\\}", "$1");
        text = text.replaceAll("\\\\mathbb\\{([^{}]*)\\}", "$1");
        text = text.replaceAll("\\\\mathcal\\{([^{}]*)\\}", "$1");
        text = text.replaceAll("\\\\boldsymbol\\{([^{}]*)\\}", "$1");
        // 箭头需在移除 \left、\right 之前处理
        text = text.replaceAll("\\\\rightarrow", "→");
        text = text.replaceAll("\\\\leftarrow", "←");
        text = text.replaceAll("\\\\leftrightarrow", "↔");
        text = text.replaceAll("\\\\left\\s*", "");
        text = text.replaceAll("\\\\right\\s*", "");
        text = text.replaceAll("\\\\bigg\\s*", "");
        text = text.replaceAll("\\\\Bigg\\s*", "");
        text = text.replaceAll("\\\\big\\s*", "");
        text = text.replaceAll("\\\\Big\\s*", "");
        text = text.replaceAll("\\\\begin\\{[^}]*\\}", "");
        text = text.replaceAll("\\\\end\\{[^}]*\\}", "");
        text = text.replaceAll("\\\\quad", "  ");
        text = text.replaceAll("\\\\qquad", "    ");
        text = text.replaceAll("\\\\,", " ");
        text = text.replaceAll("\\\\;", " ");
        text = text.replaceAll("\\\\!", "");
        text = text.replaceAll("\\\\:", " ");
        text = text.replaceAll("\\\\times", "×");
        text = text.replaceAll("\\\\div", "÷");
        text = text.replaceAll("\\\\pm", "±");
        text = text.replaceAll("\\\\mp", "∓");
        text = text.replaceAll("\\\\neq", "≠");
        // The optional "slant" group maps \leqslant and \geqslant to the same symbols.
        text = text.replaceAll("\\\\leq(?:slant)?", "≤");
        text = text.replaceAll("\\\\geq(?:slant)?", "≥");
        text = text.replaceAll("\\\\approx", "≈");
        text = text.replaceAll("\\\\equiv", "≡");
        text = text.replaceAll("\\\\sim", "~");
        text = text.replaceAll("\\\\propto", "∝");
        text = text.replaceAll("\\\\ll", "≪");
        text = text.replaceAll("\\\\gg", "≫");
        text = text.replaceAll("\\\\infty", "∞");
        text = text.replaceAll("\\\\angle", "∠");
        text = text.replaceAll("\\\\perp", "⊥");
        text = text.replaceAll("\\\\parallel", "∥");
        // \cdots must come before \cdot, or it would become "·s".
        text = text.replaceAll("\\\\cdots", "···");
        text = text.replaceAll("\\\\cdot", "·");
        text = text.replaceAll("\\\\ldots", "...");
        text = text.replaceAll("\\\\vdots", "⋮");
        text = text.replaceAll("\\\\ddots", "⋱");
        text = text.replaceAll("\\\\Rightarrow", "⇒");
        text = text.replaceAll("\\\\Leftarrow", "⇐");
        text = text.replaceAll("\\\\Leftrightarrow", "⇔");
        text = text.replaceAll("\\\\uparrow", "↑");
        text = text.replaceAll("\\\\downarrow", "↓");
        // A LaTeX row break "\\" and the whitespace after it become one newline, e.g. "a \\ b"
        // becomes "a \nb".
        text = text.replaceAll("\\\\\\\\\\s*", "\n");
        text = text.replaceAll("\\\\\\\\", "\n");
        text = text.replaceAll("\\\\cr\\s*", "\n");
        text = text.replaceAll("\\\\alpha", "α");
        text = text.replaceAll("\\\\beta", "β");
        text = text.replaceAll("\\\\gamma", "γ");
        text = text.replaceAll("\\\\delta", "δ");
        text = text.replaceAll("\\\\epsilon", "ε");
        text = text.replaceAll("\\\\varepsilon", "ε");
        text = text.replaceAll("\\\\zeta", "ζ");
        text = text.replaceAll("\\\\eta", "η");
        text = text.replaceAll("\\\\theta", "θ");
        text = text.replaceAll("\\\\iota", "ι");
        text = text.replaceAll("\\\\kappa", "κ");
        text = text.replaceAll("\\\\lambda", "λ");
        text = text.replaceAll("\\\\mu", "μ");
        text = text.replaceAll("\\\\nu", "ν");
        text = text.replaceAll("\\\\xi", "ξ");
        text = text.replaceAll("\\\\pi", "π");
        text = text.replaceAll("\\\\rho", "ρ");
        text = text.replaceAll("\\\\sigma", "σ");
        text = text.replaceAll("\\\\tau", "τ");
        text = text.replaceAll("\\\\upsilon", "υ");
        text = text.replaceAll("\\\\phi", "φ");
        text = text.replaceAll("\\\\varphi", "φ");
        text = text.replaceAll("\\\\chi", "χ");
        text = text.replaceAll("\\\\psi", "ψ");
        text = text.replaceAll("\\\\omega", "ω");
        text = text.replaceAll("\\\\Gamma", "Γ");
        text = text.replaceAll("\\\\Delta", "Δ");
        text = text.replaceAll("\\\\Theta", "Θ");
        text = text.replaceAll("\\\\Lambda", "Λ");
        text = text.replaceAll("\\\\Xi", "Ξ");
        text = text.replaceAll("\\\\Pi", "Π");
        text = text.replaceAll("\\\\Sigma", "Σ");
        text = text.replaceAll("\\\\Phi", "Φ");
        text = text.replaceAll("\\\\Psi", "Ψ");
        text = text.replaceAll("\\\\Omega", "Ω");
        text = text.replaceAll("\\\\sum", "∑");
        text = text.replaceAll("\\\\prod", "∏");
        text = text.replaceAll("\\\\int", "∫");
        text = text.replaceAll("\\\\iint", "∬");
        text = text.replaceAll("\\\\iiint", "∭");
        text = text.replaceAll("\\\\oint", "∮");
        text = text.replaceAll("\\\\partial", "∂");
        text = text.replaceAll("\\\\nabla", "∇");
        // Runs after \infty and \int so that those names are not read as \in plus trailing
        // letters.
        text = text.replaceAll("\\\\in", "∈");
        text = text.replaceAll("\\\\notin", "∉");
        // The ⊆ and ⊇ forms come before \subset and \supset, which are their prefixes.
        text = text.replaceAll("\\\\subseteq", "⊆");
        text = text.replaceAll("\\\\supseteq", "⊇");
        text = text.replaceAll("\\\\subset", "⊂");
        text = text.replaceAll("\\\\supset", "⊃");
        text = text.replaceAll("\\\\cup", "∪");
        text = text.replaceAll("\\\\cap", "∩");
        text = text.replaceAll("\\\\emptyset", "∅");
        text = text.replaceAll("\\\\varnothing", "∅");
        text = text.replaceAll("\\\\forall", "∀");
        text = text.replaceAll("\\\\exists", "∃");
        text = text.replaceAll("\\\\neg", "¬");
        text = text.replaceAll("\\\\wedge", "∧");
        text = text.replaceAll("\\\\vee", "∨");
        text = text.replaceAll("\\\\circ", "°");
        text = text.replaceAll("\\\\%", "%");
        text = text.replaceAll("\\\\#", "#");
        text = text.replaceAll("\\\\&", "&");
        // The replacement "\$" emits a literal dollar sign rather than a group reference.
        text = text.replaceAll("\\\\\\$", "\\$");
        text = text.replaceAll("\\\\_", "_");
        // Drops any command still left, so this must stay last. Its braces remain for
        // convertBracesToParens, e.g. "\operatorname{sin}" becomes "{sin}" and then "(sin)".
        text = text.replaceAll("\\\\[a-zA-Z]+", "");
        return text;
    }

    /**
     * 调整 Markdown 换行：普通行末尾追加两个空格以保留换行，块级元素前后加空行
     *
     * @param text 待处理的文本
     * @return 处理后的文本
     */
    public static String fixMarkdownLineBreaks(String text) {
        // The limit −1 keeps trailing empty strings, so a final newline survives as an empty last
        // element that is appended unchanged.
        String[] lines = text.split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String trimmed = line.trim();
            boolean isLast = (i == lines.length - 1);
            if (isLast) {
                sb.append(line);
            } else if (trimmed.isEmpty()) {
                // An empty line adds its own break plus one more, which keeps paragraphs apart.
                sb.append("\n\n");
            } else if (trimmed.matches("-{3,}") || trimmed.matches("\\*{3,}") || trimmed.matches("_{3,}")) {
                sb.append("\n").append(line).append("\n");
            } else if (trimmed.startsWith("#") || trimmed.startsWith(">") || trimmed.startsWith("- ") || trimmed.startsWith("* ") || trimmed.matches("\\d+\\..*")) {
                sb.append("\n").append(line).append("\n");
            } else if (trimmed.startsWith("```") || trimmed.startsWith("---") || trimmed.startsWith("***")) {
                sb.append("\n").append(line).append("\n");
            } else {
                // Two trailing spaces before the newline make a Markdown hard line break.
                sb.append(line).append("  \n");
            }
        }
        return sb.toString();
    }
}
