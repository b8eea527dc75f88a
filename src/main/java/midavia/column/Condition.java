/*
 * Holds one comparison as three text pieces, a left operand, an operator and a right operand, plus
 * an optional ColumnExpression form of each operand. The text pieces and the expressions are set
 * separately, and nothing here keeps them in step.
 */
package midavia.column;

import midavia.common.CommonUtil;

public class Condition
{
	private String leftStatement;

	private String condition;

	private String rightStatement;

	private ColumnExpression leftColumnClause;

	private ColumnExpression rightColumnClause;

	/**
	 * All five fields start null, so every getter returns null until its setter is called.
	 */
	public Condition()
	{
		leftStatement = null;
		condition = null;
		rightStatement = null;

		leftColumnClause = null;
		rightColumnClause = null;
	}
	
	public String getLeftStatement()
	{
		return leftStatement;
	}

	public void setLeftStatement(String leftStatement)
	{
		this.leftStatement = leftStatement;
	}

	public String getCondition()
	{
		return condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	public String getRightStatement()
	{
		return rightStatement;
	}

	public void setRightStatement(String statement)
	{
		rightStatement = statement;
	}

	public ColumnExpression getLeftColumnClause()
	{
		return leftColumnClause;
	}

	public void setLeftColumnClause(ColumnExpression leftColumnClause)
	{
		this.leftColumnClause = leftColumnClause;
	}

	public ColumnExpression getRightColumnClause()
	{
		return rightColumnClause;
	}

	public void setRightColumnClause(ColumnExpression rightColumnClause)
	{
		this.rightColumnClause = rightColumnClause;
	}

	/**
	 * Joins the three pieces with single spaces, so left "a", operator "=" and right "1" give "a =
	 * 1". An unset piece shows as the word null, because string concatenation turns a null
	 * reference into "null".
	 */
	public String getStatementText()
	{
		return leftStatement + " " + condition + " " + rightStatement;
	}

	/**
	 * Lists the fields one per line. A line for an expression is added only when that expression
	 * is set.
	 */
	public String toString()
	{
		StringBuilder s = new StringBuilder();

		s.append("leftStatement:" + leftStatement+ CommonUtil.lineSeparator);
		if ( leftColumnClause != null )
			s.append("-leftColumnClause:" + leftColumnClause + CommonUtil.lineSeparator);

		s.append("condition:" + condition + CommonUtil.lineSeparator);
		s.append("rightStatement:" + rightStatement + CommonUtil.lineSeparator);
		// When present, the right expression line is the only line written without a trailing line
		// separator.
		if ( rightColumnClause != null )
			s.append("-rightColumnClause:" + rightColumnClause);

		return s.toString();
	}
}
