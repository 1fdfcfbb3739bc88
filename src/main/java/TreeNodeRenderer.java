/*
 * Draws rows with the default renderer, then for TreeEntryNode values shows the node's label and,
 * when its imageIndex is not -1 and that image is loaded, that image as icon; otherwise the
 * default icon stays.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

// Shows a tree node's label and the picture its key names
class TreeNodeRenderer extends DefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if(value instanceof TreeEntryNode)
		{
			TreeEntryNode node = (TreeEntryNode)value;
			setText(node.label);
			if(node.imageIndex != -1 && devwin.images[node.imageIndex] != null)
				setIcon(new ImageIcon(devwin.images[node.imageIndex]));
		}
		return this;
	}
}
