// Stand-in for the core library: paints a plot: frame, title, axes, layers and legend.
package janus.gui.viewer.plot;

import janus.data.PhysDimension;
import janus.data.Variable;
import janus.gui.viewer.plot.settings.PlotterSettings;
import janus.math.DoubleRange;
import janus.math.JMath;
import janus.math.units.Unit;
import janus.view.plot.PlotProducer;
import janus.view.plot.PlotProperty;
import janus.view.plot.PlottingDataParameters;
import janus.view.plot.PlottingException;
import janus.view.plot.PlottingPlotterParameters;
import janus.view.plot.PonctualPlotProperty;
import janus.view.plot.ScaleType;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlotterPainter2
{
	/** One legend entry with its layers */
	public static class PaintedPlotData
	{
		private String legendeString = "";
		private List layers = new ArrayList();

		public void setLegendeString(String legendeString) { this.legendeString = legendeString; }
		public void addLayer(PaintedPlotDataLayer layer) { layers.add(layer); }
	}

	/** A producer painted with a property */
	public static class PaintedPlotDataLayer
	{
		private String legendeString = "";
		private PlotProperty plotProperty = new PlotProperty();
		private PlotProducer plotProducer;
		private PlottingPlotterParameters plotterParameters;
		private PlottingDataParameters dataParameters;

		public void setLegendeString(String legendeString) { this.legendeString = legendeString; }
		public void setPlotProperty(PlotProperty plotProperty) { this.plotProperty = plotProperty; }
		public void setPlotProducer(PlotProducer plotProducer) { this.plotProducer = plotProducer; }
		public void setPlotterParameters(PlottingPlotterParameters params) { this.plotterParameters = params; }
		public void setDataParameters(PlottingDataParameters params) { this.dataParameters = params; }
	}

	private PlotterStringsManager stringsManager;
	private PlotterSettings.Scheme scheme;
	private PlotterSettings.Strings strings;
	private ScaleType xScaleType = ScaleType.LIN_SCALE;
	private ScaleType yScaleType = ScaleType.LIN_SCALE;
	private DoubleRange xRange = new DoubleRange(0, 1);
	private DoubleRange yRange = new DoubleRange(0, 1);
	/** The frame of the drawing going on */
	private Rectangle plot;

	public PlotterPainter2(PlotterStringsManager stringsManager)
	{ this.stringsManager = stringsManager; }

	public void setScheme(PlotterSettings.Scheme scheme) { this.scheme = scheme; }
	public void setStrings(PlotterSettings.Strings strings) { this.strings = strings; }
	public void setXScaleType(ScaleType xScaleType) { this.xScaleType = xScaleType; }
	public void setYScaleType(ScaleType yScaleType) { this.yScaleType = yScaleType; }
	public void setXRange(DoubleRange xRange) { this.xRange = xRange; }
	public void setYRange(DoubleRange yRange) { this.yRange = yRange; }

	/**
	 * Paints the list of PaintedPlotData into the area; X and Y units are those of the first
	 * layer's producer (Y: of the strings manager's dimension when set). A layer whose points
	 * cannot be had is left out.
	 */
	public void draw(Graphics2D g, Rectangle area, List paintedPlotDataList)
	{
		int fs = Math.max(9, Math.min(24, area.height/45));
		Font font = new Font(scheme.getFontName(), Font.PLAIN, fs);
		FontMetrics fm = g.getFontMetrics(font);
		plot = new Rectangle(area.x+6*fs, area.y+3*fs, area.width-8*fs, area.height-7*fs);
		Stroke oldStroke = g.getStroke();
		g.setColor(scheme.getBackground());
		g.fill(area);
		g.setFont(font);
		g.setStroke(new BasicStroke(fs/12f));

		PhysDimension yDimension = stringsManager.getYDimension();
		Variable xVariable = null;
		Unit xUnit = null;
		Unit yUnit = (yDimension != null)? yDimension.getUnit() : null;
		if (!paintedPlotDataList.isEmpty() && !((PaintedPlotData) paintedPlotDataList.get(0)).layers.isEmpty())
		{
			PaintedPlotDataLayer first = (PaintedPlotDataLayer) ((PaintedPlotData) paintedPlotDataList.get(0)).layers.get(0);
			try
			{
				xVariable = PlotterScales.xVariable(first.plotterParameters, first.plotProducer);
				xUnit = first.plotProducer.getPlotTypeNeeded().getXUnit(xVariable);
				yUnit = PlotterScales.yUnit(yDimension, first.plotProducer);
			}
			catch (PlottingException e)
			{
				// no layer can be painted, the frame is
			}
		}
		Variable xLabel = (stringsManager.getXVariable() != null)? stringsManager.getXVariable() : xVariable;
		String yName = (yDimension != null)? yDimension.getName() : "Y";
		drawAxes(g, fm, label((xLabel != null)? xLabel.getSymbol() : "X", xUnit), label(yName, yUnit));

		Shape oldClip = g.getClip();
		g.clip(plot);
		for (int i = 0; i < paintedPlotDataList.size(); i++)
		{
			List layers = ((PaintedPlotData) paintedPlotDataList.get(i)).layers;
			for (int j = 0; j < layers.size(); j++)
				drawLayer(g, (PaintedPlotDataLayer) layers.get(j), xVariable, xUnit, yUnit, fs);
		}
		g.setClip(oldClip);
		g.setColor(scheme.getForeground());
		g.draw(plot);

		boolean automatic = strings == null || strings.getTitle().isAutomatic();
		String title = automatic? yName+" vs "+((xLabel != null)? xLabel.getSymbol() : "X") : strings.getTitle().getManualText();
		Font titleFont = font.deriveFont(1.25f*fs);
		g.setFont(titleFont);
		g.drawString(title, plot.x+(plot.width-g.getFontMetrics(titleFont).stringWidth(title))/2, area.y+2*fs);
		g.setFont(font);
		drawLegend(g, fm, paintedPlotDataList, fs);
		g.setStroke(oldStroke);
	}

	private static String label(String name, Unit unit)
	{
		return (unit == null || unit.equals(Unit.NO_DIM))? name : name+" ("+unit.getSymbol()+")";
	}

	private void drawAxes(Graphics2D g, FontMetrics fm, String xLabel, String yLabel)
	{
		int t = fm.getHeight()/3;
		double[] xTicks = ticks(xRange, xScaleType);
		for (int i = 0; i < xTicks.length; i++)
		{
			double x = toX(xTicks[i]);
			if (Double.isNaN(x))
				continue;
			g.setColor(scheme.getGrid());
			g.draw(new Line2D.Double(x, plot.y, x, plot.y+plot.height));
			g.setColor(scheme.getForeground());
			g.draw(new Line2D.Double(x, plot.y+plot.height-t, x, plot.y+plot.height));
			String s = format(xTicks[i]);
			g.drawString(s, (float) (x-fm.stringWidth(s)/2.), plot.y+plot.height+t+fm.getAscent());
		}
		double[] yTicks = ticks(yRange, yScaleType);
		for (int i = 0; i < yTicks.length; i++)
		{
			double y = toY(yTicks[i]);
			if (Double.isNaN(y))
				continue;
			g.setColor(scheme.getGrid());
			g.draw(new Line2D.Double(plot.x, y, plot.x+plot.width, y));
			g.setColor(scheme.getForeground());
			g.draw(new Line2D.Double(plot.x, y, plot.x+t, y));
			String s = format(yTicks[i]);
			g.drawString(s, (float) (plot.x-t-fm.stringWidth(s)), (float) (y+fm.getAscent()/2.-1));
		}
		g.drawString(xLabel, plot.x+(plot.width-fm.stringWidth(xLabel))/2, plot.y+plot.height+t+fm.getHeight()+fm.getAscent());
		// rotations only, no setTransform, so that a recorded drawing replays under another transform
		float yx = plot.x-6*fm.getFont().getSize()+fm.getHeight();
		float yy = plot.y+(plot.height+fm.stringWidth(yLabel))/2f;
		g.rotate(-Math.PI/2, yx, yy);
		g.drawString(yLabel, yx, yy);
		g.rotate(Math.PI/2, yx, yy);
	}

	/** Decades (every few when many) when log, else 1, 2 or 5 times a power of ten */
	private static double[] ticks(DoubleRange r, ScaleType type)
	{
		if (type.isLog())
		{
			int lo = (int) Math.ceil(JMath.log10(r.getMin())-1e-9);
			int hi = (int) Math.floor(JMath.log10(r.getMax())+1e-9);
			if (hi >= lo)
			{
				int step = (hi-lo)/8+1;
				double[] d = new double[(hi-lo)/step+1];
				for (int i = 0; i < d.length; i++)
					d[i] = JMath.pow10(lo+i*step);
				return d;
			}
		}
		double raw = (r.getMax()-r.getMin())/5;
		double mag = JMath.pow10(Math.floor(JMath.log10(raw)));
		double n = raw/mag;
		double step = ((n < 1.5)? 1 : (n < 3.5)? 2 : (n < 7.5)? 5 : 10)*mag;
		long first = (long) Math.ceil(r.getMin()/step-1e-9);
		long last = (long) Math.floor(r.getMax()/step+1e-9);
		double[] d = new double[(int) Math.max(0, Math.min(20, last-first+1))];
		for (int i = 0; i < d.length; i++)
			d[i] = (first+i)*step;
		return d;
	}

	private static String format(double v)
	{
		double a = Math.abs(v);
		String pattern = (a != 0 && (a >= 1e4 || a < 1e-3))? "0.##E0" : "0.###";
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(v);
	}

	/** Where the value falls in the range, from 0 to 1; NaN for a non-positive value on log */
	private static double fraction(double v, DoubleRange r, ScaleType type)
	{
		if (!type.isLog())
			return (v-r.getMin())/(r.getMax()-r.getMin());
		if (!(v > 0))
			return Double.NaN;
		return (JMath.log10(v)-JMath.log10(r.getMin()))/(JMath.log10(r.getMax())-JMath.log10(r.getMin()));
	}

	private double toX(double v) { return plot.x+plot.width*fraction(v, xRange, xScaleType); }
	private double toY(double v) { return plot.y+plot.height*(1-fraction(v, yRange, yScaleType)); }

	private void drawLayer(Graphics2D g, PaintedPlotDataLayer l, Variable xVariable, Unit xUnit, Unit yUnit, int fs)
	{
		double[][] p;
		try
		{
			p = l.plotProducer.getPlotPoints(xVariable, xUnit, yUnit);
		}
		catch (PlottingException e)
		{
			return;
		}
		g.setColor(l.plotProperty.getColor());
		if (l.plotProperty instanceof PonctualPlotProperty)
		{
			PonctualPlotProperty pp = (PonctualPlotProperty) l.plotProperty;
			for (int i = 0; i < p[0].length; i++)
			{
				double x = toX(p[0][i]);
				double y = toY(p[1][i]);
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;
				// a bound off a log axis goes to the axis
				if (pp.isShowXErrors())
				{
					double x0 = toX(p[2][i]);
					g.draw(new Line2D.Double(Double.isNaN(x0)? plot.x : x0, y, toX(p[3][i]), y));
				}
				if (pp.isShowYErrors())
				{
					double y0 = toY(p[4][i]);
					g.draw(new Line2D.Double(x, Double.isNaN(y0)? plot.y+plot.height : y0, x, toY(p[5][i])));
				}
				drawMark(g, pp, x, y, fs);
			}
		}
		else
		{
			GeneralPath path = new GeneralPath();
			boolean down = false;
			for (int i = 0; i < p[0].length; i++)
			{
				float x = (float) toX(p[0][i]);
				float y = (float) toY(p[1][i]);
				if (Float.isNaN(x) || Float.isNaN(y))
					down = false;
				else if (down)
					path.lineTo(x, y);
				else
				{
					path.moveTo(x, y);
					down = true;
				}
			}
			Stroke s = g.getStroke();
			g.setStroke(new BasicStroke(fs/8f));
			g.draw(path);
			g.setStroke(s);
		}
	}

	/** The mark of the property, its size scaled to the font (size 3 at 12 points: 6 wide) */
	private static void drawMark(Graphics2D g, PonctualPlotProperty pp, double x, double y, int fs)
	{
		String shape = pp.getPlotMark().getShape().getName();
		double h = Math.max(1, pp.getPlotMark().getSize()*fs/12.);
		if (shape.equals("FilledSquare"))
			g.fill(new Rectangle2D.Double(x-h, y-h, 2*h, 2*h));
		else if (shape.equals("Square"))
			g.draw(new Rectangle2D.Double(x-h, y-h, 2*h, 2*h));
		else if (shape.equals("Circle"))
			g.draw(new Ellipse2D.Double(x-h, y-h, 2*h, 2*h));
		else if (shape.equals("Triangle"))
		{
			GeneralPath t = new GeneralPath();
			t.moveTo((float) x, (float) (y-h));
			t.lineTo((float) (x+h), (float) (y+h));
			t.lineTo((float) (x-h), (float) (y+h));
			t.closePath();
			g.draw(t);
		}
		else if (shape.equals("CrossDiag"))
		{
			g.draw(new Line2D.Double(x-h, y-h, x+h, y+h));
			g.draw(new Line2D.Double(x-h, y+h, x+h, y-h));
		}
		else
		{
			g.draw(new Line2D.Double(x-h, y, x+h, y));
			g.draw(new Line2D.Double(x, y-h, x, y+h));
		}
	}

	/** A box in the upper right corner: a sample of the first layer and the legend of each data */
	private void drawLegend(Graphics2D g, FontMetrics fm, List paintedPlotDataList, int fs)
	{
		List texts = new ArrayList();
		List firstLayers = new ArrayList();
		int width = 0;
		for (int i = 0; i < paintedPlotDataList.size(); i++)
		{
			PaintedPlotData ppd = (PaintedPlotData) paintedPlotDataList.get(i);
			StringBuffer sb = new StringBuffer(ppd.legendeString);
			for (int j = 0; j < ppd.layers.size(); j++)
				if (((PaintedPlotDataLayer) ppd.layers.get(j)).legendeString.length() > 0)
					sb.append(' ').append(((PaintedPlotDataLayer) ppd.layers.get(j)).legendeString);
			String s = sb.toString().trim();
			if (s.length() == 0 || ppd.layers.isEmpty() || (texts.size()+2)*fm.getHeight() > plot.height)
				continue;
			texts.add(s);
			firstLayers.add(ppd.layers.get(0));
			width = Math.max(width, fm.stringWidth(s));
		}
		if (texts.isEmpty())
			return;
		int h = fm.getHeight();
		Rectangle box = new Rectangle(plot.x+plot.width-width-4*fs, plot.y+fs/2, width+4*fs-fs/2, texts.size()*h+h/2);
		g.setColor(scheme.getBackground());
		g.fill(box);
		g.setColor(scheme.getForeground());
		g.draw(box);
		for (int i = 0; i < texts.size(); i++)
		{
			double y = box.y+h/4.+i*h+h/2.;
			PlotProperty pp = ((PaintedPlotDataLayer) firstLayers.get(i)).plotProperty;
			g.setColor(pp.getColor());
			if (pp instanceof PonctualPlotProperty)
				drawMark(g, (PonctualPlotProperty) pp, box.x+1.5*fs, y, fs);
			else
				g.draw(new Line2D.Double(box.x+fs/2., y, box.x+2.5*fs, y));
			g.setColor(scheme.getForeground());
			g.drawString((String) texts.get(i), box.x+3*fs, (float) (y+fm.getAscent()/2.-1));
		}
	}
}
