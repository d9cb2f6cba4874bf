/*
 * Reads a command file decoded with Java's "Unicode" (UTF-16) charset into an ordered list, one
 * trimmed line per entry.
 */
package com.prilaren.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class LoadCmd extends ArrayList<String> {

	private static final long serialVersionUID = 2L;

	public LoadCmd() {
	}
	
	public LoadCmd(String filename) throws IOException {
		this();
		FileInputStream fs = new FileInputStream(filename);
		try {
			load(new InputStreamReader(fs,"Unicode"));
		} finally {
			// The constructor closes the file stream even when load throws.
			fs.close();
		}
	}
	
	public void load(InputStreamReader reader) throws IOException {

		LineNumberReader lr = new LineNumberReader(reader);
		String line = lr.readLine();

		while (line != null) {
			line = line.trim();
			// Any blank or whitespace-only line, even one between commands, aborts loading with
			// InvalidIniFormatException carrying the line number.
			if(line.length() == 0)
				parseError(line, lr.getLineNumber());
			else
				add(line);
			line = lr.readLine();
		}
		reader.close();
	}
	
	protected void parseError(String line, int lineNumber) throws InvalidIniFormatException {
		throw new InvalidIniFormatException("parse error (at line: " + lineNumber + "): " + line);
	}
}
