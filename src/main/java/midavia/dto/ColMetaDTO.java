/*
 * Holds the description of one table column as a mutable serializable bean: its name, a long and a
 * short type form, storage, decimal and fraction sizes, and whether it may be null. The getters
 * return fields as stored, with no checks or conversions.
 */
package midavia.dto;

import java.io.Serializable;

/** Column meta data. */
public class ColMetaDTO implements Serializable {

    private static final long serialVersionUID = -1893539019080827157L;
    private String name = null;
    private String typeLong = null;
    private byte typeShort = 0;
    private short sizeStore = 0;
    private short sizeDecimal = 0;
    /**
     * Field initializers run in declaration order, so this copies the value sizeStore has at this
     * point, which is 0; a later setSizeStore does not change sizeFraction.
     */
    private short sizeFraction = sizeStore;
    private boolean nullable = true;
    public ColMetaDTO() {
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public byte getTypeShort() {
        return typeShort;
    }
    public void setTypeShort(byte typeShort) {
        this.typeShort = typeShort;
    }
    public String getTypeLong() {
        return typeLong;
    }
    public void setTypeLong(String typeLong) {
        this.typeLong = typeLong;
    }
    public boolean isNullable() {
        return nullable;
    }
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
    public short getSizeStore() {
        return sizeStore;
    }
    public void setSizeStore(short sizeStore) {
        this.sizeStore = sizeStore;
    }
    public short getSizeDecimal() {
        return sizeDecimal;
    }
    /**
     * Returns the same field as getSizeDecimal, so the display size and the decimal size are
     * always one value.
     */
    public short getColumnDisplaySize() {
        return sizeDecimal;
    }
    public void setSizeDecimal(short sizeDecimal) {
        this.sizeDecimal = sizeDecimal;
    }
    public short getSizeFraction() {
        return sizeFraction;
    }
    public void setSizeFraction(short sizeFraction) {
        this.sizeFraction = sizeFraction;
    }

}
