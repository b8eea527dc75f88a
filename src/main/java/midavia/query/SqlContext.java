/*
 * Parses one SELECT statement into structures a query engine can run. The text is stripped of
 * comments and a trailing semicolon, then split into SELECT, FROM, WHERE, GROUP BY and ORDER BY
 * clauses. Each clause becomes lists of QualifiedName, ColumnExpression and Condition objects kept
 * in this context. CROSS JOIN and INNER JOIN forms are first rewritten into comma lists, and INNER
 * JOIN ON conditions are moved into the WHERE text. Callers set the text with setSql, may bind
 * values with setParams, then call parseSelect and read the results through the getters.
 */
package midavia.query;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import midavia.column.ColumnExpression;
import midavia.column.ColumnMeta;
import midavia.column.Condition;
import midavia.column.QualifiedName;
import midavia.column.TypedList;
import midavia.common.CommonUtil;
import midavia.parser.ColumnTypeUtil;
import midavia.parser.SqlTokenizer;

/**
 * Holds the parse state of one statement at a time. setSql clears the parsed clause lists but not
 * the bound parameters, so setParams must be called again to restart "?" numbering.
 */
public class SqlContext {
	/**
	 * Text after cleanSql; parseSelect reads it, so setSql must run first.
	 */
	private String sql;
	
	/**
	 * Parsed SELECT items as ColumnExpression objects; null until parseSelect runs.
	 */
	private ArrayList selectColumns;
	/**
	 * QualifiedName entries, one per comma-separated FROM item after join rewriting.
	 */
	private ArrayList fromTables;
	/**
	 * Either a Condition or a TypedList of OR or AND parts whose values are further clauses; null
	 * when there is no WHERE.
	 */
	private Object whereClause;
	private ArrayList groupByColumns;
	/**
	 * For ORDER BY items the enabled flag of each ColumnExpression is set true for ASC and false
	 * for DESC.
	 */
	private ArrayList orderByColumns;
	
	private final Statement statement; 
	
	/**
	 * Bound values keyed by 1-based Integer positions; while null, "?" is parsed as ordinary text.
	 */
	private HashMap params;
	/**
	 * Last position handed out by nextParam; it counts up once per call, even when that position
	 * has no value.
	 */
	private int paramIndex;
	
	/**
	 * Keys of the map returned by rewriteInnerJoins: the rewritten FROM text and the collected ON
	 * conditions.
	 */
	private static final String FROM_NEW_KEY = "fromNEW";
	private static final String WHERE_START_KEY = "whereSTART";
	
	/**
	 * The statement is only kept for getStatement and getConnection; parsing never touches it.
	 */
	public SqlContext(final Statement statement) {
		super();
		this.statement = statement;
		this.params = null;
	}

	/**
	 * Replacing the text clears every parsed clause, so results of a previous statement can't be
	 * read back; params and paramIndex are left as they were.
	 */
	public void setSql(String sql) {
		this.sql = cleanSql(sql);

		this.selectColumns = null;
		this.fromTables = null;
		this.whereClause = null;
		this.groupByColumns = null;
		this.orderByColumns = null;
	}
	
	private String cleanSql(String sql) {
		int sqlSize = CommonUtil.lengthOf(sql);
		
		String newSql = sql;
		
		newSql = removeBlockComments(newSql,0);
		newSql = removeLineComments(newSql,0);
		
		int newSqlSize = CommonUtil.lengthOf(newSql);
		
		if(sqlSize != newSqlSize) {
			newSql = CommonUtil.trimString(newSql);
			newSqlSize = CommonUtil.lengthOf(newSql);
		}
		
		// When nothing is left after comment removal the method returns early, so only non-empty
		// text is checked for a trailing semicolon.
		if(newSqlSize == 0) {
			return newSql;
		}
		
		// Only one trailing semicolon is removed; the final trim drops any space that stood before
		// it.
		newSql = CommonUtil.trimString(newSql);
		if(newSql.endsWith(";")) {
			newSql = CommonUtil.dropLastChar(newSql);
		}
			
		return CommonUtil.trimString(newSql);
	}
	
	/**
	 * Removes comments one at a time and recurses on the shortened text from the same startIndex.
	 * startIndex moves forward only when a marker pair sits inside a quoted literal; the literal
	 * is then kept and the search resumes after its closing quote.
	 */
	private String removeBlockComments(String sql, int startIndex) {
		if(CommonUtil.lengthOf(sql) == 0) {
			return sql;
		}
		
		int commentStartIndex = sql.indexOf("/*", startIndex);
		
		if( commentStartIndex < 0 ) {
			return sql;
		}
		
		int commentEndIndex = sql.indexOf("*/", commentStartIndex+2);
		
		if( commentEndIndex < commentStartIndex ) {
			return sql;
		}
		
		int stringStartIndex = findClosingQuote(sql, startIndex, commentStartIndex, commentEndIndex);
		
		if( stringStartIndex > 0 ) {
			return removeBlockComments(sql,stringStartIndex+1);
		}
		
		String newSql = sql.substring(commentEndIndex+2);
		
		// When the comment starts at index 0 there is no prefix to keep.
		if(commentStartIndex>0) {
			newSql = sql.substring(0, commentStartIndex) + newSql;
		}

		return removeBlockComments(newSql, startIndex);

	}
	
	/** Returns the index of the quote closing a string literal that encloses the comment markers, else -1. */
	private int findClosingQuote(String sql, int startIndex, int commentStartIndex, int commentEndIndex) {
		int i;
		int stringStartIndex = -1;
		final int sqlSize = CommonUtil.lengthOf(sql);
		char charStr;
		// Quotes toggle stringStartIndex between the open quote's index and -1, so a doubled quote
		// '' opens and closes in turn.
		for(i=startIndex;i<sqlSize;i++) {
			charStr = sql.charAt(i);
			if(charStr == '\'') {
				if(stringStartIndex<0) {
					stringStartIndex = i;
				}
				else {
					// A literal counts only if it opens before the start marker and closes after
					// the end marker, that is, it encloses both.
					if(i>commentEndIndex && stringStartIndex<commentStartIndex) {
						return i;
					}
					stringStartIndex = -1;
				}
			}
			// Once the scan reaches the start marker outside any literal, the marker is live
			// comment syntax and no later quote can matter.
			if(i>=commentStartIndex && stringStartIndex<0) {
				break;
			}
		}
		
		return -1;
	}
	
	/**
	 * Follows the scheme of removeBlockComments. A "--" inside a quoted literal is skipped;
	 * otherwise everything from it through the end of its line is cut, and the shortened text is
	 * searched again.
	 */
	private String removeLineComments(String sql, int startIndex) {
		if(CommonUtil.lengthOf(sql) == 0) {
			return sql;
		}
		
		int lineCommentIndex = sql.indexOf("--", startIndex);
		
		if( lineCommentIndex < 0 ) {
			return sql;
		}
		
		// The end marker passed is the second dash, so a literal protects the "--" only when it
		// encloses both dashes.
		int stringStartIndex = findClosingQuote(sql, startIndex, lineCommentIndex, lineCommentIndex+1);
		
		if( stringStartIndex > 0 ) {
			return removeLineComments(sql,stringStartIndex+1);
		}

		// The comment ends at the first line-break character. For a \r\n pair that is taken to be
		// the \n, so both characters are removed with the comment.
		int closingIndex = sql.indexOf('\n', lineCommentIndex+2);
		int returnIndex = sql.indexOf('\r', lineCommentIndex+2);
		if( returnIndex >= 0 && (closingIndex < 0 || returnIndex+1 < closingIndex) ) {
			closingIndex = returnIndex;
		}
		
		String newSql = sql.substring(0, lineCommentIndex);
		// With no line break after it, the comment runs to the end of the text and only the prefix
		// is kept.
		if( closingIndex > lineCommentIndex ) {
			newSql = newSql + sql.substring(closingIndex+1);
		}

		return removeLineComments(newSql, startIndex);

	}
	
	/**
	 * Resets the counter so the first "?" parsed afterwards takes position 1.
	 */
	public void setParams(final HashMap params) {
		this.params = params;
		this.paramIndex = 0;
	}
	
	/**
	 * Example: with params holding keys 1 and 2, successive calls return 1, 2, then null, and the
	 * counter keeps advancing on later calls. Returns null at once when no params were set.
	 */
	public Integer nextParam() {
		
		if( this.params == null ) {
			return null;
		}
		
		this.paramIndex++;
		
		final Integer integer = Integer.valueOf(this.paramIndex);
		
		if( ! this.params.containsKey(integer) ) {
			return null;
		}
		
		return integer;
	}

	/**
	 * Splits the cleaned text into clauses by scanning its tokens once. Each clause keyword opens
	 * its own StringBuilder, and later tokens go to the most recently opened clause. Keyword order
	 * and repetition are checked as the keywords appear. After the scan, each clause that is
	 * present must be non-empty. Joins are then rewritten, and the clauses are parsed in the order
	 * FROM, SELECT, WHERE, GROUP BY, ORDER BY.
	 */
	public void parseSelect() throws SQLException {

		final boolean isDebug = CommonUtil.isDebugLevel2();
		
		if(isDebug) {
			CommonUtil.printNumbered("parseSelect-sql:" + CommonUtil.lineSeparator + this.sql);
		}
		
		// Operators are split into their own tokens, so keywords can be matched one token at a
		// time.
		final SqlTokenizer tokenizer = ColumnTypeUtil.tokenizeOperators( this.sql );
		
		String token = tokenizer.getFirstToken();
		
		// token must be select
		
		if( ! ColumnTypeUtil.isSelect(token) ) {
			// Only SELECT is accepted as the first token; any other statement kind fails here.
			throw new SQLException( CommonUtil.formatMessageOne("The.sql.starts.with.token.is.not.supported", ("<" + token + ">") ) );
		}
		
		StringBuilder sbSelect = null;
		StringBuilder sbFrom = null;
		StringBuilder sbWhere = null;
		StringBuilder sbGroupBy = null;
		StringBuilder sbOrderBy = null;
		
		int i;
		
		String nextToken;
		short j;
		
		String selectStatement;
		String fromStatement;
		String whereStatement = null;
		String groupByStatement = null;
		String orderByStatement = null;
		
		int crossJoinIndex = -1;
		int innerJoinIndex = -1;
		
		HashMap fromHashmap;
		String innerJoinFromStatement;
		String innerJoinWhereStatement;
		
		boolean isGroupBy;
		
		final int tokenCount = tokenizer.getTokenCount();

		for(i=0;i<tokenCount;i++) {
			
			token = tokenizer.getToken(i);
			
			// Tokens that are a single whitespace character are skipped, so they never reach a
			// clause builder.
			if( " \t\n\r\f".indexOf(token) >= 0 ) {
				continue;
			}
			
			// The first token is SELECT, so sbSelect is always opened on the first pass; a second
			// SELECT, as in a subquery, is rejected.
			if( ColumnTypeUtil.isSelect( token ) ) {
				if( sbSelect != null ) {
					throw new SQLException( ("<" + token + "> expression used too much!") );
				}
				sbSelect = new StringBuilder();
				continue;
			}
			
			// FROM must follow SELECT and appear once.
			if( ColumnTypeUtil.isFrom( token ) ) {
				if( sbSelect == null ) {
					throw new SQLException( ("<" + token + "> expression previous <" + "SELECT"
							+ "> unknown!") );
				}
				
				if( sbFrom != null ) {
					throw new SQLException( ("<" + token + "> expression used too much!") );
				}
				
				sbFrom = new StringBuilder();
				continue;
			}
			
			// WHERE must come after FROM and before GROUP BY or ORDER BY, and may appear only
			// once.
			if( ColumnTypeUtil.isWhere( token ) ) {
				if( sbFrom == null ) {
					throw new SQLException( ("<" + token + "> expression previous <" + "FROM" + 
							"> unknown!") );
				}
				
				if( sbGroupBy != null ) {
					throw new SQLException( ("<" + token + "> expression previous <" + "GROUP BY" + 
							"> invalid!") );
				}
				if( sbOrderBy != null ) {
					throw new SQLException( ("<" + token + "> expression previous <" + "ORDER BY" + 
							"> invalid!") );
				}
				
				if( sbWhere != null ) {
					throw new SQLException( ("<" + token + "> expression used too much!") );
				}
				
				sbWhere = new StringBuilder();
				continue;
			}
			
			// isGroupBy holds whether the token is GROUP; it is reused below to choose GROUP BY over
			// ORDER BY.
			isGroupBy = ColumnTypeUtil.isGroup(token);
			
			if( isGroupBy || ColumnTypeUtil.isOrder(token) ) {
				nextToken = null;
				
				// Looks ahead past whitespace tokens for the word after GROUP or ORDER, stopping
				// when getToken returns null at the end of the tokens.
				for(j=1;j<=Short.MAX_VALUE;j++) {
					nextToken = tokenizer.getToken( i + j );
					
					if( nextToken == null ) {
						break;
					}
					
					if( " \t\n\r\f".indexOf(nextToken) < 0 ) {
						break;
					}
				}
				
				// Only GROUP or ORDER followed by BY opens a clause; otherwise the word falls
				// through and is appended as plain text to the current clause.
				if( ColumnTypeUtil.isBy(nextToken) ) {
					if( isGroupBy ) { // groupby
						if( sbFrom == null ) {
							throw new SQLException( ("<" + token + "> expression previous <" 
									+ "FROM" + "> unknown!") );
						}

						if( sbOrderBy != null ) {
							throw new SQLException( ("<" + token + "> expression previous <" 
									+ "ORDER BY" + "> invalid!") );
						}
						
						if( sbGroupBy != null ) {
							throw new SQLException( ("<" + token + "> expression used too much!") );
						}
					
						sbGroupBy = new StringBuilder();

					}
					else {
						if( sbFrom == null ) {
							throw new SQLException( ("<" + token + "> expression previous <" + "FROM" + 
									"> unknown!") );
						}
						
						if( sbOrderBy != null ) {
							throw new SQLException( ("<" + token + "> expression used too much!") );
						}

						sbOrderBy = new StringBuilder();

					}
					
					// Skips the BY token and any whitespace before it, so BY is never appended to
					// the new clause.
					i += j;
					
					continue;
				}
			}
			
			// A token belongs to the latest clause opened. The keyword order enforced above makes
			// the latest clause also the first one matched in this chain.
			if( sbOrderBy != null ) {
				ColumnTypeUtil.appendToken(sbOrderBy,token);
			}
			else if( sbGroupBy != null ) {
				ColumnTypeUtil.appendToken(sbGroupBy,token);
			}
			else if( sbWhere != null ) {
				ColumnTypeUtil.appendToken(sbWhere,token);
			}
			else if( sbFrom != null ) {
				// Only the first CROSS and INNER positions are kept, and they serve only as flags
				// that a join rewrite is needed.
				if( ColumnTypeUtil.isCross(token) && crossJoinIndex<0 ) {
					crossJoinIndex = i;
				}
				else if( ColumnTypeUtil.isInner(token) && innerJoinIndex<0 ) {
					innerJoinIndex = i;
				}
				ColumnTypeUtil.appendToken(sbFrom,token);
			}
			else if( sbSelect != null ) {
				ColumnTypeUtil.appendToken(sbSelect,token);
			}
		}
		
		// SELECT and FROM are mandatory and must have content; the optional clauses must have
		// content only when their keyword was seen.
		if( sbSelect == null ) {
			throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
					+ " <" + "SELECT" + "> " 
					+ CommonUtil.getResourceOrKey("screen.missing") ) );
		}
		
		selectStatement = sbSelect.toString();
		
		if( CommonUtil.isEmpty(selectStatement) ) {
			throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
					+ " <" + "SELECT" + "> " 
					+ CommonUtil.getResourceOrKey("screen.set.is.unknown") ) );
		}

		if( sbFrom == null ) {
			throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
					+ " <" + "FROM" + "> " 
					+ CommonUtil.getResourceOrKey("screen.missing") ) );
		}

		fromStatement = sbFrom.toString();
		
		if( CommonUtil.isEmpty(fromStatement) ) {
			throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
					+ " <" + "FROM" + "> " 
					+ CommonUtil.getResourceOrKey("screen.set.is.unknown") ) );
		}
		
		if( sbWhere != null ) {
			whereStatement = sbWhere.toString();
			
			if( CommonUtil.isEmpty(whereStatement) ) {
				throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
						+ " <" + "WHERE" + "> " 
						+ CommonUtil.getResourceOrKey("screen.set.is.unknown") ) );
			}
		}

		if( sbGroupBy != null ) {
			groupByStatement = sbGroupBy.toString();
			
			if( CommonUtil.isEmpty(groupByStatement) ) {
				throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
						+ " <" + "GROUP BY" + "> " 
						+ CommonUtil.getResourceOrKey("screen.set.is.unknown") ) );
			}
		}

		if( sbOrderBy != null ) {
			orderByStatement = sbOrderBy.toString();
			
			if( CommonUtil.isEmpty(orderByStatement) ) {
				throw new SQLException( ( CommonUtil.getResourceOrKey("screen.Sql.clause.invalid") 
						+ " <" + "ORDER BY" + "> " 
						+ CommonUtil.getResourceOrKey("screen.set.is.unknown") ) );
			}
		}
		
		// CROSS JOIN is rewritten before INNER JOIN, so the INNER JOIN pass sees the comma list
		// produced here.
		if( crossJoinIndex >= 0 ) {
			fromStatement = rewriteCrossJoins(fromStatement);
		}
		if( innerJoinIndex >= 0 ) {
			// Example: FROM a x INNER JOIN b y ON x.k = y.k with WHERE x.v > 1 becomes FROM a x,b
			// y with WHERE x.k = y.k and (x.v > 1); the ON conditions come first.
			fromHashmap = rewriteInnerJoins( fromStatement );
			if( fromHashmap != null ) {
				innerJoinFromStatement = ((String)fromHashmap.get(FROM_NEW_KEY));
				if( CommonUtil.isNotEmpty(innerJoinFromStatement) ) {
					fromStatement = innerJoinFromStatement;
					innerJoinWhereStatement = ((String)fromHashmap.get(WHERE_START_KEY));
					if( CommonUtil.isNotEmpty(innerJoinWhereStatement) ) {
						if( whereStatement != null ) {
							innerJoinWhereStatement += " and (" + whereStatement + ")";
						}
						whereStatement = innerJoinWhereStatement;
					}
				}
			}
		}
		
		// FROM is parsed before the column lists. The select list is parsed before WHERE, so "?"
		// markers receive bound values in the order they appear in the text.
		this.fromTables = this.parseFromTables( fromStatement );
		
		if(isDebug) {
			CommonUtil.printNumbered("listFromTable:" + this.fromTables);
		}

		// Depth 0 lets each select item carry an alias.
		this.selectColumns = this.parseColumnList( "SELECT", 
				selectStatement, 0 );
		
		if(isDebug) {
			CommonUtil.printNumbered("listSelectColumn:" + this.selectColumns);
		}
		
		if( whereStatement != null ) { 
			this.whereClause = this.parseWhereClause(whereStatement);
			
			if(isDebug) {
				CommonUtil.printNumbered("objWhereClauseSet:" + this.whereClause);
			}
		}

		if( groupByStatement != null ) { 
			this.groupByColumns = this.parseColumnList( "GROUP", 
					groupByStatement, 0 );
			
			if(isDebug) {
				CommonUtil.printNumbered("listGroupByColumn:" + this.groupByColumns);
			}
		}
		
		if( orderByStatement != null ) { 
			this.orderByColumns = this.parseColumnList( "ORDER", 
					orderByStatement, 0 );
			
			if(isDebug) {
				CommonUtil.printNumbered("listOrderByColumn:" + this.orderByColumns);
			}
		}

	}
	
	
	/** Rewrites "table CROSS JOIN other" parts of the from clause as "table,other". */
	private String rewriteCrossJoins( final String fromStatement ) {
		// Each comma part is handled alone. A part is rewritten only when its words read as one or
		// two table words, then CROSS, then JOIN, then the rest.
		final SqlTokenizer commaTokenizer = ColumnTypeUtil.createTokenizer(fromStatement, ",", false);
		
		final int count = commaTokenizer.getTokenCount();
		
		SqlTokenizer spaceTokenizer;
		int i2,size2;
		boolean isCross, isAlias;
		String word, catalogName, aliasName, newFromStatement;
		String partFromStatement;
		
		newFromStatement = null;
		
		for(int i=0;i<count;i++) {
			partFromStatement = commaTokenizer.getToken(i);
			
			spaceTokenizer = ColumnTypeUtil.createTokenizer(partFromStatement, " ", false);
			
			size2 = spaceTokenizer.getTokenCount();
			
			isCross = false;
			isAlias = false;
			
			aliasName = null;
			catalogName = null;
			
			// Example: "emp e CROSS JOIN dept d" gives catalogName "emp e" and aliasName "dept d",
			// so the part becomes "emp e,dept d". Every word after JOIN is taken into aliasName.
			for(i2=0;i2<size2;i2++) {
				word = spaceTokenizer.getToken(i2);
				
				if( isAlias ) {
					aliasName = CommonUtil.joinIfNotEmpty(aliasName, " ", word);
				}
				else if( isCross ) {
					if( ColumnTypeUtil.isJoin(word) ) {
						isAlias = true;
					}
					else { break; }
				}
				else if( ColumnTypeUtil.isCross(word) ) {
					isCross = true;
				}
				else if( i2<2 ) {
					catalogName = CommonUtil.joinIfNotEmpty(catalogName, " ", word);
				}
				else { break; }
				
			}
			
			// Parts without a complete CROSS JOIN keep their original text.
			if( catalogName==null || aliasName==null ) {
				newFromStatement = CommonUtil.joinIfNotEmpty(newFromStatement, ",", partFromStatement);
			}
			else {
				newFromStatement = CommonUtil.joinIfNotEmpty(newFromStatement, ",", 
						(catalogName + "," + aliasName) );
			}
		}
		
		return newFromStatement;
	}
	
	
	/** Rewrites "table INNER JOIN other ON condition" parts as "table,other" and collects the ON conditions. */
	private HashMap rewriteInnerJoins( final String fromStatement ) {
		
		final SqlTokenizer commaTokenizer = ColumnTypeUtil.createTokenizer(fromStatement, ",", false);
		
		final int count = commaTokenizer.getTokenCount();
		
		String word, catalogName, aliasName, newFromStatement;
		String partFromStatement;
		SqlTokenizer spaceTokenizer;
		int i2,size2;
		boolean isInner, isAlias, isOn;
		
		String whereStartStatement = null;
		String onStatement;
		
		newFromStatement = null;
		
		for(int i=0;i<count;i++) {
			partFromStatement = commaTokenizer.getToken(i);
			
			spaceTokenizer = ColumnTypeUtil.createTokenizer(partFromStatement, " ", false);
			
			size2 = spaceTokenizer.getTokenCount();
			
			isInner = false;
			isAlias = false;
			isOn = false;
			
			aliasName = null;
			catalogName = null;
			onStatement = null;
			
			for(i2=0;i2<size2;i2++) {
				word = spaceTokenizer.getToken(i2);
				
				// Once ON is seen, the following words belong to the join condition, including
				// any further AND or OR, until a further INNER starts the next join.
				if( isOn ) {
					if( ColumnTypeUtil.isInner(word) ) {
						catalogName = catalogName + "," + aliasName;
						aliasName = null;
						onStatement = CommonUtil.joinIfNotEmpty(onStatement, " ", "and");
						isOn = false;
						isAlias = false;
						isInner = true;
						continue;
					}
					onStatement = CommonUtil.joinIfNotEmpty(onStatement, " ", word);
					continue;
				}
				
				if( isAlias ) {
					// The words between JOIN and ON name the joined table and its alias.
					if( ColumnTypeUtil.isOn(word) ) {
						isOn = true;
					}
					else {
						aliasName = CommonUtil.joinIfNotEmpty(aliasName, " ", word);
					}
				}
				else if( isInner ) {
					if( ColumnTypeUtil.isJoin(word) ) {
						isAlias = true;
					}
					else { break; }
				}
				else if( ColumnTypeUtil.isInner(word) ) {
					isInner = true;
				}
				else if( i2<2 ) {
					catalogName = CommonUtil.joinIfNotEmpty(catalogName, " ", word);
				}
				else { break; }
				
			}
			
			// A part lacking a table, a joined table or an ON condition is kept as written and
			// adds nothing to the WHERE text.
			if( onStatement==null || catalogName==null || aliasName==null ) {
				newFromStatement = CommonUtil.joinIfNotEmpty(newFromStatement, ",", 
						partFromStatement);
			}
			else {
				newFromStatement = CommonUtil.joinIfNotEmpty(newFromStatement, ",", 
						(catalogName + "," + aliasName) );
				
				// Conditions from several rewritten parts are combined with " and ".
				whereStartStatement = CommonUtil.joinIfNotEmpty(whereStartStatement, " and ", 
						onStatement);
			}
		}
		
		// The map is always returned; WHERE_START_KEY maps to null when no part was rewritten.
		HashMap fromInnerParseResultHashMap = new HashMap();
		fromInnerParseResultHashMap.put(FROM_NEW_KEY, newFromStatement);
		fromInnerParseResultHashMap.put(WHERE_START_KEY, whereStartStatement);

		return fromInnerParseResultHashMap;
	}
	
	
	/**
	 * Turns a parenthesized, comma-separated name list into ColumnMeta objects. It rejects names
	 * longer than 20 characters and names repeated without regard to case. Returns null when the
	 * list splits into nothing.
	 */
	public List parseColumns( String listExpr ) throws SQLException {
		SqlTokenizer splitter = ColumnTypeUtil.createTokenizer( 
				ColumnTypeUtil.stripParentheses(listExpr), ",", false );
		
		final int count = splitter.getTokenCount();
		
		if( count <= 0 ) {
			return null;
		}
		
		String columnName;
		ColumnMeta columnMetadata;
		
		List columnList = new ArrayList();
		
		for(int i=0;i<count;i++) {
			columnName = CommonUtil.trimString(splitter.getToken(i));	
			
			columnMetadata = new ColumnMeta(columnName);
			// The length and duplicate checks use getName from ColumnMeta, not the raw item text.
			columnName = columnMetadata.getName();
			
			if(CommonUtil.lengthOf(columnName)>20) {
				throw new SQLException( ("Column: " + columnName + " name size is too big! Maximum size is " 
						+20) );
			}
			
			int columnListSize = columnList.size();
			
			// Each name is compared with every earlier one, so a duplicate is caught wherever it
			// appears in the list.
			for( int j=0;j<columnListSize;j++ ) {
				if( CommonUtil.equalsIgnoreCaseNullSafe( ((ColumnMeta)columnList.get(j)).getName(), columnName ) ) {
					throw new SQLException( (CommonUtil.quoteSingle(columnName) 
							+ " named column can not be defined more than one!") );
				}
			}
			
			columnList.add( columnMetadata );
		}
		
		return columnList;
	}
	

	/**
	 * Each comma item is parsed alone; an item with no words adds null to the list.
	 */
	private ArrayList parseFromTables( final String fromClause ) throws SQLException {
		SqlTokenizer splitter = ColumnTypeUtil.createTokenizer( 
				CommonUtil.trimString(fromClause), ",", false );
		
		final int count = splitter.getTokenCount();
		
		if( count <= 0 ) {
			return null;
		}
		
		ArrayList fromList = new ArrayList();
		
		String tableName;
		
		for(int i=0;i<count;i++) {
			tableName = CommonUtil.trimString(splitter.getToken(i));

			fromList.add( this.parseFromTable(tableName) );
		}

		return fromList;
	}
	
	/**
	 * The QualifiedName is built from the full clause text, then given the first word as its name.
	 * Its alias stays null for a single word. More than three words always throws.
	 */
	private QualifiedName parseFromTable( final String tableClause ) throws SQLException {
		String clauseText;
		QualifiedName qualifiedName;
		SqlTokenizer spaceTokenizer;
		
		clauseText = tableClause;
		
		spaceTokenizer = ColumnTypeUtil.tokenizeWhitespace(clauseText);
		
		final int count = spaceTokenizer.getTokenCount();
		
		if( count <= 0 ) {
			return null;
		}
		
		if( count > 3 ) { 
			throw new SQLException( ("Sql from afterwards <" + tableClause + "> expression invalid!") );
		}
		
		qualifiedName = new QualifiedName(clauseText);
		
		String tableName = spaceTokenizer.getFirstToken();
		qualifiedName.setName(tableName);
		
		String aliasName = null;
		
		/** If two tokens exists, second token is an alias.
		 * If three tokens exists, someone can put as between tablename and aliasname tokens. */
		
		if( count>=2 ) {
			aliasName = spaceTokenizer.getToken(1);
			
			if( count>=3 ) {
				if( ! ColumnTypeUtil.isAs(aliasName) ) {
					throw new SQLException( ("from <" + tableName + "> afterwards expression invalid!") );
				}
				
				aliasName = spaceTokenizer.getToken(2);
			}
		}

		qualifiedName.setAlias(aliasName);
		
		return qualifiedName;

	}
	
	/**
	 * Splits a comma list into ColumnExpression items; depth 0 allows aliases. In ORDER lists a
	 * trailing ASC or DESC lands in the alias slot, so it is moved into the enabled flag and the
	 * alias is cleared. For example, "sal DESC" ends with enabled false and no alias. A list that
	 * trims to empty returns null.
	 */
	public ArrayList parseColumnList( final String sqlToken, String listExpr, final int depth ) throws SQLException {
		
		listExpr = CommonUtil.trimString(listExpr);
		
		if( CommonUtil.isEmpty(listExpr) ) {
			return null;
		}
		
		final String splitToken = ",";
		
		SqlTokenizer splitter = ColumnTypeUtil.createTokenizer( listExpr, splitToken, false );
		
		final int count = splitter.getTokenCount();
		
		if( count <= 0 ) {
			return null;
		}
		
		ArrayList columnList = new ArrayList();
		
		ColumnExpression columnClause;
		String columnExpressionText;
		String aliasName;
		
		for(int i=0;i<count;i++) {
			columnExpressionText = CommonUtil.trimString(splitter.getToken(i));

			columnClause = this.parseColumn( sqlToken, columnExpressionText, depth);

			if( ColumnTypeUtil.isOrder(sqlToken) ) {
				aliasName = columnClause.getAlias();
				
				if( ColumnTypeUtil.isAsc( aliasName ) ) {
					columnClause.setEnabled(true);
					columnClause.setAlias(null);
				}
				else if( ColumnTypeUtil.isDesc( aliasName ) ) {
					columnClause.setEnabled(false);
					columnClause.setAlias(null);
				}
			}
			
			columnList.add(columnClause);
		}

		return columnList;
	}
	
	
	
	/**
	 * Builds one ColumnExpression. At depth 0 it peels off a trailing alias and binds a lone "?"
	 * to the next parameter. It then splits the text at + and - into terms or, failing that, at *
	 * and / into factors, and parses each part again one level deeper. Text that is not split is
	 * checked for a function call, whose arguments become sub-columns.
	 */
	private ColumnExpression parseColumn( final String sqlToken, String columnExpressionText, 
			final int depth ) throws SQLException {
		
		columnExpressionText = ColumnTypeUtil.stripParentheses(columnExpressionText);
		
		if (CommonUtil.isEmpty(columnExpressionText)) {
			return null;
		}
		
		String aliasName = null;
		int aliasSize;
		
		// Only depth 0 looks for an alias; recursive calls for split parts pass depth+1 and skip
		// this step.
		if(depth == 0) {
			final SqlTokenizer aliasTokenizer = ColumnTypeUtil.tokenizeWhitespace(columnExpressionText);
			
			int columnExpressionTokenSize = aliasTokenizer.getTokenCount();
			
			if(columnExpressionTokenSize <= 0) {
				throw new SQLException( sqlToken + " includes invalid column!" );
			}
			
			aliasSize = 0;
			
			// Example: "salary * 12 AS yearly" has five words with AS second to last. So aliasSize
			// is 2, aliasName is "yearly", and the text becomes words 0 through 2, "salary * 12".
			if((columnExpressionTokenSize >= 3) && ColumnTypeUtil.isAs(aliasTokenizer.getToken(columnExpressionTokenSize-2))) {
				aliasSize = 2;
			}
			else if( columnExpressionTokenSize >= 2 ) {
				String lastToken = aliasTokenizer.getLastToken();
				String beforeLastToken = aliasTokenizer.getSecondLastToken();
				
				// A bare trailing word is an alias unless it is *, a parenthesized group, or
				// follows an arithmetic operator. So "a + b" and "count (*)" get no alias, while
				// "price p" gets alias p.
				if(!ColumnTypeUtil.isMultiply(lastToken) && !ColumnTypeUtil.isParenthesized(lastToken) && !ColumnTypeUtil.isArithmeticOperator(beforeLastToken)) {
					aliasSize = 1;
				}
			}
			
			if( aliasSize >= 1 ) {
				aliasName = aliasTokenizer.getLastToken();
				
				columnExpressionText = ColumnTypeUtil.stripParentheses(
						aliasTokenizer.joinTokens( 0, columnExpressionTokenSize-aliasSize-1));
			}
		}

		ColumnMeta columnMetadata;
		
		ColumnExpression columnExpression = new ColumnExpression(columnExpressionText,aliasName);

		// A lone "?" takes the next bound value and becomes a constant named Prm plus its
		// position; the second marker becomes Prm2. An aliased "?" consumes no position and is
		// parsed as text.
		if( params != null && CommonUtil.equalsNullSafe( columnExpressionText, "?" ) ) {
			final Integer paramIndex = aliasName != null ? null : nextParam();
			if( paramIndex != null ) {
				Object rowValue = params.get(paramIndex);
				String paramColumnName = "Prm" + paramIndex;
				columnExpression.setProcessColumnName(paramColumnName);
				columnMetadata = new ColumnMeta(paramColumnName,rowValue);
				columnExpression.setColumnMetadata(columnMetadata);
				columnExpression.setProcessValue(columnMetadata.getValue());
				columnExpression.setProcessValueConstant(true);
				return columnExpression;
			}
		}
		
		SqlTokenizer parentheseTokenizer = ColumnTypeUtil.tokenizeArithmetic(columnExpressionText);
		
		int size = parentheseTokenizer.getTokenCount();
		
		if( size<=0 ) {
			return null;
		}
	
		String token;
		boolean isMinus;
		
		ArrayList subAddClauseList = null;
		ArrayList subMultiClauseList = null;

		ColumnExpression subCurrentAddClause = null;
		ColumnExpression subCurrentMultiClause = null;

		// The loop runs only for two or more tokens. It makes one extra pass at i == size with a
		// made-up operator that flushes the last open part: + when a term list exists, otherwise
		// *.
		for(int i=0;size>=2&&i<=size;i++) {
			
			if( i < size ) {
				token = parentheseTokenizer.getToken(i);
				
				if( " \t\n\r\f".indexOf(token) >= 0 ) {
					continue;
				}
				
				// The first real token opens the current term and factor; a leading minus becomes
				// their sign and is consumed.
				if( subCurrentAddClause == null ) { 
					char operator;
					
					isMinus = ColumnTypeUtil.isMinus(token);
					
					if( isMinus ) {
						operator = '-';
					}
					else {
						operator = '+';
					}
					
					subCurrentAddClause = new ColumnExpression((byte)operator);
					subCurrentMultiClause = new ColumnExpression((byte)operator);
					
					if( isMinus ) {
						continue;
					}
				}
			}
			else {
				if( subAddClauseList != null ) {
					token = "+";
				}
				else {
					token = "*";
				}
			}
			
			// Each + or - closes the current term, if it has content, and opens a new one carrying
			// that sign.
			if( ColumnTypeUtil.isPlusOrMinus(token) ) {
				
				if( CommonUtil.isNotEmpty(subCurrentAddClause.getContent()) ) {
					if( subAddClauseList == null ) {
						subAddClauseList = new ArrayList();
					}
					
					subAddClauseList.add(subCurrentAddClause);
				}
				
				if( i<size ) {
					subCurrentAddClause = new ColumnExpression( (byte)token.charAt(0) );
				}
			}
			else if( ( subAddClauseList == null ) && ColumnTypeUtil.isMultiplicativeOperator(token) ) {

				if( CommonUtil.isNotEmpty(subCurrentMultiClause.getContent()) ) {
					if( subMultiClauseList == null ) {
						subMultiClauseList = new ArrayList();
					}
					
					subMultiClauseList.add(subCurrentMultiClause);
				}
				
				if( i<size ) {
					subCurrentAddClause.appendContent(token);
					
					subCurrentMultiClause = new ColumnExpression( (byte)token.charAt(0) );
				}
			}
			else {
				// Ordinary tokens extend the term, and the factor too while the expression is
				// still purely multiplicative.
				subCurrentAddClause.appendContent(token);
				
				if( subAddClauseList == null ) {
					subCurrentMultiClause.appendContent(token);
				}
			}
			
		}
		
		int subAddCount = subAddClauseList==null ? 0 : subAddClauseList.size();

		ArrayList subList = null;
		
		// Terms take precedence over factors, which makes * and / bind tighter. "a * b + c" yields
		// terms a * b and c, and the first is split into factors when it is parsed one level down.
		if( subAddCount>=2 ) {
			subList = subAddClauseList;
		}
		
		int subMultiCount = (subList == null && subMultiClauseList != null) ? subMultiClauseList.size() : 0;
		
		if( subMultiCount>=2 ) {
			subList = subMultiClauseList;
		}
		
		if( subList != null ) {
			columnExpression.setSubColumns(subList);
			
			for( int i=0;i< subList.size();i++ ) {
				ColumnExpression subColumnClause = ((ColumnExpression)subList.get(i));
				
				// Each part's text is reparsed at depth+1, and the result is copied into the part
				// object already in the list.
				subColumnClause.copyFrom(
						this.parseColumn(sqlToken, subColumnClause.getContent(), depth+1), 
							false );
			}
			
		}
		else {
			columnExpression.copyFrom(subCurrentAddClause);
			
			// For a multi-token expression the term text is split again on whitespace, so the
			// function check below sees words rather than arithmetic tokens.
			if( size != 1 ) {
				parentheseTokenizer = ColumnTypeUtil.tokenizeWhitespace(columnExpression.getContent());
				size = parentheseTokenizer.getTokenCount();
			}
			
			/** check if expression content is a function or set result. */
			
			String functionName = null;
			String functionParameter = null;
			
			String exprContent = parentheseTokenizer.getFirstToken();
			
			// Two words form a call when the first is a known function name and the second is
			// parenthesized, as in SUM (x).
			if( size==2 ) {
				if( ColumnTypeUtil.isFunction(exprContent) ) {
					functionParameter = parentheseTokenizer.getLastToken();
					if( ColumnTypeUtil.isParenthesized(functionParameter) ) {
						functionName = exprContent;
					}
				}
			}
			else if ( size == 1 ) {
				int lpIndex = exprContent.indexOf( "(" );
				// One word forms a call when it reads name(args) with at least three characters
				// before the parenthesis, as in MAX(x).
				if( lpIndex >= 3 ) {
					String nameCandidate = exprContent.substring(0, lpIndex);
					if( ColumnTypeUtil.isFunction(nameCandidate) ) {
						functionParameter = exprContent.substring(lpIndex);
						if( ColumnTypeUtil.isParenthesized(functionParameter) ) {
							functionName = nameCandidate;
						}
					}
				}
			}
			
			if( CommonUtil.isNotEmpty(functionName) ) {
				columnExpression.setFuncName(functionName);
				// Arguments are parsed as a column list at the same depth, so each argument may
				// itself be an expression or a call.
				columnExpression.setSubColumns(
					this.parseColumnList( sqlToken, 
							ColumnTypeUtil.stripParentheses(functionParameter), 
							depth ) );
			}
			
		}
		
		return columnExpression;
		
	}
	
	
	/**
	 * Splits at top-level OR first and, only while no OR has appeared, at AND; each part is parsed
	 * again, so AND binds tighter than OR. Example: "a=1 AND b=2 OR c=3" yields an OR TypedList of
	 * "a=1 AND b=2" and "c=3", and the first becomes an AND TypedList when reparsed. Without a
	 * split, the single collected part is parsed as a Condition.
	 */
	public Object parseWhereClause(String clauseExpression) throws SQLException {
		SqlTokenizer splitter = ColumnTypeUtil.tokenizeWhitespace(ColumnTypeUtil.stripParentheses(clauseExpression));
		
		final int count = splitter.getTokenCount();
		
		if( count <= 0) {
			return null;
		}
		
		String token;
		
		ArrayList orClauseList = null;
		ArrayList andClauseList = null;
		
		int orStartIndex = 0;
		int andStartIndex = 0;
		
		// The extra pass at i == count acts as a closing OR or AND that flushes the last part into
		// its list.
		for(int i=0;i<=count;i++) {
			if( i<count ) {
				token = splitter.getToken(i);
			}
			else {
				if( orClauseList != null ) {
					token = "OR";
				}
				else {
					token = "AND";
				}
			}
			
			if( ColumnTypeUtil.isOr(token) ) {
				// joinTokens takes the words from the part start through the word before the
				// keyword; empty parts, such as those before a leading keyword, are dropped.
				clauseExpression = splitter.joinTokens(orStartIndex,i-1);
				if(CommonUtil.isNotEmpty(clauseExpression)) {
					
					if( orClauseList == null ) {
						orClauseList = new ArrayList();
					}
					
					orClauseList.add(clauseExpression);
				}
				
				orStartIndex = i+1;
			}
			else if ( (orClauseList == null) && ColumnTypeUtil.isAnd(token) ) {
				clauseExpression = splitter.joinTokens(andStartIndex,i-1);
				if(CommonUtil.isNotEmpty(clauseExpression)) {
					
					if( andClauseList == null ) {
						andClauseList = new ArrayList();
					}
					
					andClauseList.add(clauseExpression);
				}
				
				andStartIndex = i+1;
			}
		}

		ArrayList subClauseList = null;
		TypedList typedClauseList = null;
		
		int orListSize = orClauseList == null ? 0 : orClauseList.size();

		// An OR split wins over an AND split; a list of one part means no split happened at this
		// level.
		if( orListSize >= 2 ) {
			subClauseList = orClauseList;
			typedClauseList = new TypedList( "OR" );
		}
		
		int andListSize = andClauseList == null ? 0 : andClauseList.size();
		
		if( subClauseList == null && andListSize >= 2 ) {
			subClauseList = andClauseList;
			typedClauseList = new TypedList( "AND" );
		}
		
		if( (subClauseList != null) && (typedClauseList != null) ) {
			for( int i=0; i<subClauseList.size(); i++ ) {
				typedClauseList.addValue( this.parseWhereClause( (String)subClauseList.get(i) ) );
			}
			
			return typedClauseList;
		}
		
		return this.parseCondition( (String)andClauseList.get(0) );
	}
	
	
	/**
	 * Reads one comparison. Tokens before the operator form the left side and tokens after it the
	 * right side. Operator pieces are concatenated, so < then > gives <> and NOT then LIKE gives
	 * NOT LIKE. Each side is then parsed as a column expression at depth 0.
	 */
	private Condition parseCondition(String conditionExpression) throws SQLException {
		SqlTokenizer tokenizer = ColumnTypeUtil.tokenizeComparison(conditionExpression);
		
		int size = tokenizer.getTokenCount();
		
		if( size<=0 ) {
			return null;
		}
		
		Condition columnClause = new Condition();
		
		String token;
		String operator;

		for(int i=0;i<size;i++) {

			token = tokenizer.getToken(i);
			
			if( " \t\n\r\f".indexOf(token) >= 0 ) {
				continue;
			}
			
			// NOT sets the operator text to NOT followed by a space, so a later LIKE or comparison
			// is appended to it.
			if( ColumnTypeUtil.isNot(token) ) {
				columnClause.setCondition(token + " ");
				continue;
			}
			
			if( "=<>!".indexOf(token)>=0 || ColumnTypeUtil.isLike(token) || ColumnTypeUtil.isIs(token) ) {
				
				operator = columnClause.getCondition();
				
				// "IS NULL" becomes "=", "IS NOT NULL" becomes "<>"
				if( ColumnTypeUtil.isIs(token) ) {
					// The offsets 2 and 4 step over the whitespace token between words. The index
					// advances only to the token before NULL, so NULL itself is read next as the
					// right side. "x IS NULL" becomes x = NULL and "x IS NOT NULL" becomes x <>
					// NULL.
					if( ColumnTypeUtil.isNull(tokenizer.getToken(i+2)) ) {
						token = "=";
						i++;
					}
					else if( ColumnTypeUtil.isNot(tokenizer.getToken(i+2)) ) { 
						if( ColumnTypeUtil.isNull(tokenizer.getToken(i+4)) ) {
							token = "<>";
							i += 3;
						}
					}
				}
				
				if( operator == null ) {
					operator = token;
				}
				else {
					operator = operator + token;
				}
				
				columnClause.setCondition(operator);
			}
			else if( CommonUtil.isEmpty( columnClause.getCondition() ) ) {
				operator = columnClause.getLeftStatement();
				
				if(operator == null) {
					operator = token;
				}
				else {
					operator = operator+token;
				}
				
				columnClause.setLeftStatement(operator);
			}
			else {
				operator = columnClause.getRightStatement();
				
				if(operator == null) {
					operator = token;
				}
				else {
					operator = operator + token;
				}
				
				columnClause.setRightStatement(operator);
			}
			
		}
		
		String leftStatement = columnClause.getLeftStatement(); 
		String rightStatement = columnClause.getRightStatement();
		
		// Both sides go through parseColumn, so a "?" on either side consumes the next bound
		// value, left before right.
		columnClause.setLeftColumnClause( 
				this.parseColumn( "WHERE", leftStatement, 0 ) );

		columnClause.setRightColumnClause( 
				this.parseColumn( "WHERE", rightStatement, 0 ) );

		return columnClause;
		
	}
	
	/**
	 * Parses each comma item as its own Condition; a list that trims to empty returns null.
	 */
	public ArrayList parseConditionList( String listExpr ) throws SQLException {
		
		listExpr = CommonUtil.trimString(listExpr);
		
		if( CommonUtil.isEmpty(listExpr) ) {
			return null;
		}
		
		final String splitToken = ",";
		
		SqlTokenizer splitter = ColumnTypeUtil.createTokenizer( listExpr, splitToken, false );
		
		final int count = splitter.getTokenCount();
		
		if( count <= 0 ) {
			return null;
		}
		
		ArrayList conditionList = new ArrayList();
		
		String conditionExpressionText;
		
		for(int i=0;i<count;i++) {
			conditionExpressionText = CommonUtil.trimString(splitter.getToken(i));

			conditionList.add(this.parseCondition(conditionExpressionText));
		}

		return conditionList;
	}
	
	
	public ArrayList getFromTables() {
		return this.fromTables;
	}
	
	public void setFromTables(final ArrayList fromTables) {
		this.fromTables = fromTables;
	}
	
	/**
	 * Returns 0 when nothing has been parsed; the size is narrowed to short.
	 */
	public short getFromCount() {
		return this.fromTables == null ? 0 : (short)this.fromTables.size();
	}
	
	/**
	 * Any failure, including no parsed tables or an index out of range, yields null instead of an
	 * exception.
	 */
	public QualifiedName getFromTable(final int index) {
		try {
			return (QualifiedName)this.fromTables.get(index);
		} catch( Exception e ) {
			return null;
		}
	}
	
	/**
	 * True when at least two FROM entries carry the name, compared without regard to case; aliases
	 * are not considered. With fewer than two tables there can be no repeat.
	 */
	public boolean hasDuplicateTable(String tableName) {
		short count = getFromCount();
		if( count <= 1 ) {
			return false;
		}
		
		QualifiedName qualifiedName;
		short i;
		short matchCount = 0;
		for(i=0;i<count;i++) {
			qualifiedName = getFromTable(i);
			if( qualifiedName != null ) {
				if( CommonUtil.equalsIgnoreCaseNullSafe( qualifiedName.getName(), tableName ) ) {
					matchCount++;
				}
			}
		}
		
		return matchCount >= 2;
	}
	
	/**
	 * Returns null both when the index has no entry and when getFromTable returned null.
	 */
	public String getFromTableName(final int index) {
		try {
			return getFromTable(index).getName();
		} catch( Exception e ) {
			return null;
		}
	}
	
	public String getFromTableAlias(final int index) {
		try {
			return getFromTable(index).getAlias();
		} catch( Exception e ) {
			return null;
		}
	}
	
	public ArrayList getSelectColumns() {
		return this.selectColumns;
	}

	public void setSelectColumns(final ArrayList selectColumns) {
		this.selectColumns = selectColumns;
	}
	
	public Object getWhereClause() {
		return this.whereClause;
	}
	
	public void setWhereClause(final Object whereClause) {
		this.whereClause = whereClause;
	}
	
	public ArrayList getGroupByColumns() {
		return this.groupByColumns;
	}
	
	public void setGroupByColumns(final ArrayList columnList) {
		this.groupByColumns = columnList;
	}
	
	public ArrayList getOrderByColumns() {
		return this.orderByColumns;
	}
	
	public void setOrderByColumns(final ArrayList orderByList) {
		this.orderByColumns = orderByList;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * The kind of statement held, i.e. the leading keyword of the text (SELECT, INSERT, ...); null
	 * before setSql. StatementExecutor evaluates sequence functions in its prepare pass only for an
	 * INSERT, whose VALUES get no per-row pass.
	 */
	public String getStatementKeyword() {
		return ColumnTypeUtil.tokenizeWhitespace(sql).getFirstToken();
	}

	public Statement getStatement() {
		return statement;
	}

	/**
	 * Returns null when the context was built without a statement; otherwise returns that
	 * statement's connection.
	 */
	public Connection getConnection() throws SQLException {
		return this.statement == null ? null : this.statement.getConnection();
	}
	
	
}
