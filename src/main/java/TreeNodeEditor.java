import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

// Text editor of a tree node's label
class TreeNodeEditor extends DefaultCellEditor
{
	public TreeNodeEditor(ControlTree tree)
	{
		super(new JTextField());
		getComponent().setFont(tree.getFont());
	}
}
