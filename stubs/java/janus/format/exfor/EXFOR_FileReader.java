// Stand-in for the core library: reads EXFOR exchange files; only REACTION, COMMON and DATA are used.
package janus.format.exfor;

import janus.data.dictionaries.ArcDicProvider;
import janus.data.dictionaries.codes.DataHeadingCode;
import janus.format.exfor.data.EXFOR_Data;
import janus.format.exfor.data.EXFOR_DataId;
import janus.format.exfor.data.EXFOR_DataVariables;
import janus.format.exfor.data.reaction.EXFOR_ReactionParser;
import janus.math.units.Unit;
import janus.math.units.Value;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EXFOR_FileReader
{
	private static final String BLANKS = "                                                                  ";

	private ArcDicProvider dic;
	private List result = new ArrayList();
	private EXFOR_DataId id;
	private Map reactions;
	private EXFOR_DataVariables variables;
	private int nbRows;
	/** "BIB", "COMMON", "DATA", or null between sections */
	private String section;
	private String bibKeyword;
	/** The reaction code being read and its pointer */
	private StringBuffer code;
	private String codePointer;
	/** The lines of the table being read and its number of fields */
	private List table;
	private int nbFields;

	private EXFOR_FileReader(ArcDicProvider dic) { this.dic = dic; }

	/** One EXFOR_Data per subentry with a REACTION */
	public static List read(File file, ArcDicProvider dic) throws IOException, EXFOR_Exception
	{
		EXFOR_FileReader reader = new EXFOR_FileReader(dic);
		BufferedReader r = new BufferedReader(new FileReader(file));
		int n = 0;
		try
		{
			for (String line = r.readLine(); line != null; line = r.readLine())
			{
				n++;
				reader.readLine((line+BLANKS).substring(0, 66));
			}
		}
		catch (EXFOR_Exception e)
		{
			throw new EXFOR_Exception(file.getName()+" line "+n+": "+e.getMessage());
		}
		finally
		{
			r.close();
		}
		return reader.result;
	}

	private void readLine(String line) throws EXFOR_Exception
	{
		String key = line.substring(0, 10).trim();
		if ("COMMON".equals(section) || "DATA".equals(section))
		{
			if (key.startsWith("END"))
			{
				readTable(section.equals("COMMON"));
				section = null;
			}
			else
				table.add(line);
		}
		else if ("BIB".equals(section))
		{
			if (key.length() > 0)
				endReaction();
			if (key.equals("ENDBIB"))
				section = null;
			else
				readBib(key, line);
		}
		else if (key.equals("SUBENT"))
		{
			String n = line.substring(11, 22).trim();
			id = new EXFOR_DataId(n.substring(0, 5), Integer.parseInt(n.substring(5)));
			reactions = new HashMap();
			variables = new EXFOR_DataVariables();
			nbRows = 0;
		}
		else if (key.equals("BIB") || key.equals("COMMON") || key.equals("DATA"))
		{
			section = key;
			bibKeyword = null;
			table = new ArrayList();
			nbFields = key.equals("BIB")? 0 : Integer.parseInt(line.substring(11, 22).trim());
		}
		else if (key.equals("ENDSUBENT") && ! reactions.isEmpty())
			result.add(new EXFOR_Data(id, variables, reactions, nbRows));
	}

	/** A BIB line: a REACTION code starts at a keyword or a pointer and goes on until its parentheses close */
	private void readBib(String key, String line) throws EXFOR_Exception
	{
		if (key.length() > 0)
			bibKeyword = key;
		if (! "REACTION".equals(bibKeyword))
			return;
		if (key.length() > 0 || line.charAt(10) != ' ')
		{
			endReaction();
			code = new StringBuffer();
			codePointer = line.substring(10, 11);
		}
		if (code != null && end(code) < 0)
			code.append(line.substring(11).trim());
	}

	private void endReaction() throws EXFOR_Exception
	{
		if (code != null)
		{
			if (end(code) < 0)
				throw new EXFOR_Exception("Unbalanced REACTION ["+code+"]");
			reactions.put(codePointer, EXFOR_ReactionParser.parse(dic, code.substring(0, end(code))));
		}
		code = null;
	}

	/** The length of the code in parentheses at the start of s, -1 when it does not close */
	private static int end(StringBuffer s)
	{
		int depth = 0;
		for (int i = 0; i < s.length(); i++)
		{
			depth += (s.charAt(i) == '(')? 1 : (s.charAt(i) == ')')? -1 : 0;
			if (depth <= 0)
				return i+1;
		}
		return -1;
	}

	/** Headings (11th character: pointer), units, then value rows; each record takes ceil(nbFields/6) lines */
	private void readTable(boolean common) throws EXFOR_Exception
	{
		int nbLines = (nbFields+5)/6;
		int nbValueRows = table.size()/nbLines - 2;
		if (nbFields <= 0 || table.size()%nbLines != 0 || nbValueRows < 0)
			throw new EXFOR_Exception("Bad table of "+nbFields+" fields for "+id);
		if (! common)
			nbRows = nbValueRows;
		for (int f = 0; f < nbFields; f++)
		{
			String heading = field(0, f, nbLines);
			DataHeadingCode h = dic.getDataHeadingCodes().getDataHeadingCode(heading.substring(0, 10).trim());
			if (h == null)
				continue;
			String unitCode = field(1, f, nbLines).trim();
			Unit unit = dic.getUnit(unitCode);
			if (unit == null)
				throw new EXFOR_Exception("Unknown unit ["+unitCode+"]");
			Value[] values = new Value[nbValueRows];
			for (int i = 0; i < nbValueRows; i++)
			{
				String v = field(2+i, f, nbLines).trim();
				try
				{ values[i] = (v.length() == 0)? null : new Value(new BigDecimal(v), unit); }
				catch (NumberFormatException e)
				{ throw new EXFOR_Exception("Bad number ["+v+"]"); }
			}
			variables.addColumn(dic, h, heading.charAt(10), unit, values);
		}
	}

	/** Field f of record iRecord (0 headings, 1 units, 2... values) */
	private String field(int iRecord, int f, int nbLines)
	{
		String line = (String) table.get(iRecord*nbLines + f/6);
		return line.substring(11*(f%6), 11*(f%6)+11);
	}
}
