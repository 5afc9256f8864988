package eb.dao;

import java.util.ArrayList;
import java.util.List;

import eb.io.Serializable;

/**
 * A query result as it travels from the server: column labels and rows of values
 * (String, Number, java.util.Date/Timestamp or null).
 */
public class ResultSetData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String[] columns;
	private ArrayList<Object[]> rows;

	public ResultSetData(String[] columns, List<Object[]> rows)
	{
		this.columns = columns;
		this.rows = new ArrayList<Object[]>(rows);
	}

	public BaseRowSet toBaseRowSet()
	{
		return new BaseRowSet(columns, rows);
	}
}
