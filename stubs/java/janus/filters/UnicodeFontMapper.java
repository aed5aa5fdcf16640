// Stand-in for the core library: maps AWT fonts to a Unicode PDF font.
package janus.filters;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;

import java.awt.Font;
import java.io.File;
import java.io.IOException;

public class UnicodeFontMapper implements FontMapper
{
	private static final String DEJAVU_SANS = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	private final DefaultFontMapper defaultMapper = new DefaultFontMapper();
	private BaseFont unicodeFont;

	/** DejaVu Sans, embedded, Identity-H, when installed; else iText's default mapping */
	public synchronized BaseFont awtToPdf(Font font)
	{
		if (unicodeFont == null && new File(DEJAVU_SANS).isFile())
		{
			try
			{
				unicodeFont = BaseFont.createFont(DEJAVU_SANS, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			}
			catch (DocumentException e)
			{
				// default mapping below
			}
			catch (IOException e)
			{
				// default mapping below
			}
		}
		return (unicodeFont != null)? unicodeFont : defaultMapper.awtToPdf(font);
	}

	public Font pdfToAwt(BaseFont font, int size)
	{ return defaultMapper.pdfToAwt(font, size); }
}
