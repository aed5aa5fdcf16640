// Stand-in for the core library: the category of data under a datatype (evaluated or measured).
package janus.database;

public class CategoryId
{
	public static final CategoryId ENDF = new CategoryId("ENDF");
	public static final CategoryId EXFOR = new CategoryId("EXFOR");

	private String name;

	private CategoryId(String name) { this.name = name; }

	public String toString() { return name; }
}
