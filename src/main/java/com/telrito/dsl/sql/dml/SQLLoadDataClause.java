/*
 * Loads a delimited file into the table set by into, and returns the number of rows affected.
 * Callers configure the clause fluently, setting filepath, the separators, overwrite, partition,
 * local, batch size and UTC handling, and then call execute. With Hive templates, execute sends a
 * single load statement built by SQLSerializer.serializeLoadData. Otherwise it opens the file
 * through HDFSAccess and CoderFactory, and splits it into rows with LoadFromStream. It then
 * inserts those rows through a batched prepared statement whose parameter types come from the
 * table's column metadata. On that path, overwrite first runs a SQLDeleteClause on the entity.
 */
package com.telrito.dsl.sql.dml;

import com.telrito.common.compress.CoderFactory;
import com.telrito.common.hadoop.HDFSAccess;
import com.telrito.common.util.Utils;
import com.querydsl.core.QueryException;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.sql.SQLSerializer;
import com.telrito.dsl.sql.SQLTemplates;
import com.querydsl.sql.SchemaAndTable;
import com.telrito.dsl.sql.dml.loadStore.LoadFromStream;
import com.telrito.dsl.sql.dml.loadStore.StatementTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

import org.apache.commons.compress.compressors.CompressorException;

public class SQLLoadDataClause extends AbstractDMLClause<SQLLoadDataClause> {

	private boolean isLocal;
	private String filepath;
	private boolean overwrite;
	private RelationalPath<?> entity;
	/**
	 * Set only by partition, and passed only to the serializer, so it affects only the Hive
	 * statement.
	 */
	private Expression<?> partitionExpressionList;
	/**
	 * The field, escape and line separators are passed unchanged to LoadFromStream on the insert
	 * path and to the serializer on the Hive path.
	 */
	private Character fields;
	private Character escaped;
	private Character lines;
	protected boolean useLiterals;
	/**
	 * Number of rows per executeBatch call on the insert path; batchSize maps zero or negative
	 * values back to 128.
	 */
	protected int batchExcute = 128;
	/**
	 * Passed to StatementTools.setPreparedStatementValue for every parameter of every row.
	 */
	protected boolean utcSupport = false;

	public boolean isUtcSupport() {
		return utcSupport;
	}

	public SQLLoadDataClause utc(boolean utcSupport) {
		this.utcSupport = utcSupport;
		return this;
	}

	public int getBatchExcute() {
		return batchExcute;
	}

	public SQLLoadDataClause batchSize(int batchExcute) {
		this.batchExcute = batchExcute <= 0 ? 128 : batchExcute;
		return this;
	}

	public Character getFields() {
		return fields;
	}

	public SQLLoadDataClause fields(Character fields) {
		this.fields = fields;
		return this;
	}

	public Character getEscaped() {
		return escaped;
	}

	public SQLLoadDataClause escaped(Character escaped) {
		this.escaped = escaped;
		return this;
	}

	public Character getLines() {
		return lines;
	}

	public SQLLoadDataClause lines(Character lines) {
		this.lines = lines;
		return this;
	}

	public SQLLoadDataClause(Configuration configuration) {
		super(configuration);
		this.useLiterals = configuration.getUseLiterals();
	}

	public SQLLoadDataClause(Provider<Connection> connProvider, Configuration configuration) {
		super(connProvider, configuration);
		this.useLiterals = configuration.getUseLiterals();
	}

	public SQLLoadDataClause(Connection conn, Configuration configuration) {
		super(conn, configuration);
		this.useLiterals = configuration.getUseLiterals();
	}

	public boolean isLocal() {
		return isLocal;
	}

	public SQLLoadDataClause into(RelationalPath<?> entity) {
		this.entity = entity;
		return this;
	}

	public SQLLoadDataClause local() {
		this.isLocal = true;
		return this;
	}

	public String getFilepath() {
		return filepath;
	}

	public SQLLoadDataClause filepath(String filepath) {
		this.filepath = filepath;
		return this;
	}

	public boolean isOverwrite() {
		return overwrite;
	}


	public Expression<?> getPartitionExpressionList() {
		return partitionExpressionList;
	}

	public SQLLoadDataClause partition(Expression<?>... exprs) {
		this.partitionExpressionList = com.querydsl.core.types.dsl.Expressions.list(exprs);
		return this;
	}

	public SQLLoadDataClause overwrite() {
		this.overwrite = true;
		return this;
	}

	public RelationalPath<?> getEntity() {
		return entity;
	}

	/**
	 * The always-false condition returns no rows but still exposes the result-set metadata for
	 * every column.
	 */
	private static String fmt_getStruct_table = "select * from %s where 1=2";

	/**
	 * Returns the java.sql.Types code of each column in table order. The name is formatted into
	 * the query as is, so execute passes it already quoted.
	 */
	public static List<Integer> getTableColsType(Connection connection, String tablename) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(String.format(fmt_getStruct_table, tablename));
			ResultSetMetaData metas = rs.getMetaData();

			int num = metas.getColumnCount();

			List<Integer> result = new ArrayList<>(num);
			for (int i = 1; i <= num; i++) {
				result.add(metas.getColumnType(i));
			}
			return result;
		} finally {
			Utils.close(rs);
			if (stmt != null)
				stmt.close();
		}
	}

	@Override
	public long execute() {
		long lCount = 0;

		// The same connection serves the optional delete, the metadata lookup and the inserts.
		Connection connection = connection();
		if (!this.getTemplates().isHiveSQL()) {//不是Hive的ql

			if (isOverwrite()) {
				// The delete runs before the file is opened, and its count is added to the total
				// that is returned.
				lCount += new SQLDeleteClause(connection, this.configuration, this.entity).execute();
			}

			PreparedStatement pStmt = null;
			InputStream in = null;
			LoadFromStream loadStream = null;
			try {
				in = HDFSAccess.inputStreamOnFilePath(new File(filepath).toURI().toURL());
				// After wrapping, the raw stream belongs to loadStream; in is cleared so that
				// finally closes the stream only through loadStream.
				loadStream = new LoadFromStream(CoderFactory.wrapInputStream(in), this.fields, this.escaped, this.lines);
				in = null;

				SQLTemplates templates = getTemplates();
				StringBuilder strBuilder = new StringBuilder();
				// getOverride applies any schema or table remapping from the configuration before
				// the names are quoted.
				SchemaAndTable schemaAndTable = this.getConfiguration().getOverride(entity.getSchemaAndTable());
				if (schemaAndTable.getSchema() != null)
					strBuilder.append(templates.quoteIdentifier(schemaAndTable.getSchema())).append(".");
				strBuilder.append(templates.quoteIdentifier(schemaAndTable.getTable()));
				String tableName = strBuilder.toString();
				List<Integer> tableColsType = getTableColsType(connection, tableName);

				// For a table with three columns this builds "insert into <table> values(?,?,?)";
				// values are positional, so file fields must follow the table's column order.
				StringBuilder sql = new StringBuilder("insert into ");
				sql.append(tableName);
				sql.append(" values(");
				int numCols = tableColsType.size();
				// A table with no columns inserts nothing, and only the delete count, if any, is
				// returned.
				if (numCols == 0)
					return lCount;

				for (int i = 0; i < numCols; i++) {
					if (i != 0)
						sql.append(",");
					sql.append("?");
				}
				sql.append(")");

				// 逐行读取并插入数据
				pStmt = connection.prepareStatement(sql.toString());
				int batchSize = 0;
				while (loadStream.hasNext()) {
					List<String> ss = loadStream.next();

					// Rows shorter than the table get null for their missing columns; fields
					// beyond numCols are ignored.
					for (int i = 0; i < numCols; i++) {
						StatementTools.setPreparedStatementValue(pStmt, i + 1, i < ss.size() ? ss.get(i) : null,
								tableColsType.get(i), utcSupport);
					}

					pStmt.addBatch();
					batchSize++;
					// Flushes every batchExcute rows. For example, with 128 and 300 rows, two
					// batches of 128 run here and the remaining 44 run after the loop.
					if (batchSize >= batchExcute) {
						int[] updateCounts = pStmt.executeBatch();
						for (int count : updateCounts)
							lCount += count;
						batchSize = 0;
					}
				}
				if (batchSize > 0) {
					int[] updateCounts = pStmt.executeBatch();
					for (int count : updateCounts)
						lCount += count;
				}

			} catch (SQLException e) {
				throw new QueryException(e.getMessage(), e);
			} catch (IOException | CompressorException e) {
				throw new QueryException(e.getMessage(), e);
			} finally {
				Utils.close(pStmt);
				Utils.close(loadStream);
				Utils.close(in);
			}

		} else {
			Statement stmt = null;
			try {
				stmt = connection.createStatement();
				// Hive path: the whole load is one statement, and the driver's update count is the
				// result.
				lCount += stmt.executeUpdate(getSQLSerializer().toString());
			} catch (SQLException e) {
				throw new QueryException(e.getMessage(), e);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						throw new QueryException(e);
					}
				}
			}
		}

		return lCount;
	}

	public void setUseLiterals(boolean useLiterals) {
		this.useLiterals = useLiterals;
	}

	protected SQLSerializer createSerializer() {
		// Literals are always on because the statement text is executed directly through
		// Statement.executeUpdate.
		SQLSerializer serializer = new SQLSerializer(configuration, true);
		serializer.setUseLiterals(true);
		return serializer;
	}

	public SQLSerializer getSQLSerializer() {
		SQLSerializer serializer = createSerializer();
		// The serializer is rebuilt on each call, so toString and execute reflect settings changed
		// since any earlier call.
		serializer.serializeLoadData(entity, isLocal, filepath, overwrite, partitionExpressionList, fields, escaped,
				lines);
		return serializer;
	}

	@Override
	public String toString() {
		// Shows the Hive load statement even when execute would take the row-insert path.
		return getSQLSerializer().toString();
	}

}
