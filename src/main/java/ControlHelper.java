import java.awt.Image;
import java.awt.Point;

// State of a 3D view: its window, slot, size, picture and the mouse
class ControlHelper
{
	DialogWindow frame;
	int controlId;
	int width;
	int height;
	int dragMode;
	boolean enabled = true;
	boolean armed = false;
	Image image = null;
	int button = -1;
	Point dragPoint = new Point(-1, -1);

	public ControlHelper(DialogWindow frame, int controlId, int width, int height, int dragMode)
	{
		this.frame = frame;
		this.controlId = controlId;
		this.width = width;
		this.height = height;
		this.dragMode = dragMode;
	}
}
