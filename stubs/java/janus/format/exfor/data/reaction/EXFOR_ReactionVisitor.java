// Stand-in for the core library: visits a reaction's components and operators in infix order.
package janus.format.exfor.data.reaction;

public interface EXFOR_ReactionVisitor
{
	public void visitComponent(EXFOR_ReactionImpl component);
	public void visitCombinationBegin();
	public void visitCombinationEnd();
	public void visitDifference();
	public void visitObsoleteOperator();
	public void visitProduct();
	public void visitRatio();
	public void visitRatioIndepVars();
	public void visitSum();
	public void visitTautology();
}
