/*
 * Holds one node of an index tree: key values inherited from RowBase, plus the node's own position
 * in the index file, its parent, and its two children on the less and greater-or-equal branches.
 * Each position setter calls trackChange so the row is known to be modified. getPositionAt and
 * setPositionAt address the data, parent, less and greater-equal positions by the numbers 0..3,
 * which loops such as copyPositionsFrom use. validatePositions checks that no two tree positions
 * share a value.
 */
package midavia.column;

import midavia.common.CommonUtil;

//////////////////////////////////////////////////////////////////////////////////
// index file의 row: key values와 tree position 정보
//////////////////////////////////////////////////////////////////////////////////
public class IndexRow extends RowBase 
{
	private static final long serialVersionUID = 1840364079899681338L;
	
	/**
	 * Where this row sits in the index file; other rows point here through their parent and child
	 * positions.
	 */
	private Long rowIndexPos;
	private Long rowParentPos;		
	private Long rowLess;
	private Long rowGreaterEqual;
	
	// -1: 상태 미정
	private byte rowStatus;
	
	public IndexRow()
	{
		super();
		
		rowIndexPos = null;
		rowParentPos = null;		
		rowLess = null;
		rowGreaterEqual = null;
		
		rowStatus = -1;		
	}

	////////////////////////////////////////////////////////////////////////////////////
	// For rowIndexPos & rowDataPos!
	////////////////////////////////////////////////////////////////////////////////////
	public Long getRowIndexPos() {
		return rowIndexPos;
	}
	public void setRowIndexPos(Long rowIndexPos) 
	{
		this.rowIndexPos = rowIndexPos;
		
		trackChange();
	}

	public Long getRowParentPos() {
		return rowParentPos;
	}
	public void setRowParentPos(Long rowParentPos) 
	{
		this.rowParentPos = rowParentPos;
		
		trackChange();
	}
	public Long getRowLess() {
		return rowLess;
	}
	public void setRowLess(Long rowLess) 
	{
		this.rowLess = rowLess;
		
		trackChange();
	}
	public Long getRowGreaterEqual() {
		return rowGreaterEqual;
	}
	public void setRowGreaterEqual(Long rowGreatEqual) 
	{
		this.rowGreaterEqual = rowGreatEqual;
		
		trackChange();
	}
	
	// 0:rowDataPos, 1:rowParentPos, 2:rowLess, 3:rowGreaterEqual
	public Long getPositionAt(int pos) {
		
		if (pos == 0) {
			return getRowDataPos();
		} else if (pos == 1) {
			return getRowParentPos();
		} else if (pos == 2) {			
			return getRowLess();
		} else if (pos == 3) {
			return getRowGreaterEqual();
		}
		
		// Numbers outside 0..3 give null.
		return null;
	}
	
	public void setPositionAt(int pos, Long p) {
		
		// Numbers outside 0..3 are ignored.
		if (pos == 0) {
			setRowDataPos(p);
		} else if (pos == 1) {
			setRowParentPos(p);
		} else if (pos == 2) {			
			setRowLess(p);
		} else if (pos == 3) {
			setRowGreaterEqual(p);
		}
	}
	
	// 다른 IndexRow의 position 값들을 복사
	public void copyPositionsFrom(IndexRow src) 
	{
		// rowIndexPos is not among the four, so the target keeps its own index position.
		for (int i = 0; i < 4; i++) {
			setPositionAt(i, src.getPositionAt(i));
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// For Row Status!
	////////////////////////////////////////////////////////////////////////////////////
	public byte getRowStatus() {
		return rowStatus;
	}
	
	public void setRowStatus(byte rowStatus) 
	{
		this.rowStatus = rowStatus;
	}
	
	public boolean isRowLessSame(IndexRow targetRow)
	{
		// null과 비교시 always false;
		if (this.rowLess == null) {
			return false;
		}
		
		if (targetRow == null) {
			return false;
		}
		
		// True when the target is this row's less child, matched by the target's rowIndexPos.
		Long targetPos = targetRow.getRowIndexPos();
		return CommonUtil.equalsNullSafe(this.rowLess, targetPos);
	}
	
	public boolean isRowGreaterEqualSame(IndexRow targetRow)
	{
		// null과 비교시 always false;
		if (this.rowGreaterEqual == null) {
			return false;
		}
		
		if (targetRow == null) {
			return false;
		}
		
		// True when the target is this row's greater-or-equal child, matched by the target's
		// rowIndexPos.
		Long targetPos = targetRow.getRowIndexPos();
		return CommonUtil.equalsNullSafe(this.rowGreaterEqual, targetPos);
	}
	
	// return true if same else false
	public boolean hasSameKeyValues(IndexRow targetRow)
	{
		if (targetRow == null) {
			return false;
		}
		
		Object []oV1 = getValues();
		Object []oV2 = targetRow.getValues();
		
		// Two rows without values count as equal, while only one without values counts as
		// different.
		if (oV1 == null && oV2 == null) {
			return true;
		}
		
		if (oV1 != null && oV2 != null)
		{
			int size = oV1.length;
			// Compares element by element over this row's value count, using null-safe equality.
			for (int i = 0; i < size; i++)
			{
				if (CommonUtil.notEqualsNullSafe(oV1[i], oV2[i])) {
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	// 지정한 position과 같은 값을 갖는 position의 개수를 알아낸다!
	public short countMatchingPositions(Long rowNo) 
	{
		if (rowNo == null) { 
			return 0;
		}
		// rowDataPos is not counted. Each Long is unboxed before comparing, so equal values match
		// even when they are different objects.
		long icheckedPos = rowNo;
		
		short sameCount = 0;
		if (rowParentPos != null && rowParentPos == icheckedPos) {
			sameCount++;
		}
		
		if (rowIndexPos != null && rowIndexPos == icheckedPos) {
			sameCount++;
		}
		
		if (rowLess != null && rowLess == icheckedPos) {
			sameCount++;
		}
		
		if (rowGreaterEqual != null && rowGreaterEqual == icheckedPos) {
			sameCount++;
		}
		
		return sameCount;
	}
	
	public void validatePosition(Long position, String s) 
	{
		// The field being checked matches itself once, so two or more means another position holds
		// the same value: rowIndexPos 100 and rowLess 100 give 2 and throw. A null position counts
		// 0 and passes.
		if ( countMatchingPositions(position) >= 2 ) {
			throw new RuntimeException("IdxF." + s + " is wrong!, indexRow:" + CommonUtil.lineSeparator + this);			
		}
	}	
	
	// 하나의 position 값이 다른 position과 겹치면 throws
	public void validatePositions() 
	{
		validatePosition(rowIndexPos, "rowIndexPos");
		validatePosition(rowParentPos, "rowParentPos");
		validatePosition(rowLess, "rowLess");
		validatePosition(rowGreaterEqual, "rowGreaterEqual");
	}	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Copy
	////////////////////////////////////////////////////////////////////////////////////
	protected IndexRow copyInto(IndexRow nRow) 
	{		
		// Going through the setters marks nRow as changed; the values and RowBase state are then
		// copied by copyTo.
		nRow.setRowIndexPos(rowIndexPos);
		nRow.setRowParentPos(rowParentPos);
		nRow.setRowLess(rowLess);
		nRow.setRowGreaterEqual(rowGreaterEqual);
		
		// super에서 처리되는 class내용!
		super.copyTo(nRow);
		
		return nRow;
	}
	
	public IndexRow copy()
	{
		return copyInto(new IndexRow());
	}
	
	public String valuesToString() 
	{		
		Object []values = getValues();
		if (values == null) {
			return null;
		}
		
		short size = (short)values.length;
		// Joins the display form of each value with commas; a null values array gives null.
		String s = CommonUtil.toDisplayString(values[0]);
		
		for (int i = 1; i < size; i++)
		{
			s += "," + CommonUtil.toDisplayString(values[i]);
		}		
		
		return s;
	}	
	
	@Override
	public String toString()
	{
		StringBuilder bf = new StringBuilder();
		
		bf.append(getClass().getSimpleName());
		
		bf.append(", values:" + valuesToString());	
		bf.append(", rowIndexPos:" + rowIndexPos);
		
		bf.append(", " + describeState());
		
		bf.append(CommonUtil.lineSeparator);		
		
		bf.append(", rowDataPos:" + getRowDataPos());
		bf.append(", rowParentPos:" + rowParentPos);
		bf.append(", rowLess:" + rowLess);
		bf.append(", rowGreaterEqual:" + rowGreaterEqual);
		
		String s = describeKeys();
		if (s != null) {
			bf.append(CommonUtil.lineSeparator);
			bf.append(s);
		}	
		
		bf.append(CommonUtil.lineSeparator);
		
		return bf.toString();
	}
}
