/*
 * Holds one column expression: an arithmetic sign byte, text content, alias, optional function
 * name and a raw list of nested ColumnExpression objects, plus process fields (column name, table
 * index, metadata, value, index) that are set separately from the parsed parts. Function-kind
 * questions are answered by ColumnTypeUtil, and five of them are cached in nullable Boolean fields
 * that setFuncName clears, so a cached answer always matches the current function name. copyFrom
 * clones the parsed parts of another expression and carries its process value only when that value
 * is marked constant.
 */
package midavia.column;

import java.util.ArrayList;

import midavia.common.CommonUtil;
import midavia.parser.ColumnTypeUtil;

// A column expression with optional sub columns and processing state

public class ColumnExpression {

	private byte sign;// arithmetic sign character, '+' by default

	private String content;

	private String alias;

	private String funcName;

	// cached function checks, reset when funcName changes
	private Boolean aggregateFlag;

	private Boolean distinctFlag;

	private Boolean countFlag;

	private Boolean numericFlag;

	private Boolean specialFlag;

	/**
	 * Raw list expected to hold ColumnExpression items; null means no sub columns, which
	 * getSubColumnCount reports as 0.
	 */
	private ArrayList subColumns;

	private String processColumnName;

	private Short processTableIndex;

	private ColumnMeta processColumnMetadata;

	private Object processValue;

	/**
	 * When true, copyFrom also copies the process column name, metadata and value to the target.
	 */
	private boolean processValueConstant;

	private Short processIndex;

	private boolean enabled;

	public ColumnExpression(byte sign, String content, String alias) {
		super();
		this.sign = sign;
		this.setContent(content);
		this.alias = alias;
		this.subColumns = null;
		this.funcName = null;
		this.processColumnName = null;
		this.processTableIndex = null;
		this.processColumnMetadata = null;
		this.processValue = null;
		this.processValueConstant = false;
		this.processIndex = null;
		// New expressions start enabled, with every process field unset.
		this.enabled = true;
	}

	public ColumnExpression(byte sign, String content) {
		this(sign, content, null);
	}

	public ColumnExpression(byte sign) {
		this(sign, null);
	}

	public ColumnExpression(String content, String alias) {
		this((byte) '+', content, alias);
	}

	public ColumnExpression(String content) {
		this(content, null);
	}

	public ColumnExpression() {
		this((String) null);
	}

	public byte getSign() {
		return sign;
	}

	public void setSign(byte sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Joins with a single space, so content "a" plus "b" gives "a b"; when CommonUtil.isEmpty
	 * reports the content empty, the new text replaces it and no leading space appears.
	 */
	public void appendContent(String appendContent) {
		if (CommonUtil.isEmpty(this.content)) {
			this.setContent(appendContent);
		} else {
			this.setContent(this.content + " " + appendContent);
		}
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
		// Clearing the cached flags makes each cached function check recompute from the new name
		// on its next call.
		aggregateFlag = null;
		distinctFlag = null;
		countFlag = null;
		numericFlag = null;
		specialFlag = null;
	}

	public short getSubColumnCount() {
		// The size is cast to short, so the count is only exact up to Short.MAX_VALUE entries.
		return (short) ((this.subColumns == null) ? 0 : this.subColumns.size());
	}

	public ColumnExpression getSubColumn(int sequence) {
		// A null list, an index out of range or an element that is not a ColumnExpression all end
		// in the catch and yield null instead of an exception.
		try {
			return (ColumnExpression) this.subColumns.get(sequence);
		} catch (Exception e) {
			return null;
		}
	}

	public ArrayList getSubColumns() {
		return subColumns;
	}

	public void setSubColumns(ArrayList subColumns) {
		this.subColumns = subColumns;
	}

	// copy from another expression, the sign only when copySign is set
	public boolean copyFrom(ColumnExpression columnExpression, boolean copySign) {
		// Copying from null or from itself returns false and changes nothing.
		if (columnExpression == null || this == columnExpression) {
			return false;
		}
		if (copySign) {
			this.sign = columnExpression.sign;
		}

		this.setContent(columnExpression.content);
		this.alias = columnExpression.alias;
		// The list reference is shared, not duplicated, so adding to either expression's sub
		// columns affects both.
		this.subColumns = columnExpression.subColumns;
		// Going through setFuncName also clears this object's cached function flags.
		this.setFuncName(columnExpression.funcName);
		// When the source value is not constant, this object's own process fields stay as they
		// were; table index, process index and enabled are never copied.
		if (columnExpression.processValueConstant) {
			// a bound "?" parameter inside an expression keeps its value
			this.processColumnName = columnExpression.processColumnName;
			this.processColumnMetadata = columnExpression.processColumnMetadata;
			this.processValue = columnExpression.processValue;
			this.processValueConstant = true;
		}
		return true;
	}

	public boolean copyFrom(ColumnExpression columnExpression) {
		return this.copyFrom(columnExpression, true);
	}

	public boolean isProcessValueConstant() {
		return processValueConstant;
	}

	public void setProcessValueConstant(boolean processValueConstant) {
		this.processValueConstant = processValueConstant;
	}

	public Object getProcessValue() {
		return processValue;
	}

	public void setProcessValue(Object processValue) {
		this.processValue = processValue;
	}

	public Short getTableIndex() {
		return this.processTableIndex;
	}

	public void setTableIndex(Short processTableIndex) {
		this.processTableIndex = processTableIndex;
	}

	public ColumnMeta getColumnMetadata() {
		return processColumnMetadata;
	}

	public void setColumnMetadata(ColumnMeta processColumnMetadata) {
		this.processColumnMetadata = processColumnMetadata;
	}

	public String getProcessColumnName() {
		return processColumnName;
	}

	public void setProcessColumnName(String processColumnName) {
		this.processColumnName = processColumnName;
	}

	public boolean isAggregateFunction() {
		// Computed on the first call after a function-name change and reused until setFuncName
		// clears it; the other cached checks below work the same way.
		if (this.aggregateFlag == null) {
			this.aggregateFlag = ColumnTypeUtil
					.isAggregateFunction(this.funcName);
		}
		return this.aggregateFlag;
	}

	public boolean isDistinctFunction() {
		if (this.distinctFlag == null) {
			this.distinctFlag = ColumnTypeUtil.isDistinctFunction(
					this.funcName);
		}
		return this.distinctFlag;
	}

	public boolean isCountFunction() {
		if (this.countFlag == null) {
			this.countFlag = ColumnTypeUtil.isCount(
					this.funcName);
		}
		return this.countFlag;
	}

	public boolean isSum() {
		// Unlike the cached checks, sum, min and max are asked of ColumnTypeUtil on every call.
		return ColumnTypeUtil.isSum(this.funcName);
	}

	public boolean isMin() {
		return ColumnTypeUtil.isMin(this.funcName);
	}

	public boolean isMax() {
		return ColumnTypeUtil.isMax(this.funcName);
	}

	public boolean isNumericFunction() {
		if (this.numericFlag == null) {
			this.numericFlag = ColumnTypeUtil.isNumericFunction(
					this.funcName);
		}
		return this.numericFlag;
	}

	public boolean isSpecialFunction() {
		if (this.specialFlag == null) {
			this.specialFlag = ColumnTypeUtil.isSpecialFunction(
					this.funcName);
		}
		return this.specialFlag;
	}

	public Short getProcessIndex() {
		return processIndex;
	}

	public void setProcessIndex(Short processIndex) {
		this.processIndex = processIndex;
	}

	public int indexInList(ArrayList listColumnExpression) {
		if (listColumnExpression == null)
			return -1;
		for (int i = 0; i < listColumnExpression.size(); i++) {
			// Matches by identity, not equals, so an equal but distinct expression is not found;
			// returns the first matching index, or -1 when absent or when the list is null.
			if (this == listColumnExpression.get(i)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		// The sign always leads; each later part is added on its own line only when set.
		buffer.append("signArithmetic:" + (char) sign);
		if (CommonUtil.isNotEmpty(content)) {
			buffer.append(CommonUtil.lineSeparator + "content:" + content);
		}
		if (CommonUtil.isNotEmpty(alias)) {
			buffer.append(CommonUtil.lineSeparator + "alias:" + alias);
		}

		if (CommonUtil.isNotEmpty(funcName)) {
			buffer.append(CommonUtil.lineSeparator + "funcName:" + funcName);
		}

		if (this.subColumns != null) {
			buffer.append(CommonUtil.lineSeparator + "listSubColumnClause:" + this.subColumns);
		}

		if (this.processColumnName != null) {
			buffer.append(CommonUtil.lineSeparator + "processColumnName:"
					+ this.processColumnName);
		}

		if (this.processTableIndex != null) {
			buffer.append(CommonUtil.lineSeparator + "processTableIndex:"
					+ this.processTableIndex);
		}

		if (this.processColumnMetadata != null) {
			buffer.append(CommonUtil.lineSeparator + "processColumnMetadata:"
					+ this.processColumnMetadata);
		}

		if (this.processValue != null) {
			buffer.append(CommonUtil.lineSeparator + "processValue:" + this.processValue);
		}

		if (this.processValueConstant) {
			buffer.append(CommonUtil.lineSeparator + "processValueConstant:"
					+ this.processValueConstant);
		}

		return buffer.toString();
	}
}
