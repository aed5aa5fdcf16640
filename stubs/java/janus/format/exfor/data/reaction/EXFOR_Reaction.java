// Stand-in for the core library: an EXFOR reaction, one component or a combination of reactions.
package janus.format.exfor.data.reaction;

import java.util.ArrayList;
import java.util.List;

public class EXFOR_Reaction
{
	/** The operators, in the order of the switch of visitOperator */
	static final List OPERATORS = java.util.Arrays.asList(new String[] { "=", "+", "-", "*", "/", "//" });

	private EXFOR_ReactionImpl component;
	/** For a combination: the reactions and the operators between them */
	private List children;
	private List operators;
	private String exforString;

	EXFOR_Reaction(EXFOR_ReactionImpl component)
	{ this.component = component; }

	EXFOR_Reaction(List children, List operators)
	{
		this.children = children;
		this.operators = operators;
	}

	void setExforString(String exforString) { this.exforString = exforString; }

	/** The code as read */
	public String getExforString() { return exforString; }

	/** Its components (EXFOR_ReactionImpl), left to right */
	public List getComponents()
	{
		List l = new ArrayList();
		addComponents(l);
		return l;
	}

	private void addComponents(List l)
	{
		if (component != null)
			l.add(component);
		else
			for (int i = 0; i < children.size(); i++)
				((EXFOR_Reaction) children.get(i)).addComponents(l);
	}

	public void acceptInfix(EXFOR_ReactionVisitor v)
	{
		if (component != null)
		{
			v.visitComponent(component);
			return;
		}
		v.visitCombinationBegin();
		for (int i = 0; i < children.size(); i++)
		{
			if (i > 0)
				visitOperator(v, (String) operators.get(i-1));
			((EXFOR_Reaction) children.get(i)).acceptInfix(v);
		}
		v.visitCombinationEnd();
	}

	private static void visitOperator(EXFOR_ReactionVisitor v, String op)
	{
		switch (OPERATORS.indexOf(op))
		{
			case 0: v.visitTautology(); break;
			case 1: v.visitSum(); break;
			case 2: v.visitDifference(); break;
			case 3: v.visitProduct(); break;
			case 4: v.visitRatio(); break;
			case 5: v.visitRatioIndepVars(); break;
			default: v.visitObsoleteOperator();
		}
	}

	/** The standard form, each component and combination in parentheses */
	public String toString()
	{
		if (component != null)
			return "("+component+")";
		StringBuffer b = new StringBuffer("(");
		for (int i = 0; i < children.size(); i++)
			b.append(i > 0? operators.get(i-1) : "").append(children.get(i));
		return b.append(')').toString();
	}
}
