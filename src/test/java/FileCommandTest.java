/*
 * Checks the file commands sent through the harness (copyFiles, copyFile, readFile, touch,
 * writeFile and deleteFiles) by comparing their one-line answers and what ends up on disk.
 * StringTools.matchesPattern is also tested on its own. Test files live in a fresh temporary
 * directory that the last deleteFiles removes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FileCommandTest
{
	/**
	 * Creates the parent folders first, so names like "sub/c.txt" work; Files.writeString replaces
	 * any earlier content.
	 */
	static File write(File dir, String name, String text) throws Exception
	{
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void copyReadWriteTouchAndDelete() throws Exception
	{
		File root = Files.createTempDirectory("files").toFile();
		File src = new File(root, "src"), dst = new File(root, "dst");
		write(src, "a.txt", "alpha");
		write(src, "b.tmp", "skip me");
		write(src, "sub/c.txt", "gamma");
		write(src, "logs/d.txt", "skip the folder");
		try(Harness h = new Harness())
		{
			assertEquals("1", h.ask("copyFiles|" + src + "|" + dst + "|0|*.tmp,*/logs"));
			assertEquals("alpha", Files.readString(new File(dst, "a.txt").toPath()));
			assertEquals("gamma", Files.readString(new File(dst, "sub/c.txt").toPath()));
			assertFalse(new File(dst, "b.tmp").exists());
			assertFalse(new File(dst, "logs").exists());
			// A source folder that does not exist answers "0".
			assertEquals("0", h.ask("copyFiles|" + new File(root, "none") + "|" + dst + "|0|"));
			write(src, "a.txt", "changed");
			// With the fourth field 1 the changed a.txt does not replace the existing copy, but
			// with 0 it does.
			assertEquals("1", h.ask("copyFiles|" + src + "|" + dst + "|1|"));
			assertEquals("alpha", Files.readString(new File(dst, "a.txt").toPath()));
			assertEquals("1", h.ask("copyFiles|" + src + "|" + dst + "|0|"));
			assertEquals("changed", Files.readString(new File(dst, "a.txt").toPath()));
			// Restores the first content so the copyFile checks below read "alpha".
			write(src, "a.txt", "alpha");

			// The second identical copyFile answers "0" once the target exists.
			assertEquals("1", h.ask("copyFile|" + src + "/a.txt|" + dst + "/copy.txt|1|0"));
			assertEquals("0", h.ask("copyFile|" + src + "/a.txt|" + dst + "/copy.txt|1|0"));
			assertEquals("alpha", h.ask("readFile|" + dst + "/copy.txt"));

			File old = new File(dst, "copy.txt");
			// Sets the date far in the past so that touch must visibly raise it.
			old.setLastModified(1000000000L);
			assertEquals("1", h.ask("touch|" + old));
			assertTrue(old.lastModified() > 1000000000L);

			// A relative path that the client resolves against devwin.appRootDir, as the read-back
			// below shows.
			String out = "target/written-" + root.getName();
			assertEquals("1", h.ask("writeFile|" + out + "/w.txt|w|1|first"));
			// Mode "a" appends to what mode "w" wrote.
			assertEquals("1", h.ask("writeFile|" + out + "/w.txt|a|0|, second"));
			assertEquals("first, second", Files.readString(new File(devwin.appRootDir, out + "/w.txt").toPath()));
			// With the fourth field 1 the missing folder "out" was created; with 0 and a missing
			// folder the write answers "0".
			assertEquals("0", h.ask("writeFile|target/no-dir-" + root.getName() + "/x/w.txt|w|0|lost"));

			assertEquals("1", h.ask("deleteFiles|" + new File(devwin.appRootDir, out)));
			assertFalse(new File(devwin.appRootDir, out).exists());
			assertEquals("1", h.ask("deleteFiles|" + root));
			assertFalse(root.exists());
		}
	}

	@Test
	void readFileAnswersOneLine() throws Exception
	{
		File root = Files.createTempDirectory("read").toFile();
		try(Harness h = new Harness())
		{
			// Line breaks come back as backquotes, so "first\r\nsecond" stays one answer line. An
			// empty file answers "~", and a missing file answers an empty line.
			assertEquals("first`second", h.ask("readFile|" + write(root, "two.txt", "first\r\nsecond")));
			assertEquals("~", h.ask("readFile|" + write(root, "empty.txt", "")));
			assertEquals("", h.ask("readFile|" + new File(root, "none.txt")));
		}
	}

	@Test
	void patternsMatchWildcards()
	{
		// '*' spans any prefix including slashes, '?' stands for exactly one character, and the
		// pattern must reach the end of the path.
		assertTrue(StringTools.matchesPattern("/x/y/b.tmp", "*.tmp"));
		assertTrue(StringTools.matchesPattern("/x/b.tmp", "/x/?.tmp"));
		assertFalse(StringTools.matchesPattern("/x/bb.tmp", "/x/?.tmp"));
		assertFalse(StringTools.matchesPattern("/x/b.tmpx", "*.tmp"));
	}
}
