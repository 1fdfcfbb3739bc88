/*
 * A scrolling list slot that binds itself to its widget as component and owner; each settled,
 * non-empty selection sends CLICK with the widget id and selected index.
 */
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

class ListSlot extends JScrollPane
{
	DefaultListModel items = new DefaultListModel();
	JList list = new JList(items);

	public ListSlot(DialogWindow owner, Widget widget)
	{
		widget.component = this;
		widget.owner = owner;
		list.setFont(devwin.labelFont);
		setViewportView(list);
		list.addListSelectionListener(e -> {
			if(!e.getValueIsAdjusting() && list.getSelectedIndex() != -1)
				owner.sendCommand("CLICK:IDN=" + widget.id + ":LND=" + list.getSelectedIndex(), 0, true);
		});
	}
}
