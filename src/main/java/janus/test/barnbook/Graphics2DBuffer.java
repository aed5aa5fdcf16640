/*
 * Records drawing calls as reflected Graphics2D Methods with copies of their arguments, passing
 * each call on to the wrapped graphics as well, so the same drawing can be replayed later on
 * another Graphics2D, such as a PDF graphics. A static map finds each Method by a signature
 * string. Each overridden setter or drawing call records a copy of its arguments, then invokes the
 * Method on the wrapped graphics. create() stores a child buffer at that point of the recording.
 * setTransform is stored relative to the wrapped graphics' starting transform, and replay applies
 * it, and setClip, on top of the target's transform and clip at the moment the replay starts.
 */
package janus.test.barnbook;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Graphics2D that passes every call on to the graphics it wraps and records each drawing and
 * state change, so that the drawing can be replayed on another Graphics2D after the wrapped one
 * is disposed. Getters only forward; dispose() disposes the wrapped graphics only.
 */
public class Graphics2DBuffer extends Graphics2D
{
	/** Public methods of Graphics2D keyed as "name(SimpleType,...)", looked up once */
	private static final Map METHODS = new HashMap();
	/**
	 * Keys use simple type names, for example "drawLine(int,int,int,int)", or
	 * "setRenderingHint(Key,Object)" for RenderingHints.Key.
	 */
	static
	{
		Method[] all = Graphics2D.class.getMethods();
		for (int i = 0; i < all.length; i++)
		{
			StringBuffer key = new StringBuffer(all[i].getName()).append('(');
			Class[] types = all[i].getParameterTypes();
			for (int j = 0; j < types.length; j++) key.append(j > 0 ? "," : "").append(types[j].getSimpleName());
			METHODS.put(key.append(')').toString(), all[i]);
		}
	}
	/**
	 * These must stay after the static block, because static initializers run in textual order;
	 * before it, method() would find an empty map and throw during class initialization.
	 */
	private static final Method SET_TRANSFORM = method("setTransform(AffineTransform)");
	private static final Method SET_CLIP = method("setClip(Shape)");

	/** Wrapped graphics */
	private final Graphics2D g2d;
	/** Recorded calls in order: Object[] {Method, Object[] args}, or a Graphics2DBuffer from create() */
	private final List recording = new ArrayList();
	/** Inverse of the wrapped graphics' starting transform, shared with the buffers from create() */
	private AffineTransform startInverse;

	/**
	 * Wrap a graphics
	 * @param g2d graphics that receives every call
	 */
	public Graphics2DBuffer(Graphics2D g2d)
	{
		this.g2d = g2d;
		try
		{
			// A later setTransform is multiplied by this inverse: if the start transform is
			// translate(10,0), then setTransform(translate(30,0)) is recorded as translate(20,0).
			startInverse = g2d.getTransform().createInverse();
		}
		catch (NoninvertibleTransformException e)
		{
			// When the start transform cannot be inverted, the identity is used, so transforms are
			// recorded as given.
			startInverse = new AffineTransform();
		}
	}

	/**
	 * Re-issue the recorded calls on a graphics. A recorded setTransform or setClip applies
	 * relative to the target's transform and clip when the replay starts.
	 * @param target graphics to draw on
	 */
	public void replay(Graphics2D target)
	{
		// The base transform and base clip are read once, so every recorded setTransform and
		// setClip is relative to the target's state at this point.
		replay(target, target.getTransform(), target.getClip());
	}

	private void replay(Graphics2D target, AffineTransform base, Shape baseClip)
	{
		for (int i = 0; i < recording.size(); i++)
		{
			if (recording.get(i) instanceof Graphics2DBuffer)
			{
				// A child buffer replays on its own copy of the target, so its state changes end
				// with it; it gets the same base because it shares this buffer's startInverse.
				Graphics2D g = (Graphics2D) target.create();
				((Graphics2DBuffer) recording.get(i)).replay(g, base, baseClip);
				g.dispose();
				continue;
			}
			Object[] call = (Object[]) recording.get(i);
			Object[] args = (Object[]) call[1];
			if (call[0] == SET_TRANSFORM)
			{
				// The transform is reset to the base, then the recorded relative transform is
				// applied on top of it, so the writeBook translate and scale stay in effect.
				target.setTransform(base);
				target.transform((AffineTransform) args[0]);
			}
			else if (call[0] == SET_CLIP)
			{
				// The clip is reset to the base clip in base space, the current transform is
				// restored, and then the recorded shape is intersected with it; a null shape
				// leaves only the base clip.
				AffineTransform current = target.getTransform();
				target.setTransform(base);
				target.setClip(baseClip);
				target.setTransform(current);
				if (args[0] != null) target.clip((Shape) args[0]);
			}
			else invoke((Method) call[0], target, args);
		}
	}

	/**
	 * An unknown key throws IllegalStateException instead of returning null.
	 */
	private static Method method(String key)
	{
		Method m = (Method) METHODS.get(key);
		if (m == null) throw new IllegalStateException("No Graphics2D method " + key);
		return m;
	}

	private static Object invoke(Method m, Graphics2D target, Object[] args)
	{
		try
		{
			// Graphics2D methods declare no checked exceptions, so the cause of an
			// InvocationTargetException is either an Error or a RuntimeException and is rethrown
			// as it is.
			return m.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// Graphics methods throw no checked exception
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw (RuntimeException) e.getCause();
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/** Record a copy of the call, then pass it on to the wrapped graphics */
	private Object call(String key, Object[] args)
	{
		// The call is recorded before it is forwarded, so it stays in the recording even if the
		// wrapped graphics then throws.
		Method m = method(key);
		Object[] copies = new Object[args.length];
		// Copies keep later changes by the caller, such as a reused Rectangle, out of the
		// recording; the live arguments go to the wrapped graphics.
		for (int i = 0; i < args.length; i++) copies[i] = copy(args[i]);
		recording.add(new Object[] {m, copies});
		return invoke(m, g2d, args);
	}

	/** call() of the method with these int parameters only */
	private void callInts(String name, int[] v)
	{
		// Builds keys such as "fillRect(int,int,int,int)" and boxes each int to Integer for the
		// reflective call.
		StringBuffer key = new StringBuffer(name).append('(');
		Object[] args = new Object[v.length];
		for (int i = 0; i < v.length; i++)
		{
			key.append(i > 0 ? ",int" : "int");
			args[i] = box(v[i]);
		}
		call(key.append(')').toString(), args);
	}

	/** Copy of a mutable argument, so that later changes by the caller do not alter the recording */
	private static Object copy(Object a)
	{
		// Order matters: RectangularShape, Line2D and Path2D are cloned before the general Shape
		// case so they keep their class, and any other Shape becomes a GeneralPath.
		if (a instanceof AffineTransform) return new AffineTransform((AffineTransform) a);
		if (a instanceof int[]) return ((int[]) a).clone();
		if (a instanceof RectangularShape) return ((RectangularShape) a).clone();
		if (a instanceof Line2D) return ((Line2D) a).clone();
		if (a instanceof Path2D) return ((Path2D) a).clone();
		if (a instanceof Shape) return new GeneralPath((Shape) a);
		// A RenderingHints is a Map, so it is stored as a HashMap copy, which the Map-typed hint
		// setters still accept.
		if (a instanceof Map) return new HashMap((Map) a);
		if (a instanceof AttributedCharacterIterator) return ((AttributedCharacterIterator) a).clone();
		// Other arguments, such as Color, Font, String or Image, are kept by reference.
		return a;
	}

	private static Object box(int v)
	{ return Integer.valueOf(v); }

	private static Object box(float v)
	{ return Float.valueOf(v); }

	private static Object box(double v)
	{ return Double.valueOf(v); }

	/**
	 * Unboxes the Boolean returned by the wrapped drawImage.
	 */
	private static boolean drawn(Object result)
	{ return ((Boolean) result).booleanValue(); }

	/** A new buffer wrapping g2d.create(); its recording is replayed at this point of the replay */
	public Graphics create()
	{
		// The child wraps its own copy of the wrapped graphics and shares startInverse, so its
		// setTransform calls are relative to the same start.
		Graphics2DBuffer child = new Graphics2DBuffer((Graphics2D) g2d.create());
		child.startInverse = startInverse;
		// The child is stored at this point, so its drawing replays in order with the calls around
		// it.
		recording.add(child);
		return child;
	}

	/** Dispose the wrapped graphics only; the recording stays */
	public void dispose()
	{ g2d.dispose(); }

	public void setTransform(AffineTransform tx)
	{
		// Not routed through call(): the recorded transform is a relative copy, not the absolute
		// one, and the SET_TRANSFORM entry lets replay treat it separately.
		g2d.setTransform(tx);
		AffineTransform t = new AffineTransform(tx);
		t.preConcatenate(startInverse);
		recording.add(new Object[] {SET_TRANSFORM, new Object[] {t}});
	}

	/**
	 * Passed to setClip(Shape) so that replay handles it as a relative clip.
	 */
	public void setClip(int x, int y, int w, int h)
	{ setClip(new Rectangle(x, y, w, h)); }

	/**
	 * call() stores the same Method instance as SET_CLIP, so the identity check in replay matches
	 * this entry.
	 */
	public void setClip(Shape s)
	{ call("setClip(Shape)", new Object[] {s}); }

	public void clip(Shape s)
	{ call("clip(Shape)", new Object[] {s}); }

	public void clipRect(int x, int y, int w, int h)
	{ callInts("clipRect", new int[] {x, y, w, h}); }

	public void transform(AffineTransform tx)
	{ call("transform(AffineTransform)", new Object[] {tx}); }

	public void translate(int x, int y)
	{ callInts("translate", new int[] {x, y}); }

	public void translate(double x, double y)
	{ call("translate(double,double)", new Object[] {box(x), box(y)}); }

	public void rotate(double theta)
	{ call("rotate(double)", new Object[] {box(theta)}); }

	public void rotate(double theta, double x, double y)
	{ call("rotate(double,double,double)", new Object[] {box(theta), box(x), box(y)}); }

	public void scale(double sx, double sy)
	{ call("scale(double,double)", new Object[] {box(sx), box(sy)}); }

	public void shear(double shx, double shy)
	{ call("shear(double,double)", new Object[] {box(shx), box(shy)}); }

	public void setColor(Color c)
	{ call("setColor(Color)", new Object[] {c}); }

	public void setPaint(Paint p)
	{ call("setPaint(Paint)", new Object[] {p}); }

	public void setStroke(Stroke s)
	{ call("setStroke(Stroke)", new Object[] {s}); }

	public void setFont(Font f)
	{ call("setFont(Font)", new Object[] {f}); }

	public void setComposite(Composite c)
	{ call("setComposite(Composite)", new Object[] {c}); }

	public void setBackground(Color c)
	{ call("setBackground(Color)", new Object[] {c}); }

	public void setPaintMode()
	{ call("setPaintMode()", new Object[0]); }

	public void setXORMode(Color c)
	{ call("setXORMode(Color)", new Object[] {c}); }

	public void setRenderingHint(RenderingHints.Key k, Object v)
	{ call("setRenderingHint(Key,Object)", new Object[] {k, v}); }

	public void setRenderingHints(Map hints)
	{ call("setRenderingHints(Map)", new Object[] {hints}); }

	public void addRenderingHints(Map hints)
	{ call("addRenderingHints(Map)", new Object[] {hints}); }

	public void draw(Shape s)
	{ call("draw(Shape)", new Object[] {s}); }

	public void fill(Shape s)
	{ call("fill(Shape)", new Object[] {s}); }

	public void drawLine(int x1, int y1, int x2, int y2)
	{ callInts("drawLine", new int[] {x1, y1, x2, y2}); }

	public void drawRect(int x, int y, int w, int h)
	{ callInts("drawRect", new int[] {x, y, w, h}); }

	public void fillRect(int x, int y, int w, int h)
	{ callInts("fillRect", new int[] {x, y, w, h}); }

	public void clearRect(int x, int y, int w, int h)
	{ callInts("clearRect", new int[] {x, y, w, h}); }

	public void drawOval(int x, int y, int w, int h)
	{ callInts("drawOval", new int[] {x, y, w, h}); }

	public void fillOval(int x, int y, int w, int h)
	{ callInts("fillOval", new int[] {x, y, w, h}); }

	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah)
	{ callInts("drawRoundRect", new int[] {x, y, w, h, aw, ah}); }

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah)
	{ callInts("fillRoundRect", new int[] {x, y, w, h, aw, ah}); }

	public void drawArc(int x, int y, int w, int h, int start, int arc)
	{ callInts("drawArc", new int[] {x, y, w, h, start, arc}); }

	public void fillArc(int x, int y, int w, int h, int start, int arc)
	{ callInts("fillArc", new int[] {x, y, w, h, start, arc}); }

	public void copyArea(int x, int y, int w, int h, int dx, int dy)
	{ callInts("copyArea", new int[] {x, y, w, h, dx, dy}); }

	/**
	 * The coordinate arrays are cloned by copy, so the caller can reuse them.
	 */
	public void drawPolyline(int[] xs, int[] ys, int n)
	{ call("drawPolyline(int[],int[],int)", new Object[] {xs, ys, box(n)}); }

	public void drawPolygon(int[] xs, int[] ys, int n)
	{ call("drawPolygon(int[],int[],int)", new Object[] {xs, ys, box(n)}); }

	public void fillPolygon(int[] xs, int[] ys, int n)
	{ call("fillPolygon(int[],int[],int)", new Object[] {xs, ys, box(n)}); }

	public void drawString(String s, int x, int y)
	{ call("drawString(String,int,int)", new Object[] {s, box(x), box(y)}); }

	public void drawString(String s, float x, float y)
	{ call("drawString(String,float,float)", new Object[] {s, box(x), box(y)}); }

	public void drawString(AttributedCharacterIterator it, int x, int y)
	{ call("drawString(AttributedCharacterIterator,int,int)", new Object[] {it, box(x), box(y)}); }

	public void drawString(AttributedCharacterIterator it, float x, float y)
	{ call("drawString(AttributedCharacterIterator,float,float)", new Object[] {it, box(x), box(y)}); }

	public void drawGlyphVector(GlyphVector gv, float x, float y)
	{ call("drawGlyphVector(GlyphVector,float,float)", new Object[] {gv, box(x), box(y)}); }

	/**
	 * The result comes from the wrapped graphics; replay ignores the result of its own call.
	 */
	public boolean drawImage(Image img, AffineTransform tx, ImageObserver o)
	{ return drawn(call("drawImage(Image,AffineTransform,ImageObserver)", new Object[] {img, tx, o})); }

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
	{ call("drawImage(BufferedImage,BufferedImageOp,int,int)", new Object[] {img, op, box(x), box(y)}); }

	public void drawRenderedImage(RenderedImage img, AffineTransform tx)
	{ call("drawRenderedImage(RenderedImage,AffineTransform)", new Object[] {img, tx}); }

	public void drawRenderableImage(RenderableImage img, AffineTransform tx)
	{ call("drawRenderableImage(RenderableImage,AffineTransform)", new Object[] {img, tx}); }

	public boolean drawImage(Image img, int x, int y, ImageObserver o)
	{ return drawn(call("drawImage(Image,int,int,ImageObserver)", new Object[] {img, box(x), box(y), o})); }

	public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o)
	{ return drawn(call("drawImage(Image,int,int,Color,ImageObserver)", new Object[] {img, box(x), box(y), bg, o})); }

	public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o)
	{ return drawn(call("drawImage(Image,int,int,int,int,ImageObserver)", new Object[] {img, box(x), box(y), box(w), box(h), o})); }

	public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o)
	{ return drawn(call("drawImage(Image,int,int,int,int,Color,ImageObserver)", new Object[] {img, box(x), box(y), box(w), box(h), bg, o})); }

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o)
	{
		return drawn(call("drawImage(Image,int,int,int,int,int,int,int,int,ImageObserver)",
				new Object[] {img, box(dx1), box(dy1), box(dx2), box(dy2), box(sx1), box(sy1), box(sx2), box(sy2), o}));
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o)
	{
		return drawn(call("drawImage(Image,int,int,int,int,int,int,int,int,Color,ImageObserver)",
				new Object[] {img, box(dx1), box(dy1), box(dx2), box(dy2), box(sx1), box(sy1), box(sx2), box(sy2), bg, o}));
	}

	/**
	 * Getters are not recorded and read the state of the wrapped graphics only.
	 */
	public Color getColor()
	{ return g2d.getColor(); }

	public Paint getPaint()
	{ return g2d.getPaint(); }

	public Stroke getStroke()
	{ return g2d.getStroke(); }

	public Font getFont()
	{ return g2d.getFont(); }

	public FontMetrics getFontMetrics(Font f)
	{ return g2d.getFontMetrics(f); }

	public FontRenderContext getFontRenderContext()
	{ return g2d.getFontRenderContext(); }

	public Composite getComposite()
	{ return g2d.getComposite(); }

	public Color getBackground()
	{ return g2d.getBackground(); }

	public Object getRenderingHint(RenderingHints.Key k)
	{ return g2d.getRenderingHint(k); }

	public RenderingHints getRenderingHints()
	{ return g2d.getRenderingHints(); }

	/**
	 * This is the absolute transform of the wrapped graphics, while the recording holds it
	 * relative to the start.
	 */
	public AffineTransform getTransform()
	{ return g2d.getTransform(); }

	public Shape getClip()
	{ return g2d.getClip(); }

	public Rectangle getClipBounds()
	{ return g2d.getClipBounds(); }

	public GraphicsConfiguration getDeviceConfiguration()
	{ return g2d.getDeviceConfiguration(); }

	public boolean hit(Rectangle r, Shape s, boolean onStroke)
	{ return g2d.hit(r, s, onStroke); }

}
