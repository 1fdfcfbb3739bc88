import java.io.File;

import javax.swing.JFileChooser;

// Save dialog of a table: proposes a file name and saves the rows to the chosen file
class DialogHelper
{
	public DialogHelper(GridView grid, String name)
	{
		JFileChooser chooser = new JFileChooser(devwin.appRootDir);
		chooser.setSelectedFile(new File(devwin.appRootDir, name));
		if(chooser.showSaveDialog(grid.owner) == JFileChooser.APPROVE_OPTION)
			grid.saveToFile(chooser.getSelectedFile().getPath(), true, false);
	}
}
