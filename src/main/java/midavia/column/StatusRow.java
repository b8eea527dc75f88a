/*
 * Passes its status byte to the TempTable constructor.
 */
package midavia.column;

public class StatusRow extends TempTable {

	public StatusRow(byte status) {
		super(status);
	}

}
