/*
 * Holds and paints one table cell. paint fills the background, draws an optional picture and then
 * the text to its right, both vertically centred, and finishes with a bevel when pressed or a
 * one-pixel border otherwise.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

// One cell of a table row: text, picture, colours and font
class Cell
{
	CellContainer parent;
	int width;
	String text;
	String imagePath = null;
	String hint = null;
	int imageIndex = -1;
	int heightCode = -1;
	int offset = 0;
	int borderColor;
	int backColor;
	int hoverColor;
	int foreColor;
	boolean pressed = false;
	Font font = null;
	int fontKind;
	int fontSize;
	int hitX;

	public Cell(CellContainer parent, int width, String text, int borderColor, int backColor, int hoverColor, int foreColor)
	{
		this.parent = parent;
		this.width = width;
		this.text = text;
		this.borderColor = borderColor;
		this.backColor = backColor;
		this.hoverColor = hoverColor;
		this.foreColor = foreColor;
	}

	void paint(Graphics g, int x, int y, boolean selected, int row)
	{
		GridView grid = parent.owner;
		int height = parent.height;
		// A selected cell keeps what was painted beneath it unless the grid's selectedRgb is 1;
		// the hovered cell uses hoverColor.
		if(!selected || grid.selectedRgb == 1)
		{
			g.setColor(new Color(this == GridView.hoverCell ? hoverColor : backColor));
			g.fillRect(x, y, width, height);
		}
		int textX = x + GridView.PADDING / 2;
		// Index -1 means no picture; a slot not loaded yet is skipped too.
		if(imageIndex != -1 && devwin.images[imageIndex] != null)
		{
			Image image = devwin.images[imageIndex];
			int imageY = y + (height - image.getHeight(null)) / 2;
			if(pressed)
				imageY++;
			g.drawImage(image, textX, imageY, null);
			// The text starts 2 pixels after the picture.
			textX += image.getWidth(null) + 2;
		}
		if(text != null)
		{
			Font use = font != null ? font : parent.font;
			// Font order: the cell's font, then the row's, then by fontKind (1 bold, 2 italic, 3
			// oblique), else the grid's.
			if(use == null)
				use = fontKind == 1 ? devwin.boldFont : fontKind == 2 ? devwin.italicFont : fontKind == 3 ? devwin.obliqueFont : grid.font;
			g.setFont(use);
			FontMetrics metrics = g.getFontMetrics();
			g.setColor(new Color(foreColor));
			// The baseline centres the glyphs: height 20, ascent 12 and descent 3 give y + 14;
			// pressed text shifts one pixel right and down.
			g.drawString(text, pressed ? textX + 1 : textX, y + (height + metrics.getAscent() - metrics.getDescent()) / 2 + (pressed ? 1 : 0));
		}
		if(pressed)
			devwin.drawBevel(g, new Rectangle(x, y, width, height), true);
		else
		{
			g.setColor(new Color(borderColor));
			// Drawn one pixel short so the border stays inside the cell's width and height.
			g.drawRect(x, y, width - 1, height - 1);
		}
	}
}
