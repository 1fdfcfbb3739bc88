import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;

// A frame that draws its content, in itself or into a slot of a window
abstract class BaseWindow extends Frame
{
	int id;
	DialogWindow dialogWindow;
	Component canvas;

	public BaseWindow(String title, DialogWindow dialogWindow, int id)
	{
		super(title);
		this.dialogWindow = dialogWindow;
		this.id = id;
	}

	// draws into the slot with that id
	void showIn(int slotId)
	{
		canvas = dialogWindow.getControl(dialogWindow.indexOfControl(slotId));
		if(canvas instanceof LinkLabel)
			((LinkLabel)canvas).ownerFrame = this;
		else ((StyledButton)canvas).frameOwner = this;
		canvas.repaint();
	}

	abstract void paintContent(Graphics g);

	@Override
	public void paint(Graphics g)
	{
		paintContent(g);
	}
}
