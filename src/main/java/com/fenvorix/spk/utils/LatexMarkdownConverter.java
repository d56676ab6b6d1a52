/*
 * Converts Markdown that mixes LaTeX with a few HTML entities and bdo tags into Markdown text,
 * moving each formula into a list and leaving a {{LTXn}} placeholder where it stood. convert runs
 * a fixed pipeline. Entity decoding, bdo rewriting, delimiter normalization and wrapping of bare
 * environments all run before extraction, so every formula reaches extractFormulas in $$..$$ or
 * $..$ form. After extraction, placeholder n is list entry n, and later text passes go through
 * applyOutsidePlaceholders so placeholders pass through them unchanged. In table rows,
 * placeholders are instead replaced by simplified plain-text formulas.
 */
package com.fenvorix.spk.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将包含 LaTeX 的 Markdown / HTML 标签转换为 Markdown 文本，
 * 并将公式提取到公式列表中返回，文本中用占位符标记公式位置。
 */
public class LatexMarkdownConverter {

    /** 转换结果，包含转换后的文本和提取的公式列表 */
    public static class ConversionResult {
        /**
         * Converted text; any {{LTXn}} placeholder still in it refers to entry n of formulas.
         */
        public final String text;
        /**
         * Each entry keeps its $ or $$ wrapper and has already been through formatFormula.
         */
        public final List<String> formulas;

        /**
         * Stores both references as given.
         */
        public ConversionResult(String text, List<String> formulas) {
            this.text = text;
            this.formulas = formulas;
        }
    }

    // $$...$$ 包裹的独立公式
    public static final Pattern DISPLAY_MATH_PATTERN =
            Pattern.compile("\\$\\$[\\s\\S]+?\\$\\$");
    /**
     * Group 1 is the environment name with its optional star, and \1 requires the same name at
     * \end, so \begin{align*}..\end{align} does not match; the lazy body stops at the first
     * matching \end.
     */
    public static final Pattern MATH_ENVIRONMENT_PATTERN = Pattern.compile(
            "\\\\begin\\{((?:align|aligned|alignat|alignedat|flalign|equation|eqnarray|"
                    + "gather|gathered|multline|split|cases|matrix|pmatrix|bmatrix|Bmatrix|"
                    + "vmatrix|Vmatrix|smallmatrix|array)\\*?)\\}"
                    + "([\\s\\S]*?)"
                    + "\\\\end\\{\\1\\}");
    /**
     * Rows are {regex, replacement} and are applied in order by formatFormula, so the
     * backslash-whitespace row runs before the space-collapsing row and the single space it
     * produces can be merged there.
     */
    public static final String[][] PLAIN_TEXT_REPLACEMENTS = {
            {"\\\\square", "□"},                       // 方框
            {"\\\\lt\\b", "<"},
            {"\\\\gt\\b", ">"},
            {"\\\\\\s", " "},                            // backslash + 空白 = 强制空格
            {" {2,}", " "},                             // 合并多个空格为单个
            {"\\\\text\\{([^{}]*)\\}", "$1"},           // 移除 \text 包裹
            {"\\\\textbf\\{([^{}]*)\\}", "$1"},          // 移除 \textbf 包裹
            {"\\\\mathrm\\{([^{}]*)\\}", "$1"}            // 移除 \mathrm 包裹
    };
    /**
     * Declared after its table because static fields initialize in textual order; pattern i is
     * compiled from row i.
     */
    public static final Pattern[] PLAIN_TEXT_PATTERNS = compilePatterns(PLAIN_TEXT_REPLACEMENTS);
    /**
     * Also consumes the column-count argument, so "\begin{alignat*}{2}" becomes "\begin{aligned}"
     * with no stray {2} left behind.
     */
    public static final Pattern ALIGNAT_BEGIN_PATTERN =
            Pattern.compile("\\\\begin\\{alignat\\*?\\}\\s*\\{[^}]*\\}");
    public static final Pattern ALIGNAT_END_PATTERN =
            Pattern.compile("\\\\end\\{alignat\\*?\\}");
    /**
     * The equation begin and end tags are replaced with spaces, leaving the inner formula bare.
     */
    public static final Pattern EQUATION_BEGIN_PATTERN =
            Pattern.compile("\\\\begin\\{equation\\*?\\}");
    public static final Pattern EQUATION_END_PATTERN =
            Pattern.compile("\\\\end\\{equation\\*?\\}");
    /**
     * Group 1 holds the name without its star, so the replacement "\begin{$1}" drops only the
     * star.
     */
    public static final Pattern STARRED_BEGIN_PATTERN =
            Pattern.compile("\\\\begin\\{([A-Za-z]+)\\*\\}");
    public static final Pattern STARRED_END_PATTERN =
            Pattern.compile("\\\\end\\{([A-Za-z]+)\\*\\}");
    // ================================================================
    // LaTeX 简化替换表
    // 常见 LaTeX 符号渲染
    // ================================================================

    public static final String[][] LATEX_REPLACEMENTS = {
            // 分数 -> (a)/(b)
            {"\\\\frac\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}", "($1)/($2)"},
            {"\\\\dfrac\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}", "($1)/($2)"},
            {"\\\\tfrac\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}", "($1)/($2)"},

            // 根号
            {"\\\\sqrt\\[(\\d+)\\]\\{([^{}]*)\\}", "$2开$1次方"},
            {"\\\\sqrt\\{([^{}]*)\\}", "√($1)"},

            // 上划线/下划线/帽子/向量/点
            {"\\\\overline\\{([^{}]*)\\}", "$1上方横线"},
            {"\\\\underline\\{([^{}]*)\\}", "$1下方横线"},
            {"\\\\hat\\{([^{}]*)\\}", "$1̂"},
            {"\\\\vec\\{([^{}]*)\\}", "$1→"},
            {"\\\\bar\\{([^{}]*)\\}", "$1̄"},
            {"\\\\dot\\{([^{}]*)\\}", "$1̇"},
            {"\\\\text\\{([^{}]*)\\}", "$1"},          // \text{} -> 纯文本
            {"\\\\textbf\\{([^{}]*)\\}", "$1"},
            {"\\\\mathrm\\{([^{}]*)\\}", "$1"},       // \mathrm{} -> 纯文本
            {"\\\\mathbf\\{([^{}]*)\\}", "$1"},
            {"\\\\mathbb\\{([^{}]*)\\}", "$1"},
            {"\\\\mathcal\\{([^{}]*)\\}", "$1"},
            {"\\\\boldsymbol\\{([^{}]*)\\}", "$1"},

            // 左右括号及大小修饰
            {"\\\\left(?![a-zA-Z])\\s*", ""},
            {"\\\\right(?![a-zA-Z])\\s*", ""},
            {"\\\\big(?![a-zA-Z])\\s*", ""},
            {"\\\\Big(?![a-zA-Z])\\s*", ""},
            {"\\\\bigg\\s*", ""},
            {"\\\\Bigg\\s*", ""},

            // 移除环境包裹
            {"\\\\begin\\{[^}]*\\}", ""},
            {"\\\\end\\{[^}]*\\}", ""},

            // 间距命令
            {"\\\\quad", "  "},
            {"\\\\qquad", "    "},
            {"\\\\,", " "},
            {"\\\\;", " "},
            {"\\\\!", ""},
            {"\\\\:", " "},
            {"\\\\ ", " "},                             // backslash + 空格 = 强制空格

            // 运算符
            {"\\\\times", "×"},
            {"\\\\div", "÷"},
            {"\\\\pm", "±"},
            {"\\\\mp", "∓"},
            {"\\\\neq", "≠"},
            {"\\\\leq(?:slant)?", "≤"},
            {"\\\\geq(?:slant)?", "≥"},
            {"\\\\geqslant", "≥"},
            {"\\\\lt", "<"},
            {"\\\\gt", ">"},
            {"\\\\square", "□"},  // 方框
            {"\\\\approx", "≈"},
            {"\\\\equiv", "≡"},
            {"\\\\sim", "~"},
            {"\\\\propto", "∝"},
            {"\\\\ll", "≪"},
            {"\\\\gg", "≫"},
            {"\\\\infty", "∞"},
            {"\\\\angle", "∠"},
            {"\\\\perp", "⊥"},
            {"\\\\parallel", "∥"},
            {"\\\\cdot(?!s)", "·"},
            {"\\\\cdots", "···"},
            {"\\\\ldots", "..."},
            {"\\\\vdots", "⋮"},
            {"\\\\ddots", "⋱"},

            // 箭头
            {"\\\\rightarrow", "→"},
            {"\\\\leftarrow", "←"},
            {"\\\\Rightarrow", "⇒"},
            {"\\\\Leftarrow", "⇐"},
            {"\\\\leftrightarrow", "↔"},
            {"\\\\Leftrightarrow", "⇔"},
            {"\\\\uparrow", "↑"},
            {"\\\\downarrow", "↓"},

            // 矩阵换行
            {"\\\\\\\\\\s*", "\n"},
            {"\\\\\\\\", "\n"},

            // \cr 换行
            {"\\\\cr\\s*", "\n"},

            // 希腊字母
            {"\\\\alpha", "α"},
            {"\\\\beta", "β"},
            {"\\\\gamma", "γ"},
            {"\\\\delta", "δ"},
            {"\\\\epsilon", "ε"},
            {"\\\\varepsilon", "ε"},
            {"\\\\zeta", "ζ"},
            {"\\\\eta", "η"},
            {"\\\\theta", "θ"},
            {"\\\\iota", "ι"},
            {"\\\\kappa", "κ"},
            {"\\\\lambda", "λ"},
            {"\\\\mu", "μ"},
            {"\\\\nu", "ν"},
            {"\\\\xi", "ξ"},
            {"\\\\pi", "π"},
            {"\\\\rho", "ρ"},
            {"\\\\sigma", "σ"},
            {"\\\\tau", "τ"},
            {"\\\\upsilon", "υ"},
            {"\\\\phi", "φ"},
            {"\\\\varphi", "φ"},
            {"\\\\chi", "χ"},
            {"\\\\psi", "ψ"},
            {"\\\\omega", "ω"},
            {"\\\\Gamma", "Γ"},
            {"\\\\Delta", "Δ"},
            {"\\\\Theta", "Θ"},
            {"\\\\Lambda", "Λ"},
            {"\\\\Xi", "Ξ"},
            {"\\\\Pi", "Π"},
            {"\\\\Sigma", "Σ"},
            {"\\\\Phi", "Φ"},
            {"\\\\Psi", "Ψ"},
            {"\\\\Omega", "Ω"},

            // 特殊符号
            {"\\\\sum", "∑"},
            {"\\\\prod", "∏"},
            {"\\\\int", "∫"},
            {"\\\\iint", "∬"},
            {"\\\\iiint", "∭"},
            {"\\\\oint", "∮"},
            {"\\\\partial", "∂"},
            {"\\\\nabla", "∇"},
            {"\\\\in", "∈"},
            {"\\\\notin", "∉"},
            {"\\\\subset(?!eq)", "⊂"},
            {"\\\\supset(?!eq)", "⊃"},
            {"\\\\subseteq", "⊆"},
            {"\\\\supseteq", "⊇"},
            {"\\\\cup", "∪"},
            {"\\\\cap", "∩"},
            {"\\\\emptyset", "∅"},
            {"\\\\varnothing", "∅"},
            {"\\\\forall", "∀"},
            {"\\\\exists", "∃"},
            {"\\\\neg", "¬"},
            {"\\\\wedge", "∧"},
            {"\\\\vee", "∨"},
            {"\\\\circ", "°"},

            // 转义字符
            {"\\\\%", "%"},
            {"\\\\#", "#"},
            {"\\\\&", "&"},
            {"\\\\\\$", "$"},

            // 兜底：移除未识别的 \command
            {"\\\\[a-zA-Z]+", ""}
    };

    /**
     * applyReplacements runs these rows in array order, so each row sees the output of the rows
     * before it. Lookaheads such as \left(?![a-zA-Z]) and \cdot(?!s) leave \leftarrow and \cdots
     * for their own later rows. The catch-all \[a-zA-Z]+ has to stay last, or it would delete
     * known commands before their rows run.
     */
    public static final Pattern[] LATEX_PATTERNS = compilePatterns(LATEX_REPLACEMENTS);

    // ================================================================
    // 预编译的正则模式
    // ================================================================

    private static final Pattern FORMULA_PLACEHOLDER_PATTERN =
            Pattern.compile(Pattern.quote("{{LTX") + "\\d+" + Pattern.quote("}}"));

    /**
     * Matches either quote style, ignores case, and the lazy group ends the content at the first
     * </bdo>.
     */
    private static final Pattern BDO_POINT_PATTERN =
            Pattern.compile("<bdo\\s+class=[\"']mathjye-underpoint2[\"']\\s*>([\\s\\S]*?)</bdo>",
                    Pattern.CASE_INSENSITIVE);
    private static final Pattern BDO_UNDERLINE_PATTERN =
            Pattern.compile("<bdo\\s+class=[\"']mathjye-underline[\"']\\s*>([\\s\\S]*?)</bdo>",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Removes any leftover bdo open or close tag, whatever its class, and keeps its inner text;
     * unlike the two patterns above, it is case-sensitive.
     */
    private static final Pattern BDO_TAG_PATTERN =
            Pattern.compile("</?bdo[^>]*>");

    /**
     * Must agree with FORMULA_PLACEHOLDER_PATTERN and the pattern built in restoreFormulas, which
     * both parse placeholders made from these parts.
     */
    private static final String FORMULA_PLACEHOLDER_PREFIX = "{{LTX";
    private static final String FORMULA_PLACEHOLDER_SUFFIX = "}}";


    // ================================================================
    // 主转换方法 (管道模式)
    // ================================================================

    /**
     * 转换 Markdown 文本，将 LaTeX 公式提取到 formulas 列表
     *
     * @param text 原始 Markdown 文本
     * @return ConversionResult 包含转换后的文本和公式列表
     */
    public static ConversionResult convert(String text) {
        // Null or empty input gives empty text and a new, empty formula list.
        if (TextUtils.isEmpty(text)) return new ConversionResult("", new ArrayList<>());

        List<String> formulas = new ArrayList<>();
        // Decoding runs first, so "&lt;bdo" becomes a real tag before convertUnderlineTags looks
        // for "<bdo".
        text = decodeHtmlEntities(text);
        text = convertUnderlineTags(text);
        // extractFormulas only recognizes dollar delimiters, so \[..\] and \(..\) must be
        // rewritten before it runs.
        text = normalizeDelimiters(text);
        // Bare environments get $$ wrappers here so that extraction also captures and protects
        // them.
        text = wrapOutsideDisplayMath(text);

        // 1. 公式提取：保护公式内容不被后续处理修改
        text = extractFormulas(text, formulas);

        // 2. 表格/格式化（表格行中的占位符会被还原为简化后的公式）
        text = convertTables(text, formulas);

        // 3. 清理
        text = applyOutsidePlaceholders(text, LatexMarkdownConverter::removeBoxed);

        // ____ -> ＿＿＿＿
        text = applyOutsidePlaceholders(text, LatexMarkdownConverter::underscoresToFullWidth);

        // 将公式简化
        text = applyOutsidePlaceholders(text, LatexMarkdownConverter::simplifyLatex);

        // The catch-all in simplifyLatex has already removed backslash commands outside
        // placeholders, so this pass mainly turns remaining bare {..} groups in prose into (..).
        text = applyOutsidePlaceholders(text, LatexMarkdownConverter::convertBracesToParens);

        // Each segment between placeholders is formatted on its own, so a line that contains a
        // placeholder is handled as separate pieces.
        text = applyOutsidePlaceholders(text, LatexMarkdownConverter::formatMarkdownLines);

        // Runs last because formatMarkdownLines adds extra newlines around blank lines, headings
        // and rules, which can pile up.
        text = collapseBlankLines(text);

        return new ConversionResult(text, formulas);
    }

    /**
     * Any run of four or more newlines becomes exactly three, so at most two empty lines remain in
     * a row; for example "a\n\n\n\n\nb" becomes "a\n\n\nb".
     */
    public static String collapseBlankLines(String text) {
        return text.replaceAll("\\n{4,}", "\n\n\n");
    }

    /**
     * 将连续 2 个及以上的下划线替换为全角下划线（＿）
     */
    public static String underscoresToFullWidth(String text) {
        // A single underscore is left alone, so subscripts such as x_1 are kept; each longer run
        // becomes the same number of full-width underscores, for example "___" becomes "＿＿＿".
        Matcher m = Pattern.compile("_{2,}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int len = m.group().length();
            StringBuilder rep = new StringBuilder();
            for (int i = 0; i < len; i++) rep.append('＿');
            // quoteReplacement makes the replacement literal rather than read as group syntax.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 将 \command{...} 形式中的 {} 替换为 ()
     * 然后将最外层的大括号分组 {a} → (a)
     */
    public static String convertBracesToParens(String text) {
        // 第一步：处理 \command{...} -> \command(...)
        Matcher m = Pattern.compile("\\\\[a-zA-Z]+\\{").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String match = m.group();
            // Only the opening brace is changed here; its closing brace is left for step two.
            m.appendReplacement(sb, Matcher.quoteReplacement(match.replace("{", "(")));
        }
        m.appendTail(sb);

        // 第二步：处理最外层的大括号分组 {a} -> (a)
        String s = sb.toString();
        StringBuilder result = new StringBuilder();
        int depth = 0;
        // Only braces at depth 1 become parentheses, and inner ones are copied unchanged; for
        // example "{a{b}c}" becomes "(a{b}c)".
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '{') {
                depth++;
                if (depth == 1) {
                    result.append('(');
                    continue;
                }
            } else if (ch == '}' && depth > 0) {
                if (depth == 1) {
                    result.append(')');
                    depth--;
                    continue;
                }
                depth--;
            }
            result.append(ch);
        }
        return result.toString();
    }

    /**
     * Runs the whole LATEX_REPLACEMENTS table; convert applies it to prose segments, and
     * restoreFormulas and formatSingleFormula apply it to single formulas.
     */
    public static String simplifyLatex(String latex) {
        return applyReplacements(latex, LATEX_PATTERNS, LATEX_REPLACEMENTS);
    }

    /**
     * 逐行识别 Markdown 表格行，并将其中的占位符还原为简化后的公式。
     * 表格分隔行和非管道行不做处理。
     */
    public static String convertTables(String text, List<String> formulas) {
        // The -1 limit keeps trailing empty strings, so every line, including a final empty one,
        // is rebuilt.
        String[] rawLines = text.split("\n", -1);
        StringBuilder result = new StringBuilder();

        for (String line : rawLines) {
            String trimmed = line.trim();
            // Extraction has already run, so a '|' inside a formula is hidden in the list and
            // cannot make its line look like a row. The separator test only matches lines that
            // start and end with a pipe and contain plain dash cells, such as "| --- | --- |".
            if (trimmed.contains("|") && !trimmed.matches("\\|\\s*-+\\s*(\\|\\s*-+\\s*)*\\|")) {
                line = restoreFormulas(line, formulas);
                result.append(line).append("\n");
            } else {
                result.append(line).append("\n");
            }
        }

        // Drops the newline added after the last element, so the line structure round-trips; for
        // example "a\n" splits into "a" and "", is rebuilt as "a\n\n" and returns as "a\n".
        if (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }


    /**
     * The equation tags are removed during normalization, so a formula that only had an equation
     * environment counts as having no environment below.
     */
    public static String formatFormula(String formula) {
        String f = normalizeEnvironments(formula);
        boolean hasEnv = f.indexOf("\\begin{") >= 0;
        if (hasEnv) {
            // Row breaks are hidden behind the private-use character U+E002, so the
            // backslash-whitespace rule in PLAIN_TEXT_REPLACEMENTS cannot consume the second
            // backslash of a "\\ " break.
            f = f.replace("\\\\", "\uE002");  // 保护真正的环境换行
        } else {
            // Outside an environment, a \\ becomes a single space, for example "a\\b" becomes "a
            // b".
            f = f.replace("\\\\", " ");  // 非环境中的 \\ 当作空格
        }
        f = applyReplacements(f, PLAIN_TEXT_PATTERNS, PLAIN_TEXT_REPLACEMENTS);
        if (hasEnv) {
            f = f.replace("\uE002", "\\\\");
        }
        return f.trim();
    }

    /**
     * Only column 0 of each row is compiled, at class initialization, and out[i] pairs with
     * replacements[i].
     */
    public static Pattern[] compilePatterns(String[][] replacements) {
        Pattern[] out = new Pattern[replacements.length];
        for (int i = 0; i < replacements.length; i++) {
            out[i] = Pattern.compile(replacements[i][0]);
        }
        return out;
    }

    /**
     * \[..\] may span lines because [\s\S] matches newlines, while \(..\) must sit on one line
     * because '.' does not. The replacement text escapes each $, so "\(x^2\)" becomes "$x^2$".
     */
    public static String normalizeDelimiters(String text) {
        return text
                .replaceAll("\\\\\\[([\\s\\S]+?)\\\\\\]", "\\$\\$$1\\$\\$")
                .replaceAll("\\\\\\((.+?)\\\\\\)", "\\$$1\\$");
    }

    // 将 mathjye 的 bdo 下点/下划线标签转换为标记或下划线
    public static String convertUnderlineTags(String text) {
        // Must run after decodeHtmlEntities, so that escaped &lt;bdo text has already become a
        // tag.
        if (text == null || !text.contains("<bdo")) return text;

        // Underpoint content is wrapped, untrimmed, between the private-use characters U+E000 and
        // U+E001.
        Matcher mPoint = BDO_POINT_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (mPoint.find()) {
            String content = mPoint.group(1);
            mPoint.appendReplacement(sb, Matcher.quoteReplacement("\uE000" + content + "\uE001"));
        }
        mPoint.appendTail(sb);
        text = sb.toString();

        Matcher mUnderline = BDO_UNDERLINE_PATTERN.matcher(text);
        sb = new StringBuffer();
        while (mUnderline.find()) {
            // Underline content is trimmed first; blank content becomes four full-width
            // underscores, as a fill-in blank, and anything else becomes a <u> element.
            String content = mUnderline.group(1).trim();
            if (content.isEmpty()) {
                mUnderline.appendReplacement(sb, Matcher.quoteReplacement("＿＿＿＿"));
            } else {
                mUnderline.appendReplacement(sb, Matcher.quoteReplacement("<u>" + content + "</u>"));
            }
        }
        mUnderline.appendTail(sb);
        text = sb.toString();

        // Runs after the two class-specific passes, so their content is already converted before
        // the remaining bdo tags are removed.
        text = BDO_TAG_PATTERN.matcher(text).replaceAll("");
        return text;
    }

    // 恢复部分 转义 HTML 实体
    public static String decodeHtmlEntities(String text) {
        // &amp; is replaced after &lt; and &gt;, so &amp;lt; becomes &lt;, not <. Decoding happens
        // only once.
        return text
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&nbsp;", " ")
                .replace("&times;", "×")
                .replace("&divide;", "÷")
                .replace("&deg;", "°")
                .replace("&plusmn;", "±")
                .replace("&middot;", "·")
                .replace("&le;", "≤")
                .replace("&ge;", "≥")
                .replace("&ne;", "≠")
                .replace("&asymp;", "≈")
                .replace("&prop;", "∝")
                .replace("&infin;", "∞")
                .replace("&alpha;", "α")
                .replace("&beta;", "β")
                .replace("&gamma;", "γ")
                .replace("&delta;", "δ")
                .replace("&theta;", "θ")
                .replace("&pi;", "π")
                .replace("&omega;", "ω")
                .replace("&mu;", "μ")
                .replace("&phi;", "φ");
    }

    // 逐行格式化 Markdown（列表、标题、分隔线与普通换行）
    public static String formatMarkdownLines(String content) {
        // The -1 limit keeps trailing empty pieces, so a segment ending in "\n" still ends with an
        // empty last line.
        String[] linesArray = content.split("\n", -1);
        StringBuilder result = new StringBuilder();
        boolean prevIsListItem = false;

        for (int i = 0; i < linesArray.length; i++) {
            String line = linesArray[i];
            String trimmed = line.trim();
            // Any line beginning with digits and a dot, such as "1." or "3.14", counts as a list
            // item.
            boolean isListItem = trimmed.startsWith("- ") || trimmed.startsWith("* ")
                    || trimmed.matches("\\d+\\..*");

            // The last line is appended as is, with nothing added, so the end of a segment that
            // meets a placeholder or ends the text stays unchanged.
            if (i == linesArray.length - 1) {
                result.append(line);
            } else if (trimmed.isEmpty()) {
                // A blank line becomes two newlines, or just one at the very start of the result.
                result.append(result.length() == 0 ? "\n" : "\n\n");
            } else if (trimmed.matches("-{3,}") || trimmed.matches("\\*{3,}")
                    || trimmed.matches("＿{3,}")) {
                result.append("\n").append(line).append("\n");
            } else if (isListItem) {
                // Only the first item of a run of list items gets a newline before it.
                if (!prevIsListItem) {
                    result.append("\n");
                }
                result.append(line).append("\n");
            } else if (trimmed.startsWith("#") || trimmed.startsWith(">")) {
                result.append("\n").append(line).append("\n");
            } else if (trimmed.startsWith("```") || trimmed.startsWith("---") || trimmed.startsWith("***")) {
                result.append("\n").append(line).append("\n");
            } else {
                // Two trailing spaces make a Markdown hard line break, so "a\nb" becomes "a  \nb".
                result.append(line).append("  \n");
            }
            prevIsListItem = isListItem;
        }

        return result.toString();
    }

    public static String normalizeEnvironments(String formula) {
        // A null formula, or one with no \begin, is returned unchanged.
        if (formula == null || formula.indexOf("\\begin") < 0) {
            return formula;
        }
        // In the replacement string, "\\\\" yields one literal backslash. alignat is handled
        // before the starred patterns so that its {n} argument is removed along with it.
        formula = ALIGNAT_BEGIN_PATTERN.matcher(formula).replaceAll("\\\\begin{aligned}");
        formula = ALIGNAT_END_PATTERN.matcher(formula).replaceAll("\\\\end{aligned}");
        // equation/equation* 环境内容是单个公式，去掉 begin/end 标签保留内部公式
        formula = EQUATION_BEGIN_PATTERN.matcher(formula).replaceAll(" ");
        // Both tags become spaces rather than nothing, so text on either side does not run
        // together.
        formula = EQUATION_END_PATTERN.matcher(formula).replaceAll(" ");
        // *-变体：gather*, align*, multline*, gathered* 等
        formula = STARRED_BEGIN_PATTERN.matcher(formula).replaceAll("\\\\begin{$1}");
        // The begin and end tags are handled separately, so an unmatched starred tag still loses
        // its star.
        formula = STARRED_END_PATTERN.matcher(formula).replaceAll("\\\\end{$1}");
        return formula;
    }

    /**
     * 安全地对不含占位符的文本部分应用转换函数
     */
    public static String applyOutsidePlaceholders(String text, Function<String, String> fn) {
        // fn sees each segment between placeholders, including the empty string between two
        // adjacent placeholders, and each placeholder is copied unchanged.
        Matcher m = FORMULA_PLACEHOLDER_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        int lastEnd = 0;
        while (m.find()) {
            String before = text.substring(lastEnd, m.start());
            sb.append(fn.apply(before));
            sb.append(m.group());
            lastEnd = m.end();
        }
        // An empty tail is skipped, so text without placeholders gets one call on the whole text,
        // and empty text returns "" without calling fn.
        if (lastEnd < text.length()) {
            sb.append(fn.apply(text.substring(lastEnd)));
        }
        return sb.toString();
    }

    public static String extractFormulas(String text, List<String> formulas) {
        // Display math is extracted first so that a $$ pair is not read as two inline delimiters.
        Pattern displayPattern = Pattern.compile("\\$\\$([\\s\\S]+?)\\$\\$");
        Matcher m = displayPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The formula is run through formatFormula before it is stored, then wrapped again in
            // its original delimiter.
            String formula = "$$" + formatFormula(m.group(1)) + "$$";
            // The index is read before the add, so placeholder n always names list position n.
            int idx = formulas.size();
            formulas.add(formula);
            m.appendReplacement(sb, Matcher.quoteReplacement(FORMULA_PLACEHOLDER_PREFIX + idx + FORMULA_PLACEHOLDER_SUFFIX));
        }
        m.appendTail(sb);
        text = sb.toString();

        // A $ counts as a delimiter only when it is not preceded by a backslash or $ and not
        // followed by $, and '.' keeps an inline formula on one line. In "cost \$5 and $x$", only
        // $x$ is extracted.
        Pattern inlinePattern = Pattern.compile("(?<![\\\\$])\\$(?!\\$)(.+?)(?<![\\\\$])\\$(?!\\$)");
        m = inlinePattern.matcher(text);
        sb = new StringBuffer();
        while (m.find()) {
            String formula = "$" + formatFormula(m.group(1)) + "$";
            int idx = formulas.size();
            formulas.add(formula);
            m.appendReplacement(sb, Matcher.quoteReplacement(FORMULA_PLACEHOLDER_PREFIX + idx + FORMULA_PLACEHOLDER_SUFFIX));
        }
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * 将占位符 {{LTXn}} 替换回格式化后的公式，
     * 并对其中的 LaTeX 命令写法做简化处理，
     * 确保表格单元格中也能正确渲染。
     */
    public static String restoreFormulas(String text, List<String> formulas) {
        Matcher m = Pattern.compile(Pattern.quote(FORMULA_PLACEHOLDER_PREFIX) + "(\\d+)" + Pattern.quote(FORMULA_PLACEHOLDER_SUFFIX)).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int idx = Integer.parseInt(m.group(1));
            // An index outside the list leaves the placeholder text as it was.
            if (idx >= 0 && idx < formulas.size()) {
                String formula = formulas.get(idx);
                // 提取内部纯数学公式内容并重写其 LaTeX 命令语法
                String inner;
                // Entries were stored with $$ or $ wrappers by extractFormulas; they are stripped
                // here by length. An empty inline formula is stored as "$$" and is not a display
                // one.
                if (formula.length() >= 4 && formula.startsWith("$$")) {
                    // "$$x$$" gives "x"; "$$ $$" was stored as "$$$$", which has length 4 and
                    // gives "".
                    inner = formula.substring(2, formula.length() - 2);
                } else {
                    inner = formula.substring(1, formula.length() - 1);
                }
                // The same chain as formatSingleFormula, so table cells show the simplified plain
                // form instead of LaTeX.
                String formatted = formatFormula(inner);
                formatted = simplifyLatex(formatted);
                formatted = convertBracesToParens(formatted);
                m.appendReplacement(sb, Matcher.quoteReplacement(formatted));
            } else {
                m.appendReplacement(sb, m.group());
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String toPlainText(String text) {
        if (TextUtils.isEmpty(text)) return "";
        // Environment tags, row breaks and & column separators each become a space, and the runs
        // of spaces this leaves are merged below.
        String r = text.replaceAll("\\\\(begin|end)\\{[^}]*\\}", " ");
        r = r.replace("\\\\", " ");
        r = r.replace("&", " ");
        // 合并多空格
        r = r.replaceAll(" {2,}", " ");
        return r.trim();
    }

    /**
     * 格式化单个 LaTeX 公式内容（不含 $/$$ 包裹），并简化 LaTeX 命令写法。
     */
    public static String formatSingleFormula(String latex) {
        // Null or empty input gives "", and any other input goes through the same formatting chain
        // restoreFormulas uses for table cells.
        if (TextUtils.isEmpty(latex)) return "";
        String formatted = formatFormula(latex);
        formatted = simplifyLatex(formatted);
        formatted = convertBracesToParens(formatted);
        return formatted;
    }

    /**
     * 对 text 中不包含在 $$...$$ 或 $...$ 内的数学环境自动包裹 $$。
     */
    public static String wrapOutsideDisplayMath(String text) {
        // With no \begin in the text, there is no environment to wrap.
        if (text == null || text.indexOf("\\begin") < 0) return text;

        // An inline $..$ is matched as extractFormulas matches it, so an environment inside it,
        // such as cases, stays part of that formula.
        Matcher m = Pattern.compile(DISPLAY_MATH_PATTERN.pattern()
                + "|(?<![\\\\$])\\$(?!\\$)(.+?)(?<![\\\\$])\\$(?!\\$)").matcher(text);
        StringBuilder sb = new StringBuilder();
        int lastEnd = 0;
        while (m.find()) {
            // Content already inside $$..$$ or $..$ is copied verbatim, so it is never wrapped.
            sb.append(wrapAlignEnvironments(text.substring(lastEnd, m.start())));
            sb.append(m.group());
            lastEnd = m.end();
        }
        // The text after the last math span is always processed, even when it is empty.
        sb.append(wrapAlignEnvironments(text.substring(lastEnd)));
        return sb.toString();
    }

    // 识别无 $$ 包裹的 LaTeX 内容
    public static String wrapAlignEnvironments(String text) {
        // Null or empty input is returned as is.
        if (text == null || text.isEmpty()) return text;

        Matcher m = MATH_ENVIRONMENT_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The whole environment, tags included, is wrapped in $$..$$, so extractFormulas later
            // takes it as display math; for example "\begin{cases}a\\b\end{cases}" becomes
            // "$$\begin{cases}a\\b\end{cases}$$".
            m.appendReplacement(sb, Matcher.quoteReplacement("$$" + m.group() + "$$"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * patterns[i] must pair with repls[i] in the same order. Replacements use Matcher group
     * syntax, so $1 inserts the first captured group.
     */
    public static String applyReplacements(String input, Pattern[] patterns, String[][] repls) {
        String text = input;
        for (int i = 0; i < patterns.length; i++) {
            text = patterns[i].matcher(text).replaceAll(repls[i][1]);
        }
        return text;
    }

    public static String removeBoxed(String latex) {
        // The first pass allows one level of nested braces, so "\boxed{x^{2}}" becomes "x^{2}". In
        // convert this only reaches text outside placeholders.
        String s = latex.replaceAll("\\\\boxed\\{([^{}]*(?:\\{[^{}]*\\}[^{}]*)*)\\}", "$1");
        s = s.replaceAll("\\\\boxed\\{([^{}]*)\\}", "$1");
        return s;
    }

}
