/*
 * Checks the chart slot built from chartCreate and chartAddValue commands: values group into
 * series by name, each series keeps its points and value range, the first series is red and the
 * second blue, and painting draws legend markers and lines in those colours on one scale shared by
 * all series. Pixel checks tolerate antialiasing by comparing colour distance and counting
 * matching pixels per row.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ChartTest
{
	static boolean near(int p, int rgb)
	{
		// Sums the absolute differences of the blue, green and red bytes; 0xff0000 against
		// 0xe01010 gives 31 + 16 + 16 = 63, close enough.
		int d = 0;
		for(int shift = 0; shift < 24; shift += 8)
			d += Math.abs((p >> shift & 255) - (rgb >> shift & 255));
		return d < 120;
	}

	// a pixel right of x0 close to the colour, the lines being antialiased
	static boolean hasColour(BufferedImage image, int x0, int rgb)
	{
		return row(image, x0, rgb) != -1;
	}

	// the row right of x0 with the most pixels close to the colour
	static int row(BufferedImage image, int x0, int rgb)
	{
		int best = -1, most = 0;
		// Stays -1 when no pixel matches; on ties the upper row wins because only a larger count
		// replaces it.
		for(int y = 0; y < image.getHeight(); y++)
		{
			int count = 0;
			for(int x = x0; x < image.getWidth(); x++)
				if(near(image.getRGB(x, y), rgb))
					count++;
			if(count > most)
			{
				most = count;
				best = y;
			}
		}
		return best;
	}

	static BufferedImage paint(StyledButton slot) throws Exception
	{
		return Harness.edt(() -> {
			BufferedImage i = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
			slot.paint(i.getGraphics());
			return i;
		});
	}

	@Test
	void twoSeriesShowInTheirColoursWithTheirMarkers() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|320|220", "addSlot|3|14|10|10|300|200|0|", "chartCreate|14",
				"chartAddValue|14|cpu|10", "chartAddValue|14|cpu|30", "chartAddValue|14|cpu|20",
				"chartAddValue|14|disk|5", "chartAddValue|14|disk|7.5");
			h.sync();
			StyledButton slot = (StyledButton)Harness.slot(devwin.mainWindow, 14);
			Chart chart = (Chart)slot.frameOwner;
			assertEquals(2, chart.series.size());
			DataSeries cpu = (DataSeries)chart.series.elementAt(0), disk = (DataSeries)chart.series.elementAt(1);
			assertEquals(3, ((java.util.Vector)cpu.pointLists.elementAt(0)).size());
			assertEquals(10, ((ValueRange)cpu.ranges.elementAt(0)).low);
			assertEquals(30, ((ValueRange)cpu.ranges.elementAt(0)).high);
			assertEquals(0xff0000, cpu.color);
			assertEquals(0x0000ff, disk.color);

			BufferedImage image = paint(slot);
			assertEquals(0xff0000, image.getRGB(13, 13) & 0xffffff);
			assertEquals(0x0000ff, image.getRGB(13, 35) & 0xffffff);
			assertTrue(hasColour(image, 110, 0xff0000));
			assertTrue(hasColour(image, 110, 0x0000ff));
		}
	}

	@Test
	void allSeriesShareOneScale() throws Exception
	{
		try(Harness h = new Harness())
		{
			h.send("placeWindow|10|10|320|220", "addSlot|3|14|10|10|300|200|0|", "chartCreate|14",
				"chartAddValue|14|cpu|50", "chartAddValue|14|cpu|50",
				"chartAddValue|14|disk|0", "chartAddValue|14|disk|100", "chartAddValue|14|disk|50", "chartAddValue|14|disk|50");
			h.sync();
			BufferedImage image = paint((StyledButton)Harness.slot(devwin.mainWindow, 14));
			// cpu stays at 50 on the 0 to 100 scale and lands on row 100 within 1; disk's flat
			// stretch at 50 must share that row, proving one common scale.
			assertEquals(100, row(image, 110, 0xff0000), 1);
			assertEquals(row(image, 110, 0xff0000), row(image, 110, 0x0000ff));
		}
	}
}
