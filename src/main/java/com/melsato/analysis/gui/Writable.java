/*
 * Defines a write hook whose output target arrives bundled in an InjectableParameters object: a
 * PrintWriter opened on a FileWriter that remembers its File, plus a FileFilterPlugin value, with
 * InjectHeader adding a list of header lines. Implementers read the writer, plugin and header from
 * that bundle inside write.
 */
package com.melsato.analysis.gui;

import com.melsato.collections.registry.FileFilterPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public interface Writable {
	public static class PrintWriterWrapper extends PrintWriter {
		private File correspondingFile;
		public PrintWriterWrapper(File file, boolean append, boolean autoFlush) throws IOException {
			// The FileWriter is opened here, so a missing directory or unwritable file fails in
			// the constructor; append false truncates an existing file.
			super(new FileWriter(file, append), autoFlush);
			correspondingFile = file;
		}
		public PrintWriterWrapper(File file, boolean append) throws IOException {
			this(file, append, false);
		}
		public PrintWriterWrapper(File file) throws IOException {
			this(file, false, false);
		}
		
		public File getCorrespondingFile() { return correspondingFile;}
	}
	
	public static class InjectableParameters {
		private PrintWriterWrapper output;
		FileFilterPlugin pluginType;
		
		public InjectableParameters(PrintWriterWrapper output, FileFilterPlugin newPluginType) {
			this.output = output;
			pluginType = newPluginType;
		}
		
		/**
		 * Returned as a plain PrintWriter, so callers that need the target File must keep their
		 * own PrintWriterWrapper reference.
		 */
		public PrintWriter getPrintWriter() {
			return output;
		}
		
		public FileFilterPlugin getPluginType() {
			return pluginType;
		}
	}
	public static class InjectHeader extends InjectableParameters {
		private List<String> header;
		
		public InjectHeader(PrintWriterWrapper output, FileFilterPlugin pluginType, List<String> header) {
			super(output, pluginType);
			this.header = header;
		}
		
		public List<String> getHeader() {
			return header;
		}
	}
			
	
	public void write(InjectableParameters output) throws IOException;
}
