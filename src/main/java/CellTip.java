/*
 * Holds the drawing data of one canvas item, set once by the constructor; kind decides how the
 * corners and text are used.
 */
import java.awt.Rectangle;

// One item of a drawing canvas: a line, a text box or a picture
class CellTip
{
	byte kind;
	int x1, y1, x2, y2;
	int color;
	int strokeStyle;
	/**
	 * The constructor takes an int width and widens it to float.
	 */
	float strokeWidth;
	int fontSize;
	int fontStyle;
	int background;
	int borderColor;
	int mode;
	String text = null;
	/**
	 * -1 means no picture is set.
	 */
	int imageIndex = -1;
	boolean pressed = false;
	Rectangle bounds = new Rectangle();

	public CellTip(byte kind, int x1, int y1, int x2, int y2, int color, int strokeStyle, int strokeWidth, int fontSize, int fontStyle, int background, int borderColor, int mode)
	{
		this.kind = kind;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.color = color;
		this.strokeStyle = strokeStyle;
		this.strokeWidth = strokeWidth;
		this.fontSize = fontSize;
		this.fontStyle = fontStyle;
		this.background = background;
		this.borderColor = borderColor;
		this.mode = mode;
	}
}
