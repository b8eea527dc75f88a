/*
 * Carries the bookkeeping for one row: its data position, record and temp statuses, new and
 * original connection ids and sign nanos, temp position, origin flag and column values. Most
 * setters call trackChange, which counts changes only after markFromTemp, so isFromTempMultiple
 * tells whether anything was set after marking. The key checks compare each new value with its
 * original. The describe methods render statuses and keys for toString.
 */
package midavia.column;

import java.io.Serializable;

import midavia.common.CommonUtil;
import midavia.common.Constants;

public class RowBase implements Serializable {
	private static final long serialVersionUID = -7953126079320785255L;

	/**
	 * Null means no value set.
	 */
	private Long rowDataPos;

	/**
	 * Matched against Constants status codes in describeRecStatus and printed as a character in
	 * describeState.
	 */
	private Byte recStatus;

	private Short conIdNew;

	private Short conIdOrig;

	private Byte tempStatus;

	private Long signNanoNew;

	private Long signNanoOrig;

	private Long rowTempPos;

	/**
	 * 0 marks a new row; 1 is the default.
	 */
	private byte rowOrigin;

	/**
	 * Setting it does not count as a change.
	 */
	private boolean timeOutForTemp;

	/**
	 * 0 when not from temp, 1 right after markFromTemp, then one more for each tracked setter
	 * call.
	 */
	private int rowFromTemp;

	private Object[] values;

	public RowBase() {
		rowDataPos = null;
		recStatus = null;
		conIdNew = null;
		conIdOrig = null;
		tempStatus = null;
		signNanoNew = null;
		signNanoOrig = null;
		rowTempPos = null;

		values = null;
		rowOrigin = 1;

		timeOutForTemp = false;
		rowFromTemp = 0;
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
		trackChange();
	}

	/**
	 * Counts changes once the row has been marked as coming from temp.
	 */
	public boolean trackChange() {
		// Example: markFromTemp sets 1, a later setValue raises it to 2, and isFromTempMultiple
		// turns true.
		boolean ok = (rowFromTemp > 0);
		if (ok) {
			rowFromTemp++;
		}
		return ok;
	}

	public boolean isFromTempMultiple() {
		return (rowFromTemp > 1);
	}

	public Byte getRecStatus() {
		return recStatus;
	}

	public void setRecStatus(byte recStatus) {
		setRecStatus(Byte.valueOf(recStatus));
	}

	public void setRecStatus(Byte recStatus) {
		this.recStatus = recStatus;
		trackChange();
	}

	public Short getConIdNew() {
		return conIdNew;
	}

	public void setConIdNew(Short conIdNew) {
		this.conIdNew = conIdNew;
		trackChange();
	}

	public Short getConIdOrig() {
		return conIdOrig;
	}

	public void setConIdOrig(Short conIdOrig) {
		this.conIdOrig = conIdOrig;
		trackChange();
	}

	public Byte getTempStatus() {
		return tempStatus;
	}

	public void setTempStatus(Byte tempStatus) {
		this.tempStatus = tempStatus;
		trackChange();
	}

	public void setTempStatus(byte tempStatus) {
		this.tempStatus = tempStatus;
		trackChange();
	}

	public Long getRowDataPos() {
		return rowDataPos;
	}

	public void setRowDataPos(Long rowDataPos) {
		this.rowDataPos = rowDataPos;
		trackChange();
	}

	/**
	 * Resets the connection id, temp status and temp position.
	 */
	public void resetKeys() {
		// Each of the three setters calls trackChange, so on a row from temp the counter rises by
		// three.
		setConIdNew((Short) null);
		setTempStatus((Byte) null);
		setRowTempPos((Long) null);
	}

	public Object getValue(int pos) {
		// A position at or past the end of values gives null.
		if (pos >= CommonUtil.lengthOfObjects(values)) {
			return null;
		}
		return values[pos];
	}

	public boolean setValue(int pos, Object value) {
		// A position past the end changes nothing, returns false and is not counted.
		if (pos >= CommonUtil.lengthOfObjects(values)) {
			return false;
		}
		values[pos] = value;
		trackChange();
		return true;
	}

	public Long getSignNanoNew() {
		return signNanoNew;
	}

	public void setSignNanoNew(Long signNanoNew) {
		this.signNanoNew = signNanoNew;

		// While no original is set, the new value also becomes the original, so isSignNanoSame
		// stays true until the new value changes.
		if (signNanoOrig == null) {
			signNanoOrig = signNanoNew;
		}
		trackChange();
	}

	public Long getSignNanoOrig() {
		return signNanoOrig;
	}

	public void setSignNanoOrig(Long signNanoOrig) {
		this.signNanoOrig = signNanoOrig;
		trackChange();
	}

	public Long getRowTempPos() {
		return rowTempPos;
	}

	public void setRowTempPos(Long rowTempPos) {
		this.rowTempPos = rowTempPos;
		trackChange();
	}

	public boolean isNewRow() {
		return (rowOrigin == 0);
	}

	public void markNewRow() {
		rowOrigin = 0;
		trackChange();
	}

	public void setRowOrigin(byte rowOrigin) {
		this.rowOrigin = rowOrigin;
		trackChange();
	}

	/** 
	 * Read only way to get the status of rowFromTemp.
	 */
	public boolean isFromTemp() {
		return (rowFromTemp >= 1);
	}

	public void markFromTemp() {
		// Does not call trackChange, so marking itself is not counted.
		rowFromTemp = 1;
	}

	public void setRowFromTemp(int rowFromTemp) {
		this.rowFromTemp = rowFromTemp;
	}

	public boolean isTimeOutForTemp() {
		return timeOutForTemp;
	}

	public void markTimeOutForTemp() {
		timeOutForTemp = true;
	}

	public void setTimeOutForTemp(boolean timeOutForTemp) {
		this.timeOutForTemp = timeOutForTemp;
	}

	public boolean isConIdSame() {
		return CommonUtil.equalsNullSafe(conIdNew, conIdOrig);
	}

	public boolean isSignNanoSame() {
		return CommonUtil.equalsNullSafe(signNanoNew, signNanoOrig);
	}

	public boolean isKeySame() {
		// Both the sign-nano pair and the connection-id pair must match.
		boolean ok = (isSignNanoSame() && isConIdSame());
		return ok;
	}

	public String describeRecStatus() {
		if (recStatus == null) {
			return null;
		}
		String s1 = null;

		// Two codes map to each label, and any other code gives "?".
		switch (recStatus) {
		case Constants.STATUS_ONE:
		case Constants.STATUS_PLUS:
			s1 = "INS";
			break;
		case Constants.STATUS_TWO:
		case Constants.STATUS_STAR:
			s1 = "UPD";
			break;
		case Constants.STATUS_ZERO:
		case Constants.STATUS_MINUS:
			s1 = "DEL";
			break;
		case Constants.STATUS_NINE:
		case Constants.STATUS_B:
			s1 = "BLK";
			break;
		default:
			s1 = "?";
			break;
		}
		return s1;
	}

	public String describeTempStatus() {
		if (tempStatus == null) {
			return null;
		}
		String s1 = null;

		switch (tempStatus) {
		case Constants.DML_INSERT:
			s1 = "INS";
			break;
		case Constants.DML_UPDATE:
			// An update is labelled "UBLK" when the record status is one of the two BLK codes.
			byte rs = CommonUtil.toByte(recStatus);
			if (rs == Constants.STATUS_NINE || rs == Constants.STATUS_B) {
				s1 = "UBLK";
			} else {
				s1 = "UPD";
			}
			break;
		case Constants.DML_DELETE:
			s1 = "DEL";
			break;
		default:
			s1 = "?";
			break;
		}
		return s1;
	}

	/**
	 * Copies the fields of this row into row1 and returns row1.
	 */
	public RowBase copyTo(RowBase row1) {
		// Each setter runs on row1 and bumps its change counter, but setRowFromTemp at the end
		// overwrites that counter. setSignNanoNew may fill row1's original first, then
		// setSignNanoOrig sets it to this row's value. The values array is shared, not copied, and
		// fields a subclass adds, such as DataRow's, are not copied.
		row1.setRowDataPos(rowDataPos);
		row1.setRecStatus(recStatus);
		row1.setConIdNew(conIdNew);
		row1.setConIdOrig(conIdOrig);
		row1.setTempStatus(tempStatus);
		row1.setSignNanoNew(signNanoNew);
		row1.setSignNanoOrig(signNanoOrig);
		row1.setValues(values);
		row1.setRowTempPos(rowTempPos);
		row1.setRowOrigin(rowOrigin);
		row1.setTimeOutForTemp(timeOutForTemp);
		row1.setRowFromTemp(rowFromTemp);
		return row1;
	}

	protected String describeState() {
		String s1 = null;
		if (recStatus != null) {
			s1 = String.valueOf((char) recStatus.byteValue()) + "("
					+ describeRecStatus() + ")";
		}
		// Status bytes print as characters; a null record status prints as "recStatus:null".
		s1 = "recStatus:" + s1;

		if (tempStatus != null) {
			s1 += ", tempStatus:" + String.valueOf((char) tempStatus.byteValue()) 
				+ "(" + describeTempStatus() + ")";
		}
		if (rowTempPos != null) {
			s1 += ", rowTempPos:" + rowTempPos;
		}
		if (rowOrigin == 0) {
			s1 += ", rowOrigin:NEW";
		}
		if (isFromTemp()) {
			s1 += ", rowFromTemp:" + rowFromTemp;
		}
		if (timeOutForTemp) {
			s1 += ", rowTimeOutForTemp:TRUE";
		}
		return s1;
	}

	protected String describeKeys() {
		StringBuilder sb = new StringBuilder();
		//// Keys
		boolean same = CommonUtil.equalsNullSafe(conIdOrig, conIdNew);
		// When original and new match, one SAME entry is printed, otherwise both ORIG and NEW;
		// null shows as "-".
		String strKey = (same ? "conIdSAME" : "conIdORIG"); 
		String strVal = (conIdOrig == null ? "-" : conIdOrig.toString());
		sb.append(", " + strKey + ":" + strVal);
		if (same == false) {
			strVal = (conIdNew == null ? "-" : conIdNew.toString());
			sb.append(", conIdNEW:" + strVal);
		}

		same = CommonUtil.equalsNullSafe(signNanoOrig, signNanoNew);
		strKey = (same ? "signNanoSAME" : "signNanoORIG"); 
		strVal = (signNanoOrig == null ? "-" 
				: CommonUtil.formatNanos(signNanoOrig.longValue()));
		sb.append(", " + strKey + ":" + strVal);
		if (same == false) {
			strVal = (signNanoNew == null ? "-" 
					: CommonUtil.formatNanos(signNanoNew.longValue()));
			sb.append(", signNanoNEW:" + strVal);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName() + "; rowDataPos:" + rowDataPos);
		sb.append(", " + describeState());
		sb.append(CommonUtil.lineSeparator);

		sb.append(", values:" + CommonUtil.joinObjects(values));
		String keysStr = describeKeys();
		if (keysStr != null) {
			sb.append(CommonUtil.lineSeparator);
			sb.append(keysStr);
		}
		sb.append(CommonUtil.lineSeparator);

		return sb.toString();
	}

}
