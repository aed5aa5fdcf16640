package janus.test.scm;

import janus.data.dictionaries.codes.DataHeadingCode;
import janus.format.exfor.data.reaction.EXFOR_Reaction;

import java.util.HashSet;
import java.util.Set;

/**
 * The reactions and main headings already taken by a thread, shared by the SCM threads
 */
public class SCMAlreadyDone
{
	private Set done = new HashSet();

	/** True the first time this reaction and main heading are asked for, false after */
	public synchronized boolean lock(EXFOR_Reaction reaction, DataHeadingCode mainHeading)
	{ return done.add(reaction.toString()+" "+mainHeading); }
}
