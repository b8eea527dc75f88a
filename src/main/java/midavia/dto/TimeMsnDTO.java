/*
 * Wraps a single long time value in a mutable serializable object whose toString adds a label.
 */
package midavia.dto;

import java.io.Serializable;

/** Holds a time value as a long. */
public class TimeMsnDTO implements Serializable {

    private static final long serialVersionUID = -9055598350510084160L;
    private long msn;
    public TimeMsnDTO(long msn) {
        this.msn = msn;
    }

    public long getMsn() {
        return msn;
    }

    public void setMsn(long msn) {
        this.msn = msn;
    }
    @Override 
    public String toString()
    {
    	return "TimeMsn:"+msn;
    }

}
