// Stand-in for the core library: reads the MF3 sections of an ENDF-6 text file.
package janus.database.local.endf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ENDFFileReader
{
	/**
	 * The cross sections of the file: for each MF3 section, the HEAD record (ZA), the TAB1 record
	 * (NR, NP), its NR pairs NBT, INT and its NP pairs E, sigma.
	 */
	public static List read(File file) throws IOException
	{
		List result = new ArrayList();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.length() < 75 || number(line, 70, 72) != 3 || number(line, 72, 75) == 0)
					continue;
				int za = (int) number(line, 0, 11);
				int mt = (int) number(line, 72, 75);
				String tab1 = reader.readLine();
				double[] ranges = readNumbers(reader, 2*(int) number(tab1, 44, 55));
				double[] points = readNumbers(reader, 2*(int) number(tab1, 55, 66));
				int[] nbt = new int[ranges.length/2];
				int[] laws = new int[nbt.length];
				for (int i = 0; i < nbt.length; i++)
				{
					nbt[i] = (int) ranges[2*i];
					laws[i] = (int) ranges[2*i+1];
				}
				double[] energies = new double[points.length/2];
				double[] sigmas = new double[energies.length];
				for (int i = 0; i < energies.length; i++)
				{
					energies[i] = points[2*i];
					sigmas[i] = points[2*i+1];
				}
				if (energies.length == 0 || nbt.length == 0)
					throw new IOException("Empty section MT"+mt+" in "+file);
				result.add(new ENDFCrossSection(za, mt, nbt, laws, energies, sigmas));
			}
		}
		catch (RuntimeException e)
		{ throw new IOException("Bad ENDF record in "+file+": "+e); }
		finally
		{ reader.close(); }
		return result;
	}

	/** The next n numbers, six fields of 11 characters a line */
	private static double[] readNumbers(BufferedReader reader, int n) throws IOException
	{
		double[] r = new double[n];
		for (int i = 0; i < n; i += 6)
		{
			String line = reader.readLine();
			for (int j = 0; j < 6 && i+j < n; j++)
				r[i+j] = number(line, 11*j, 11*j+11);
		}
		return r;
	}

	/** A number of the columns [from, to), such as "1.234560-5", "1.2E+3" or "27"; blank is 0 */
	private static double number(String line, int from, int to)
	{
		String s = line.substring(from, Math.min(to, line.length())).trim();
		if (s.length() == 0)
			return 0;
		int i = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
		if (i > 0 && Character.toUpperCase(s.charAt(i-1)) != 'E')
			s = s.substring(0, i)+"E"+s.substring(i);
		return Double.parseDouble(s);
	}
}
