import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;

public class FileUtils
{

/* ************************************************************************** */
/*  JAVA specific functions                                                   */
/*  touch - touches the file with given name                                  */
/*  copyFile - copies the file                                                */
/*  copyRecursive -  recursively copies entire directory contents  to another */
/*                   directory                                                */
/*  copyFiles - copies files from source to the destination directory.        */
/*  readFile - reads the contents of the file to Java String type             */
/*  deleteRecursive - deletes file (folder)                                   */
/* ************************************************************************** */
	static void touch(String fname)
	{
		// The file must already exist; setLastModified does not create it, and its boolean result
		// is ignored, so a failed touch is silent.
		File file = new File(fname);
		file.setLastModified(new Date().getTime());
	}

	static boolean copyFile(String src, String dst, boolean checkDest, boolean setLastModify)
	{
		InputStream in;
		OutputStream out;
		// With checkDest an existing destination is refused.
		if(new File(dst).exists() == true && checkDest == true)
			return false;
		try
		{
			in = new FileInputStream(src);
		}
		catch(Exception e)
		{
			return false;
		}

		try
		{
			out = new FileOutputStream(dst);
		}
		catch(IOException e)
		{
			return false;
		}
		try
		{
			byte[] buffer = new byte[1024];
			int read;

			// A read of 0 or -1 ends the loop; a failed read or write closes both streams.
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			try { in.close(); } catch (IOException c) {}
			try { out.close(); } catch (IOException c) {}
			return false;
		}
		return true;
	}
	
	/**
	 * skipList is a comma separated list of path patterns matched against absolute destination
	 * paths; entries matching one are skipped with their subtrees.
	 */
	static boolean copyFiles(String src, String dst, boolean checkDest, String skipList)
	{
		File source = new File(src);
		File target = new File(dst);
		String[] skipPatterns = null;

		if(skipList != null)
			skipPatterns = StringTools.split(',', skipList, 50);
		try
		{
			copyRecursive(source, target, checkDest, skipPatterns);
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Copies a file or a whole tree. Directories are created as needed; existing directories are
	 * merged into, not replaced.
	 */
	static void copyRecursive(File source, File target, boolean checkDest, String[] skipPatterns) throws IOException
	{
		if (!source.exists())
		{
			throw new IOException("copyFiles: Can not find source: "
					+ source.getAbsolutePath() + "." );
		}
		else if(!source.canRead())
		{
			throw new IOException("copyFiles: No right to source: "
					+ source.getAbsolutePath() + "." );
		}

		if (source.isDirectory())
		{
			if (!target.exists() && !target.mkdirs())
			{
					throw new IOException("copyFiles: Could not create direcotry: "
				    + target.getAbsolutePath() + "." );
			}
			String[] children = source.list();
			for (int i = 0; i < children.length; i++)
			{
				File destFile = new File(target, children[i]);
				File srcFile = new File(source, children[i]);
				// With checkDest an existing destination file is left untouched, as in copyFile.
				if (checkDest)
				{
					if ((destFile.exists() == true) && (destFile.isFile() == true))
						continue;
				}
				boolean skip = false;
				if(skipPatterns != null)
					for(int m = 0; m < skipPatterns.length; ++m)
						if(StringTools.matchesPattern(destFile.getAbsolutePath(), skipPatterns[m]) == true)
						{
							skip = true;
							break;
						}
				if(skip == false)
					copyRecursive(srcFile, destFile, checkDest, skipPatterns);
			}
		}
		else
		{
			// File pair, so just copy the contents
			FileInputStream fis = null;
			FileOutputStream fos = null;
			byte[] b = new byte[4096];
			int len;
			try
			{
				fis = new FileInputStream(source);
				fos = new FileOutputStream(target);
				// Unlike copyFile this loop continues on a zero-length read and stops only at -1.
				while ((len = fis.read(b)) >= 0)
				{
					fos.write(b, 0, len);
				}
			}
			catch (IOException e)
			{
				IOException wrapper = new IOException("copyFiles: Unable to copy file: "+
																							source.getAbsolutePath() + "to" + target.getAbsolutePath() + ".");
			    wrapper.initCause(e);
			    // The wrapper reuses the cause's stack trace so the log points at the failing read
			    // or write, not at this rethrow.
			    wrapper.setStackTrace(e.getStackTrace());
			    throw wrapper;
		    }
		    finally
		    {
				// Both streams are closed even after a failure; a close error here replaces any
				// exception already thrown.
				if (fis != null) 
				{
					fis.close();
				}
		        if (fos != null)
		        {
		            fos.close();
		        }
	  		}
		}
	}
	
	/**
	 * Decodes with the platform default charset; the stream is closed even if a read throws.
	 */
	static String readFile(String file) throws IOException
	{
		StringBuffer buffer = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		char[] chars = new char[1024];
		int count = 0;
		try
		{
			while ((count = reader.read(chars)) != -1)
			{
				buffer.append(String.valueOf(chars, 0, count));
				chars = new char[1024];
			}
		}
		finally
		{
			reader.close();
		}

		return buffer.toString();
	}

	static boolean deleteRecursive(File f)
	{

		if (f.isDirectory())
		{
			File[] childs = f.listFiles();
			// listFiles returns null for an unreadable directory, which cannot be deleted.
			if (childs == null)
				return false;
			for (int i = 0; i < childs.length; i++)
			{
				boolean ret = deleteRecursive(childs[i]);
				// Stops at the first child that cannot be deleted, leaving the rest and the
				// directory itself in place.
				if (!ret) 
					return ret;
			}
		}
		return f.delete();
	}

	static FileOutputStream openOutputStream(String fpath, String fStyle, boolean fCreate)
	{
		return (FileOutputStream)openOutput(fpath, fStyle, fCreate);
	}
	
	// Opens a file below the application root for writing: 'a' in fStyle appends,
	// 'b' gives a binary stream, otherwise a buffered writer is returned.
	// With fCreate the missing parent directory is created once.
	static Object openOutput(String fpath, String fStyle, boolean fCreate)
	{
		// fpath is always taken relative to the application root, even if it looks absolute.
		String filePath = devwin.appRootDir + "/" + fpath;
		
		if(devwin.isWindows == true)
			filePath = filePath.replace('/', '\\');
		
		Object fout = null;
		boolean isFileNotFound = false;
		boolean appendFile = false;
		
		if(fStyle.indexOf('a') != -1)
			appendFile = true;
			
 	    try
 	    {
  		    if(fStyle.indexOf('b') != -1)
  		    	fout = new FileOutputStream(new File(filePath), appendFile);
  		    else
  		    	fout = new BufferedWriter(new FileWriter(filePath, appendFile));
  	    }
  	    catch(FileNotFoundException ex1)
  	    {
  	    	isFileNotFound = true;
  	    } 
  	    catch(IOException e)
  	    {
  	    	isFileNotFound = true;
  	    }
		if(isFileNotFound == true)
		{
			if(fCreate == false)
				return null;
 	    	// Only the last path segment's parent is created with mkdir, so a missing grandparent
 	    	// still makes the second attempt fail.
 	    	int dirIndex = filePath.lastIndexOf(File.separatorChar);
  			if(dirIndex == -1)
				dirIndex = filePath.lastIndexOf('/');
  			if(dirIndex == -1)
				dirIndex = filePath.lastIndexOf('\\');
 	    	if(dirIndex != -1)
 	    	{
 	    		isFileNotFound = false;
 	    		String dirPath = filePath.substring(0, dirIndex);
 	    		File dirFile = new File(dirPath);
 	    		if(dirFile.mkdir() == false)
 	    			isFileNotFound = true;
 	    		else
 	    		{
 	    			try
 	    	 	    {
 	    	  		    if(fStyle.indexOf('b') != -1)
 	    	  		    	fout = new FileOutputStream(new File(filePath), appendFile);
 	    	  		    else
 	    	  		    	fout = new BufferedWriter(new FileWriter(filePath, appendFile));
 	    	  	    }
 	    	  	    catch(FileNotFoundException ex1)
 	    	  	    {
 	    	  	    	isFileNotFound = true;
 	    	  	    }
 	    	  	    catch(IOException e)
 	    	  	    {
 	    	  	    	isFileNotFound = true;
 	    	  	    }
 	    		}
 	    	}
		}
		if(isFileNotFound == true)
		{
			// Failure is reported on the console and as null; callers must check for null.
			System.out.println("cannot open output file:" + filePath);
			return null;
		}
		return fout;
	}
}
