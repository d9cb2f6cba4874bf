/*
 * Parses an INI-like command file into named sections, each an ordered list of command lines.
 * Lines are trimmed, and blank lines and lines starting with ';' or '#' are skipped. A bracketed
 * line opens a section, and every other line is added to the most recent one. Sections keep file
 * order because the map is a LinkedHashMap.
 */
package com.prilaren.utility;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommandIni extends LinkedHashMap<String, CommandIni.Section> {

	private static final long serialVersionUID = 1L;
	
	private static final String COMMENTS = ";#";
	private static final char SECTION_BEGIN = '[';
	private static final char SECTION_END = ']';
	
	public CommandIni() {
	}
	
	public CommandIni(InputStreamReader reader) throws IOException {
		this();
		load(reader);
	}
	
	/**
	 * load from <code>Reader</code>
	 * @throws IOException
	 */
	public void load(InputStreamReader reader) throws IOException {
		parse(reader);
	}

	protected void parse(Reader reader) throws IOException {

		LineNumberReader lr = new LineNumberReader(reader);
		try {
		String line = lr.readLine();		
		String lastSectionName = null;
		Section last = null;

		while (line != null) {
			line = line.trim();
			if (line.length() != 0 && COMMENTS.indexOf(line.charAt(0)) < 0) {
				if (line.charAt(0) == SECTION_BEGIN) {
					// A line like "[Home" throws InvalidIniFormatException with the line number;
					// "[ Home ]" yields the name "Home", while "[]" or "[ ]" throws.
					if (line.charAt(line.length()-1) != SECTION_END) {
						parseError(line, lr.getLineNumber());
				    }
					lastSectionName = line.substring(1, line.length() - 1).trim();
					if (TextUtils.isEmpty(lastSectionName)) {
						parseError(line, lr.getLineNumber());
					}
					last = addSection(lastSectionName);
				} else {
					// A command line before any section header is a format error.
					if (lastSectionName == null)
						parseError(line, lr.getLineNumber());
					line = line.trim();
					if (!TextUtils.isEmpty(line)) {
						addCommand(last, line);
					}
				}
			}
			line = lr.readLine();
		}
		} finally {
			// The reader is closed even when a parse error is thrown.
			reader.close();
		}
	}
	
	protected void parseError(String line, int lineNumber) throws InvalidIniFormatException {
		throw new InvalidIniFormatException("parse error (at line: " + lineNumber + "): " + line);
	}
	
	protected Section addSection(String section) {
		Section sec = new Section(section);
		// A repeated section name replaces the earlier Section and drops its commands; the key
		// keeps its first position in iteration order.
		this.put(section, sec);
		return sec;
	}
	
	protected void addCommand(Section last, String key) {
		if (last == null)
			return;
		last.add(key);
	}
	
	/**
	 * the section in your ini file
	 */
	public class Section extends ArrayList<String> {

		private static final long serialVersionUID = 1L;
		
		private String mName;
		
		public Section(String name) {
			mName = name;
		}
		
		public String getName() {
			return mName;
		}
		
	}
}
