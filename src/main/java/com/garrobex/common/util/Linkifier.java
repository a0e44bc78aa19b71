package com.garrobex.common.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the matches of its rules in the text of an HTML fragment into links. Text inside a link,
 * including one made by an earlier rule, is left alone.
 */
public final class Linkifier {

    public interface LinkifyRule {
        Pattern getPattern();

        /**
         * Returns the link target for a match, or null to leave the match as text.
         */
        String getHref(String match);
    }

    private Linkifier() {
    }

    public static String linkify(final String html, final List<LinkifyRule> rules) {
        final Document document = Jsoup.parseBodyFragment(html);
        document.outputSettings().prettyPrint(false);
        for (LinkifyRule rule : rules) {
            final List<TextNode> texts = new ArrayList<>();
            collectText(document.body(), texts);
            for (TextNode text : texts) {
                link(text, rule);
            }
        }
        return document.body().html();
    }

    private static void collectText(final Node node, final List<TextNode> texts) {
        if (node instanceof TextNode) {
            texts.add((TextNode) node);
        } else if (!"a".equals(node.nodeName())) {
            for (Node child : node.childNodes()) {
                collectText(child, texts);
            }
        }
    }

    /**
     * Each match becomes a link placed before the text node, with the text ahead of it; the node
     * keeps what follows the last match.
     */
    private static void link(final TextNode node, final LinkifyRule rule) {
        final String text = node.getWholeText();
        final Matcher matcher = rule.getPattern().matcher(text);
        int end = 0;
        while (matcher.find()) {
            final String href = rule.getHref(matcher.group());
            if (href != null) {
                node.before(new TextNode(text.substring(end, matcher.start())));
                node.before(new Element("a").attr("href", href).text(matcher.group()));
                end = matcher.end();
            }
        }
        if (end > 0) {
            node.text(text.substring(end));
        }
    }
}
