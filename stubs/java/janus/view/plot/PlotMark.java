// Stand-in for the core library: a mark shape and its size.
package janus.view.plot;

public class PlotMark
{
	/** A named shape */
	public static class PlotMarkShape
	{
		private String name;

		private PlotMarkShape(String name) { this.name = name; }

		public String getName() { return name; }
	}

	private static final PlotMarkShape[] SHAPES = {
		new PlotMarkShape("FilledSquare"), new PlotMarkShape("Circle"), new PlotMarkShape("Square"),
		new PlotMarkShape("Triangle"), new PlotMarkShape("CrossDiag"), new PlotMarkShape("Cross") };

	private PlotMarkShape shape;
	private float size;

	public PlotMark(PlotMarkShape shape, float size)
	{
		this.shape = shape;
		this.size = size;
	}

	public PlotMark(String shapeName, float size)
	{
		for (int i = 0; i < SHAPES.length && shape == null; i++)
			if (SHAPES[i].name.equals(shapeName))
				shape = SHAPES[i];
		if (shape == null)
			throw new IllegalArgumentException("Unknown mark shape "+shapeName);
		this.size = size;
	}

	public static PlotMarkShape[] getAvailablesShapes()
	{ return (PlotMarkShape[]) SHAPES.clone(); }

	public PlotMarkShape getShape() { return shape; }
	public float getSize() { return size; }
}
