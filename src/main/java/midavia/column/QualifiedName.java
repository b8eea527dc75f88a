/*
 * Holds a full name together with a name and an alias that are each set on their own; the
 * constructor fills only fullName and nothing splits it into parts. toString adds name and alias
 * only when CommonUtil.isNotEmpty accepts them.
 */
package midavia.column;

import midavia.common.CommonUtil;

public class QualifiedName {
	private String fullName;
	private String name;
	private String alias;

	public QualifiedName(String fullName) {
		this.fullName = fullName;
		name = null;
		alias = null;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("fullName:" + fullName);
		if (CommonUtil.isNotEmpty(name)) {
			sb.append(", name:" + name);
		}
		if (CommonUtil.isNotEmpty(alias)) {
			sb.append(", alias:" + alias);
		}
		return sb.toString();
	}

}
