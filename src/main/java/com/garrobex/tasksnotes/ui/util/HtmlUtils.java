package com.garrobex.tasksnotes.ui.util;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.util.Preconditions;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.util.Stack;

public final class HtmlUtils {

    /**
     * Wraps the input string in HTML tags to be used by the WebView. Will also
     * change newlines to br tags.
     *
     * @param input to convert to html
     * @return the input wrapped in HTML, and BODY tags
     */
    public static String wrapAsHtml(String input) {
        Preconditions.requireNonNull(input);
        // Only "\n" is replaced, and the input is not escaped, so any markup in it reaches the
        // page as markup.
        return "<html><body>" + input.replaceAll("\n", "<br>") + "</body></html>";
    }

    /**
     * Convert unicode strings to HTML such that they can be sent as HTML across devices.
     * NOTE: this methoid should only be used to convert from plain text, not HTML.
     * To convert HTML, use htmlToText(), which works properly with metacharacters.
     *
     * @param input to convert to HTML
     * @return the input converted to HTML encoding
     **/
    public static String textToHtml(String input) {
        // Escaping must come before the newline replacement, or the inserted <br> tags would be
        // escaped as well.
        String html = StringEscapeUtils.escapeHtml(input);
        return html.replaceAll("\n", "<br>");
    }

    /**
     * Convert HTML to unicode plain-text.
     *
     * @param html to convert to plain-text
     * @return content of {@code html} converted it to plain-text
     */
    public static String htmlToPlainText(String html) {
        Preconditions.requireNonNull(html);
        String plainText;
        try {
            Document document = Jsoup.parse(html);
            PlainTextVisitor visitor = new PlainTextVisitor();
            // Any failure while parsing or walking the document returns the original HTML
            // unchanged.
            new NodeTraversor(visitor).traverse(document);
            plainText = visitor.toString();
        } catch (Exception e) {
            Logger.info("HtmlUtilities", e, "Error occured while converting html to plaintext");
            plainText = html;
        }
        return plainText;
    }

    /**
     * Converts the input string to plain Unicode text. Will remove all HTML tags.
     *
     * @param input to convert to plain Unicode text.
     * @return String containing the input stripped of all HTML tags.
     */
    public static String htmlToText(String input) {
        Preconditions.requireNonNull(input);
        Document document = Jsoup.parse(input);
        // text() collapses whitespace, so line breaks and list layout are lost. htmlToPlainText
        // keeps them.
        return document.body().text();
    }

    private static class ListState {
        public enum ListType {Ordered, Unordered}

        ;

        ListType type;

        int counter;

        ListState(ListType type) {
            this.type = type;
            // Numbering starts at 1. nextNumber returns the current value and then increments it,
            // giving 1, 2, 3.
            counter = 1;
        }

        public int nextNumber() {
            return counter++;
        }

        public ListType getType() {
            return type;
        }
    }

    private static class PlainTextVisitor implements NodeVisitor {
        private StringBuilder text = new StringBuilder();
        private Stack<ListState> listStack = new Stack<>();

        /**
         * Called when a node is entered.
         *
         * @param node to be processed
         * @param index the depth of {@code node} in the tree
         **/
        @Override
        public void head(Node node, int index) {
            String name = node.nodeName();
            if (node instanceof TextNode) {
                // Text of a title element is left out.
                Node parent = node.parent();
                if ((parent instanceof Element) && !((Element) parent).tagName().equals("title")) {
                    append(((TextNode) node).text());
                }
            }
            else if (name.equals("ol")) {
                // Pushed here and popped in tail, so the stack size always equals the current list
                // nesting depth.
                listStack.push(new ListState(ListState.ListType.Ordered));
            }
            else if (name.equals("ul")) {
                listStack.push(new ListState(ListState.ListType.Unordered));
            }
            else if (name.equals("li")) {
                ensureLineBreak();

                // An li outside any list gets its line break but no indent or marker.
                if (!listStack.isEmpty()) {
                    ListState state = listStack.peek();

                    // Add indent
                    appendWithCollapse(StringUtil.padding(listStack.size()), true /* Never collapse indent */);

                    if (state.getType() == ListState.ListType.Ordered) {
                        append(state.nextNumber() + ". ");
                    }
                    else if (isInCheckboxList(node)) {
                        // This is a substring test, so any class value containing "bbchecked"
                        // counts as checked.
                        if (node.attr("class").contains("bbchecked")) {
                            append("\u2612 ");
                        }
                        else {
                            append("\u2610 ");
                        }
                    }
                    else {
                        append("\u2022 ");
                    }
                }
            }
            else if (name.equals("dt")) {
                append("  ");
            }
            else if (StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5", "h6", "tr")) {
                ensureLineBreak();
            }
            else if (name.equals("div")) {
                // A div adds breaks before and after only when it holds non-whitespace text, so
                // empty divs add no blank lines.
                breakIfText(node);
            }
        }

        /**
         * Called when a node is left, after its children.
         *
         * @param node to be processed
         * @param index the depth of {@code node} in the tree
         */
        @Override
        public void tail(Node node, int index) {
            String name = node.nodeName();

            if (StringUtil.in(name, "dd", "dt", "p", "h1", "h2", "h3", "h4", "h5", "h6")) {
                ensureLineBreak();
            }
            else if (StringUtil.in(name, "br")) {
                append("\n");
            }
            else if (name.equals("ul") || name.equals("ol")) {
                listStack.pop();
                ensureLineBreak();
            }
            else if (name.equals("li")) {
                ensureLineBreak();
            }
            else if (name.equals("a")) {
                // Keeps link text from running into the following text. The space is dropped if
                // the text already ends in a space or newline.
                append(" ");
            }
            // Some HTML files use DIVs to separate text blocks the way <p> would in other
            // HTML.
            else if (name.equals("div")) {
                breakIfText(node);
            }
        }

        /**
         * Returns the first text node that (a) is a descendant of the given
         * node, and b) the text is not strictly whitespace (tabs, spaces,
         * newlines), or the first node itself if it is a text node with the
         * same absolute requirement.
         *
         * @param node node to process
         */
        private static TextNode firstTextNode(Node node) {
            if (node instanceof TextNode) {
                TextNode textNode = (TextNode) node;
                // Whitespace-only text nodes count as having no text.
                return textNode.text().trim().isEmpty() ? null : textNode;
            }

            for (Node child : node.childNodes()) {
                TextNode result = firstTextNode(child);
                if (result != null) {
                    return result;
                }
            }

            return null;
        }

        /**
         * Ensures that text up to the caller's point is broken by a line break.
         * If so, then nothing happens.
         */
        private void ensureLineBreak() {
            // Never adds a break at the very start and never adds a second one. For example, "a"
            // becomes "a\n", while "a\n" is left unchanged.
            if (text.length() != 0 && text.lastIndexOf("\n") != text.length() - 1) {
                text.append("\n");
            }
        }

        /**
         * Appends the given string to the text, unless it's just spaces and
         * the current length of the text is zero, or if it's a just spaces and
         * the previous character is a space or line break.
         *
         * @param fragment text to append
         */
        private void append(String fragment) {
            appendWithCollapse(fragment, false /* Allow space collapse */);
        }

        /**
         * Appends {@code fragment}; a single space is dropped at the start or
         * after a space or line break unless {@code dontCollapse} is set.
         *
         * @param fragment text to append
         * @param dontCollapse whether a single space is always appended
         */
        private void appendWithCollapse(String fragment, boolean dontCollapse) {
            // Only a fragment that is exactly one space is collapsed. Longer whitespace, or text
            // starting with a space, is appended as is.
            if (!dontCollapse && fragment.equals(" ")
                    && (text.length() == 0 ||
                    StringUtil.in(text.substring(text.length() - 1), " ", "\n"))) {
                return;
            }
            text.append(fragment);
        }

        /**
         * Returns {@code true} if the node's parent is a checkbox list
         *
         * @param node list item node
         */
        private boolean isInCheckboxList(Node node) {
            return node.parent().attr("class").contains("bbcheckboxlist");
        }

        /**
         * Ensures a line break iff firstTextNode returns non-null for{@code
         * node}
         *
         * @param node node to check
         */
        private void breakIfText(Node node) {
            if (firstTextNode(node) != null) {
                ensureLineBreak();
            }
        }

        /**
         * Returns the accumulated text.
         */
        @Override
        public String toString() {
            return text.toString();
        }
    }
}
