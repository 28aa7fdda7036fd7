package com.telrito.jsqlparser.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the table option clause of a CREATE TABLE (e.g. "ENGINE = InnoDB, COMMENT 'x'") into the
 * token list that CreateTableDeParser.getMapFromList pairs into keys and values. The tree is built
 * in code, so this is the only text it reads.
 */
public class CCJSqlParser {
    private final String text;
    private int pos;

    public CCJSqlParser(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Words, quoted strings (kept with their quotes), parenthesised groups (kept whole), "=" and
     * "," each give one token; "ROW FORMAT" gives the single token "row format" as written.
     */
    public List<String> CreateParameters() throws ParseException {
        List<String> tokens = new ArrayList<>();
        pos = 0;
        String token;
        while ((token = next()) != null) {
            if ("format".equalsIgnoreCase(token) && !tokens.isEmpty()
                    && "row".equalsIgnoreCase(tokens.get(tokens.size() - 1))) {
                String row = tokens.remove(tokens.size() - 1);
                token = row + " " + token;
            }
            tokens.add(token);
        }
        return tokens;
    }

    private String next() throws ParseException {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            return null;
        }
        int start = pos;
        char c = text.charAt(pos);
        if (c == '=' || c == ',') {
            pos++;
            return String.valueOf(c);
        }
        if (c == '\'' || c == '"' || c == '`') {
            pos = endOfQuote(pos);
            return text.substring(start, pos);
        }
        if (c == '(') {
            int depth = 0;
            while (pos < text.length()) {
                char d = text.charAt(pos);
                if (d == '\'' || d == '"' || d == '`') {
                    pos = endOfQuote(pos);
                    continue;
                }
                pos++;
                if (d == '(') {
                    depth++;
                } else if (d == ')' && --depth == 0) {
                    return text.substring(start, pos);
                }
            }
            throw new ParseException("missing ')' for '(' at " + start + ": " + text);
        }
        if (c == ')') {
            throw new ParseException("unexpected ')' at " + start + ": " + text);
        }
        while (pos < text.length()) {
            char d = text.charAt(pos);
            if (Character.isWhitespace(d) || d == '=' || d == ',' || d == '(' || d == ')' || d == '\'' || d == '"' || d == '`') {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    /**
     * Returns the index after the closing quote; a doubled quote stands for the quote itself.
     */
    private int endOfQuote(int start) {
        char q = text.charAt(start);
        int i = start + 1;
        while (i < text.length()) {
            if (text.charAt(i) == q) {
                if (i + 1 < text.length() && text.charAt(i + 1) == q) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        throw new TokenMgrException("unterminated " + q + " at " + start + ": " + text);
    }
}
