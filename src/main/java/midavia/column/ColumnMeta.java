/*
 * Describes one column's type: name, type name with a matching one-byte type code, precision,
 * store size, scale and nullability, plus a current value and a saved earlier one. It is built by
 * parsing a definition text made of a name, a type with optional "(precision, scale)" and an
 * optional NOT NULL, by inferring the type from a Java parameter value, or by copying a
 * ColMetaDTO, and toDto copies the type fields back. Parsing and inference both start from reset,
 * then pick one type branch that sets precision, storeSize, scale, typeName and typeCode together.
 * toSqlTypeString renders the result as SQL again.
 */
package midavia.column;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

import midavia.common.CommonUtil;
import midavia.dto.ColMetaDTO;
import midavia.parser.ColumnTypeUtil;
import midavia.parser.SqlTokenizer;

public class ColumnMeta implements Serializable {

	private static final long serialVersionUID = 5766812585062038228L;

	private String name;

	private String typeName;

	/**
	 * Codes paired with names in this class: 99 VARCHAR, 67 LONGCHAR, 66 BLOB, 105 INTEGER, 115
	 * SMALLINT, 108 BIGINT, 98 BYTE, 100 DATE, 116 TIMESTAMP, 110 DECIMAL, 101 BIGDECIMAL;
	 * isVarchar, isLongChar and isBlob test these numbers.
	 */
	private byte typeCode;

	/**
	 * Derived from the type: two per character for VARCHAR, fixed values for whole-number, date,
	 * LONGCHAR and BLOB types, and calcDecimalStoreSize for DECIMAL and BIGDECIMAL.
	 */
	private short storeSize;

	private short precision;

	private short scale;

	private boolean nullable;

	private Object value;

	/**
	 * Filled by setValueKeepOriginal with the value that was current before the replacement.
	 */
	private Object originalValue;

	public String getName() {
		return name;
	}

	@SuppressWarnings("WeakerAccess")
	public ColumnMeta(String columnNameCombinedWithType) throws SQLException {
		// containing name and type code
		this.parseColumnType(columnNameCombinedWithType);
	}

	public ColumnMeta(String name, Object value) throws SQLException {
		// for parameter value
		this.initFromValue(name, value);
	}

	/**
	 * Both parsing and value inference call this first, so nothing from an earlier state survives;
	 * columns default to nullable.
	 */
	private void reset() {
		this.name = null;
		this.typeName = null;
		this.typeCode = 0;
		this.precision = 0;
		this.storeSize = 0;
		this.scale = 0;
		this.nullable = true;
		this.value = null;
		this.originalValue = null;
	}

	/**
	 * Copies the type fields as given, without the checks parsing applies; values start null, and
	 * toDto does not carry them back.
	 */
	public ColumnMeta(ColMetaDTO dto) {
		this.name = dto.getName();

		this.typeName = dto.getTypeLong();
		this.typeCode = dto.getTypeShort();

		this.precision = dto.getSizeDecimal();
		this.storeSize = dto.getSizeStore();
		this.scale = dto.getSizeFraction();

		this.nullable = dto.isNullable();
		this.value = null;
		this.originalValue = null;
	}

	protected ColMetaDTO toDto() {
		ColMetaDTO dto = new ColMetaDTO();
		dto.setName(this.name);
		dto.setTypeLong(this.typeName);
		dto.setTypeShort(this.typeCode);
		dto.setSizeDecimal(this.precision);
		dto.setSizeStore(this.storeSize);
		dto.setSizeFraction(this.scale);
		dto.setNullable(this.nullable);
		return dto;
	}

	// precision defaults to 15 when not set
	private short calcDecimalStoreSize() {
		// This writes 15 into the field, so the object keeps that precision afterwards.
		if (this.precision <= 0) {
			this.precision = 15;
		}
		// Store size grows with precision: precision 40 gives 0.65 * 40 + 2.75 = 28.75, rounded to
		// 29; precision 20 gives 15.75, rounded to 16.
		return (short) CommonUtil.roundToLong(0.65 * this.precision + 2.75);
	}

	private void parseColumnType(String columnNameCombinedWithType)
			throws SQLException {

		this.reset();

		SqlTokenizer tokenizer = ColumnTypeUtil
				.tokenizeWhitespace(columnNameCombinedWithType);
		int countTokens = tokenizer.getTokenCount();

		// Accepts two to five whitespace tokens: name and type, then optionally a separate size
		// token and a closing NOT NULL pair.
		if (countTokens < 2 || countTokens > 5) {
			throw new SQLException(CommonUtil.quoteSingle(
					columnNameCombinedWithType)
					+ " "
					+ CommonUtil
							.getResourceOrKey("screen.column.expression.invalid"));
		}

		this.name = tokenizer.getFirstToken();// both upper and lower case
		String typeName = tokenizer.getToken(1);
		String str2 = tokenizer.getToken(2);
		// Handles a size written apart from the type, as in "DECIMAL (10,2)", by joining it onto
		// the type word.
		if (ColumnTypeUtil.startsWithParenthesis(str2)) {
			typeName += str2;
		}

		String typeSize = null;

		int indexLeftParen = typeName.indexOf('(');
		// The "(" must follow at least one character, so "DECIMAL(10,2)" splits into "DECIMAL" and
		// "(10,2)".
		if (indexLeftParen >= 1) {
			typeSize = typeName.substring(indexLeftParen);
			typeName = typeName.substring(0, indexLeftParen);
		}

		if (CommonUtil.isNotEmpty(typeSize)) {
			// After removing the parentheses the size list must not be empty; "10,2" gives
			// precision 10 and scale 2, and a third number throws.
			typeSize = ColumnTypeUtil.stripParentheses(typeSize);
			if (CommonUtil.isEmpty(typeSize)) {
				throw new SQLException(CommonUtil.getResourceOrKey(
						"screen.Invalid.column.type.expression"));
			}
			String[] tmpSizes = typeSize.split(",");
			for (int j = 0; (tmpSizes != null && j < tmpSizes.length); j++) {
				String tmpSize = tmpSizes[j];
				tmpSize = CommonUtil.trimString(tmpSize);
				if (j == 0) {
					this.precision = (short) CommonUtil.toInt(
							(Object) tmpSize);
				} else if (j == 1) {
					this.scale = (short) CommonUtil.toInt(
							(Object) tmpSize);
				} else {
					throw new SQLException(CommonUtil
							.getResourceOrKey("screen.Invalid.columntype.size.parameter"));
				}
			}
		}

		// Character types: no size means one character, sizes over 4000 are refused, and each
		// character takes two store bytes, so a size of 50 stores 100.
		if (ColumnTypeUtil.isCharType(typeName)) {
			if (this.precision <= 0) {
				this.precision = 1;
			} else if (this.precision > 4000) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " size too big!");
			}
			this.storeSize = (short) (2 * this.precision);// double byte
			this.scale = 0;
			this.typeName = "VARCHAR";
			this.typeCode = 99;
		} else if (ColumnTypeUtil.isIntegerType(typeName)) {
			// This and the other fixed-size branches below refuse any written size and assign
			// fixed precision and store values.
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 9;
			this.storeSize = 7;
			this.scale = 0;
			this.typeName = "INTEGER";
			this.typeCode = 105;
		} else if (ColumnTypeUtil.isSmallintType(typeName)) {
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 4;
			this.storeSize = 4;
			this.scale = 0;
			this.typeName = "SMALLINT";
			this.typeCode = 115;
		} else if (ColumnTypeUtil.isDate(typeName)) {
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 18;
			this.storeSize = 14;
			this.scale = 0;
			this.typeName = "DATE";
			this.typeCode = 100;
		} else if (ColumnTypeUtil.isTimestamp(typeName)) {
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 18;
			this.storeSize = 14;
			this.scale = 0;
			this.typeName = "TIMESTAMP";
			this.typeCode = 116;
		} else if (ColumnTypeUtil.isLongIntegerType(typeName)) {
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 18;
			this.storeSize = 14;
			this.scale = 0;
			this.typeName = "BIGINT";
			this.typeCode = 108;
		} else if (ColumnTypeUtil.isByteType(typeName)) {
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 2;
			this.storeSize = 3;
			this.scale = 0;
			this.typeName = "BYTE";
			this.typeCode = 98;
		} else if (ColumnTypeUtil.isDecimalType(typeName)
				|| ColumnTypeUtil.isNumericType(typeName)) {
			// Small sizes: a fraction part gives DECIMAL; with none, a written precision picks the
			// narrowest whole-number type, so 7 becomes INTEGER with precision 9, 10 becomes
			// BIGINT, 3 SMALLINT and 2 BYTE.
			if (this.precision <= 15 && this.scale <= 10) {
				if (this.scale > 0) {
					this.storeSize = this.calcDecimalStoreSize();
					this.typeName = "DECIMAL";
					this.typeCode = 110;
				} else {
					// With no written size the type word decides: what isNumber accepts becomes
					// INTEGER, what isBigDecimal accepts becomes BIGDECIMAL(40, 2), anything else
					// DECIMAL(15, 2).
					if (this.precision <= 0) {
						if (ColumnTypeUtil
								.isNumber(typeName)) {
							this.precision = 9;
							this.storeSize = 7;
							this.scale = 0;
							this.typeName = "INTEGER";
							this.typeCode = 105;
						} else if (ColumnTypeUtil
								.isBigDecimal(typeName)) {
							this.precision = 40;
							this.storeSize = this.calcDecimalStoreSize();
							this.scale = 2;
							this.typeName = "BIGDECIMAL";
							this.typeCode = 101;
						} else {
							this.precision = 15;
							this.storeSize = this.calcDecimalStoreSize();
							this.scale = 2;
							this.typeName = "DECIMAL";
							this.typeCode = 110;
						}
					} else if (this.precision > 9) {
						this.precision = 18;
						this.storeSize = 14;
						this.typeName = "BIGINT";
						this.typeCode = 108;
					} else if (this.precision > 4) {
						this.precision = 9;
						this.storeSize = 7;
						this.typeName = "INTEGER";
						this.typeCode = 105;
					} else if (this.precision > 2) {
						this.precision = 4;
						this.storeSize = 4;
						this.typeName = "SMALLINT";
						this.typeCode = 115;
					} else {
						this.precision = 2;
						this.storeSize = 3;
						this.typeName = "BYTE";
						this.typeCode = 98;
					}
				}
			} else {
				// Precision over 15 or scale over 10 moves to BIGDECIMAL, still capped at
				// precision 40 and scale 30; a size of (20, 4) keeps those numbers with store size
				// 16.
				if (this.precision > 40) {
					throw new SQLException(CommonUtil.quoteSingle(
							this.name) + " size too big!");
				}
				if (this.scale > 30) {
					throw new SQLException(CommonUtil.quoteSingle(
							this.name) + " tenth part size too big!");
				}
				this.storeSize = this.calcDecimalStoreSize();
				this.typeName = "BIGDECIMAL";
				this.typeCode = 101;

			}
			// Scale must stay below precision: a size of (5, 8) ends as DECIMAL with scale 4.
			if (this.scale >= this.precision) {
				this.scale = (short) (this.precision - 1);
			}
		} else if (ColumnTypeUtil.isLongTextType(typeName)) {
			// Long text with a size from 1 to 4000 is stored as VARCHAR of that size; any other
			// size, including none, gives LONGCHAR.
			if (this.precision < 1 || this.precision > 4000) {
				this.precision = 18;
				this.storeSize = 14;
				this.scale = 0;
				this.typeName = "LONGCHAR";
				this.typeCode = 67;
			} else {
				this.storeSize = (short) (2 * this.precision);// double byte
				this.scale = 0;
				this.typeName = "VARCHAR";
				this.typeCode = 99;
			}
		} else if (ColumnTypeUtil.isBinaryType(typeName)) {
			if (this.precision != 0) {
				throw new SQLException(CommonUtil.quoteSingle(
						this.name) + " column size unnecessary!");
			}
			this.precision = 18;
			this.storeSize = 14;
			this.scale = 0;
			this.typeName = "BLOB";
			this.typeCode = 66;
		} else {
			throw new SQLException(CommonUtil.quoteSingle(typeName) + " "
					+ CommonUtil.getResourceOrKey("screen.named.column.type.invalid"));
		}
		// Four or five tokens are only valid when they end in NOT NULL, which makes the column
		// non-nullable; any other ending throws.
		if (countTokens >= 4) {
			if (ColumnTypeUtil
					.isNot(tokenizer.getSecondLastToken())
					&& ColumnTypeUtil
							.isNull(tokenizer.getLastToken())) {
				this.nullable = false;
			} else {
				throw new SQLException(CommonUtil.quoteSingle(
						columnNameCombinedWithType) + " "
						+ CommonUtil
								.getResourceOrKey("screen.column.expression.invalid"));
			}
		}
	}// parseColumnType end

	private void initFromValue(String name, Object value) throws SQLException {

		this.reset();

		if (name == null) {
			// A null name and a null value are both replaced by the text "NULL", so a null value
			// goes down the String branch.
			name = "NULL";
		}
		this.name = name;

		if (value == null) {
			value = "NULL";
		}

		if (value instanceof String) {
			this.typeName = "VARCHAR";
			this.typeCode = 99;
			String strValue = (String) value;
			// A string ColumnTypeUtil.isNull accepts is stored as a null value with precision 20,
			// giving store size 40.
			if (ColumnTypeUtil.isNull(strValue)) {// special string for NULL
				this.precision = 20;
				this.value = null;
			} else if (CommonUtil.lengthOf(strValue) > Short.MAX_VALUE / 2) {
				this.precision = 18;
				this.storeSize = 14;
				this.typeName = "LONGCHAR";
				this.typeCode = 67;
				this.value = value;// keep original value
				return;
			} else {
				this.precision = (short) CommonUtil
						.lengthOf(strValue);
				this.value = value;// keep original value
			}
			// For example "abc" gives precision 3 and store size 6.
			this.storeSize = (short) (2 * this.precision);// double byte
			return;

		} else if (value instanceof Integer) {
			this.precision = 9;
			this.storeSize = 7;
			this.typeName = "INTEGER";
			this.typeCode = 105;
		} else if (value instanceof Long) {
			this.precision = 18;
			this.storeSize = 14;
			this.typeName = "BIGINT";
			this.typeCode = 108;
		} else if (value instanceof Short) {
			this.precision = 4;
			this.storeSize = 4;
			this.typeName = "SMALLINT";
			this.typeCode = 115;
		} else if (value instanceof Byte) {
			this.precision = 2;
			this.storeSize = 3;
			this.typeName = "BYTE";
			this.typeCode = 98;
		} else if (value instanceof Number) {
			// Integer, Long, Short and Byte were matched above, so only other Number types reach
			// here; BigDecimal gets precision 40, the rest 15.
			if (value instanceof BigDecimal) {
				this.precision = 40;
				this.storeSize = this.calcDecimalStoreSize();
				this.typeName = "BIGDECIMAL";
				this.typeCode = 101;
			} else {
				this.precision = 15;
				this.storeSize = this.calcDecimalStoreSize();
				this.typeName = "DECIMAL";
				this.typeCode = 110;
			}
			// Scale comes from the length of the text after "." in toString: a Double 3.14159
			// gives 5 digits and scale 5, 2.5 gives 1 digit and the floor of 2, and a count
			// reaching precision is cut to precision minus one.
			int intSize = CommonUtil.lengthOf(
					CommonUtil.substringAfter(value.toString(),
							"."));
			if (intSize <= 2) {
				this.scale = 2;
			} else if (intSize < this.precision) {
				this.scale = (short) intSize;
			} else {
				this.scale = (short) (this.precision - 1);
			}
		} else if (value instanceof java.sql.Timestamp) {
			// Timestamp is tested before java.util.Date, which it extends, so timestamps are not
			// typed as DATE.
			this.precision = 18;
			this.storeSize = 14;
			this.typeName = "TIMESTAMP";
			this.typeCode = 116;
		} else if (value instanceof java.util.Date) {
			this.precision = 18;
			this.storeSize = 14;
			this.typeName = "DATE";
			this.typeCode = 100;
		} else if (value instanceof byte[] || value instanceof InputStream) {
			this.precision = 18;
			this.storeSize = 14;
			this.typeName = "BLOB";
			this.typeCode = 66;
		} // end if-else

		// Value types not matched above, such as Boolean, leave typeName null and end in an
		// exception.
		if (this.typeName != null) {
			this.value = value;// keep original value
		} else {
			throw new SQLException(value.getClass().getName()
					+ " for class, column type could not be defined!");
		}

	}

	public byte getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(byte typeCode) {
		this.typeCode = typeCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setValueKeepOriginal(Object value) {
		// The replaced value becomes originalValue, so only one earlier value survives; a second
		// call overwrites it.
		this.originalValue = this.value;// backup original value
		this.value = value;
	}

	public Object getOriginalValue() {
		return originalValue;
	}

	public void setOriginalValue(Object originalValue) {
		this.originalValue = originalValue;
	}

	public short getStoreSize() {
		return storeSize;
	}

	public void setStoreSize(short storeSize) {
		this.storeSize = storeSize;
	}

	public short getPrecision() {
		return precision;
	}

	public short getDisplaySize() {
		return precision;
	}

	public void setPrecision(short precision) {
		this.precision = precision;
	}

	public short getScale() {
		return scale;
	}

	public void setScale(short scale) {
		this.scale = scale;
	}

	public boolean isVarchar() {
		return this.typeCode == 99;
	}

	public boolean isLongChar() {
		return this.typeCode == 67;
	}

	public boolean isBlob() {
		return this.typeCode == 66;
	}

	public boolean isLob() {
		return (this.isLongChar() || this.isBlob());
	}

	// return the SQL type part of the column definition
	public String toSqlTypeString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(this.typeName);
		// Only VARCHAR, DECIMAL and BIGDECIMAL codes print their size, and the scale only when
		// positive, giving for example "DECIMAL(15, 2) NOT NULL" or "VARCHAR(20)".
		if (this.precision > 0
				&& (this.typeCode == 99
						|| this.typeCode == 110
						|| this.typeCode == 101)) {
			buffer.append("(" + this.precision);
			if (this.scale > 0) {
				buffer.append(", " + this.scale);
			}
			buffer.append(")");
		}
		if (!this.nullable) {
			buffer.append(" NOT NULL");
		}
		return buffer.toString();
	}

	public String getColumnDefinition() {
		return this.getName() + " " + this.toSqlTypeString();
	}

	@Override
	public String toString() {
		return this.getColumnDefinition() + ", value:"
				+ CommonUtil.truncateTo(CommonUtil.toStringValue(this.value), 30)
				+ ", valueOriginal:"
				+ CommonUtil
						.truncateTo(CommonUtil
								.toStringValue(this.originalValue),
								30);
	}

}
