/*
 * Keeps the index rows touched by one DML operation in memory, keyed by their rowIndexPos in the
 * map inherited from TempTable. putRow checks a row's positions before storing it, and findRow
 * searches the stored rows by key values. nextRowNumber counts the rows handed out, and findRow
 * searches only after it has been called at least once.
 */
package midavia.column;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import midavia.common.CommonUtil;
import midavia.common.Constants;

//////////////////////////////////////////////////////////////////////////////////////
// index의 임시 row들을 rowIndexPos별로 보관
//////////////////////////////////////////////////////////////////////////////////////
public class TempRowIndex extends TempTable
{	
	private String indexName;
	
	private short rowCounter;
	
	public TempRowIndex(byte dmlOperation, String indexName)
	{
		super(dmlOperation);
		
		this.indexName = indexName;
		
		rowCounter = 0;
	}
	
	// true if success
	public boolean putRow(IndexRow row)
	{
		// Rows without an index position cannot be keyed, so they are refused with false.
		if (row == null) {
			return false;
		}
		
		Long indexPos = row.getRowIndexPos();
		if (indexPos == null) {
			return false;
		}
		
		HashMap mapRow = getRows();
		if (mapRow == null) {
			return false;
		}
		
		boolean isDebugOn = CommonUtil.isDebugLevel2();
		
		try {
			row.validatePositions();
		} catch(RuntimeException e) {
			// position 검증 실패는 rec status가 48, 45인 row에서만 허용
			byte recStatus = CommonUtil.toByte(row.getRecStatus());
			if (recStatus != Constants.STATUS_ZERO && recStatus != Constants.STATUS_MINUS) {
				throw e;	
			}
			
			if (isDebugOn) {
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!! checkParentChildReferences:" + CommonUtil.lineSeparator + row);
			}
		}
		
		row.markFromTemp();
		// A row with the same rowIndexPos replaces the one already stored.
		mapRow.put(indexPos, row);
		
		if (isDebugOn) {
			int size = mapRow.size();
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "IndexTemp.put(RowSize:" + size + ")" + CommonUtil.lineSeparator + CommonUtil.repeatChar(25, '-') + CommonUtil.lineSeparator + row);
		}
		
		return true;
	}
	
	public short nextRowNumber()
	{
		// Stores nothing. Because the counter is a short, it wraps to a negative value after
		// 32767, and from then on findRow returns null.
		rowCounter++;
		
		return rowCounter;
	}
	
	// excludeDeleteRowPos와 rowDataPos가 다르고 keyValues가 같은 첫 row를 return!
	public IndexRow findRow(final Long excludeDeleteRowPos, final Object []keyValues)
	{
		// Only nextRowNumber raises rowCounter, not putRow, so stored rows are not searched until
		// it has been called.
		if (rowCounter <= 0) {
			return null;
		}
		
		HashMap mapRow = getRows();
		if (mapRow == null) {
			return null;
		}
		
		Set keySet = mapRow.keySet();
		for (Iterator<Long> oldIter = keySet.iterator(); oldIter.hasNext(); )
		{		
			IndexRow row = (IndexRow)mapRow.get(oldIter.next());
			
			// Skips rows whose rowDataPos equals excludeDeleteRowPos, compared null-safe, so a
			// null excluder skips rows with a null data position. Among the matches, the first in
			// HashMap order is returned.
			if ( !CommonUtil.notEqualsNullSafe(row.getRowDataPos(), excludeDeleteRowPos) ) {			
				continue;
			}		
			
			if (CommonUtil.arraysEqual(row.getValues(), keyValues))
			{	
				return row;
			}	
		} // End of For
		
		return null;
	}	
	
	@Override
	public String describeRows() 
	{
		HashMap mapRow = getRows();
		if (mapRow == null) {
			return null;
		}
		
		return "mapRow(" + indexName + "):" + CommonUtil.lineSeparator + mapRow.toString();
	}
}
