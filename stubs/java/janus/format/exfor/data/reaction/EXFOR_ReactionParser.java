// Stand-in for the core library: parses an EXFOR reaction code.
package janus.format.exfor.data.reaction;

import janus.data.dictionaries.ArcDicProvider;
import janus.format.exfor.EXFOR_Exception;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EXFOR_ReactionParser
{
	/**
	 * A full code such as ((26-FE-56(N,EL),,SIG)/(26-FE-56(N,TOT),,SIG)), or a bare component such
	 * as 55-CS-CMP(N,A),,DE
	 */
	public static EXFOR_Reaction parse(ArcDicProvider dic, String code) throws EXFOR_Exception
	{
		String s = code.replaceAll("\\s", "");
		int[] pos = { 0 };
		EXFOR_Reaction r;
		if (s.startsWith("("))
			r = parseParenthesised(dic, s, pos);
		else
		{
			r = new EXFOR_Reaction(parseComponent(dic, s));
			pos[0] = s.length();
		}
		if (pos[0] != s.length())
			throw new EXFOR_Exception("Bad reaction ["+code+"]");
		r.setExforString(s);
		return r;
	}

	/** A component or a combination in parentheses, from pos[0] on; pos[0] ends after it */
	private static EXFOR_Reaction parseParenthesised(ArcDicProvider dic, String s, int[] pos)
					throws EXFOR_Exception
	{
		int i = ++pos[0];
		EXFOR_Reaction r;
		if (i < s.length() && s.charAt(i) == '(')
		{
			List children = new ArrayList();
			List operators = new ArrayList();
			children.add(parseParenthesised(dic, s, pos));
			while (pos[0] < s.length() && s.charAt(pos[0]) != ')')
			{
				int end = s.indexOf('(', pos[0]);
				String op = s.substring(pos[0], (end < 0)? s.length() : end);
				if (! EXFOR_Reaction.OPERATORS.contains(op) || end < 0)
					throw new EXFOR_Exception("Bad operator ["+op+"] in ["+s+"]");
				pos[0] = end;
				operators.add(op);
				children.add(parseParenthesised(dic, s, pos));
			}
			r = new EXFOR_Reaction(children, operators);
		}
		else
		{
			int depth = 0;
			for (; i < s.length() && (depth > 0 || s.charAt(i) != ')'); i++)
				depth += (s.charAt(i) == '(')? 1 : (s.charAt(i) == ')')? -1 : 0;
			r = new EXFOR_Reaction(parseComponent(dic, s.substring(pos[0], i)));
			pos[0] = i;
		}
		if (pos[0] >= s.length() || s.charAt(pos[0]) != ')')
			throw new EXFOR_Exception("Missing ')' in ["+s+"]");
		pos[0]++;
		return r;
	}

	/** SF1(SF2,SF3)SF4,SF5,SF6,SF7,SF8,SF9 */
	private static EXFOR_ReactionImpl parseComponent(ArcDicProvider dic, String c) throws EXFOR_Exception
	{
		int open = c.indexOf('(');
		int close = c.indexOf(')');
		int comma = c.indexOf(',', open);
		String[] rest = c.substring(close+1).split(",", -1);
		if (open <= 0 || comma < 0 || comma > close || rest.length > 6)
			throw new EXFOR_Exception("Bad reaction component ["+c+"]");
		String[] sf = new String[10];
		Arrays.fill(sf, "");
		sf[1] = c.substring(0, open);
		sf[2] = c.substring(open+1, comma);
		sf[3] = c.substring(comma+1, close);
		System.arraycopy(rest, 0, sf, 4, rest.length);
		return new EXFOR_ReactionImpl(dic, sf);
	}
}
