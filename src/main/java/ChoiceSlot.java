import javax.swing.JComboBox;

// Choice slot; as a table's cell editor it chooses the text of cell
class ChoiceSlot extends JComboBox
{
	Widget model;
	Cell cell = null;
	boolean suppressEvents = false;

	public ChoiceSlot(DialogWindow owner, Widget widget)
	{
		model = widget;
		widget.component = this;
		widget.owner = owner;
		setFont(devwin.labelFont);
		setEditable(widget.enabled);
		addActionListener(owner);
	}
}
