package com.melsato;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs an external program and exposes its output streams.
 */
public class ExternalCommand
{
    private static final Log log = LogFactory.getLog(ExternalCommand.class);

    private final String[] argv;
    private Process process;
    private BufferedReader stdout;
    private BufferedReader stderr;

    /**
     * @param argv program and arguments
     */
    public ExternalCommand(final String[] argv)
    {
        // Cloned so that later changes to the caller's array cannot alter the command.
        this.argv = argv.clone();
    }

    /**
     * Path of an executable named by a resource: the file of the classpath resource of that name
     * when it is bundled as a plain file, else the name itself (looked up on the PATH).
     *
     * @param resourceName the executable's resource name
     * @return a path that can be passed as argv[0]
     */
    public static String resourceNameToFilePath(final String resourceName)
    {
        final URL url = ExternalCommand.class.getClassLoader().getResource(resourceName);
        // Only a file: URL maps to a path. A resource packed in a jar cannot be run in place, so
        // the bare name is returned for a PATH lookup.
        if (url != null && "file".equals(url.getProtocol()))
        {
            try
            {
                return new File(url.toURI()).getPath();
            }
            catch (final URISyntaxException e)
            {
                log.warn("bad resource URL " + url, e);
            }
        }
        return resourceName;
    }

    /**
     * Start the program; its output is then readable through {@link #getCmdStdout()} and
     * {@link #getCmdStderr()}.
     *
     * @throws IOException if the program cannot be started
     */
    public void run() throws IOException
    {
        process = new ProcessBuilder(argv).start();
        // The program gets no input: closing its stdin means any read from it sees end of file at
        // once.
        process.getOutputStream().close();
        // Both readers decode with the platform default charset.
        stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
    }

    /**
     * @return the program's standard output (after {@link #run()})
     */
    public BufferedReader getCmdStdout()
    {
        return stdout;
    }

    /**
     * @return the program's standard error (after {@link #run()})
     */
    public BufferedReader getCmdStderr()
    {
        return stderr;
    }

    /**
     * Close the streams and end the program if it still runs; safe when {@link #run()} failed.
     */
    public void close()
    {
        // Either stream is still null if run failed before creating it; the quiet close skips
        // null.
        final FileUtilsImpl files = new FileUtilsImpl();
        files.close(stdout);
        files.close(stderr);
        if (process != null)
        {
            // Destroying a process that has already ended has no effect.
            process.destroy();
        }
    }
}
