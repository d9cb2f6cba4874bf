package com.prilaren.engine;

public class CVCGrammarCmd {

	public String szCmdName;
	public int lCmdID;
	
	/**
	 * Constructor.
	 * 
	 * @param szCmdName   The pronunciation of a particular command ID
	 * @param lCmdID      The command ID for this contact.
	 */
	public CVCGrammarCmd(String szCmdName, int lCmdID) {
		// Both values are stored as given, with no null or range check.
		this.szCmdName = szCmdName;
		this.lCmdID = lCmdID;
	}	
};
