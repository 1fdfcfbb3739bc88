import javax.swing.JTextField;

// Text field slot; as a table's cell editor it edits model
class CellTextField extends JTextField
{
	Cell model = null;

	public CellTextField(DialogWindow owner, Widget widget)
	{
		super(widget.text);
		widget.component = this;
		widget.owner = owner;
		setFont(devwin.labelFont);
		addActionListener(owner);
		addKeyListener(owner);
	}
}
