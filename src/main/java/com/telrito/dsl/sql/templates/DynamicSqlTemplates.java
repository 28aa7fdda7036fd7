/*
 * Provides SQL templates whose operators can be added at run time from a name, a result type and a
 * template pattern. The constructor starts from the default keyword set and, when a base dialect
 * template is supplied, swaps the reserved words for that dialect's keywords. Each call to
 * addDynamicOperator registers the pattern under a new operator and records that operator in a map
 * keyed by its lower-cased name, which callers read back through getDynamicOperatorMap. The base
 * template reference is held separately and is set only through setBaseSqlTemplate.
 */
package com.telrito.dsl.sql.templates;

import com.querydsl.core.types.Operator;
import com.telrito.dsl.sql.CUBRIDTemplates;
import com.telrito.dsl.sql.DB2Templates;
import com.telrito.dsl.sql.DefaultSQLTemplates;
import com.telrito.dsl.sql.DerbyTemplates;
import com.telrito.dsl.sql.FirebirdTemplates;
import com.telrito.dsl.sql.H2Templates;
import com.telrito.dsl.sql.HSQLDBTemplates;
import com.telrito.dsl.sql.HiveSQLTemplates;
import com.telrito.dsl.sql.Keywords;
import com.telrito.dsl.sql.MaxComputeAbs;
import com.telrito.dsl.sql.MySQLTemplates;
import com.telrito.dsl.sql.OracleTemplates;
import com.telrito.dsl.sql.PostgreSQLTemplates;
import com.telrito.dsl.sql.SQLServer2005Templates;
import com.telrito.dsl.sql.SQLServer2008Templates;
import com.telrito.dsl.sql.SQLServer2012Templates;
import com.telrito.dsl.sql.SQLTemplates;
import com.telrito.dsl.sql.SQLiteTemplates;
import com.telrito.dsl.sql.templates.dto.DynamicOperatorDto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
/**
 * 动态方言模板
 *
 * @describe:动态方言模板
 */
public class DynamicSqlTemplates extends SQLTemplates {

    /**
     * dynamic traditional operator map,
     * dynamic operate should be a Func(a, b) logically
     */
    private final Map<String, Operator> dynamicOperatorMap;

    /**
     * base sql templates
     */
    private SQLTemplates baseSqlTemplate;

    /**
     * implicit fields: keyword=Keywords.DEFAULT,quoteStartStr="\"",escape ='\\',useQuotes=false
     */
    public DynamicSqlTemplates() {
        this(DefaultSQLTemplates.DEFAULT, '\\', false);
    }

    /**
     * implicit fields: quoteStartStr="\"",escape ='\\',useQuotes=false
     *
     * @param sqlTemplates base sqlTemplates
     */
    public DynamicSqlTemplates(SQLTemplates sqlTemplates) {
        this(sqlTemplates, '\\', false);
    }

    /**
     * implicit fields: quoteStartStr="\"",escape ='\\'
     *
     * @param sqlTemplates base sqlTemplates
     * @param useQuotes    if use quotes when generating sql
     */
    public DynamicSqlTemplates(SQLTemplates sqlTemplates, boolean useQuotes) {
        this(sqlTemplates, '\\', useQuotes);
    }

    /**
     * full fields constructor
     *
     * @param sqlTemplates base sqlTemplates
     * @param escape       escape character
     * @param useQuotes    if use quotes when generating sql
     */
    public DynamicSqlTemplates(SQLTemplates sqlTemplates, char escape, boolean useQuotes) {
        // The parent is always built with Keywords.DEFAULT and a double-quote identifier quote;
        // the dialect passed in changes only the reserved words below, not the quoting or the
        // escape character.
        super(Keywords.DEFAULT, "\"", escape, useQuotes, false);
        this.dynamicOperatorMap = new HashMap<>();
        Set<String> reservedWords = this.getReservedWords();

        // With a null dialect the reserved words stay as the parent set them.
        if (sqlTemplates != null) {
            // Any dialect type not matched below falls back to the default keywords.
            Set<String> keywords = Keywords.DEFAULT;
            if (sqlTemplates instanceof CUBRIDTemplates) {
                keywords = Keywords.CUBRID;
            } else if (sqlTemplates instanceof DB2Templates) {
                keywords = Keywords.DB2;
            } else if (sqlTemplates instanceof DerbyTemplates) {
                keywords = Keywords.DERBY;
            } else if (sqlTemplates instanceof FirebirdTemplates) {
                keywords = Keywords.FIREBIRD;
            } else if (sqlTemplates instanceof H2Templates) {
                keywords = Keywords.H2;
            } else if (sqlTemplates instanceof HiveSQLTemplates) {
                keywords = Keywords.HIVE;
            } else if (sqlTemplates instanceof HSQLDBTemplates) {
                keywords = Keywords.HSQLDB;
            } else if (sqlTemplates instanceof MaxComputeAbs) {
                keywords = Keywords.MAXCOMPUTE;
            } else if (sqlTemplates instanceof MySQLTemplates) {
                keywords = Keywords.MYSQL;
            } else if (sqlTemplates instanceof OracleTemplates) {
                keywords = Keywords.ORACLE;
            } else if (sqlTemplates instanceof PostgreSQLTemplates) {
                keywords = Keywords.POSTGRESQL;
            } else if (sqlTemplates instanceof SQLiteTemplates) {
                keywords = Keywords.SQLITE;
            } else if (sqlTemplates instanceof SQLServer2012Templates) {
                keywords = Keywords.SQLSERVER2012;
            } else if (sqlTemplates instanceof SQLServer2008Templates) {
                keywords = Keywords.SQLSERVER2008;
            } else if (sqlTemplates instanceof SQLServer2005Templates) {
                keywords = Keywords.SQLSERVER2005;
            }
            // Clears and refills the set returned by getReservedWords in place, so the dialect
            // keywords fully replace the earlier ones rather than being added to them.
            reservedWords.clear();
            reservedWords.addAll(keywords);
        }
    }

    public SQLTemplates getBaseSqlTemplate() {
        return baseSqlTemplate;
    }

    public DynamicSqlTemplates setBaseSqlTemplate(SQLTemplates baseSqlTemplate) {
        this.baseSqlTemplate = baseSqlTemplate;
        return this;
    }

    /**
     * Returns the live map, so callers also see operators added after they obtained it.
     */
    public Map<String, Operator> getDynamicOperatorMap() {
        return dynamicOperatorMap;
    }

    /**
     * Every call creates a fresh anonymous operator that keeps Object's identity equality, so
     * registering the same name twice adds a second template entry while the name map keeps only
     * the newer operator.
     */
    public DynamicSqlTemplates addDynamicOperator(DynamicOperatorDto dynamicOperator) {
        final String operate = dynamicOperator.getOperate();
        final Class<?> resultType = dynamicOperator.getResultType();
        final String pattern = dynamicOperator.getPattern();
        Operator operator = new Operator() {
            @Override
            public String name() {
                return operate;
            }

            @Override
            public Class<?> getType() {
                return resultType;
            }
        };
        this.add(operator, pattern);
        // The key is lower-cased, so an operator named MyFunc is stored under myfunc, and a later
        // one named Myfunc replaces it in the map.
        this.dynamicOperatorMap.put(operator.name().toLowerCase(), operator);
        return this;
    }

}
