package eb.dao;

import java.util.Date;
import java.util.List;

/**
 * A cursor over the rows of a {@link ResultSetData}; it starts before the first row. Column names
 * are matched ignoring case. A null value reads as null / 0.
 */
public class BaseRowSet
{
	private final String[] columns;
	private final List<Object[]> rows;
	private int pos = -1;

	BaseRowSet(String[] columns, List<Object[]> rows)
	{
		this.columns = columns;
		this.rows = rows;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	/** Moves to the row (0-based). */
	public void move(int rowIndex)
	{
		if (rowIndex < 0 || rowIndex >= rows.size())
			throw new DataAccessException("行号越界:" + rowIndex);
		pos = rowIndex;
	}

	public boolean next()
	{
		if (pos + 1 >= rows.size())
			return false;
		pos++;
		return true;
	}

	private Object get(String column)
	{
		if (pos < 0 || pos >= rows.size())
			throw new DataAccessException("没有当前行");
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equalsIgnoreCase(column))
				return rows.get(pos)[i];
		throw new DataAccessException("列不存在:" + column);
	}

	public String getString(String column)
	{
		Object v = get(column);
		return v == null ? null : v.toString();
	}

	public long getLong(String column)
	{
		Object v = get(column);
		if (v == null)
			return 0;
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v instanceof Date)
			return ((Date) v).getTime();
		try
		{
			return Long.parseLong(v.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw new DataAccessException("列" + column + "不是数字:" + v);
		}
	}

	public int getInt(String column)
	{
		return (int) getLong(column);
	}

	public short getShort(String column)
	{
		return (short) getLong(column);
	}
}
