/*
 * Scroll pane with a field for a text area.
 */
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class CellScrollPane extends JScrollPane
{
	JTextArea textArea;
}
