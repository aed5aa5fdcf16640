// Stand-in for the core library: the headings of a subentry's COMMON and DATA tables, by group.
package janus.format.exfor.data;

import janus.data.Variable;
import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.codes.DataHeadingCode;
import janus.math.units.AbstractValue;
import janus.math.units.EmptyValue;
import janus.math.units.Unit;
import janus.math.units.Value;
import janus.math.units.ValueMax;
import janus.math.units.ValueMin;
import janus.math.units.ValueMinMax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EXFOR_DataVariables
{
	private List groups = new ArrayList();

	/** Adds a column: one value (COMMON, for every row) or one per row, null for a blank field */
	public void addColumn(ArcDicProvider dic, DataHeadingCode heading, char pointer, Unit unit, Value[] values)
	{
		HeadingsGroup g = null;
		for (int i = 0; i < groups.size() && g == null; i++)
		{
			g = (HeadingsGroup) groups.get(i);
			if (! g.mainHeading.getCode().equals(heading.getMainCode()) || g.pointer != pointer)
				g = null;
		}
		if (g == null)
			groups.add(g = new HeadingsGroup(dic.getDataHeadingCodes().getDataHeadingCode(heading.getMainCode()), pointer));
		int role = HeadingsGroup.ROLES.indexOf(heading.getRole());
		g.units[role] = unit;
		g.cells[role] = values;
	}

	/** The groups of an independent variable that have values */
	public HeadingsGroup[] getGroupsIndependant() { return getGroups(true); }

	/** The y groups that have values */
	public HeadingsGroup[] getGroupsY() { return getGroups(false); }

	private HeadingsGroup[] getGroups(boolean independent)
	{
		List l = new ArrayList();
		for (int i = 0; i < groups.size(); i++)
		{
			HeadingsGroup g = (HeadingsGroup) groups.get(i);
			if ((g.getVariable() != null) == independent && g.getUnit() != null)
				l.add(g);
		}
		return (HeadingsGroup[]) l.toArray(new HeadingsGroup[l.size()]);
	}

	/** A main heading (with its pointer) and its error, min and max headings */
	public static class HeadingsGroup
	{
		static final List ROLES = Arrays.asList(new String[] { "VAL", "ERR", "ERR+", "ERR-", "MIN", "MAX", "ERRT" });

		private DataHeadingCode mainHeading;
		private char pointer;
		private Unit[] units = new Unit[ROLES.size()];
		private Value[][] cells = new Value[ROLES.size()][];

		HeadingsGroup(DataHeadingCode mainHeading, char pointer)
		{
			this.mainHeading = mainHeading;
			this.pointer = pointer;
		}

		public DataHeadingCode getMainHeading() { return mainHeading; }

		/** ' ' when none */
		public char getPointer() { return pointer; }

		/** Null for a y group */
		public Variable getVariable() { return mainHeading.getVariable(); }

		/** The unit of its values (main, min or max heading), null when it has none */
		public Unit getUnit()
		{
			return (units[0] != null)? units[0] : (units[4] != null)? units[4] : units[5];
		}

		private Value cell(int role, int iRow)
		{
			Value[] v = cells[role];
			return (v == null)? null : v[(v.length == 1)? 0 : iRow];
		}

		AbstractValue getValue(int iRow)
		{
			Value v = cell(0, iRow);
			Value min = cell(4, iRow);
			Value max = cell(5, iRow);
			if (v != null)
				return v;
			if (min != null && max != null)
				return new ValueMinMax(min, max);
			if (min != null)
				return new ValueMin(min);
			return (max != null)? (AbstractValue) new ValueMax(max) : new EmptyValue();
		}

		/** The magnitude of the error of this role, else the symmetric one, else ERR-T; null when none */
		Value getError(boolean positive, int iRow)
		{
			Value e = cell(positive? 2 : 3, iRow);
			if (e == null)
				e = cell(1, iRow);
			if (e == null)
				e = cell(6, iRow);
			return (e == null || e.getSign() >= 0)? e : new Value(e.bigDecimalValue(e.getUnit()).negate(), e.getUnit());
		}

		public String toString()
		{ return mainHeading+((pointer == ' ')? "" : " "+pointer); }
	}
}
