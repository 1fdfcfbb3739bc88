/*
 * Runs one text command against a DialogWindow's connection and prints every reply other than
 * "No", ending in CRLF, to the given PrintStream. A "CHILDWND:<id>:" prefix first moves the
 * command to another window. Interactive commands then run on a new thread, and all others run
 * synchronously in the constructing thread.
 */
import java.io.PrintStream;

class CommandRunner extends Thread {
	DialogWindow window;
	String cmd;
	PrintStream out;

	public CommandRunner(DialogWindow window, String command, PrintStream out) {
		this.window = window;
		this.out = out;
		cmd = command;
		if (cmd.startsWith("CHILDWND:")) {
			// The search starts at index 9, just past the prefix; for example,
			// "CHILDWND:12:setText" gives colon 11, childId 12 and cmd "setText".
			int colon = cmd.indexOf(":", 9);
			int childId = Integer.parseInt(cmd.substring(9, colon));
			DialogWindow child = DialogWindow.findWindowById(childId);
			if (child == null || childId == 0) {
				System.out.println("no wnd with prt=[" + childId + "] command=" + cmd);
				return;
			}
			cmd = cmd.substring(colon + 1);
			this.window = child;
		}
		// Commands that wait for user interaction run on their own thread.
		if (cmd.startsWith("loadBitmap") || cmd.startsWith("showColorDialog") || cmd.startsWith("confirm") || cmd.startsWith("yesNo")) {
			start();
		} else {
			run();
		}
	}

	@Override
	public void run() {
		// Only one trailing CRLF pair is stripped before the command text is passed to execute.
		if (cmd.endsWith("\r\n")) {
			cmd = cmd.substring(0, cmd.length() - 2);
		}
		String reply = window.connection.execute(cmd);
		if (!reply.equals("No")) {
			out.print(reply + "\r\n");
			out.flush();
		}
	}
}
