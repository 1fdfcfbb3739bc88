/*
 * Shows a modal-less AWT dialog built from ControlSpecs. A subclass fills controls and adds
 * components in the same order, so component j matches controls[j], then calls layoutControls to
 * size, place and show them. Any button closes the dialog. The button with id 1 first calls
 * applySettings, which subclasses override and which readDouble and readInt support.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Dialog laid out from its ControlSpecs; component j belongs to controls[j]
class BaseDialog extends Dialog implements ActionListener
{
	ControlSpec controls[] = new ControlSpec[40];
	int controlCount = 0;
	int width;
	int height;
	BaseWindow parentWindow;

	public BaseDialog(String title, BaseWindow parent)
	{
		super(parent, title, false);
		parentWindow = parent;
		setLayout(null);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				closeDialog();
			}
		});
	}

	// places the controls, dialog units being 1.5 pixels, and shows the dialog
	void layoutControls()
	{
		// addNotify creates the native peer so getInsets returns the real border sizes before
		// sizing.
		addNotify();
		Insets in = getInsets();
		// E.g. width 200 gives 300 pixels plus the left and right insets.
		setSize((int)(width * 1.5) + in.left + in.right, (int)(height * 1.5) + in.top + in.bottom);
		for(int j = 0; j < controlCount; j++)
		{
			ControlSpec spec = controls[j];
			Component c = getComponent(j);
			c.setBounds(in.left + (int)(spec.x * 1.5), in.top + (int)(spec.y * 1.5), (int)(spec.width * 1.5), (int)(spec.height * 1.5));
			// Only buttons get this listener; other controls are read when settings are applied.
			if(c instanceof Button)
				((Button)c).addActionListener(this);
		}
		setLocationRelativeTo(devwin.mainWindow);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Id 1 is the apply button: it closes the dialog only when applySettings accepts the
		// input, then repaints the parent's canvas.
		if(controls[findComponent((Component)e.getSource())].id != 1)
			closeDialog();
		else if(applySettings())
		{
			closeDialog();
			parentWindow.canvas.repaint();
		}
	}

	int findComponent(Component c)
	{
		for(int j = 0; j < getComponentCount(); j++)
			if(getComponent(j) == c)
				return j;
		return -1;
	}

	public boolean applySettings()
	{
		// Accepts everything; subclasses override it to read and check their fields.
		return true;
	}

	void closeDialog()
	{
		dispose();
	}

	int findComponentIndex(int id)
	{
		for(int j = 0; j < controlCount; j++)
			if(controls[j].id == id)
				return j;
		return -1;
	}

	/**
	 * The parsed number goes into value[0]; on text that is not a number an error dialog shows the
	 * given message and false is returned, leaving value[0] unchanged.
	 */
	boolean readDouble(int id, double value[], String error)
	{
		try
		{
			value[0] = Double.parseDouble(((TextField)getComponent(findComponentIndex(id))).getText().trim());
			return true;
		}
		catch(NumberFormatException e)
		{
			new ErrorDialog(error, "Error!", devwin.mainWindow, true);
			return false;
		}
	}

	boolean readInt(int id, int value[], String error)
	{
		try
		{
			value[0] = Integer.parseInt(((TextField)getComponent(findComponentIndex(id))).getText().trim());
			return true;
		}
		catch(NumberFormatException e)
		{
			new ErrorDialog(error, "Error!", devwin.mainWindow, true);
			return false;
		}
	}
}
