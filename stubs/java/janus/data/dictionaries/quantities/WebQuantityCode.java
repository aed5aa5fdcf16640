// Stand-in for the core library: the web catalogue code of a quantity.
package janus.data.dictionaries.quantities;

public class WebQuantityCode
{
	private String code;

	public WebQuantityCode(String code) { this.code = code; }

	public String getWebQuantityCode() { return code; }

	public String toString() { return code; }
}
