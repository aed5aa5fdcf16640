// Stand-in for the core library: a search failed.
package janus.database.search;

public class SearchException extends Exception
{
}
