/*
 * Extracts column descriptions from a SELECT statement by running it on a live connection and
 * pairing the JDBC result metadata with the select-list text split out of the SQL. parserSQLScript
 * drives the flow. It executes the query, calls parseFieldFromSQL to split the select list and
 * find the FROM tail, and then builds one JDBCField per result column through jdbcMeta2Field. The
 * fields, the SQL and its tail are stored in a ToolUtilities.DBScriptObj. The split text of each
 * item becomes that field's sOriginalSQL, which getMeta later reads to decide on quoting.
 */
package com.telrito.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CmnDBParseUtil{
	/**
	 * Holds one result column: JDBC metadata copied in by jdbcMeta2Field, plus the select-list
	 * text that produced the column.
	 */
	public static class JDBCField{
		private String sColName;
		private String sColLabel;
		
		private String sColDataType;
		private String sColClassName;
		
		/**
		 * Select-list text for this column, or the column name itself when the query selects only
		 * *; getMeta and toString read it.
		 */
		private String sOriginalSQL;
		/**
		 * Stays 0 until jdbcMeta2Field sets it: -1 for types whose name lacks "char", otherwise
		 * the driver's display size.
		 */
		private int iDispLength=0;
		
		private int iPercision=0	;
		private	int iScale=0;
		/**
		 * java.sql.Types code taken from getColumnType; -1 means it was never set.
		 */
		private int iRealDataType=-1;
		
		/**
		 * @return the percision
		 */
		public int getPercision() {
			return iPercision;
		}
		/**
		 * @param percision the percision to set
		 */
		public void setPercision(int percision) {
			this.iPercision = percision;
		}
		/**
		 * @return the scale
		 */
		public int getScale() {
			return iScale;
		}
		/**
		 * @param scale the scale to set
		 */
		public void setScale(int scale) {
			this.iScale = scale;
		}
		public void setName(String sName){
			sColName=sName;
		}
		public void setLabel(String sLabel){
			sColLabel=sLabel;
		}
		
		public void setClassName(String sClassName){
			sColClassName=sClassName;
		}
		public void setOriginalSQL(String sOriginalSQL){
			this.sOriginalSQL=sOriginalSQL;
		}
		
		/**
		 * @param iDispLength the dispLength to set
		 */
		public void setDispLength(int iDispLength) {
			this.iDispLength = iDispLength;
		}
		public String toString(){
			return sColName+" : <"+sOriginalSQL +"> ("+sColDataType+"){"+sColClassName+"}";
		}
		/**
		 * @return the className
		 */
		public String getClassName() {
			return sColClassName;
		}
		/**
		 * Loads the stored class name through this class's own loader and returns its simple name,
		 * so java.math.BigDecimal gives BigDecimal; any failure, including a null name or a type
		 * name stored as a fallback, yields "String".
		 */
		public String getShortClassName(){
			try {
				Class cls=getClass().getClassLoader().loadClass(sColClassName);
				return cls.getSimpleName();
			} catch (Exception exp) {
				return "String";
			}
		}
		/**
		 * @param sDataType the dataType to set
		 */
		public void setDataType(String sDataType) {
			this.sColDataType = sDataType;
		}
		
		/**
		 * @return the dataType
		 */
		public String getDataType() {
			return sColDataType;
		}
		/**
		 * @param iRealDataType the iRealDataType to set
		 */
		public void setRealDataType(int iRealDataType) {
			this.iRealDataType = iRealDataType;
		}
		/**
		 * @return the iRealDataType
		 */
		public int getRealDataType() {
			return iRealDataType;
		}
		public String getLabel(){
			return sColLabel;
		}
		public String getName(){
			return sColName;
		}
		public String getOriginalSQL(){
			return sOriginalSQL;
		}
		
		/**
		 * Get the column name, quoted if the original SQL quotes it
		 * 
		 * @return
		 */
		public String getMeta(){
			// Requires sOriginalSQL to be set first. For name ID and original text t."ID", the
			// text contains ID wrapped in double quotes, so the quoted name is returned; for t.ID
			// the bare name comes back.
			if(sOriginalSQL.indexOf("\""+sColName+"\"")>=0)
				return "\""+sColName+"\"";
			else
				return sColName;
		}
		/**
		 * @return the iDispLength
		 */
		public int getDispLength() {
			return iDispLength;
		}
	}
	/**
	 * 
	 * @param sSQL
	 * @param lstField
	 * @throws SQLException
	 */
	public static String parseFieldFromSQL(String sSQL,List<String>lstField) throws SQLException{
		// Splits the text after the first "select" at top-level commas into lstField, stops at a
		// top-level whole-word "from", and returns the text from there on, taken from the
		// ToolUtilities.SQL2Jave form. For select a, f(b,c) x from t it adds "a" and "f(b,c) x"
		// and returns "from t". Throws when "select" or "from" is missing or no item is found.
		String sAfterFrom="";//text starting at "from"
		
		// The first "select" anywhere in the text is used, matched case-insensitively.
		int iBegPos=sSQL.toLowerCase().indexOf("select");
		if(iBegPos<0)
			throw new SQLException("Can't find 'select' segment");
		
		String sFields=ToolUtilities.SQL2Jave((sSQL.substring(iBegPos+6).trim()));
		// Stack of open quotes and parentheses; commas and "from" count only while it is empty.
		List<String> quoteArray=new LinkedList<String>();
		String sField="";
		
		int i=0;
		for(;i<sFields.length();i++)
		{
			// Once fewer than five characters remain this throws, so a "from" must be followed by
			// at least one more character to be accepted.
			if(i>=sFields.length()-4)
				throw new SQLException("Can't find 'from' segment");
				
			// The whole-word check keeps names such as fromDate or date_from from ending the list.
			if(sFields.substring(i,i+4).equalsIgnoreCase("from")&&quoteArray.isEmpty()
				&&(i==0||!isWordChar(sFields.charAt(i-1)))&&!isWordChar(sFields.charAt(i+4)))
			{
				sAfterFrom=sFields.substring(i);
				break;
			}
			String c=""+sFields.charAt(i);
			
			// "(",")","'","''","""","""" need a pair(if exp: "'a',b'c'",then it should be
			// find a single word "'" )
			if(!(c.equals("'")||c.equals("\"")||c.equals("(")||c.equals(")")))
			{//Exp: 'a',b.c,(x)(y),((z)
				// A top-level comma closes the current item; Java2SQL is applied before trimming.
				if(c.equals(",")&&quoteArray.isEmpty())
				{
					lstField.add((ToolUtilities.Java2SQL(sField).trim()));
					sField="";
				}
				else
				{
					sField+=c;
				}
			}
			else
			{
				boolean blFindPaire=false;
				if(!quoteArray.isEmpty())
				{
					String sLastQuote=quoteArray.get(quoteArray.size()-1);
					if(c.equals("'")||c.equals("\""))
					{
						// A quote closes the nearest matching open quote and drops everything
						// opened after it, so the stack ( ' ( followed by ' leaves just (; if no
						// match is found, the quote is pushed below.
						for(int j=quoteArray.size()-1;j>=0;j--)
						{
							String sLastQuote2=quoteArray.get(j);
							if(sLastQuote2!=null&&sLastQuote2.equals(c))
							{
								for(int k=quoteArray.size()-1;k>=0;k--)
								{
									if(k>=j)
										quoteArray.remove(k);
									else
										break;
								}
								blFindPaire=true;
								break;
							}
						}
					}
					else if(c.equals(")"))
					{
						// A ")" pops only a matching "("; otherwise it stays as text and the stack
						// is untouched.
						if(sLastQuote.equals("("))
						{
							quoteArray.remove(quoteArray.size()-1);
							blFindPaire=true;
						}
					}
					else
					{
						// A "(" inside an open quote is treated as text and is not pushed.
						if(sLastQuote.equals("\"")||sLastQuote.equals("'"))
							blFindPaire=true;
					}
				}
				if((c.equals("'")||c.equals("\"")||c.equals("("))&&!blFindPaire)
					quoteArray.add(c);
				// Quote and bracket characters always stay in the item text.
				sField+=c;
			}
		}   
		
		// The last item has no trailing comma, so it is added here.
		if(!sField.trim().equals(""))
			lstField.add((ToolUtilities.Java2SQL(sField).trim()));

		if(!(lstField!=null&&!lstField.isEmpty()))
			throw new SQLException("Can't find any fields in SQL statement");
		
		return sAfterFrom;
	}
	private static boolean isWordChar(char ch){
		return Character.isLetterOrDigit(ch)||ch=='_';
	}
	/**
	 * Parse SQL text
	 * 
	 * @param sSQLName
	 * @param sSQL
	 * @param dbConn
	 * @return
	 * @throws SQLException
	 */
	public static ToolUtilities.DBScriptObj parserSQLScript(String sSQLName,String sSQL,Connection dbConn) throws SQLException{
		ToolUtilities.DBScriptObj script=null;
		
		Statement state= null;
		ResultSet rs=null;
		
		try
		{
			state=dbConn.createStatement();
			
			rs= state.executeQuery(sSQL);
			
			ResultSetMetaData rsMeta= rs.getMetaData();
			
			int iColNum=rsMeta.getColumnCount();
			
			List<String> lstSQLFields=new ArrayList<String>();
			
			// The text is split only after the query has run, so a statement the database rejects
			// fails before any splitting rule applies.
			String sSQLFrom=parseFieldFromSQL(sSQL,lstSQLFields);
			
			boolean blAllField=false;
			// A lone * cannot be matched item by item, so each column's own name is used as its
			// text. Otherwise the item count must equal the column count: select a, b*2 from t
			// gives 2 items for 2 columns.
			if(lstSQLFields!=null&&lstSQLFields.size()==1&&lstSQLFields.get(0).trim().equalsIgnoreCase("*"))
				blAllField=true;
			
			else if(lstSQLFields.size()!=iColNum)
				throw new SQLException("Column number is not matched SQL sentence");
			
			// Items and columns pair up by position: column icol takes item icol-1.
			for(int icol=1;icol<=iColNum;icol++)
			{
				JDBCField field=jdbcMeta2Field(rsMeta,icol);
				
				if(blAllField)
					field.sOriginalSQL=field.sColName;
				else
					field.sOriginalSQL=lstSQLFields.get((icol-1));
				
				// Created with the first column, so a query whose result has no columns returns
				// null.
				if(script==null)
					script=new ToolUtilities.DBScriptObj();
				
				script.sSQL=sSQL;
				script.sSQLAfterFrom=sSQLFrom;
				script.lstField.add(field);
				script.sName = sSQLName;
			}
			return script;
		}
		finally
		{
			// Close failures are ignored so they cannot replace the result or an earlier
			// exception; the connection itself stays open for the caller.
			if(rs!=null)
			{
				try
				{
					rs.close();
				}
				catch(SQLException exp)
				{
					
				}
			}
			
			if(state!=null)
			{
				try
				{
					state.close();
				}
				catch(SQLException exp)
				{
					
				}
			}
		}
	}
	/**
	 * 
	 * @param jdbcMeta
	 * @param iColumnNo
	 * @return
	 * @throws SQLException
	 */
	public static JDBCField jdbcMeta2Field(ResultSetMetaData jdbcMeta,int iColumnNo) throws SQLException
	{
		JDBCField field=new JDBCField();
		field.setName(jdbcMeta.getColumnName(iColumnNo));
		field.setLabel(jdbcMeta.getColumnLabel(iColumnNo));
		field.setDataType(jdbcMeta.getColumnTypeName(iColumnNo));
		field.setRealDataType(jdbcMeta.getColumnType(iColumnNo));

		try{
			// If the driver throws here, the type name such as VARCHAR is stored instead, which
			// getShortClassName later maps to "String".
			field.setClassName(jdbcMeta.getColumnClassName(iColumnNo));
		}catch(SQLException exp){
			field.setClassName(jdbcMeta.getColumnTypeName(iColumnNo));
		}
		field.setDispLength(-1);
		field.setScale(jdbcMeta.getScale(iColumnNo));
		field.setPercision(jdbcMeta.getPrecision(iColumnNo));
		// Display length is set only for type names containing "char" in any case, such as VARCHAR
		// or NCHAR; every other type keeps -1.
		if(field.getDataType().toLowerCase().indexOf("char")>=0){
			int iDBSize=jdbcMeta.getColumnDisplaySize(iColumnNo);
			field.iDispLength=iDBSize;
		}
		return field;
	}
}
