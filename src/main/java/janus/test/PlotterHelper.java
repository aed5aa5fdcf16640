/*
 * Sets up a PlotterPainter2 with the scheme and strings of the settings and the scale types and
 * ranges of the parameters, paints the list into an image of the given size, and writes that image
 * as a PNG file. The saved path goes to the CheckThreadOutput only once the file is closed, and a
 * write failure comes back as a PlottingException.
 */
package janus.test;

import janus.gui.viewer.plot.PlotterPainter2;
import janus.gui.viewer.plot.PlotterStringsManager;
import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.view.plot.PlottingException;
import janus.view.plot.PlottingPlotterParameters;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Renders plots into PNG files
 */
public class PlotterHelper
{
	private CheckThreadOutput output;

	public PlotterHelper(CheckThreadOutput output)
	{
		this.output = output;
	}

	/**
	 * Paints the PaintedPlotData list with the ranges and scale types of the parameters into an
	 * image of that size, and writes it as a PNG file
	 */
	public void renderAndSave(Dimension dimension, PlottingPlotterParameters plotterParameters, PlotterSettings settings,
		PlotterStringsManager stringsManager, List paintedPlotDataList, File png) throws PlottingException
	{
		PlotterPainter2 painter = new PlotterPainter2(stringsManager);
		painter.setScheme(settings.getScheme());
		painter.setStrings(settings.getStrings());
		painter.setXScaleType(plotterParameters.getXScaleType());
		painter.setXRange(plotterParameters.getXRange());
		painter.setYScaleType(plotterParameters.getYScaleType());
		painter.setYRange(plotterParameters.getYRange());
		// TYPE_INT_RGB has no alpha channel, so every pixel of the PNG is opaque.
		BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The graphics is disposed in the finally block, so it is released even when draw throws.
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// The rectangle starts at 0,0 with the image size, so the painter fills the whole
			// image.
			painter.draw(g, new Rectangle(dimension), paintedPlotDataList);
		}
		finally
		{
			g.dispose();
		}
		try
		{
			OutputStream os = new BufferedOutputStream(new FileOutputStream(png));
			// The stream is closed even if ImageIO.write fails, so the file handle does not stay
			// open.
			try
			{
				ImageIO.write(image, "png", os);
			}
			finally
			{
				os.close();
			}
		}
		catch (IOException e)
		{
			// The IOException is kept as the cause; the message names the file that could not be
			// written.
			throw new PlottingException("Cannot write "+png+": "+e.getMessage(), e);
		}
		// Reached only after a successful write, so a failed file is never reported as saved.
		output.checkerMessage("Plot saved", png.getPath());
	}
}
