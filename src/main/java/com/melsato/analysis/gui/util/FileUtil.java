package com.melsato.analysis.gui.util;

import com.melsato.MultiProgressModel;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

/**
A bunch of useful methods for dealing with files
for any sort of gui bomination
If it has to do with manipulating the file object
itself and is not intuiitve from file.class then
it goes in here. 
*/
public class FileUtil
{
    
    /**
     * Status of a file, telling symbolic links and their targets apart.
     */
    public enum FileStatus {DOES_NOT_EXIST, 
                     FILE,
                     DIR,
                     SYMBOLIC_LINK_TARGET_DOES_NOT_EXIST,
                     SYMBOLIC_LINK_TARGET_FILE,
                     SYMBOLIC_LINK_TARGET_DIR
        };
                     
                     
    
    private FileUtil()
    {
        
    }


    /**
    Use the '/bin/ln' command to check to see
    if symbolic linking is something you can do
    If there is no /bin/ln, then not
    */
    public static boolean isSymbolicLinkingSupported()
    {
        // Support is judged only by whether /bin/ln exists, so it is false on systems without that
        // path.
        File lnFile = new File(LN);
        return lnFile.exists();
    }

    
    private static final String LN = "/bin/ln";

    /**
     * Make symbolic link from 'to' to 'from' with '/bin/ln -s'.
     * @param from link source
     * @param to link target
     * @throws IOException if the link command fails
     */
    public static void symbolicLink(String from, String to) throws IOException {
        // The argument array passes the names without a shell, so spaces in the paths need no
        // quoting; from is the existing path and to is the new link.
        String[] commandArray = {LN, "-s", from, to};
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(commandArray);
        
        // wait for process to finish
        try {
            // Blocks until ln exits; a nonzero exit code becomes an IOException.
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                throw new IOException("Problem linking '" + to + "' to '" + from + ": 'ln -s' returned '" + exitValue + "'");
            }
        } catch (InterruptedException exception) {
            // Interruption is rethrown unchecked, so callers that catch only IOException let it
            // through.
            throw new RuntimeException(exception);
        }
    }
    
    
    /**
     * Try to make a symbolic link.  If the symbolic link fails to be made for some 
     * reason, just copy the file instead.
     * @param from link source
     * @param to link target
     */
    public static void symbolicLinkOrCopy(String from, String to) throws IOException {
        if (isSymbolicLinkingSupported()) {
            // Any IOException from linking falls through to a copy, so the caller cannot tell a
            // link from a copy.
            try {
                symbolicLink(from, to);
                return;
            } catch (IOException exception) {
                // just copy the file
            }
        }
        copy(from, to);
    }

    
	/**
	 * Warning, uses nio!
	 * @param from source file
	 * @param to target file
	 */
	public static void copy(String from, String to) throws IOException {
		// If opening the output file throws, the input stream opened on the line above is not
		// closed.
		FileInputStream sourceInputStream = new FileInputStream(from);
		FileChannel sourceChannel = sourceInputStream.getChannel();
		FileOutputStream targetOutputStream = new FileOutputStream(to);
		FileChannel targetChannel = targetOutputStream.getChannel();
		try {
			// A single transferFrom may move fewer bytes than requested, and the count it returns
			// is not checked.
			targetChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		} finally {
			sourceChannel.close();
			targetChannel.close();
		}
	}


        /**
         * Returns lower case text after the last dot; "a.TXT" gives "txt", while "a." and "a" give
         * "".
         */
        public static String getExtension(File file)
        {       
            String name = file.getName();
            int i = name.lastIndexOf('.');
            if (i >= 0 && i < name.length() - 1)
            {
                return name.substring(i+1).toLowerCase();
            }
            else
            {
                return "";
            }
        }
        
        
        /** Strip leading characters inclusive
            of a directory separator, leaving
            the bare filename.
        */
        public static String getLeafFile(String pathname) {
            // Strips both slash styles in turn, so "dir\\sub/x.txt" gives "x.txt".
            String scratch = pathname;
            int i = scratch.lastIndexOf('/');
            if (i >= 0) { scratch = scratch.substring(i+1, scratch.length()); }
            i = scratch.lastIndexOf('\\');
            if (i >= 0) { scratch = scratch.substring(i+1, scratch.length()); }
            
            return scratch;
        }

        /** Strip back inclusive of last extension period
            if that period exists.  */
        public static String getBaseName(File file)
        {       
            // "a.b.txt" gives "a.b", "a" gives "a", and a trailing dot as in "a." gives "".
            String name = file.getName();
            int i = name.lastIndexOf('.');
            if (i == -1)
            {
                return file.getName();
            }
            else if (i < name.length() - 1)
            {
                return name.substring(0,i);
            }
            else
            {
                return "";
            }
        }
        
        /** Strip back inclusive of last extension period
            if that period exists.  */
        public static String getBaseAbsolutePath(File file)
        {       
            String name = file.getName();
            int i = name.lastIndexOf('.');
            if (i == -1)
            {
                return file.getAbsolutePath();
            }
            String absolutePath = file.getAbsolutePath();
            // The dot is looked up in the whole absolute path only after the name is known to
            // contain one, so it is the name's last dot.
            int i2 = absolutePath.lastIndexOf('.');
            if (i2 < absolutePath.length() - 1)
            {
                return absolutePath.substring(0,i2);
            }
            else
            {
                return "";
            }
        }

    /**
     * Reads a four byte int stored in little endian order.
     */
    public static int readIntLittleEndian(RandomAccessFile source) throws IOException
    {
        // read returns -1 at end of file, so any short read makes the OR negative and raises
        // EOFException.
        int ch1 = source.read();
        int ch2 = source.read();
        int ch3 = source.read();
        int ch4 = source.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // Bytes 01 02 03 04 give 0x04030201.
        return  (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
    }

        
        
    /**
     * Warning, uses nio!
     * @param from source file
     * @param to target file
     */
    public static void copy(MultiProgressModel progressModel, String from, String to) throws IOException {
        FileInputStream sourceInputStream = new FileInputStream(from);
        FileChannel sourceChannel = sourceInputStream.getChannel();
        FileOutputStream targetOutputStream = new FileOutputStream(to);
        FileChannel targetChannel = targetOutputStream.getChannel();

        Object progressKey = new Object();
        progressModel.start(progressKey, false);
        progressModel.setText(progressKey, new File(from).getName());
        progressModel.setProgress(progressKey, 0.0);

        try {
            long totalToTransfer = sourceChannel.size();
            long totalTransferred = 0;
            int numParts = 10;
            // The copy is split into about ten chunks for progress updates; a 95 byte file gives
            // chunks of 10, with the last one 5.
            long partToTransfer = (long) Math.ceil((double) totalToTransfer / numParts);

            // An empty source skips the loop, so progress stays at 0 and no division by zero
            // happens.
            while (totalTransferred < totalToTransfer) {
                // If transferFrom returns 0 before the end of the file, this loop does not end.
                long thisTransferred = targetChannel.transferFrom(sourceChannel, totalTransferred, Math.min(partToTransfer, totalToTransfer - totalTransferred));
                totalTransferred += thisTransferred;
                progressModel.setProgress(progressKey, (double)totalTransferred / totalToTransfer);
            }
        } finally {
            try {
                // The inner finally closes the channels even if finishing the progress entry
                // throws.
                progressModel.finish(progressKey);
            } finally {
                sourceChannel.close();
                targetChannel.close();
            }
        }
    }



        /**
        Check if the file exists, or is at least listed in its
        parent directory, which also catches dangling links
        */
        public static boolean plainOrLinkExists(File inputFile)
        {
            // exists follows links, so a dangling link is false here and is found by listing the
            // parent instead.
            if (inputFile.exists()) { return true; }
            
            String mainFileName   = inputFile.getName();
            File   parentFile     = inputFile.getParentFile();
            
            // if no parent; then we could exist in "." only in this case
            if (parentFile == null)
            {
                // A bare name with no parent is looked up in the working directory.
                parentFile = new File(".");
            }
            
            String fileList[] = parentFile.list();
            // this is where there was no list
            if (fileList == null) { return false; }
            
            boolean fileFound = false;
            for (String lookingFileName : fileList) {
                if (mainFileName.equals(lookingFileName)) {
                    fileFound = true;
                    break;
                }
            }
            
            return fileFound;  
        }
            
        
        /**
        Deletes all files and subdirectories under dir.
        Returns true if all deletions were successful.
        If a deletion fails, the method goes on deleting the rest
        and returns false.
        */
        public static boolean recursivelyDelete(File dir)
        {   
            // Works on a plain file as well, which is just deleted; a symbolic link is deleted
            // itself, without going into the directory it points to.
            boolean isSuccess = true;    
            if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) 
            {
                File[] children = dir.listFiles();
                // listFiles gives null on an I/O error; the children are then skipped and the
                // delete below fails on a non-empty directory.
                if (children == null) { ; } // do nothing
                else
                {
                    for (File child : children) 
                    {
                        if (!recursivelyDelete(child)) 
                        {
                            isSuccess = false;
                        }
                    }
                }
            }
            // The directory is now empty so delete it
            return (dir.delete() && isSuccess);
        } 
        
        /**
         * Computes the Adler-32 checksum of a file.
         * @param file The file to take the checksum for.
         * @return The Adler-32 checksum for the file.
         * @throws java.io.IOException if the file fails to read
       */
        public static long computeAdlerChecksum(File file) throws IOException {
            CheckedInputStream is = new CheckedInputStream(new FileInputStream(file), new Adler32());
            try {
                byte[] tmpBuf = new byte[1024];
                // The bytes are read only to feed the checksum, and reading ends at end of file.
                while (is.read(tmpBuf) >= 0) {
                    ;
                }
                return is.getChecksum().getValue();
            } finally {
                is.close();
            }
        }    
        
        
        /**
        How to make this work.  The canonicalFile will
        resolve links, while the absoluteFile won't.
        So we can compare the parents and names of both.
        If the parent files are different or the names
        are different them we have a link.
        */
        public static boolean isSymbolicLink(File file)
        {
            String name = file.getName();
            // Dot names would canonicalize to a different name and be mistaken for links.
            if (name.equals(".") || name.equals("..")) { return false; }
            File absoluteFile = file.getAbsoluteFile();
            
            try
            {
                // Links in the parent path are resolved for both sides, so only the last path
                // element decides the result.
                File canonicalFile = new File(absoluteFile.getCanonicalPath());
                File parent        = absoluteFile.getParentFile();
                
                // maybe we have a file at the file system root
                if (parent == null) { return false; }
                
                String parentOfCanonicalPath = canonicalFile.getParent();
                String parentPath            = parent.getCanonicalPath();
                boolean sameParents = parentPath.equals(parentOfCanonicalPath);

                // Compares the name as given, so on a case-insensitive file system a different
                // case also counts as a link.
                boolean sameName = file.getName().equals(canonicalFile.getName());

                // parent changed; a link resolves elsewhere
                if (!sameParents)
                {
                    return true;
                }

                // if the names are different, then we have
                // a name that was given to us; i.e., a link
                if (!sameName)
                {
                    return true;
                }

                return false;
            }

            catch (IOException ioe)
            {
                // I/O errors are rethrown unchecked, and getFileStatus passes them on.
                throw new RuntimeException(ioe.getMessage(), ioe);
            }
            
        }
        
        
        /** Compute the current status of a given file object.
            Make sure we get the case right for something that
            could be a symbolic link to a file/directory or something
            that could have gotten far enough to be a file or directory
            itself.
        */
        public static FileStatus getFileStatus(File file)
        {
            // Both checks follow links, so for a link they describe the target.
            boolean exists = file.exists();
            boolean dir    = file.isDirectory();
            
            // Symbolic link cases
            if (isSymbolicLink(file))
            {
                // if exists; the target is there
                if (exists)
                {
                    if (dir)
                    {
                        return FileStatus.SYMBOLIC_LINK_TARGET_DIR;
                    }
                    else
                    {
                        return FileStatus.SYMBOLIC_LINK_TARGET_FILE;
                    }
                }
                // here we have symbolic file and it is dead
                else
                {
                    return FileStatus.SYMBOLIC_LINK_TARGET_DOES_NOT_EXIST;
                }
            }
            
            // Not symbolic link cases
            else
            {
                if (exists)
                {
                    if (dir)
                    {
                        return FileStatus.DIR;
                    }
                    else
                    {
                        return FileStatus.FILE;
                    }
                }
                else
                {
                    return FileStatus.DOES_NOT_EXIST;
                }
            }
        }

}
