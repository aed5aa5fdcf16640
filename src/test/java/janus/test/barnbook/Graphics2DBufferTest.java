/*
 * Draws one fixed scene three ways and compares the 120x80 RGB pixels: directly on image a,
 * through a Graphics2DBuffer over b's graphics, and by replaying that buffer onto c. The scene
 * changes colour, stroke and transform, restores a saved transform and draws through a rotated
 * child. Replay must therefore reproduce state changes in order, not only shapes.
 */
package janus.test.barnbook;

import static org.junit.Assert.assertArrayEquals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A replayed Graphics2DBuffer draws the same pixels as the direct drawing
 */
public class Graphics2DBufferTest
{
	@Test
	public void replayDrawsTheSamePixels()
	{
		BufferedImage a = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		BufferedImage b = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		BufferedImage c = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = a.createGraphics();
		draw(g);
		g.dispose();
		g = b.createGraphics();
		Graphics2DBuffer buffer = new Graphics2DBuffer(g);
		draw(buffer);
		g.dispose();
		g = c.createGraphics();
		// Replay happens after b's graphics has been disposed, onto a fresh graphics of c.
		buffer.replay(g);
		g.dispose();
		int[] pixelsA = a.getRGB(0, 0, 120, 80, null, 0, 120);
		assertArrayEquals(pixelsA, b.getRGB(0, 0, 120, 80, null, 0, 120));
		assertArrayEquals(pixelsA, c.getRGB(0, 0, 120, 80, null, 0, 120));
	}

	private static void draw(Graphics2D g)
	{
		g.drawLine(0, 0, 119, 79);
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(3f));
		AffineTransform saved = g.getTransform();
		g.translate(30, 20);
		g.drawLine(0, 40, 60, 0);
		g.fill(new Ellipse2D.Double(10, 10, 30, 20));
		g.setTransform(saved);
		Graphics2D child = (Graphics2D) g.create();
		child.rotate(0.2);
		child.setColor(Color.green);
		child.drawString("Fe56 (n,g)", 5, 70);
		child.dispose();
		g.drawRect(2, 2, 50, 30);
	}
}
