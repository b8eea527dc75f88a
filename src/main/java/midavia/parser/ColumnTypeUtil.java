/*
 * Classifies SQL words and operators, tokenizes and parses literal text, and evaluates expressions
 * at runtime: arithmetic over numbers, strings and dates, LIKE matching, comparisons and a set of
 * named functions. Each keyword predicate matches one whole token, ignoring case, and returns
 * false for null; the composite predicates are built by OR-ing them. evaluateCondition sends LIKE
 * and NOT LIKE to matchLike and every other operator to compareValues, whose flag byte is read by
 * the has*Flag helpers. IFVALUE and CASEVALUE call back into evaluateCondition. evaluateFunction
 * upper-cases a function name and dispatches to one private evaluator per function; the date-part
 * evaluators share prepareDateArguments. defaultFunctionValue returns a placeholder value of each
 * function's result type without evaluating it; everything is static and no state is shared
 * between calls.
 */
package midavia.parser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import midavia.common.CommonUtil;
import midavia.common.FileUtil;

/** Static helper methods for parsing, classifying, evaluating and formatting SQL column types and expressions.
  * Temel tekst, sayi, tarih, mantiksal islem ve dosya/blob donusumlerini saglar.
  */
public class ColumnTypeUtil {

	/**
	 * Returns false and leaves sb untouched when sb is null or s is empty. A separating space is
	 * added only when sb already has content, so the first token gets no leading blank: appending
	 * "a" and then "b" gives "a b".
	 */
	public static boolean appendToken(StringBuilder sb, String s) {
		if (sb == null || CommonUtil.isEmpty(s)) 
			return false;

		if (CommonUtil.isNotEmpty(sb.toString())) sb.append(" ");
		sb.append(s);
		return true;
	}
	
	/**
	 * Each keyword test below compares the whole token with equalsIgnoreCase and returns false for
	 * null. A token that still carries surrounding blanks does not match, so callers must pass
	 * trimmed tokens.
	 */
	public static boolean isSelect(String s) {
		return s != null && s.equalsIgnoreCase("SELECT");
	}
	public static boolean isFrom(String s) {
		return s != null && s.equalsIgnoreCase("FROM");
	}
	public static boolean isTo(String s) {
		return s != null && s.equalsIgnoreCase("TO");
	}
	public static boolean isWhere(String s) {
		return s != null && s.equalsIgnoreCase("WHERE");
	}
	public static boolean isGroup(String s) {
		return s != null && s.equalsIgnoreCase("GROUP");
	}
	public static boolean isBy(String s) {
		return s != null && s.equalsIgnoreCase("BY");
	}
	public static boolean isOrder(String s) {
		return s != null && s.equalsIgnoreCase("ORDER");
	}
	public static boolean isAsc(String s) {
		return s != null && s.equalsIgnoreCase("ASC");
	}
	public static boolean isDesc(String s) {
		return s != null && s.equalsIgnoreCase("DESC");
	}
	public static boolean isOr(String s) {
		return s != null && s.equalsIgnoreCase("OR");
	}
	public static boolean isAnd(String s) {
		return s != null && s.equalsIgnoreCase("AND");
	}
	public static boolean isAs(String s) {
		return s != null && s.equalsIgnoreCase("AS");
	}
	public static boolean isOn(String s) {
		return s != null && s.equalsIgnoreCase("ON");
	}
	public static boolean isCross(String s) {
		return s != null && s.equalsIgnoreCase("CROSS");
	}
	public static boolean isInner(String s) {
		return s != null && s.equalsIgnoreCase("INNER");
	}
	public static boolean isJoin(String s) {
		return s != null && s.equalsIgnoreCase("JOIN");
	}
	/**
	 * Symbolic operators are matched with exact equals, since they have no case.
	 */
	public static boolean isEquals(String s) {
		return s != null && s.equals("=");
	}
	public static boolean isLess(String s) {
		return s != null && s.equals("<");
	}
	/**
	 * Both the "<=" and the reversed "=<" spelling are accepted; the greater-or-equal and
	 * not-equal tests below also take two spellings each.
	 */
	public static boolean isLessOrEqual(String s) {
		if (s == null) return false;
		return s.equals("<=") || s.equals("=<");
	}
	public static boolean isGreater(String s) {
		return s != null && s.equals(">");
	}
	public static boolean isGreaterOrEqual(String s) {
		if (s == null) return false;
		return s.equals(">=") || s.equals("=>");
	}
	public static boolean isNotEquals(String s) {
		if (s == null) return false;
		return s.equals("<>") || s.equals("!=");
	}
	public static boolean isLike(String s) {
		return s != null && s.equalsIgnoreCase("LIKE");
	}
	public static boolean isNot(String s) {
		return s != null && s.equalsIgnoreCase("NOT");
	}
	/**
	 * Matches only the single token "NOT LIKE" with exactly one space between the words, so it is
	 * true only when a caller has already joined NOT and LIKE into one string.
	 */
	public static boolean isNotLike(String s) {
		return s != null && s.equalsIgnoreCase("NOT LIKE");
	}
	public static boolean isIs(String s) {
		return s != null && s.equalsIgnoreCase("IS");
	}
	public static boolean isNull(String s) {
		return s != null && s.equalsIgnoreCase("NULL");
	}
	public static boolean isTrue(String s) {
		return s != null && s.equalsIgnoreCase("TRUE");
	}
	public static boolean isFalse(String s) {
		return s != null && s.equalsIgnoreCase("FALSE");
	}
	public static boolean isBooleanLiteral(String s) {
		return isTrue(s) || isFalse(s);
	}
	/**
	 * Includes LIKE, NOT LIKE and IS alongside the symbolic operators. evaluateCondition has no
	 * branch for IS and throws for it, so a token accepted here is not always one that
	 * evaluateCondition can evaluate.
	 */
	public static boolean isComparisonOperator(String s) {
		return isEquals(s) || isLess(s) || isLessOrEqual(s) || isGreater(s) || isGreaterOrEqual(s) || isNotEquals(s) || isLike(s) || isNotLike(s) || isIs(s);
	}
	public static boolean isAscOrDesc(String s) {
		return isAsc(s) || isDesc(s);
	}
	public static boolean isPlus(String s) {
		return s != null && s.equals("+");
	}
	public static boolean isMinus(String s) {
		return s != null && s.equals("-");
	}
	public static boolean isPlusOrMinus(String s) {
		return isPlus(s) || isMinus(s);
	}
	public static boolean isMultiply(String s) {
		return s != null && s.equals("*");
	}
	public static boolean isDivide(String s) {
		return s != null && s.equals("/");
	}
	/**
	 * The percent sign is both the LIKE wildcard tested by matchLike and a token that is not part
	 * of isMultiplicativeOperator or isArithmeticOperator.
	 */
	public static boolean isPercent(String s) {
		return s != null && s.equals("%");
	}
	public static boolean isMod(String s) {
		return s != null && s.equalsIgnoreCase("MOD");
	}
	public static boolean isRound(String s) {
		return s != null && s.equalsIgnoreCase("ROUND");
	}
	public static boolean isFloor(String s) {
		return s != null && s.equalsIgnoreCase("FLOOR");
	}
	/**
	 * Only "*" and "/" count here; "%" and MOD are handled as a LIKE wildcard and as a named
	 * function instead.
	 */
	public static boolean isMultiplicativeOperator(String s) {
		return isMultiply(s) || isDivide(s);
	}
	public static boolean isArithmeticOperator(String s) {
		return isPlus(s) || isMinus(s) || isMultiply(s) || isDivide(s);
	}
	public static boolean isCount(String s) {
		return s != null && s.equalsIgnoreCase("COUNT");
	}
	public static boolean isSum(String s) {
		return s != null && s.equalsIgnoreCase("SUM");
	}
	public static boolean isMin(String s) {
		return s != null && s.equalsIgnoreCase("MIN");
	}
	public static boolean isMax(String s) {
		return s != null && s.equalsIgnoreCase("MAX");
	}
	public static boolean isIsNullFunction(String s) {
		return s != null && s.equalsIgnoreCase("ISNULL");
	}
	public static boolean isIfValue(String s) {
		return s != null && s.equalsIgnoreCase("IFVALUE");
	}
	public static boolean isCaseValue(String s) {
		return s != null && s.equalsIgnoreCase("CASEVALUE");
	}
	public static boolean isUpper(String s) {
		return s != null && s.equalsIgnoreCase("UPPER");
	}
	public static boolean isLower(String s) {
		return s != null && s.equalsIgnoreCase("LOWER");
	}
	public static boolean isTrim(String s) {
		return s != null && s.equalsIgnoreCase("TRIM");
	}
	public static boolean isSubstr(String s) {
		return s != null && s.equalsIgnoreCase("SUBSTR");
	}
	public static boolean isStrlen(String s) {
		return s != null && s.equalsIgnoreCase("STRLEN");
	}
	public static boolean isInstr(String s) {
		return s != null && s.equalsIgnoreCase("INSTR");
	}
	public static boolean isInstrSet(String s) {
		return s != null && s.equalsIgnoreCase("INSTRSET");
	}
	public static boolean isDateFromStr(String s) {
		return s != null && s.equalsIgnoreCase("DATEFROMSTR");
	}
	public static boolean isBinaryFromFile(String s) {
		return s != null && s.equalsIgnoreCase("BINARYFROMFILE");
	}
	public static boolean isStrFromDate(String s) {
		return s != null && s.equalsIgnoreCase("STRFROMDATE");
	}
	public static boolean isStrFromNumber(String s) {
		return s != null && s.equalsIgnoreCase("STRFROMNUMBER");
	}
	public static boolean isToday(String s) {
		return s != null && s.equalsIgnoreCase("TODAY");
	}
	public static boolean isCurDate(String s) {
		return s != null && s.equalsIgnoreCase("CURDATE");
	}
	public static boolean isCurDateTime(String s) {
		return s != null && s.equalsIgnoreCase("CURDATETIME");
	}
	public static boolean isCurDateTimeStamp(String s) {
		return s != null && s.equalsIgnoreCase("CURDATETIMESTAMP");
	}
	public static boolean isCurDateNumber(String s) {
		return s != null && s.equalsIgnoreCase("CURDATENUMBER");
	}
	public static boolean isCurDateTimeNumber(String s) {
		return s != null && s.equalsIgnoreCase("CURDATETIMENUMBER");
	}
	public static boolean isCurDateTimeStampNumber(String s) {
		return s != null && s.equalsIgnoreCase("CURDATETIMESTAMPNUMBER");
	}
	public static boolean isCurTimeNumber(String s) {
		return s != null && s.equalsIgnoreCase("CURTIMENUMBER");
	}
	public static boolean isCurTimeStampNumber(String s) {
		return s != null && s.equalsIgnoreCase("CURTIMESTAMPNUMBER");
	}
	public static boolean isNow(String s) {
		return s != null && s.equalsIgnoreCase("NOW");
	}
	public static boolean isYear(String s) {
		return s != null && s.equalsIgnoreCase("YEAR");
	}
	public static boolean isMonth(String s) {
		return s != null && s.equalsIgnoreCase("MONTH");
	}
	public static boolean isDay(String s) {
		return s != null && s.equalsIgnoreCase("DAY");
	}
	public static boolean isWeekday(String s) {
		return s != null && s.equalsIgnoreCase("WEEKDAY");
	}
	public static boolean isHour(String s) {
		return s != null && s.equalsIgnoreCase("HOUR");
	}
	public static boolean isMinute(String s) {
		return s != null && s.equalsIgnoreCase("MINUTE");
	}
	public static boolean isSecond(String s) {
		return s != null && s.equalsIgnoreCase("SECOND");	
	}
	public static boolean isDateDifMonth(String s) {
		return s != null && s.equalsIgnoreCase("DATEDIFMONTH");
	}
	/**
	 * equalsIgnoreCase makes the mixed-case spelling irrelevant; any casing of the name matches.
	 */
	public static boolean isSequenceNextValue(String s) {
		return s != null && s.equalsIgnoreCase("SequenceNextValue");
	}
	public static boolean isSequenceCurrentValue(String s) {
		return s != null && s.equalsIgnoreCase("SequenceCurrentValue");
	}
	/**
	 * Only COUNT, SUM, MIN and MAX are aggregates; DISTINCT is tested separately and is not part
	 * of isFunction.
	 */
	public static boolean isAggregateFunction(String s) {
		return isCount(s) || isSum(s) || isMin(s) || isMax(s);
	}
	/**
	 * Every name that evaluateFunction dispatches, apart from the four aggregates, is in this
	 * list, including the two sequence functions that isSpecialFunction also reports.
	 */
	public static boolean isScalarFunction(String s) {
		return isToday(s) || isCurDate(s) || isNow(s) || isCurDateTime(s) || isCurDateTimeStamp(s) || isUpper(s) || isLower(s) || isTrim(s)
			|| isSubstr(s) || isStrlen(s) || isInstr(s) || isInstrSet(s) 
			|| isDateFromStr(s) || isStrFromDate(s) || isStrFromNumber(s) || isIsNullFunction(s) || isIfValue(s) || isCaseValue(s)
			|| isYear(s) || isMonth(s) || isDay(s) || isWeekday(s) || isHour(s) || isMinute(s) || isSecond(s) || isMod(s) || isRound(s) || isFloor(s)
			|| isDateDifMonth(s) || isBinaryFromFile(s) || isSequenceNextValue(s) || isSequenceCurrentValue(s) || isCurDateNumber(s) || isCurDateTimeNumber(s)
			|| isCurDateTimeStampNumber(s) || isCurTimeNumber(s) || isCurTimeStampNumber(s);
	}
	public static boolean isDistinctFunction(String s) {
		return s != null && s.equalsIgnoreCase("Distinct");
	}
	/**
	 * Lists the functions whose evaluators return a number type. MIN, MAX, ISNULL, IFVALUE and
	 * CASEVALUE are left out because their evaluators return one of their arguments, and the
	 * date-valued functions are left out as well.
	 */
	public static boolean isNumericFunction(String s) {
		return isCount(s) || isSum(s) || isMod(s) || isRound(s) || isFloor(s) || isStrlen(s) || isInstr(s) || isInstrSet(s)
			|| isYear(s) || isMonth(s) || isDay(s) || isWeekday(s) || isHour(s) || isMinute(s) || isSecond(s)
			|| isCurDateNumber(s) || isCurDateTimeNumber(s) || isCurDateTimeStampNumber(s) || isCurTimeNumber(s) || isCurTimeStampNumber(s);
	}
	public static boolean isSpecialFunction(String s) {
		return isSequenceNextValue(s) || isSequenceCurrentValue(s);
	}
	/**
	 * True for the union of aggregate and scalar names; DISTINCT alone returns false here.
	 */
	public static boolean isFunction(String s) {
		return isAggregateFunction(s) || isScalarFunction(s);
	}
		
	//int VARCHAR CHAR LONG BLOB vs.	
	public static boolean isVarchar(String s) {
		return s != null && s.equalsIgnoreCase("VARCHAR");
	}
	public static boolean isChar(String s) {
		return s != null && s.equalsIgnoreCase("CHAR");
	}
	public static boolean isText(String s) {
		return s != null && s.equalsIgnoreCase("TEXT");
	}
	public static boolean isLongChar(String s) {
		return s != null && s.equalsIgnoreCase("LONGCHAR");
	}
	public static boolean isLongText(String s) {
		return s != null && s.equalsIgnoreCase("LONGTEXT");
	}
	public static boolean isBlob(String s) {
		return s != null && s.equalsIgnoreCase("BLOB");
	}
	public static boolean isLongRaw(String s) {
		return s != null && s.equalsIgnoreCase("LONGRAW");
	}
	public static boolean isLongBinary(String s) {
		return s != null && s.equalsIgnoreCase("LONGBINARY");
	}
	/**
	 * The private type-name tests are only reached through the public groupings below, which
	 * callers use to classify a declared column type.
	 */
	private static boolean isBigint(String s) {
		return s != null && s.equalsIgnoreCase("BIGINT");
	}
	private static boolean isBigserial(String s) {
		return s != null && s.equalsIgnoreCase("BIGSERIAL");
	}
	private static boolean isInt8(String s) {
		return s != null && s.equalsIgnoreCase("INT8");
	}
	/**
	 * BIGINT, BIGSERIAL and INT8 are the long integer spellings; INTEGER, INT and INT4 form the
	 * int group, and SMALLINT and INT2 form the small group.
	 */
	public static boolean isLongIntegerType(String s) {
		return isBigint(s) || isBigserial(s) || isInt8(s);
	}
	private static boolean isInteger(String s) {
		return s != null && s.equalsIgnoreCase("INTEGER");
	}
	private static boolean isInt4(String s) {
		return s != null && s.equalsIgnoreCase("INT4");
	}
	private static boolean isInt(String s) {
		return s != null && s.equalsIgnoreCase("INT");
	}
	public static boolean isIntegerType(String s) {
		return isInteger(s) || isInt(s) || isInt4(s);
	}
	private static boolean isSmallint(String s) {
		return s != null && s.equalsIgnoreCase("SMALLINT");
	}
	private static boolean isInt2(String s) {
		return s != null && s.equalsIgnoreCase("INT2");
	}
	public static boolean isSmallintType(String s) {
		return isSmallint(s) || isInt2(s);
	}
	private static boolean isByte(String s) {
		return s != null && s.equalsIgnoreCase("BYTE");
	}
	/**
	 * BOOLEAN is counted as a byte type, so isAnyIntegerType and isNumericType both return true
	 * for "BOOLEAN".
	 */
	public static boolean isByteType(String s) {
		return isByte(s) || isBooleanType(s);
	}
	public static boolean isIntOrSmallint(String s) {
		return isIntegerType(s) || isSmallintType(s);
	}
	public static boolean isAnyIntegerType(String s) {
		return isIntOrSmallint(s) || isLongIntegerType(s) || isByteType(s);
	}
	public static boolean isDecimalType(String s) {
		return isDecimal(s) || isBigDecimal(s);
	}
	/**
	 * A type is numeric when it is any integer type (BYTE and BOOLEAN included), DECIMAL or
	 * BIGDECIMAL, or one of NUMBER, MONEY and NUMERIC.
	 */
	public static boolean isNumericType(String s) {
		return isAnyIntegerType(s) || isDecimalType(s) || isNumberTypeName(s);
	}
	private static boolean isBooleanType(String s) {
		return s != null && s.equalsIgnoreCase("BOOLEAN");
	}
	public static boolean isDecimal(String s) {
		return s != null && s.equalsIgnoreCase("DECIMAL");
	}
	public static boolean isBigDecimal(String s) {
		return s != null && s.equalsIgnoreCase("BIGDECIMAL");
	}
	private static boolean isMoney(String s) {
		return s != null && s.equalsIgnoreCase("MONEY");
	}
	public static boolean isNumber(String s) {
		return s != null && s.equalsIgnoreCase("NUMBER");
	}
	private static boolean isNumeric(String s) {
		return s != null && s.equalsIgnoreCase("NUMERIC");
	}
	public static boolean isNumberTypeName(String s) {
		return isNumber(s) || isMoney(s) || isNumeric(s);
	}
	public static boolean isDate(String s) {
		return s != null && s.equalsIgnoreCase("DATE");
	}
	public static boolean isTimestamp(String s) {
		return s != null && s.equalsIgnoreCase("TIMESTAMP");
	}
	/**
	 * TEXT counts as an ordinary char type, while LONGCHAR and LONGTEXT are grouped separately
	 * under isLongTextType.
	 */
	public static boolean isCharType(String s) {
		return isVarchar(s) || isChar(s) || isText(s);
	}
	public static boolean isLongTextType(String s) {
		return isLongChar(s) || isLongText(s);
	}
	/**
	 * BLOB, LONGRAW and LONGBINARY are the binary type names.
	 */
	public static boolean isBinaryType(String s) {
		return isBlob(s) || isLongRaw(s) || isLongBinary(s);
	}
	public static boolean isGrant(String s) {
		return s != null && s.equalsIgnoreCase("GRANT");
	}
	public static boolean isCreate(String s) {
		return s != null && s.equalsIgnoreCase("CREATE");
	}
	public static boolean isBuild(String s) {
		return s != null && s.equalsIgnoreCase("BUILD");
	}
	public static boolean isTable(String s) {
		return s != null && s.equalsIgnoreCase("TABLE");
	}
	public static boolean isIndex(String s) {
		return s != null && s.equalsIgnoreCase("INDEX");
	}
	public static boolean isUnique(String s) {
		return s != null && s.equalsIgnoreCase("UNIQUE");
	}
	public static boolean isDrop(String s) {
		return s != null && s.equalsIgnoreCase("DROP");
	}
	public static boolean isInsert(String s) {
		return s != null && s.equalsIgnoreCase("INSERT");
	}
	public static boolean isInto(String s) {
		return s != null && s.equalsIgnoreCase("INTO");
	}
	public static boolean isValues(String s) {
		return s != null && s.equalsIgnoreCase("VALUES");	
	}

	public static boolean isUpdate(String s) {
		return s != null && s.equalsIgnoreCase("UPDATE");
	}
	public static boolean isSet(String s) {
		return s != null && s.equalsIgnoreCase("SET");
	}
	public static boolean isDelete(String s) {
		return s != null && s.equalsIgnoreCase("DELETE");
	}
	public static boolean isAlter(String s) {
		return s != null && s.equalsIgnoreCase("ALTER");
	}
	public static boolean isModify(String s) {
		return s != null && s.equalsIgnoreCase("MODIFY");
	}
	public static boolean isAdd(String s) {
		return s != null && s.equalsIgnoreCase("ADD");
	}
	public static boolean isRename(String s) {
		return s != null && s.equalsIgnoreCase("RENAME");
	}
	public static boolean isUser(String s) {
		return s != null && s.equalsIgnoreCase("USER");
	}
	public static boolean isPassword(String s) {
		return s != null && s.equalsIgnoreCase("PASSWORD");
	}
	public static boolean isSequence(String s) {
		return s != null && s.equalsIgnoreCase("SEQUENCE");
	}
	// statement kinds whose sequence values are taken in the prepare pass (INSERT ... VALUES)
	public static boolean isInsertStatement(String s) {
		// Right now only INSERT is accepted, so the result is identical to isInsert.
		return isInsert(s);
	}


	/**
	 * A thin factory over SqlTokenizer. The variants below differ only in their delimiter set:
	 * whitespace only, whitespace plus + - * /, whitespace plus = < > !, or all of them. Only the
	 * whitespace variant passes returnDelimiters as false.
	 */
	public static SqlTokenizer createTokenizer(String expr, String delimiters, boolean returnDelimiters) {
		return new SqlTokenizer(expr, delimiters, returnDelimiters);
	}
	public static SqlTokenizer tokenizeWhitespace(String expr) {
		return createTokenizer(expr, " \t\n\r\f", false);
	}
	public static SqlTokenizer tokenizeArithmetic(String expr) {
		return createTokenizer(expr, " \t\n\r\f+-*/", true);
	}
	public static SqlTokenizer tokenizeComparison(String expr) {
		return createTokenizer(expr, " \t\n\r\f=<>!", true);
	}
	public static SqlTokenizer tokenizeOperators(String expr) {
		return createTokenizer(expr, " \t\n\r\f+-*/=<>!", true);
	}

	/**
	 * The value must begin and end with the quote and also form exactly one SqlTokenizer token.
	 * The token count separates a single quoted literal from an expression such as 'a' + 'b',
	 * which also begins and ends with a quote. Empty or null input returns false.
	 */
	public static boolean isEnclosedBy(String value, String quote) {
		if (CommonUtil.isEmpty(value))
			return false;
		if (!value.startsWith(quote) || !value.endsWith(quote))
			return false;

		SqlTokenizer st = new SqlTokenizer(value);
		return st.getTokenCount() == 1;
	}
	public static boolean isSingleQuoted(String value) {
		String quote = "'";
		return isEnclosedBy(value, quote);
	}
	public static boolean isDoubleQuoted(String value) {
		String quote = "\"";
		return isEnclosedBy(value, quote);
	}

	/**
	 * Checks run in a fixed order: NULL, the two boolean words, quoted strings, then numbers. A
	 * NULL literal is returned as its own text rather than Java null, so a caller can tell it
	 * apart from the null returned for text that is no literal at all, such as a column name.
	 */
	public static Object parseLiteral(String expr) {
		if (isNull(expr)) 
			return expr;
		if (isTrue(expr)) return Boolean.TRUE;
		if (isFalse(expr)) return Boolean.FALSE;
		// Only the outer quote characters are removed; the text between them is returned as
		// written.
		if (isSingleQuoted(expr)) return expr.substring(1, expr.length() - 1);
		if (isDoubleQuoted(expr)) return expr.substring(1, expr.length() - 1);

		Number num = CommonUtil.toNumberOrNull(expr);
		if (num != null){
			// BigDecimal.valueOf goes through the double's shortest decimal text, so a parsed 0.1
			// becomes exactly 0.1 and not its binary expansion. Other Number types are returned as
			// parsed.
			if (num instanceof Double)
				num = BigDecimal.valueOf(num.doubleValue());
			return num;
		}
		return null;
	}

	public static boolean startsWithParenthesis(String value) {
		return value != null && value.startsWith("(");
	}
	/**
	 * Works like isEnclosedBy with "(" and ")": "(a) + (b)" starts and ends with parentheses but
	 * forms more than one token, so it returns false and its parentheses are kept.
	 */
	public static boolean isParenthesized(String value) {
		if (CommonUtil.isEmpty(value))
			return false;
		String openParam = "(";
		String closeParam = ")";
		if (!value.startsWith(openParam) || !value.endsWith(closeParam))
			return false;

		SqlTokenizer st = new SqlTokenizer(value);
		return st.getTokenCount() == 1;
	}

	/**
	 * Peels one pair of wrapping parentheses per pass and trims after each pass, so inner blanks
	 * do not stop the next check. For example "(( x ))" becomes "( x )" and then "x".
	 */
	public static String stripParentheses(String expr) {
		String value = CommonUtil.trimString(expr);
		while (isParenthesized(value)) {
			value = value.substring(1, value.length() - 1);
			value = CommonUtil.trimString(value);
		}
		return value;
	}


	/**
	 * The operator is passed as a byte holding '+', '-', '*' or '/'. For '+' a null operand yields
	 * the other operand, so null + null gives null. For '-' a null right side yields the left
	 * side, and a null left side is treated as zero. For '*' and '/' any null operand gives null.
	 * After that, two numbers are combined in the widest type present; other operands fall through
	 * to string concatenation or date arithmetic.
	 */
	public static Object applyArithmetic(Object oLeft, Object oRight, byte operator) throws SQLException {
		boolean isPlus = (operator == (byte)'+');
		if (isPlus){
			if (oLeft == null) return oRight;
			else if (oRight == null) return oLeft;
		}
		boolean isMinus = (operator == (byte)'-');
		if (isMinus){
			if (oRight == null) return oLeft;
			else if (oLeft == null) oLeft = CommonUtil.zeroByte;
		}
		boolean isMultiply = (operator == (byte)'*');
		boolean isDivide = (operator == (byte)'/');
		if ((isMultiply || isDivide) && (oLeft == null || oRight == null))
			return null;
		

		Number n1 = CommonUtil.toNumberOrNull(oLeft);
		// The right side is converted only when the left side is numeric, so one non-numeric
		// operand sends both to the string and date handling below.
		Number n2 = n1 == null ? null : CommonUtil.toNumberOrNull(oRight);
		if (n1 != null && n2 != null){
			//sayi-sayi islemi
			if (CommonUtil.isBigDecimal(n1) || CommonUtil.isBigDecimal(n2)){
				BigDecimal bd1 = CommonUtil.toBigDecimalOrNull(n1);
				BigDecimal bd2 = CommonUtil.toBigDecimalOrNull(n2);
				if (isPlus)
					return bd1.add(bd2);
				else if (isMinus)
					return bd1.subtract(bd2);
				else if (isMultiply)
					return bd1.multiply(bd2);
				else if (isDivide){
					int maxPeriod = 10;
					// The result scale is the larger operand scale but at least 10, rounded
					// half-up. For example 1 / 3 gives 0.3333333333. As with any BigDecimal
					// division, a zero divisor throws ArithmeticException.
					int period = Math.max(Math.max(bd1.scale(), bd2.scale()), maxPeriod);
					return bd1.divide(bd2, period, BigDecimal.ROUND_HALF_UP);
				}
			}
			// Mixed double arithmetic returns a Double when CommonUtil.isIntRange accepts the
			// result. Otherwise it repeats the operation with the left side as a BigDecimal, so
			// the BigDecimal branch above produces the final value.
			if (CommonUtil.isFloatingPoint(n1) || CommonUtil.isFloatingPoint(n2)){
				double d1 = CommonUtil.toDouble(n1);
				double d2 = CommonUtil.toDouble(n2);
				Double r = null;
				if (isPlus) r = d1 + d2;
				else if (isMinus) r = d1 - d2;
				else if (isMultiply) r = d1 * d2;
				else if (isDivide) r = d1 / d2;				

				// r is still null only when the operator is none of the four, in which case null
				// is returned.
				if (r == null || CommonUtil.isIntRange(r))
					return r;
				else return applyArithmetic(CommonUtil.toBigDecimalOrNull(n1), n2, operator);
			}
			// Both operands are in int range here, so their sum, difference or product cannot
			// overflow a long. Larger values are sent back through the BigDecimal branch. Division
			// always returns a double, so 7 / 2 gives 3.5 and not 3.
			if (CommonUtil.isLong(n1) || CommonUtil.isLong(n2)){
				long l1 = CommonUtil.toLong(n1);
				long l2 = CommonUtil.toLong(n2);
				if (!CommonUtil.isIntRange(l1) || !CommonUtil.isIntRange(l2))
					return applyArithmetic(CommonUtil.toBigDecimalOrNull(n1), n2, operator);
				else if (isPlus) return l1 + l2;
				else if (isMinus) return l1 - l2;
				else if (isMultiply) return l1 * l2;
				else if (isDivide) return (double)l1 / l2;
			}
			// The same widening pattern one level down: values outside short range are retried
			// with the left side as a Long, so the long branch handles them. Two short-range ints
			// cannot overflow an int product (200 * 300 = 60000). Division again yields a double.
			if (CommonUtil.isIntOrSmaller(n1) || CommonUtil.isIntOrSmaller(n2)){
				int n1i = CommonUtil.toInt(n1);
				int n2i = CommonUtil.toInt(n2);
				if (!CommonUtil.isShortRange(n1i) || !CommonUtil.isShortRange(n2i))
					return applyArithmetic(CommonUtil.toLongOrNull(n1), n2, operator);
				else if (isPlus) return n1i + n2i;
				else if (isMinus) return n1i - n2i;
				else if (isMultiply) return n1i * n2i;
				else if (isDivide) return (double)n1i / n2i;
			}

		}
		// Without a Date on either side, the display strings are joined for '+': "ab" + 5 gives
		// "ab5". Any other operator throws here, including numeric pairs whose operator matched
		// none of the numeric branches.
		boolean bLeftDate = (oLeft instanceof Date);
		boolean bRightDate = (oRight instanceof Date);
		if (!bLeftDate && !bRightDate){
			//stringleri topla
			String ss1 = CommonUtil.toDisplayString(oLeft);
			String ss2 = CommonUtil.toDisplayString(oRight);
			if (isPlus) return ss1 + ss2;
			else throw new SQLException(CommonUtil.quoteSingle(ss1) + " and/or " + CommonUtil.quoteSingle(ss2) + " datas only supported for addition!");
		}
		// At least one operand is a Date from here on, and dates cannot be multiplied or divided.
		if (isMultiply){
			throw new SQLException(CommonUtil.quoteSingle(CommonUtil.toDisplayString(oLeft)) + " and/or " + CommonUtil.quoteSingle(CommonUtil.toDisplayString(oRight)) + " data, not supported for date multiply!");
		}
		if (isDivide){
			throw new SQLException(CommonUtil.quoteSingle(CommonUtil.toDisplayString(oLeft)) + " and/or " + CommonUtil.quoteSingle(CommonUtil.toDisplayString(oRight)) + " data, not supported for date divide!");
		}

		// Adding a String to a Date concatenates their string values instead of doing date
		// arithmetic.
		if (isPlus && (oLeft instanceof String || oRight instanceof String)){
			String leftStr = CommonUtil.toStringValue(oLeft);
			String rightStr = CommonUtil.toStringValue(oRight);
			return leftStr + rightStr;
		}

		// Each side is turned into milliseconds. A Date uses getTime, and a Number is read as a
		// count of days at 8.64E07 ms per day, so 1.5 becomes 129600000 ms. Any other type throws.
		// The left side cannot be null here: a null left side was either returned early or
		// replaced by zero for '-'.
		Date dLeft = null;
		long lLeft = 0L;
		if (bLeftDate){
			dLeft = (Date)oLeft;
			lLeft = dLeft.getTime();
		}
		else if (oLeft instanceof Number){
			double dDay = ((Number)oLeft).doubleValue();
			lLeft = (long)(dDay*8.64E07);
		}
		else throw new SQLException(CommonUtil.quoteSingle(oLeft.toString()) + " data, not supported for date operation!");

		Date dRight = null;
		long lRight = 0L;
		if (bRightDate){
			dRight = (Date)oRight;
			lRight = dRight.getTime();
		}		
		else if (oRight instanceof Number){
			double dDay = ((Number)oRight).doubleValue();
			lRight = (long)(dDay*8.64E07);
		}
		else throw new SQLException(CommonUtil.quoteSingle(CommonUtil.toDisplayString(oRight)) + " data, not supported for date operation!");

		// The result is a Timestamp when any Date operand is a Timestamp, and a java.sql.Date
		// otherwise. Subtracting two dates one day apart therefore gives a date value of 86400000
		// ms, not a day count.
		Date dRet = null;
		if (dLeft == null) dRet = dRight;
		else if (dRight == null) dRet = dLeft;
		else if (dLeft instanceof Timestamp) dRet = dLeft;
		else dRet = dRight;
		long lResult;
		if (isPlus) lResult = lLeft + lRight;
		else if (isMinus) lResult = lLeft - lRight;
		else throw new SQLException(CommonUtil.quoteSingle(CommonUtil.toDisplayString(oLeft)) + " and/or " + CommonUtil.quoteSingle(CommonUtil.toDisplayString(oRight)) + " data, not supported for date operation!");


		if (dRet instanceof Timestamp)
			return new Timestamp(lResult);
		else return new java.sql.Date(lResult);
	}

	/**
	 * Both sides are compared as display strings and matching is case-sensitive. Two empty strings
	 * match, and exactly one empty side never matches. Only % is a wildcard; an underscore is
	 * literal.
	 */
	public static boolean matchLike(Object oVal, Object oLike) {
		String allVal = CommonUtil.toDisplayString(oVal);
		int allValLen = CommonUtil.lengthOf(allVal);
		String allLike = CommonUtil.toDisplayString(oLike);
		int allLikeLen = CommonUtil.lengthOf(allLike);
		if (allValLen == 0 && allLikeLen == 0) return true;
		else if (allValLen == 0 || allLikeLen == 0) return false;
		
		String patString = "%";
		int allValPercent = allVal.indexOf(patString);
		int allLikePercent = allLike.indexOf(patString);
		
		if (allValPercent < 0 && allLikePercent < 0){//yuzde yok
			// With no % on either side the test is plain string equality.
			return allVal.equals(allLike);
		}
		else if (allLikePercent < 0 && allValPercent >= 0){//yuzde like'ta yok ama val'de var
			// After this swap the side containing % is always the pattern, so a value holding % is
			// matched against a plain pattern as if the roles were reversed.
			String sTemp = allVal;
			allVal = allLike;
			allLike = sTemp;
			allValLen = CommonUtil.lengthOf(allVal);
		}		
		
		// The pattern is split with % kept as tokens. The literal segments are then found left to
		// right, each one after the end of the previous match, which iStart tracks.
		SqlTokenizer st = createTokenizer(allLike, patString, true);
		int iTokenCount = st.getTokenCount();
		int iStart = 0;
		for (int i = 0; i < iTokenCount; i++){
			String token = st.getToken(i);
			if (isPercent(token)) continue;
			
			int iIndex = allVal.indexOf(token, iStart);
			if (iIndex < 0) return false;
			boolean bValid = false;
			if (i >= 1){
				if (isPercent(st.getToken(i - 1))) bValid = true;
			}
			
			// A segment not preceded by % must start exactly where the previous match ended, so a
			// pattern without a leading % is anchored at the start of the value.
			if (!bValid && iIndex != iStart)
				return false;
			
			// A segment not followed by % must end the value. When % precedes it and the value
			// ends with it, its last occurrence is used instead of its first. Example: value
			// "abcabc" and pattern "a%c": "a" matches at 0, then "c" is first found at 2 but is
			// moved to 5, the end, so the match succeeds.
			String followingToken = st.getToken(i + 1);			
			int iLen = CommonUtil.lengthOf(token);
			if (!isPercent(followingToken)){
				if (bValid && allVal.endsWith(token) && allValLen - iLen >= iStart) iIndex = allValLen - iLen;
				if (iIndex != allValLen - iLen)
					return false;
			}

			iStart = iIndex + iLen;
		}
		return true;
	}
	

	/**
	 * Returns 0x10 for equal, 0x01 for less and 0x40 for greater. null sorts below every value,
	 * and two nulls are equal. byte[] and InputStream values cannot be compared and throw.
	 */
	public static byte compareValues(Object oLeft, Object oRight) throws SQLException {
		boolean bIsEqual = false, bIsLess = false, bIsGreater = false;
		boolean leftNull = (oLeft == null), rightNull = (oRight == null);
		if (leftNull && rightNull){
			bIsEqual = true;
		}
		else if (leftNull && !rightNull){
			bIsLess = true;
		}
		else if (!leftNull && rightNull){
			bIsGreater = true;
		}
		else{
			if (oLeft instanceof byte[] || oRight instanceof byte[])
				throw new SQLException(CommonUtil.toDisplayString(oLeft)+" and "+CommonUtil.toDisplayString(oRight)+" objects comparison is not supported!");
			else if (oLeft instanceof InputStream || oRight instanceof InputStream)
				throw new SQLException(CommonUtil.toDisplayString(oLeft)+" and "+CommonUtil.toDisplayString(oRight)+" objects comparison is not supported!");
		
			// When either side is a Number, same-class Integer, Short or Byte pairs compare
			// directly. Integral pairs compare as longs, pairs with a BigDecimal compare as
			// BigDecimal, and all others as doubles. When a conversion fails and one side is a
			// String, the display strings are compared instead; otherwise an exception is thrown.
			if (oLeft instanceof Number || oRight instanceof Number){
				int iCompare = 0;
				if (oLeft instanceof Integer && oRight instanceof Integer)
					iCompare = ((Integer)oLeft).compareTo((Integer)oRight);
				else if (oLeft instanceof Short && oRight instanceof Short)
					iCompare = ((Short)oLeft).compareTo((Short)oRight);
				else if (oLeft instanceof Byte && oRight instanceof Byte)
					iCompare = ((Byte)oLeft).compareTo((Byte)oRight);
				else if (CommonUtil.isIntegralNumber(oLeft) && CommonUtil.isIntegralNumber(oRight)){
					Long ll = CommonUtil.toLongOrNull(oLeft);
					Long lr = CommonUtil.toLongOrNull(oRight);
					if (ll != null && lr != null)
						iCompare = ll.compareTo(lr);
					else if (oLeft instanceof String || oRight instanceof String){
						String sl = CommonUtil.toDisplayString(oLeft);
						String sr = CommonUtil.toDisplayString(oRight);
						iCompare = sl.compareTo(sr);
					}
					else throw new SQLException(CommonUtil.quoteSingle(oLeft.toString()) + " and " + CommonUtil.quoteSingle(oRight.toString()) + " number objects comparison used wrongly!");
				}
				else if (oLeft instanceof BigDecimal || oRight instanceof BigDecimal){
					BigDecimal bdl = CommonUtil.toBigDecimalOrNull(oLeft);
					BigDecimal bdr = CommonUtil.toBigDecimalOrNull(oRight);
					if (bdl != null && bdr != null)
						iCompare = bdl.compareTo(bdr);
					else if (oLeft instanceof String || oRight instanceof String){
						String sl = CommonUtil.toDisplayString(oLeft);
						String sr = CommonUtil.toDisplayString(oRight);
						iCompare = sl.compareTo(sr);
					}
					else throw new SQLException(CommonUtil.quoteSingle(oLeft.toString()) + " and " + CommonUtil.quoteSingle(oRight.toString()) + " bigdecimal objects comparison used wrongly!");
				}
				else{
					Double dl = CommonUtil.toDoubleOrNull(oLeft);
					Double dr = CommonUtil.toDoubleOrNull(oRight);
					if (dl != null && dr != null)
						iCompare = dl.compareTo(dr);
					else if (oLeft instanceof String || oRight instanceof String){
						String sl = CommonUtil.toDisplayString(oLeft);
						String sr = CommonUtil.toDisplayString(oRight);
						iCompare = sl.compareTo(sr);
					}
					else throw new SQLException(CommonUtil.quoteSingle(oLeft.toString()) + " and " + CommonUtil.quoteSingle(oRight.toString()) + " double objects comparison used wrongly!");
				}
				if (iCompare == 0)
					bIsEqual = true;
				else if (iCompare < 0)
					bIsLess = true;
				else
					bIsGreater = true;
			}
			else if (oLeft instanceof Date){
				Date dateRight = CommonUtil.toDateOrNull(oRight);
				if (dateRight == null)
					throw new SQLException(CommonUtil.quoteSingle(CommonUtil.toStringValue(oLeft))+" and "+CommonUtil.quoteSingle(CommonUtil.toStringValue(oRight))+" date objects comparison used wrongly!");
				long lLeft = ((Date)oLeft).getTime();
				long lRight = dateRight.getTime();
				if (lLeft == lRight)
					bIsEqual = true;
				else if (lLeft < lRight)
					bIsLess = true;
				else
					bIsGreater = true;
			}
			else if (oLeft instanceof Boolean && oRight instanceof Boolean){
				// Booleans only test equality. Unequal booleans set no flag at all, so "=", "<",
				// ">" and the ordered tests are false while "<>" is true.
				bIsEqual = oLeft.equals(oRight);
			}
			else{
				// Every other pairing compares display strings lexicographically and
				// case-sensitively, so "B" < "a" and "10" < "9".
				String sLeft = CommonUtil.toDisplayString(oLeft);
				String sRight = CommonUtil.toDisplayString(oRight);
				if (sLeft.equals(sRight))
					bIsEqual = true;
				else if (sLeft.compareTo(sRight) < 0)
					bIsLess = true;
				else
					bIsGreater = true;
			}		
		}

		// Exactly one flag is set except for unequal booleans, which get 0. The flags are distinct
		// bits so the helpers below can test combinations with one mask.
		byte ret = 0;
		if (bIsEqual) ret = 0x10;
		if (bIsLess) ret++;
		if (bIsGreater) ret = (byte)(ret + (byte)(0x40));
		return ret;
	}
	
	public static boolean hasEqualFlag(byte flagG) {
		// The bitwise AND widens to int, and every mask bit lies below the byte sign bit, so a ">
		// 0" test is enough.
		return (flagG & (byte)0x10) > 0;
	}
	public static boolean hasNoEqualFlag(byte flagG) {
		return (flagG & (byte)0x10) == 0;
	}
	public static boolean hasLessFlag(byte flagG) {
		return (flagG & (byte)1) > 0;
	}
	public static boolean hasLessOrEqualFlag(byte flagG) {
		// Mask 0x11 is true for either the less or the equal flag; 0x50 below does the same for
		// greater or equal.
		return (flagG & (byte)0x11) > 0;
	}
	public static boolean hasGreaterFlag(byte flagG) {
		return (flagG & (byte)0x40) > 0;
	}
	public static boolean hasGreaterOrEqualFlag(byte flagG) {
		return (flagG & (byte)0x50) > 0;
	}
	
	/**
	 * LIKE and NOT LIKE bypass compareValues and use string matching only. Every other operator is
	 * decided by the comparison flags, and an unrecognised operator, IS included, throws.
	 */
	public static boolean evaluateCondition(Object oLeft, Object oRight, String cond) throws SQLException {
		if (isLike(cond)) return matchLike(oLeft, oRight);
		else if (isNotLike(cond)) return !matchLike(oLeft, oRight);
		
		byte flagG = compareValues(oLeft, oRight);

		if (isEquals(cond)) return hasEqualFlag(flagG);
		else if (isNotEquals(cond)) return hasNoEqualFlag(flagG);
		else if (isLess(cond)) return hasLessFlag(flagG);
		else if (isLessOrEqual(cond)) return hasLessOrEqualFlag(flagG);
		else if (isGreater(cond)) return hasGreaterFlag(flagG);
		else if (isGreaterOrEqual(cond)) return hasGreaterOrEqualFlag(flagG);

		throw new SQLException("Invalid condition(" + cond + ") expression!");
	}
	
	private static java.sql.Date currentSqlDate() {
		return CommonUtil.getSqlToday();
	}
	private static java.sql.Date currentSqlDateFromClock() {
		return CommonUtil.getSqlDateNoMillis();
	}
	private static Timestamp currentTimestamp() {
		return CommonUtil.getNowTimestamp();
	}
	private static BigDecimal nextSequenceValue() {
		return CommonUtil.zeroDecimal;
	}
	private static BigDecimal currentSequenceValue() {
		return CommonUtil.zeroDecimal;
	}
	
	/**
	 * Covers NOW, CURDATETIME, CURDATETIMESTAMP, HOUR, MINUTE, SECOND, the sequence functions and
	 * the time-carrying number functions. TODAY, CURDATE, YEAR, MONTH, DAY, WEEKDAY and
	 * CURDATENUMBER are not in this list.
	 */
	public static boolean isDatetimeFunction(String fName) {
		return isNow(fName) || isCurDateTime(fName) || isCurDateTimeStamp(fName) || isHour(fName) || isMinute(fName) || isSecond(fName)
			|| isSequenceNextValue(fName) || isSequenceCurrentValue(fName) || isCurDateTimeNumber(fName) 
			|| isCurDateTimeStampNumber(fName) || isCurTimeNumber(fName) || isCurTimeStampNumber(fName);
	}
	
	/**
	 * With no parameters it returns currentSqlDate. With one parameter, null gives null and a Date
	 * gives that date moved to the start of its day. A number is converted with CommonUtil.toInt
	 * and added as days, so TODAY(-1) gives the day before. More than one parameter throws.
	 */
	private static Date evaluateToday(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount > 1)
			throw new SQLException(fName + "([Date or DifDay]) usage is valid!");
		if (paramCount == 0)
			return currentSqlDate();
		
		Object oParam = params[0];
		if (oParam == null) return null;
		if (oParam instanceof Date)
			return CommonUtil.toSqlDateStartOfDay((Date)oParam);
		
		Double dNumDif = CommonUtil.toDoubleOrNull(oParam);
		if (dNumDif == null)
			throw new SQLException(fName + "(Date or DifDay) parameter can be given!");
		Date result = currentSqlDate();
		int iNumDif = CommonUtil.toInt(dNumDif);
		if (iNumDif != 0)
			result = CommonUtil.addDaysToDate(result, iNumDif);
		return result;
	}
	/**
	 * Same parameter rules as evaluateToday, but a numeric offset is added in exact milliseconds,
	 * so a fraction is kept: 0.5 shifts the clock-based date by 43200000 ms. A Date argument goes
	 * through toSqlDateNoMillis instead of being reset to the start of its day.
	 */
	private static Date evaluateCurrentDate(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount > 1)
			throw new SQLException(fName + "([Date or DifDay]) usage is valid!");
		if (paramCount == 0)
			return currentSqlDateFromClock();
		
		Object oParam = params[0];
		if (oParam == null) return null;
		if (oParam instanceof Date)
			return CommonUtil.toSqlDateNoMillis((Date)oParam);
		
		Double dNumDif = CommonUtil.toDoubleOrNull(oParam);
		if (dNumDif == null)
			throw new SQLException(fName + "(Date or DifDay) parameter can be given!");
		Date result = currentSqlDateFromClock();
		double iNumDif = dNumDif.doubleValue();
		if (iNumDif != 0){
			long lMilis = result.getTime();
			lMilis += (long)(iNumDif * 8.64E07); //+(-) days for milis
			result = new java.sql.Date(lMilis);
		}
		return result;
	}
	/**
	 * The optional parameter must be a numeric day offset; a Date is not accepted here, and a
	 * value that does not convert to a number throws.
	 */
	private static Timestamp evaluateNowTimestamp(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount > 1)
			throw new SQLException(fName + "([DifDay]) usage is valid!");
		
		Timestamp result = currentTimestamp();
		if (paramCount == 1){
			Double dNumDif = CommonUtil.toDoubleOrNull(params[0]);
			if (dNumDif == null)
				throw new SQLException(fName + "(DifDay) parameter must be numeric!");
			double iNumDif = dNumDif.doubleValue();
			if (iNumDif != 0){
				long lMilis = result.getTime();
				lMilis += (long)(iNumDif * 8.64E07); //+(-) days for milis
				result = new Timestamp(lMilis);
			}
		}
		return result;
	}
	
	/**
	 * Without a format, the pattern is derived from the text with getDatePatternFor and the text
	 * is normalised to it. A format of at most 11 characters parses to a java.sql.Date, and a
	 * longer one to a Timestamp. For example "dd.MM.yyyy" (10 characters) gives a date and
	 * "dd.MM.yyyy HH:mm" (16) a timestamp.
	 */
	private static Date evaluateDateFromString(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount < 1 || paramCount > 2)
			throw new SQLException(fName + "(StrDate[, Format]) usage is valid!");
		
		String sDate = CommonUtil.toDisplayString(params[0]);
		String sFormat = paramCount <= 1 ? null : CommonUtil.toDisplayString(params[1]);
		if (CommonUtil.isEmpty(sFormat)){
			sFormat = CommonUtil.getDatePatternFor(sDate);
			sDate = CommonUtil.normalizeDate(sDate, sFormat);
		}
		Date result = null;
		if (CommonUtil.lengthOf(sFormat) <= 11)
			result = CommonUtil.parseSqlDate(sDate, sFormat);
		else result = CommonUtil.parseTimestamp(sDate, sFormat);
		return result;
	}
	/**
	 * A null date gives null and a non-Date argument throws. The default format is the date-time
	 * pattern for a Timestamp and the date pattern otherwise. The format "MSN", in any case,
	 * returns getTime as decimal text; any other format is applied and the result is then passed
	 * through stripZeroTime.
	 */
	private static String evaluateDateToString(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount < 1 || paramCount > 2)
			throw new SQLException(fName + "(Date[, Format]) usage is valid!");
		
		Object oParam0 = params[0];
		if (oParam0 == null)
			return null;
		if (!(oParam0 instanceof Date))
			throw new SQLException(fName + " " + CommonUtil.getResourceOrKey("screen.date.parameter.invalid"));
		
		String sFormat = paramCount <= 1 ? null : CommonUtil.toDisplayString(params[1]);
		if (oParam0 instanceof Timestamp){
			if (CommonUtil.isEmpty(sFormat))
				sFormat = CommonUtil.getDateTimePattern();
		}
		else{
			if (CommonUtil.isEmpty(sFormat))
				sFormat = CommonUtil.getDatePattern();
		}
		Date dParam0 = (Date)oParam0;
		if (CommonUtil.equalsIgnoreCaseNullSafe(sFormat, "MSN"))
			return Long.toString(dParam0.getTime());
		String sDateTo = CommonUtil.stripZeroTime(CommonUtil.formatDate(dParam0, sFormat));
		return sDateTo;
	}
	/**
	 * An empty value per isEmptyObject yields null. A value that does not convert to BigDecimal
	 * throws, and without a second parameter the pattern "##0.00" is used.
	 */
	private static String evaluateNumberToString(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount < 1 || paramCount > 2)
			throw new SQLException(fName + "(Number[, Format]) usage is valid!");
		
		Object oK = params[0];
		if (CommonUtil.isEmptyObject(oK)) 
			return null;
		
		BigDecimal bdNum = CommonUtil.toBigDecimalOrNull(oK);
		if (bdNum == null)
			throw new SQLException(fName + " function first parameter invalid!");
		String pattern = paramCount <= 1 ? "##0.00" : CommonUtil.toDisplayString(params[1]);
		String sRet = CommonUtil.formatBigDecimalPattern(bdNum, pattern);
		return sRet;
	}
	/**
	 * Precision defaults to 2 and must lie in 0..10. A precision that cannot be read as an int
	 * becomes -1 and is rejected. ROUND rounds half-up, so ROUND(2.345) gives 2.35. FLOOR rounds
	 * toward negative infinity, so FLOOR(2.349) gives 2.34 and FLOOR(-2.341) gives -2.35.
	 */
	private static BigDecimal evaluateRoundOrFloor(String fName, Object[] params, short paramCount, boolean isRound) throws SQLException {
		if (paramCount < 1 || paramCount > 2)
			throw new SQLException(fName + "(Number[, Precision]) usage is valid!");
			
		Object oK = params[0];
		if (CommonUtil.isEmptyObject(oK))
			return null;
		int precision = paramCount == 1 ? 2 : CommonUtil.toIntOr(params[1], -1);
			
		if (precision < 0 || precision > 10)
			throw new SQLException(fName + " function precision is invalid!");	
		BigDecimal bdNum = CommonUtil.toBigDecimalOrNull(oK);
		if (bdNum == null)
			throw new SQLException(fName + " function first parameter invalid!");
		return bdNum.setScale(precision, isRound ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_FLOOR);
	}
	

	/**
	 * params[1] holds the operator text, for example IFVALUE(5, '>', 3, 'Y') gives 'Y'. When the
	 * chosen branch has no value supplied, Boolean.TRUE or Boolean.FALSE is returned instead, so
	 * the 4-argument form still yields FALSE when the condition fails.
	 */
	private static Object evaluateIfValue(String fName, Object[] params, short paramCount) throws SQLException {		
		if (paramCount < 3 || paramCount > 5)
			throw new SQLException(fName + "(LeftValue, Condition, RightValue[,ThenValue][,ElseValue]) usage is valid!");
		Object oParamL = params[0];
		String cond = CommonUtil.toDisplayString(params[1]);
		Object oParamR = params[2];
		Object oRet = evaluateCondition(oParamL, oParamR, cond) ? (paramCount >= 4 ? params[3] : Boolean.TRUE)
			: (paramCount >= 5 ? params[4] : Boolean.FALSE);
		return oRet;
	}
	
	
	/**
	 * The argument count must be even and between 4 and 100: the value, then EqualValue/ThenValue
	 * pairs, then a default. For 6 arguments iLoop is 2. The value is compared with params[1],
	 * returning params[2], then with params[3], returning params[4], and otherwise params[5] is
	 * returned. The equality comes from compareValues, so two nulls match.
	 */
	private static Object evaluateCaseValue(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount < 4 || paramCount > 100 || paramCount % 2 == 1)
			throw new SQLException(fName + "(Value, EqualValue1, ThenValue1[, EqualValue2, ThenValue2, EqualValue3, ThenValue3,..], OtherValue) usage is valid!");
		
		Object oParam0 = params[0];
		String cond = "=";
		int iLoop = (paramCount / 2) - 1;
		for (int i = 0; i < iLoop; i++){
			if (evaluateCondition(oParam0, params[i * 2 + 1], cond))
				return params[(i + 1) * 2];			
		}
		return params[paramCount - 1];
	}
	
	/**
	 * Evaluated for one value: a non-null argument gives oneByte and null gives null.
	 */
	private static Byte evaluateCount(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(Object) usage is valid!");
		
		Object oParam0 = params[0];
		return oParam0 == null ? null : CommonUtil.oneByte;
	}
	/**
	 * Passes a numeric or null value through unchanged. Any other type throws an error naming its
	 * simple class name.
	 */
	private static Object evaluateSum(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(Object) usage is valid!");
		
		Object oParam0 = params[0];
		if (oParam0 != null){
			if (!(oParam0 instanceof Number))
				throw new SQLException(fName + " function object type:'" + CommonUtil.substringAfterLast(oParam0.getClass().getName(), ".") + "' invalid!");
		}
		return oParam0;
	}
	private static Object evaluateMinMax(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(Object) usage is valid!");
		Object ret = params[0];
		return ret;
	}
	/**
	 * Returns the replacement when the first value is empty according to CommonUtil.isEmptyObject,
	 * and the first value otherwise.
	 */
	private static Object evaluateNullReplace(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 2)
			throw new SQLException(fName + "(Object, NewValue) usage is valid!");
		
		Object oParam0 = params[0];
		Object oParam1 = params[1];
		return CommonUtil.isEmptyObject(oParam0) ? oParam1 : oParam0;
	}
	
	
	/**
	 * With no arguments it returns the current year. Otherwise the offset from
	 * prepareDateArguments is added to the year, so YEAR(2) is the current year plus 2, while
	 * YEAR(someDate, -1) is that date's year minus 1.
	 */
	private static Integer evaluateYear(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return CommonUtil.getCurrentYear();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		int iRet = CommonUtil.getYear(cal);
		if (dNumDif != null){
			iRet += dNumDif.intValue();
		}
		return iRet;
	}
	/**
	 * The month offset is applied to the calendar before the month is read, so it rolls across
	 * years rather than being added to the month number. The result is narrowed to a byte.
	 */
	private static Byte evaluateMonth(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return (byte)CommonUtil.getCurrentMonth();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			cal = CommonUtil.addMonths(cal, dNumDif.intValue());
		}
		int iRet = CommonUtil.getMonth(cal);
		return (byte)iRet;
	}
	/**
	 * Unlike the other date-part functions this one needs at least one argument. It returns the
	 * calendar shifted by the month offset as a java.sql.Date, not a number.
	 */
	private static java.sql.Date evaluateDateDifMonth(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0){
			throw new SQLException(fName + CommonUtil.getResourceOrKey("screen.function.datetime.parameter.valid"));
		}
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			cal = CommonUtil.addMonths(cal, dNumDif.intValue());
		}
		java.sql.Date dRet = CommonUtil.calendarToSqlDate(cal);
		return dRet;
	}
	/**
	 * The day offset is added to the calendar before the day of month is read, so DAY(date, 1) on
	 * a month's last day gives 1.
	 */
	private static Byte evaluateDay(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return (byte)CommonUtil.getCurrentDayOfMonth();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			int iNumDif = dNumDif.intValue();
			cal = CommonUtil.addDaysToCalendar(cal, iNumDif);
		}
		int iRet = CommonUtil.getDayOfMonth(cal);
		return (byte)iRet;
	}
	private static Byte evaluateWeekday(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return (byte)CommonUtil.getCurrentDayOfWeek();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			// The offset counts weeks, scaled by 7 and truncated toward zero, so 1.5 becomes 10
			// days and -0.2 becomes -1.
			int iNumDif = (int)(dNumDif.doubleValue() * 7d);
			cal = CommonUtil.addDaysToCalendar(cal, iNumDif);
		}
		int iRet = CommonUtil.getDayOfWeek(cal);
		return (byte)iRet;
	}
	/**
	 * HOUR, MINUTE and SECOND follow the DAY pattern: the offset is added in that unit, then the
	 * field is read from the shifted calendar.
	 */
	private static Byte evaluateHour(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return (byte)CommonUtil.getCurrentHour();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			cal = CommonUtil.addHours(cal, dNumDif.intValue());
		}
		int iRet = CommonUtil.getHour(cal);
		return (byte)iRet;
	}
	private static Byte evaluateMinute(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return (byte)CommonUtil.getCurrentMinute();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			cal = CommonUtil.addMinutes(cal, dNumDif.intValue());
		}
		int iRet = CommonUtil.getMinute(cal);
		return (byte)iRet;
	}
	private static Byte evaluateSecond(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0)
			return (byte)CommonUtil.getCurrentSecond();
		
		HashMap map = prepareDateArguments(fName, params);
		Calendar cal = (Calendar)map.get("cal");
		Number dNumDif = (Number)map.get("numberDif");
		if (dNumDif != null){
			cal = CommonUtil.addSeconds(cal, dNumDif.intValue());
		}
		int iRet = CommonUtil.getSecond(cal);
		return (byte)iRet;
	}

	/**
	 * IndexStart is 1-based and must be at least 1; it is converted to a 0-based offset before
	 * use. With a length the range runs from IndexStart - 1 to IndexStart - 1 + Length:
	 * SUBSTR(text, 2, 3) asks for offsets 1 to 4. A length below 1 throws.
	 */
	private static String evaluateSubstring(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount < 2 || paramCount > 3)
			throw new SQLException(fName + "(Text, IndexStart[, Length]) usage is valid!");
		
		int indexStart = CommonUtil.toInt(params[1]);
		if (indexStart <= 0)
			throw new SQLException(fName + ", 'IndexStart' must begin with 1 at least!");
		String text = CommonUtil.toDisplayString(params[0]);
			
		if (paramCount <= 2){
			//substr('Deneme metni', 2) ikinci karakterden sonrasini et
			return CommonUtil.substringFrom(text, indexStart - 1);
		}
		int iLen = paramCount >= 2 ? CommonUtil.toInt(params[2]) : 0;
		if (iLen <= 0)
			throw new SQLException(fName + ", 'Length' if defined, must begin with 1 at least!");
		return CommonUtil.substringRange(text, indexStart - 1, indexStart - 1 + iLen);
	}

	private static String evaluateUpper(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(Text) usage is valid!");
		return CommonUtil.toUpperSafe(CommonUtil.toDisplayString(params[0]));
	}

	private static String evaluateLower(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(Text) usage is valid!");
		return CommonUtil.toLowerSafe(CommonUtil.toDisplayString(params[0]));
	}
	
	/**
	 * One argument trims the text; with a second argument the text is passed to
	 * CommonUtil.truncateTo with that size instead of being trimmed.
	 */
	private static String evaluateTrim(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount <= 0 || paramCount >= 3)
			throw new SQLException(fName + "(Text[, Size]) usage is valid!");
		String sStr = CommonUtil.toDisplayString(params[0]);
		if (paramCount == 1)
			return CommonUtil.trimString(sStr);
		
		int iSize = CommonUtil.toInt(params[1]);
		return CommonUtil.truncateTo(sStr, iSize);
	}

	private static Integer evaluateStrlen(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(Text) usage is valid!");
		
		String paramStr = CommonUtil.toDisplayString(params[0]);
		return CommonUtil.lengthOf(paramStr);
	}

	/**
	 * Uses the string value of both arguments. Two empty strings give 1 and exactly one empty
	 * string gives 0. A search text that is not found gives 0, since indexOf returns -1.
	 */
	private static Integer evaluateInstr(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 2)
			throw new SQLException(fName + "(StrSource, StrLook) usage is valid!");
		
		String paramStr = CommonUtil.toStringValue(params[0]);
		String paramLook = CommonUtil.toStringValue(params[1]);
		if (CommonUtil.isEmpty(paramStr) && CommonUtil.isEmpty(paramLook))
			return 1;
		if (CommonUtil.isEmpty(paramStr) || CommonUtil.isEmpty(paramLook))
			return CommonUtil.zeroInteger;

		int iRet = paramStr.indexOf(paramLook);
		return iRet + 1; //indexOf 0 based. İlk karakterin indexi 1 olsun
	}
	/**
	 * The first argument is a comma-separated list, and the result is the 1-based position of the
	 * first element that matches, or 0. An element matches by exact equality, or as a "begin-end"
	 * range. For example INSTRSET('A,10-20,30', '15') gives 2 because 10 <= 15 <= 20.
	 */
	private static Integer evaluateInstrSet(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 2)
			throw new SQLException(fName + "(StrSourceSet, StrLook) usage is valid!");
		
		String allVal = CommonUtil.toStringValue(params[0]);
		String paramValue = CommonUtil.toStringValue(params[1]);
		if (CommonUtil.isEmpty(allVal) && CommonUtil.isEmpty(paramValue)) return 1;
		
		String[] arVals = CommonUtil.splitComma(allVal);
		int iTotal = arVals == null ? 0 : arVals.length;
		if (iTotal == 0 || CommonUtil.isEmpty(paramValue))
			return CommonUtil.zeroInteger;
		
		BigDecimal bdParam = null;
		for (int i = 0; i < iTotal; i++){
			String eachVal = arVals[i];
			//value,value,... de tam kendisi varsa onun sirasi
			if (CommonUtil.equalsNullSafe(eachVal, paramValue)) return i + 1;
			//value:begin-end ise baslangic ve bitis kontrolu
			String eachBeg = CommonUtil.substringBefore(eachVal, "-");//-'den onceki
			if (eachBeg == null) continue;
			// The looked-up value is parsed once, on the first range element, and reused for the
			// rest of the loop.
			if (bdParam == null)
				bdParam = CommonUtil.toBigDecimalOrNull(paramValue);
			BigDecimal bdBeg = CommonUtil.toBigDecimalOrNull(eachBeg);
			// The bounds compare numerically when both sides parse as BigDecimal, and as strings
			// otherwise. An empty begin counts as below the value and an empty end as above it, so
			// "-20" means up to 20 and "10-" means 10 or more.
			int iNCompare = 0;
			if (bdParam != null && bdBeg != null)
				iNCompare = bdBeg.compareTo(bdParam);
			else if (CommonUtil.isNotEmpty(eachBeg))
				iNCompare = eachBeg.compareTo(paramValue);
			else iNCompare = -1;
			
			if (iNCompare > 0) continue;
			
			String eachEnd = CommonUtil.substringAfter(eachVal, "-");//-'den sonraki
			BigDecimal bdEnd = CommonUtil.toBigDecimalOrNull(eachEnd);
			if (bdParam != null && bdEnd != null)
				iNCompare = bdEnd.compareTo(bdParam);
			else if (CommonUtil.isNotEmpty(eachEnd))
				iNCompare = eachEnd.compareTo(paramValue);
			else iNCompare = 1;
			if (iNCompare >= 0)
				return i + 1;
		}
		
		return CommonUtil.zeroInteger;
	}
	
	/**
	 * Both operands are taken as doubles and Java's % keeps the dividend's sign: MOD(-7, 3) gives
	 * -1.0 and MOD(7.5, 2) gives 1.5. A zero divisor gives NaN, not an exception.
	 */
	private static Double evaluateMod(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 2)
			throw new SQLException(fName + "(number, modNumber) way, valid!");
		
		Object oK = params[0];
		if (CommonUtil.isEmptyObject(oK)) return null;
		
		Object oMod = params[1];
		if (oMod == null)
			throw new SQLException(fName + " function modNumber must be not null!");
		
		Number nK = CommonUtil.toNumberOrNull(oK);
		if (nK == null)
			throw new SQLException(fName + " function first parameter invalid!");
		
		Number modNumber = CommonUtil.toNumberOrNull(oMod);
		if (modNumber == null)
			throw new SQLException(fName + " function second parameter invalid!");
		
		double dK = nK.doubleValue();
		double dMod = modNumber.doubleValue();
		double dResult = dK % dMod;
		return dResult;
	}

	/**
	 * The TODAY result is formatted with CommonUtil.datePattern and parsed as an Integer.
	 * Integer.valueOf throws NumberFormatException unless the formatted text is all digits.
	 */
	private static Integer evaluateCurDateNumber(String fName, Object[] params, short paramCount) throws SQLException {
		Date today = evaluateToday(fName, params, paramCount);
		String pattern = CommonUtil.datePattern;
		Integer iRet = Integer.valueOf(CommonUtil.formatDate(today, pattern));
		return iRet;
	}
	/**
	 * Six time digits are appended to the date digits, and the result is parsed as a Long because
	 * the combined number can exceed Integer's range.
	 */
	private static Long evaluateCurDateTimeNumber(String fName, Object[] params, short paramCount) throws SQLException {
		Date today = evaluateCurrentDate(fName, params, paramCount);
		String pattern = CommonUtil.datePattern;
		pattern += "HHmmss";
		Long lRet = Long.valueOf(CommonUtil.formatDate(today, pattern));
		return lRet;
	}
	/**
	 * Leading zeros are lost in the parse: 09:30:15 becomes 93015.
	 */
	private static Integer evaluateCurTimeNumber(String fName, Object[] params, short paramCount) throws SQLException {
		Date today = evaluateCurrentDate(fName, params, paramCount);
		String pattern = "HHmmss";
		Integer iRet = Integer.valueOf(CommonUtil.formatDate(today, pattern));
		return iRet;
	}	
	/**
	 * The Timestamp from evaluateNowTimestamp is formatted with the date digits, the time digits
	 * and three millisecond digits.
	 */
	private static Long evaluateCurDateTimeStampNumber(String fName, Object[] params, short paramCount) throws SQLException {
		Timestamp today = evaluateNowTimestamp(fName, params, paramCount);
		String pattern = CommonUtil.datePattern + "HHmmss" + "SSS";
		Long lRet = Long.valueOf(CommonUtil.formatDate(today, pattern));
		return lRet;
	}
	private static Long evaluateCurTimeStampNumber(String fName, Object[] params, short paramCount) throws SQLException {
		Timestamp today = evaluateNowTimestamp(fName, params, paramCount);
		String pattern = "HHmmssSSS";
		Long lRet = Long.valueOf(CommonUtil.formatDate(today, pattern));
		return lRet;
	}
	
	private static byte[] evaluateBinaryFromFile(String fName, Object[] params, short paramCount) throws IOException, SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(UrlOrFileFullName) usage is valid!");
		
		String urlOrFileName = CommonUtil.toDisplayString(params[0]);
		if (CommonUtil.isEmpty(urlOrFileName))
			throw new SQLException(fName + ": FileOrUrlFullName parameter is unknown!");
			
		FileUtil fu = FileUtil.getInstance();
		byte[] buf = fu.readBytes(urlOrFileName, Integer.valueOf(1000000000));
		return buf;
	}
	
	private static BigDecimal evaluateSequenceNext(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(SequenceName) usage is valid!");
		return nextSequenceValue();
	}
	private static BigDecimal evaluateSequenceCurrent(String fName, Object[] params, short paramCount) throws SQLException {
		if (paramCount != 1)
			throw new SQLException(fName + "(SequenceName) usage is valid!");
		return currentSequenceValue();
	}
	
	/**
	 * The name is upper-cased first, and a null params array counts as zero arguments. Each
	 * evaluator checks its own argument count, and a name matching none of the branches throws.
	 * TODAY and CURDATE share one evaluator, as do NOW and CURDATETIMESTAMP, and ROUND and FLOOR.
	 */
	public static Object evaluateFunction(String fName, Object[] params) throws IOException, SQLException {
		fName = CommonUtil.toUpperEnglish(fName);
		short paramCount = (short)(params == null ? 0 : params.length);
		
		if (isToday(fName) || isCurDate(fName))
			return evaluateToday(fName, params, paramCount);
		else if (isNow(fName) || isCurDateTimeStamp(fName))
			return evaluateNowTimestamp(fName, params, paramCount);
		else if (isCurDateTime(fName))
			return evaluateCurrentDate(fName, params, paramCount);
		else if (isCount(fName))
			return evaluateCount(fName, params, paramCount);
		else if (isSum(fName))
			return evaluateSum(fName, params, paramCount);
		else if (isMin(fName) || isMax(fName))
			return evaluateMinMax(fName, params, paramCount);
		else if (isDateFromStr(fName))
			return evaluateDateFromString(fName, params, paramCount);
		else if (isStrFromDate(fName))
			return evaluateDateToString(fName, params, paramCount);
		else if (isStrFromNumber(fName))
			return evaluateNumberToString(fName, params, paramCount);
		else if (isIsNullFunction(fName))
			return evaluateNullReplace(fName, params, paramCount);
		else if (isIfValue(fName))
			return evaluateIfValue(fName, params, paramCount);
		else if (isCaseValue(fName))
			return evaluateCaseValue(fName, params, paramCount);
		else if (isYear(fName))
			return evaluateYear(fName, params, paramCount);
		else if (isMonth(fName))
			return evaluateMonth(fName, params, paramCount);
		else if (isDateDifMonth(fName))
			return evaluateDateDifMonth(fName, params, paramCount);
		else if (isDay(fName))
			return evaluateDay(fName, params, paramCount);
		else if (isWeekday(fName))
			return evaluateWeekday(fName, params, paramCount);
		else if (isHour(fName))
			return evaluateHour(fName, params, paramCount);
		else if (isMinute(fName))
			return evaluateMinute(fName, params, paramCount);
		else if (isSecond(fName))
			return evaluateSecond(fName, params, paramCount);
		else if (isSubstr(fName))
			return evaluateSubstring(fName, params, paramCount);
		else if (isUpper(fName))
			return evaluateUpper(fName, params, paramCount);
		else if (isLower(fName))
			return evaluateLower(fName, params, paramCount);
		else if (isTrim(fName))
			return evaluateTrim(fName, params, paramCount);
		else if (isStrlen(fName))
			return evaluateStrlen(fName, params, paramCount);
		else if (isInstr(fName))
			return evaluateInstr(fName, params, paramCount);
		else if (isInstrSet(fName))
			return evaluateInstrSet(fName, params, paramCount);
		else if (isMod(fName))
			return evaluateMod(fName, params, paramCount);
		else if (isRound(fName) || isFloor(fName))
			return evaluateRoundOrFloor(fName, params, paramCount, isRound(fName));
		else if (isCurDateNumber(fName))
			return evaluateCurDateNumber(fName, params, paramCount);
		else if (isCurDateTimeNumber(fName))
			return evaluateCurDateTimeNumber(fName, params, paramCount);
		else if (isCurTimeNumber(fName))
			return evaluateCurTimeNumber(fName, params, paramCount);
		else if (isCurDateTimeStampNumber(fName))
			return evaluateCurDateTimeStampNumber(fName, params, paramCount);
		else if (isCurTimeStampNumber(fName))
			return evaluateCurTimeStampNumber(fName, params, paramCount);
		else if (isBinaryFromFile(fName))
			return evaluateBinaryFromFile(fName, params, paramCount);
		else if (isSequenceNextValue(fName))
			return evaluateSequenceNext(fName, params, paramCount);
		else if (isSequenceCurrentValue(fName))
			return evaluateSequenceCurrent(fName, params, paramCount);
		else
			throw new SQLException("Function:" + CommonUtil.quoteSingle(fName) + " invalid!");

	}
	
	/** Returns a map with the "cal" calendar and the "numberDif" offset of the parameters. */
	private static HashMap prepareDateArguments(String fName, Object[] params) throws SQLException {
		// params must hold at least one element because params[0] is read without a check; the
		// callers only reach this with a positive count. Three or more arguments throw.
		int iParamCount = params == null ? 0 : params.length;
		if (iParamCount >= 3)
			throw new SQLException(fName + CommonUtil.getResourceOrKey("screen.function.datetime.parameter.valid"));
		
		Object oParam0 = params[0];
		Calendar cal = null;
		// When the first argument is a Date it supplies the calendar, and the second argument, if
		// present, is the offset. Otherwise the calendar is the current time and the first
		// argument itself is the offset: MONTH(d, 2) and MONTH(2) both use an offset of 2.
		if (oParam0 != null && oParam0 instanceof Date){
			cal = CommonUtil.toCalendar((Date)oParam0);
		}
		boolean bDateParam0 = cal != null;
		if (cal == null)
			cal = Calendar.getInstance();
		Object oParam = (bDateParam0 ? (iParamCount >= 2 ? params[1] : null) : oParam0);
		boolean bInvalid = false;
		Number dNumDif = CommonUtil.toNumberOrNull(oParam);
		// An offset may be null, meaning none, but a non-null value that is not numeric throws.
		if (dNumDif == null && oParam != null) bInvalid = true;
		
		if (bInvalid) 
			throw new SQLException(fName + " " + CommonUtil.getResourceOrKey("screen.parameter.invalid"));
		
		HashMap map = new HashMap();
		map.put("cal", cal);
		map.put("numberDif", dNumDif);
		
		return map;
	}
	
	/**
	 * Returns a sample value of the function's result type without evaluating it. valueType is a
	 * one-character code resolved by defaultValueForCode, and size gives string lengths,
	 * defaulting to 20. jdbcColumnTypes holds one such code per argument, for the functions whose
	 * result type comes from an argument. An unknown name throws.
	 */
	public static Object defaultFunctionValue(String fName, byte valueType, short size, byte[] jdbcColumnTypes) throws SQLException {
		if (isToday(fName) || isCurDate(fName))
			return currentSqlDate();
		else if (isCurDateTime(fName))
			return currentSqlDateFromClock();
		else if (isNow(fName) || isCurDateTimeStamp(fName))
			return currentTimestamp();
		else if (isCount(fName))
			return CommonUtil.zeroInteger;
		else if (isSum(fName) || isMod(fName) || isRound(fName) || isFloor(fName))
			return defaultValueForCode(valueType, size);
		else if (isMin(fName) || isMax(fName))
			return defaultValueForCode(valueType, size);	
		else if (isStrlen(fName) || isInstr(fName) || isInstrSet(fName) || isCurDateNumber(fName) || isCurTimeNumber(fName))
			return CommonUtil.zeroInteger;
		else if (isCurDateTimeNumber(fName) || isCurDateTimeStampNumber(fName) || isCurTimeStampNumber(fName))
			return CommonUtil.zeroLong;
		else if (isYear(fName))
			return CommonUtil.zeroShort;	
		else if (isMonth(fName) || isDay(fName) || isWeekday(fName) || isHour(fName) || isMinute(fName) || isSecond(fName))
			return CommonUtil.zeroByte;
		else if (isDateDifMonth(fName))
			return currentTimestamp();
		else if (isIsNullFunction(fName)){
			int iTotal = jdbcColumnTypes == null ? 0 : jdbcColumnTypes.length;
			// ISNULL takes its type from the second argument, the replacement value, when that
			// code is present.
			if (iTotal >= 2){
				valueType = jdbcColumnTypes[1];
			}
			return defaultValueForCode(valueType, size);
		}
		else if (isIfValue(fName)){
			int iTotal = jdbcColumnTypes == null ? 0 : jdbcColumnTypes.length;
			// IFVALUE with at most three argument codes evaluates to a Boolean, so TRUE is
			// returned. Otherwise the type of the fourth argument, the ThenValue, is used.
			if (iTotal <= 3) return Boolean.TRUE;
			valueType = jdbcColumnTypes[3];
		
			return defaultValueForCode(valueType, size);
		}
		else if (isCaseValue(fName)){
			int iTotal = jdbcColumnTypes == null ? 0 : jdbcColumnTypes.length;
			// CASEVALUE uses the code of the third argument, which is the first ThenValue.
			if (iTotal >= 3){
				valueType = jdbcColumnTypes[2];
			}
			return defaultValueForCode(valueType, size);
		}		
		else if (isUpper(fName) || isLower(fName) || isTrim(fName) || isSubstr(fName)){
			// String-valued functions return a blank string of the given size, or 20 spaces when
			// size is not positive.
			size = size > 0 ? size : 20;
			return CommonUtil.spaces(size);
		}
		else if (isStrFromDate(fName) || isStrFromNumber(fName)){
			size = size > 0 ? size : 20;
			return CommonUtil.spaces(size);
		}
		else if (isSequenceNextValue(fName))
			return currentSequenceValue();
		else if (isSequenceCurrentValue(fName))
			return currentSequenceValue();
		else if (isDateFromStr(fName)){
			// Mirrors the 11-character threshold of evaluateDateFromString, using size in place of
			// the format length: a size up to 11 gives a date, and a larger one, including the
			// default of 20, gives a timestamp.
			size = size > 0 ? size : 20;
			if (size <= 11)
				return currentSqlDate();
			else return currentTimestamp();
		}
		else if (isBinaryFromFile(fName))
			return CommonUtil.singleByteBuffer;
		
		throw new SQLException(CommonUtil.quoteSingle(fName) + " unsupported!");
	}
	
		
	/**
	 * Maps a type code to a sample value. 'c' and 'C' give a blank string of size (20 when size is
	 * not positive), 'e' a BigDecimal zero, 'n' a Double zero, 't' the current Timestamp, 'd' the
	 * current date and 'B' a one-byte buffer. Any other code falls back to a Long zero.
	 */
	private static Object defaultValueForCode(byte valueCode, short size) {
		if (valueCode == (byte)'c' || valueCode == (byte)'C'){
			size = size > 0 ? size : 20;
			return CommonUtil.spaces(size);
		}
		else if (valueCode == (byte)'e'){
			return CommonUtil.zeroDecimal;
		}
		else if (valueCode == (byte)'n'){
			return CommonUtil.zeroDouble;
		}
		else if (valueCode == (byte)'t'){
			return currentTimestamp();
		}
		else if (valueCode == (byte)'d'){
			return currentSqlDate();
		}
		else if (valueCode == (byte)'B'){
			return CommonUtil.singleByteBuffer;
		}
		else return CommonUtil.zeroLong;
	}	
}
