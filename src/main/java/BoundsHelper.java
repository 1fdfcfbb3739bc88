import java.awt.Rectangle;

// Layout state of one window: slot units to pixels, zoom, and the window's bounds
class BoundsHelper
{
	DialogWindow owner;
	double dpiX = 1;
	double dpiY = 1;
	int originX;
	int originY;
	double zoomX = 1d;
	double zoomY = 1d;
	Rectangle bounds = new Rectangle();
	int extraWidth;
	int extraHeight;

	public BoundsHelper(DialogWindow owner)
	{
		this.owner = owner;
	}

	// slot units to pixels
	static void adjust(Rectangle r, double dpiX, double dpiY)
	{
		r.setBounds((int)(r.x * dpiX), (int)(r.y * dpiY), (int)(r.width * dpiX), (int)(r.height * dpiY));
	}

	static void scaleRect(Rectangle r)
	{
		r.setBounds((int)(r.x / devwin.fontScale), (int)(r.y / devwin.fontScale), (int)(r.width / devwin.fontScale), (int)(r.height / devwin.fontScale));
	}

	static void clampRect(Rectangle r, int minWidth, int minHeight)
	{
		if(r.width < minWidth)
			r.width = minWidth;
		if(r.height < minHeight)
			r.height = minHeight;
	}

	// pixels to slot units
	void setInnerBounds(Rectangle r)
	{
		r.setBounds((int)(r.x / dpiX) + originX, (int)(r.y / dpiY) + originY, (int)(r.width / dpiX), (int)(r.height / dpiY));
	}

	// window bounds without the extras, in slot units
	void getInnerBounds(Rectangle r)
	{
		r.width -= extraWidth;
		r.height -= extraHeight;
		setInnerBounds(r);
	}

	void applyExtras(Rectangle r)
	{
		r.width += extraWidth;
		r.height += extraHeight;
	}

	int getCellX(Widget cell)
	{
		return cell.component.getX();
	}

	int getCellY(Widget cell)
	{
		return cell.component.getY();
	}

	void ensureVisible(Rectangle r)
	{
		owner.panel.scrollRectToVisible(r);
	}
}
