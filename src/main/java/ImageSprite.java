/*
 * Holds the position and layout of a grid of tile images that belongs to a PageView, and paints
 * that grid. draw walks dims[2] rows by dims[1] columns of the owner's items and maps each item's
 * sourceIndex to one of three image ids. It then paints that image at its cell, shifting odd
 * columns and odd rows by entries of offsetValues when offsetCount is large enough.
 */
import java.awt.Graphics;
import java.awt.Image;

class ImageSprite
{
	public int x;
	public int y;
	public int width;
	public int tileCount;
	public int frame;
	public int offsetCount;
	public int baseIndex;
	public int rowSpan;
	public int sourceIndex;
	public int red;
	public int green;
	public int blue;
	public int dims[];
	public int offsets[];
	public int offsetValues[];
	public String name;
	public String label;
	public int imageIndex;
	public PageView owner;
	public String labels[];
	public int tileTypeCount;
	public int[] imageIds;
	public int cellWidth;
	public int cellHeight;
	public boolean visible;
	
	public static final int KIND_ONE   = 1;
	public static final int KIND_TWO   = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR  = 4;
	public static final int KIND_FIVE = 5;
	public static final int KIND_SIX  = 6;
	public static final int KIND_SEVEN = 7;
	public static final int KIND_EIGHT = 8;
	public static final int KIND_NINE  = 9;
	public static final int KIND_TEN = 10;
	public static final int KIND_ELEVEN = 11;
	
	public String caption = null;
	boolean selected = false;
	
	boolean blinking = false;
	boolean blinkOn = false;
	
	String altName = null;
	Image altIcon = null;

	/**
	 * offsets is sized by tileCount and offsetValues by offsetCount, so a negative count makes the
	 * array allocation throw; dims and imageIds always hold three entries.
	 */
	public ImageSprite(PageView owner_, int x_, int y_, int width_, int tileCount_, int frame_, int offsetCount_, int baseIndex_, int rowSpan_)
	{
		sourceIndex = -1;
		red = -1;
		green = -1;
		blue = -1;
		name = null;
		label = null;
		imageIndex = -1;
		owner = null;
		labels = null;
		tileTypeCount = 0;
		cellWidth = -1;
		cellHeight = -1;
		visible = false;
		
		owner = owner_;
		x = x_;
		y = y_;
		width = width_;
		tileCount = tileCount_;
		frame = frame_;
		offsetCount = offsetCount_;
		baseIndex = baseIndex_;
		rowSpan = rowSpan_;
		dims = new int[3];
		offsets = new int[tileCount];
		offsetValues = new int[offsetCount];
		imageIds = new int[3];
	}

	public void draw(int row, Graphics graphics, int xOffset, int yOffset)
	{
		int prevX = x;
		int prevY = y;

		// The cell size is read once from the first image and cached; -1 marks it as unknown, and
		// it stays -1 while imageIds[0] is -1.
		if (cellWidth == -1 && imageIds[0] != -1)
		{
			cellWidth =devwin.images[imageIds[0]].getWidth(owner.component);
		}
		if (cellHeight == -1 && imageIds[0] != -1)
		{
			cellHeight =devwin.images[imageIds[0]].getHeight(owner.component);
		}
		// odd rows and odd columns are shifted back by offsetValues[5] and offsetValues[4]
		int oddRow = 0;
		for (int i = 0; i < dims[2]; i++, oddRow = oddRow != 0 ? 0 : 1)
		{
			int oddColumn = 0;
			for (int j = 0; j < dims[1]; j++, oddColumn = oddColumn != 0 ? 0 : 1)
			{
				// Items are laid out row by row from the starting index, e.g. row 10, dims[1] 4, i
				// 1, j 2 gives item 16.
				int itemIndex = row + j + i * dims[1];
				int srcImgIdx = owner.items[itemIndex].sourceIndex - baseIndex;
				// Only offsets 0 to 2 that are also below tileTypeCount pick an image; any other
				// item leaves its cell empty.
				if (srcImgIdx >= tileTypeCount || srcImgIdx < 0 || srcImgIdx >= 3)
				{
					continue;
				}
				if (imageIds[srcImgIdx] < 0 || imageIds[srcImgIdx] >= 500)
				{
					continue;
				}
				// The x and y fields serve as scratch positions here and are restored after the
				// loops, so repeated draws do not drift.
				x = prevX + j * cellWidth;
				y = prevY + i * cellHeight;
				if(offsetCount > 4 && oddColumn != 0)
					x -= offsetValues[4];
				// The row shift needs at least six offset values, because it reads index 5.
				if(offsetCount > 5 && oddRow != 0)
					y -= offsetValues[5];
					
				graphics.drawImage(devwin.images[imageIds[srcImgIdx]], xOffset
				+ x, yOffset + y, owner.component);
			}
		}
		x = prevX;
		y = prevY;
	}
}
