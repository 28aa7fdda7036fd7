/*
 * Builds SQL templates with the parent's keyword, quoting and escape settings but with an empty
 * operator template map. Every constructor funnels into the package-private six-argument one,
 * which lets the parent constructor run and then clears the templates. As a result, only templates
 * added after construction are present. The two shared instances differ only in whether
 * identifiers are quoted.
 */
package com.telrito.dsl.sql.templates;

import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Template;
import com.telrito.dsl.sql.Keywords;
import com.telrito.dsl.sql.SQLTemplates;

import java.util.Map;
import java.util.Set;

/**
 * do what SqlTemplates do but remove operator dependent templates
 *
 * @describe: do what SqlTemplates do but remove operator dependent templates
 */
public class EmptySqlTemplates extends SQLTemplates {

	public static final EmptySqlTemplates DEFAULT = new EmptySqlTemplates("\"", '\\', false);
	public static final EmptySqlTemplates DEFAULT_WITH_QUOTE = new EmptySqlTemplates("\"", '\\', true);

	public EmptySqlTemplates(String quoteStr, char escape, boolean useQuotes) {
		// A single quote string is used as both the opening and the closing quote.
		this(Keywords.DEFAULT, quoteStr, quoteStr, escape, useQuotes, false);
	}

	public EmptySqlTemplates(String quoteStartStr, String quoteEndStr, char escape, boolean useQuotes) {
		this(Keywords.DEFAULT, quoteStartStr, quoteEndStr, escape, useQuotes, false);
	}

	protected EmptySqlTemplates(Set<String> reservedKeywords, String quoteStr, char escape, boolean useQuotes) {
		this(reservedKeywords, quoteStr, quoteStr, escape, useQuotes, false);
	}

	protected EmptySqlTemplates(Set<String> reservedKeywords, String quoteStartStr, String quoteEndStr, char escape,
			boolean useQuotes) {
		this(reservedKeywords, quoteStartStr, quoteEndStr, escape, useQuotes, false);
	}

	protected EmptySqlTemplates(Set<String> reservedKeywords, String quoteStr, char escape, boolean useQuotes,
			boolean requiresSchemaInWhere) {
		this(reservedKeywords, quoteStr, quoteStr, escape, useQuotes, requiresSchemaInWhere);
	}

	EmptySqlTemplates(Set<String> reservedKeywords, String quoteStartStr, String quoteEndStr, char escape,
			boolean useQuotes, boolean requiresSchemaInWhere) {
		super(reservedKeywords, quoteStartStr, quoteEndStr, escape, useQuotes, requiresSchemaInWhere);
		final Map<Operator, Template> templates = getTemplates();
		// Runs after the super call, so whatever the parent constructor placed in the map is
		// removed; the map is cleared in place rather than replaced.
		templates.clear();
	}

}
