package com.telrito.dsl.sql.dml;

import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;

import java.util.Map;

/**
 * SQLUpdateBatch defines the metadata and updates performed in a SQL UPDATE statement in a batch, for usage during serialization<br>
 * 
 */
public class SQLUpdateBatch {

    /**
     * Holds one batch entry for serialization. Fields are stored as passed, and the updates map is
     * not copied, so later changes to it show here.
     */
    private final QueryMetadata metadata;

    private final Map<Path<?>, Expression<?>> updates;

    /**
     * The subquery is kept next to the updates and handed out as is.
     */
    private final SubQueryExpression<?> subQuery;

    public SQLUpdateBatch(QueryMetadata metadata, Map<Path<?>, Expression<?>> updates, SubQueryExpression<?> subQuery) {
        this.metadata = metadata;
        this.updates = updates;
        this.subQuery = subQuery;
    }

    public QueryMetadata getMetadata() {
        return metadata;
    }

    public Map<Path<?>, Expression<?>> getUpdates() {
        return updates;
    }

	public SubQueryExpression<?> getSubQuery() {
		return this.subQuery;
	}



}
