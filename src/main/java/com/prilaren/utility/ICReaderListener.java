/*
 * Callbacks for a status code, synthesized sound bytes with a return code, and a text tag.
 */
package com.prilaren.utility;

public interface ICReaderListener {

	void onCReaderStatusChanged(int nStatus);
	void onCReaderSynthesizeData(byte[] sndData, int nRetCode);
	void onCReaderPlayText(String szTag);

}
