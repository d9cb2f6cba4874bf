/*
 * Wraps a voice-command recognition engine and a queued text-to-speech player for a host activity,
 * and turns each recognition result into values in the shared g_SystemFlag array. Init must run
 * first: it loads the command sections from an asset file, builds the native recognizer from them,
 * and creates the player, recognizer and voice-tag helpers, all of which share one
 * ActivityHandler. A recognition run reports back through that handler, which calls getResult to
 * map the recognized phrase to a flag value chosen by m_nVRMode. SendVSRCmdToProcess adds or
 * removes the numbered candidate-selection phrases in the live grammar. Spoken prompts go through
 * a ring buffer of static fields: playPrilarenTTS writes to it, and the handler's
 * playback-finished message advances the read side.
 */
package com.pelnevan.cvr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CBSDKTool;
import com.prilaren.engine.CVCGrammarCmd;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.Vsr;
import com.prilaren.utility.CommandIni;
import com.prilaren.utility.FilesDialog;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.ixretix.S1.Papago;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VSRProSDKSample extends Activity {

	// Command ID ranges
	private static final int SINGLE_CMD_ID_MIN = 1000;
	private static final int PRE_CMD_ID_MIN = 2000;
	private static final int CENTRAL_CMD_ID_MIN = 3000;
	private static final int POST_CMD_ID_MIN = 4000;
	/**
	 * Candidate-selection phrases use IDs from CFM_UID_CANDIDATE_S to CFM_UID_CANDIDATE_E, which
	 * allows up to five slots. A recognized ID in this range is turned into a zero-based slot
	 * number by subtracting the start, so 100003 gives 2.
	 */
	private static final int CFM_UID_CANDIDATE_S = 100001;
	private static final int CFM_UID_CANDIDATE_E = 100005;
	// Action Codes
	private static final int ACTION_NONE = 0;
	/**
	 * The 8 kHz and 16 kHz actions both lead getResult to read a recognition result; ACTION_TRAIN
	 * makes the file dialog's OK button build a voice tag instead.
	 */
	private static final int ACTION_8K_VSR = 1;
	private static final int ACTION_16K_VSR = 2;
	private static final int ACTION_TRAIN = 3;
	// categories
	public static final int CATEGORY_SINGLE = 0;
	/**
	 * Each category value is used directly as an index into mCommandSet and mAdapterSet, and also
	 * as the spinner position. The code therefore relies on the command file listing its sections
	 * in this same order.
	 */
	public static final int CATEGORY_PRE = 1;
	public static final int CATEGORY_CENTRAL = 2;
	public static final int CATEGORY_POST = 3;
	public static final int CATEGORY_COUNT = 4;
	private static final String LOG_TAG = "VRSDKSample";

	/**
	 * Recognizer, VoiceTag and PlayStreamAudio all receive mHandler, so their messages reach
	 * ActivityHandler on the thread that created it.
	 */
	private Recognizer mRecognizer = null;
	private FilesDialog mSelectWaveDialog = null;
	private ActivityHandler mHandler = null;
	private PlayStreamAudio mPlayStream = null;
	private CommandIni mCommandIni = null;

	private Spinner mCategory = null;
	private ImageButton mPlayTTS = null;
	private ImageButton mTrainVoiceTag = null;
	private ImageButton mDelVoiceTag = null;
	private Button mRecognize8KCommand = null;
	private Button mRecognize16KCommand = null;
	private ListView mList = null;

	/**
	 * Stays -1 until a list item or category is chosen, and category selection resets it to 0.
	 */
	private int mCurrentListItemIndex = -1;
	private int mCurrentCategoryIndex = -1;
	/**
	 * Native handles for the lexicon and the recognizer, where 0 means none exists. Release and
	 * destroyRecognizer reset them to 0, so calling either a second time does nothing.
	 */
	private int mLexMgr = 0;
	private int mVSR = 0;
	private int mAction = ACTION_NONE;
	private int mSupportEngine = 0;
	private String mCurrentCategory = "";
	Papago mActivity;

	private ProgressDialog mRecogProgress = null;
	private ProgressDialog mTrainProgress = null;
	private VoiceTag mVoiceTag = null;
	private ArrayAdapter<String> mSpinAdapter;
	/**
	 * There is one adapter per category. Each is filled only the first time its category is
	 * selected, and after that it is reused as it is.
	 */
	private CommandItemAdapter[] mAdapterSet = new CommandItemAdapter[CATEGORY_COUNT];
	private CommandItemAdapter mCurrentAdapter = null;
	/**
	 * Rebuilt by every createRecognizer call. A category whose section is missing from the command
	 * file keeps a null row.
	 */
	private CommandItem[][] mCommandSet = new CommandItem[CATEGORY_COUNT][];

	// Create a RecognitionEngine object that controls the recognition process
	private int createRecognizer() {
		// Builds a recognizer from the lexicon handle, so mLexMgr must be set before this runs.
		// The single, pre and post sections are passed to CreateRecognizer in one call, and
		// central commands are added one at a time afterwards. Each command's ID is its category
		// base plus its index; for example, the third pre command gets 2002. A missing section
		// passes a null array with a count of 0. Returns 0 if mCommandIni was never loaded.
		int VSR = 0;
		if (mCommandIni != null) {
			CVCGrammarCmd[] singleCommands = null;
			CVCGrammarCmd[] preCommands = null;
			CVCGrammarCmd[] postCommands = null;

			CommandIni.Section singleSub = mCommandIni.get("SingleCommand");
			CommandIni.Section headSub = mCommandIni.get("PreCommand");
			CommandIni.Section tailSub = mCommandIni.get("PostCommand");
			CommandIni.Section centralSub = mCommandIni.get("CentralCommand");

			int singleCount = 0;
			if (singleSub != null) {
				singleCommands = new CVCGrammarCmd[singleSub.size()];
				singleCount = singleSub.size();
			}
			int headGrammarCount = 0;
			if (headSub != null) {
				preCommands = new CVCGrammarCmd[headSub.size()];
				headGrammarCount = headSub.size();
			}
			int tailGrammarCount = 0;
			if (tailSub != null) {
				postCommands = new CVCGrammarCmd[tailSub.size()];
				tailGrammarCount = tailSub.size();
			}
			if (singleCommands != null) {
				mCommandSet[CATEGORY_SINGLE] = new CommandItem[singleSub.size()];
				for (int i = 0; i < singleSub.size(); i++) {
					int cmdID = SINGLE_CMD_ID_MIN + i;
					singleCommands[i] = new CVCGrammarCmd(singleSub.get(i), cmdID);
					CommandItem item = new CommandItem(singleSub.get(i), cmdID);
					mCommandSet[CATEGORY_SINGLE][i] = item;
				}
			}
			if (preCommands != null) {
				mCommandSet[CATEGORY_PRE] = new CommandItem[headSub.size()];
				for (int j = 0; j < headSub.size(); j++) {
					int cmdID = PRE_CMD_ID_MIN + j;
					preCommands[j] = new CVCGrammarCmd(headSub.get(j), cmdID);
					CommandItem item = new CommandItem(headSub.get(j), cmdID);
					mCommandSet[CATEGORY_PRE][j] = item;
				}
			}
			if (postCommands != null) {
				mCommandSet[CATEGORY_POST] = new CommandItem[tailSub.size()];
				for (int k = 0; k < tailSub.size(); k++) {
					int cmdID = POST_CMD_ID_MIN + k;
					postCommands[k] = new CVCGrammarCmd(tailSub.get(k), cmdID);
					CommandItem item = new CommandItem(tailSub.get(k), cmdID);
					mCommandSet[CATEGORY_POST][k] = item;
				}
			}

			VSR = Vsr.CreateRecognizer(mLexMgr,
			// Single Commands
					singleCommands, singleCount,
					// Pre Commands
					preCommands, headGrammarCount,
					// Post Commands
					postCommands, tailGrammarCount, 0);

			// Central commands use a stored voice-tag model when one exists
			if (centralSub != null) {
				// A model file that cannot be read is logged, and that command is added as text
				// with no trained voice tag.
				try {
					mCommandSet[CATEGORY_CENTRAL] = new CommandItem[centralSub.size()];
					for (int i = 0; i < centralSub.size(); i++) {
						int cmdID = CENTRAL_CMD_ID_MIN + i;
						// The model file name comes from the command ID, so central command 3002
						// looks for "Central_3002.dat" in the app's private files.
						String diskPath = String.format("Central_%d.dat", cmdID);
						boolean isModelExist = false;
						try {
							// Opens the file and closes it straight away only to test whether it
							// exists; a FileNotFoundException here leaves isModelExist false.
							new DataInputStream(mActivity.openFileInput(diskPath)).close();
							isModelExist = true;
						} catch (FileNotFoundException ex) {
						}
						if (isModelExist) {
							DataInputStream input = new DataInputStream(mActivity.openFileInput(diskPath));
							try {
								// The model file holds an int count followed by that many ints,
								// and all of them are handed to AddSDCommand.
								int count = input.readInt();
								int[] model = new int[count];
								for (int j = 0; j < count; j++) {
									model[j] = input.readInt();
								}
								Vsr.AddSDCommand(VSR, centralSub.get(i), model, count, cmdID, 8);
							} catch (IOException ex) {
								Debug.e(LOG_TAG, "Fail to read model file !");
								// A read failure falls through to the plain-text AddCommandEx
								// below, so the command is still recognizable, only without a
								// voice tag.
								isModelExist = false;
							} finally {
								input.close();
							}
						}
						if (!isModelExist) {
							Vsr.AddCommandEx(VSR, centralSub.get(i), true, cmdID, 8);
						}
						CommandItem item = new CommandItem(centralSub.get(i), cmdID);
						if (isModelExist) {
							item.setTrained(true);
						}
						mCommandSet[CATEGORY_CENTRAL][i] = item;
					}
				} catch (IOException ex) {
					Debug.e(LOG_TAG, "Fail to read model file !");
				}
			}
		}
		return VSR;
	}

	// Destroy the VR engine's resource
	private void destroyRecognizer() {
		// Guarded so that a recognizer that was never created or was already destroyed is not
		// passed to DestroyRecognizer.
		if (mVSR != 0) {
			Vsr.DestroyRecognizer(mVSR);
			mVSR = 0;
		}
	}

	/**
	 * Rebuilds the same ID that createRecognizer gave the selected item; for example, central
	 * category item 3 gives 3003. An unknown category returns Integer.MAX_VALUE, the same value
	 * getResult treats as an empty result slot.
	 */
	private int getCommandID() {
		if (mCurrentCategoryIndex == CATEGORY_SINGLE) {
			return mCurrentListItemIndex + SINGLE_CMD_ID_MIN;
		} else if (mCurrentCategoryIndex == CATEGORY_PRE) {
			return mCurrentListItemIndex + PRE_CMD_ID_MIN;
		} else if (mCurrentCategoryIndex == CATEGORY_CENTRAL) {
			return mCurrentListItemIndex + CENTRAL_CMD_ID_MIN;
		} else if (mCurrentCategoryIndex == CATEGORY_POST) {
			return mCurrentListItemIndex + POST_CMD_ID_MIN;
		}
		return Integer.MAX_VALUE;
	}

	// Maps the recognition result to the VR command system flag
	private void getResult(int nFlag) {
		// Translates a recognizer completion code, nFlag, into g_SystemFlag values. Code 1 reads
		// the recognized pre, central and post parts and picks a command flag by m_nVRMode. Codes
		// 3 and 5 pick a flag from m_bCmd alone, and other codes leave the command flag untouched.
		// The command parameter flag is written in every case.
		char szPre[] = new char[128];
		char szCmd[] = new char[128];
		char szPost[] = new char[128];
		int nSizePre = 128;
		int nSizeCmd = 128;
		int nSizePost = 128;
		String strPre = "";
		String strCmd = "";
		String strPost = "";
		int[] nID = new int[3];
		int[] nSize = new int[3];
		nSize[0] = nSizePre;
		nSize[1] = nSizeCmd;
		nSize[2] = nSizePost;
		switch (nFlag) {
		case 1:
			if (mAction == ACTION_8K_VSR || mAction == ACTION_16K_VSR) {

				int[] nSizeTotal = new int[1];
				int[] nCount = new int[1];
				// This first call passes null buffers so the engine reports only the total
				// character size and the number of homonyms, which size the arrays for the second
				// call.
				Vsr.GetResultHomonym(mVSR, null, null, null, null, null, nSizeTotal, null, nCount, null, null, null, null);

				int[] nHomonymID = new int[nCount[0]];
				char[] szHomonymStr = new char[nSizeTotal[0]];
				String[] szHomonymLabel = new String[nCount[0]];

				Vsr.GetResultHomonym(mVSR, null, null, null, null, szHomonymStr, nSizeTotal, nHomonymID, nCount, null, null, null, null);

				int nStrLength = 0;
				int nStrStart = 0;
				int nHomonymIndex = 0;
				// Splits a buffer of strings, each ended by a zero char, with a double zero
				// marking the end. For example, "ab\0cd\0\0" yields label 0 "ab", then at the
				// final zero pair label 1 "cd", and then the loop stops.
				for (int i = 0; i < nSizeTotal[0]; i++) {
					if ((szHomonymStr[i] == 0 && szHomonymStr[i + 1] != 0) || (szHomonymStr[i] == 0 && szHomonymStr[i + 1] == 0)) {
						String strHomonym = String.valueOf(szHomonymStr, nStrStart, nStrLength);
						Log.d(LOG_TAG, String.format("Homonym String : %s, ID = %d", strHomonym, nHomonymID[nHomonymIndex]));
						szHomonymLabel[nHomonymIndex] = new String(strHomonym);
						if (szHomonymStr[i] == 0 && szHomonymStr[i + 1] == 0)
							break;
						nHomonymIndex++;
						nStrStart = i + 1;
						nStrLength = 0;
					} else
						nStrLength++;
				}

				// The sizes are reset to 128 because the engine writes the actual lengths back
				// into nSize.
				for (int i = 0; i < 3; i++)
					nSize[i] = 128;
				Vsr.GetResultEx(mVSR, szPre, szCmd, szPost, nSize, nID);
				// An ID of Integer.MAX_VALUE means that part of the phrase was not spoken.
				// Otherwise nSize - 1 characters are taken, leaving off the final counted slot.
				if (nID[0] == Integer.MAX_VALUE)
					strPre = "";
				else
					strPre = String.valueOf(szPre, 0, nSize[0] - 1);
				if (nID[1] == Integer.MAX_VALUE)
					strCmd = "";
				else
					strCmd = String.valueOf(szCmd, 0, nSize[1] - 1);
				if (nID[2] == Integer.MAX_VALUE)
					strPost = "";
				else
					strPost = String.valueOf(szPost, 0, nSize[2] - 1);

				// A single homonym is shown as one command string; otherwise every homonym label
				// is shown.
				if (nCount[0] == 1)
					showResult(strPre, strCmd, strPost);
				else
					showResult(strPre, szHomonymLabel, strPost);
				// The recognized command and pre-command are published to shared static fields
				// before the mode switch reads them back.
				PapagoJNI.m_wszVRRecgCMD = strCmd;
				PapagoJNI.m_wszVRRecgPreCMD = strPre;

				// Each m_nVRMode branch compares the command against its own fixed phrases and
				// writes its own flag values. A candidate ID is accepted only in modes 6, 3 and 8,
				// and each branch writes a fallback value when nothing matches.
				if (PapagoJNI.m_nVRMode == 6) {
					if (PapagoJNI.m_wszVRRecgCMD.equals("下一頁")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 27;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("上一頁")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 26;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 2;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("取消")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 19;
					} else if (nID[1] >= CFM_UID_CANDIDATE_S && nID[1] <= CFM_UID_CANDIDATE_E) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 24;
						// Stores the zero-based candidate slot, which is published below as the
						// command parameter.
						PapagoJNI.m_nSelectCount = nID[1] - CFM_UID_CANDIDATE_S;
					} else
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 7;

				} else if (PapagoJNI.m_nVRMode == 3) {

					if (PapagoJNI.m_wszVRRecgCMD.equals("取消")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 42;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 37;

					} else if (nID[1] >= CFM_UID_CANDIDATE_S && nID[1] <= CFM_UID_CANDIDATE_E) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 12;
						PapagoJNI.m_nSelectCount = nID[1] - CFM_UID_CANDIDATE_S;
					} else
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 14;
				} else if (PapagoJNI.m_nVRMode == 11) {

					if (PapagoJNI.m_wszVRRecgCMD.equals("取消")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 42;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 37;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("確定")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 39;
					} else {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 14;
					}
				} else if (PapagoJNI.m_nVRMode == 8) {

					if (PapagoJNI.m_wszVRRecgCMD.equals("下一頁")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 34;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("上一頁")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 33;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("取消")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 42;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 37;
					} else if (nID[1] >= CFM_UID_CANDIDATE_S && nID[1] <= CFM_UID_CANDIDATE_E) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 12;
						PapagoJNI.m_nSelectCount = nID[1] - CFM_UID_CANDIDATE_S;
					} else {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 14;
					}
				} else if (PapagoJNI.m_nVRMode == 9) {
					if (PapagoJNI.m_wszVRRecgCMD.equals("返回")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 32;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("確定")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 39;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("取消")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 42;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 37;
					} else
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 14;

				} else if (PapagoJNI.m_nVRMode == 10) {
					if (PapagoJNI.m_wszVRRecgCMD.equals("取消")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 42;
					} else if (PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 37;
					} else
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 14;

				} else if (PapagoJNI.m_nVRMode == 7) {
					if (PapagoJNI.m_wszVRRecgCMD.equals("返回") || PapagoJNI.m_wszVRRecgCMD.equals("確定")
							|| PapagoJNI.m_wszVRRecgCMD.equals("取消") || PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 10;
					} else
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 7;

				} else if (PapagoJNI.m_nVRMode == 2) {
					if (PapagoJNI.m_wszVRRecgCMD.equals("確定") || PapagoJNI.m_wszVRRecgCMD.equals("取消")
							|| PapagoJNI.m_wszVRRecgCMD.equals("重新輸入")) {
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 10;
					} else
						PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 7;

				} else {
					// Any mode without a branch of its own always writes the value 10.
					PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 10;
				}
			}
			break;
		case 3:
			// These two cases do not read the recognizer at all; only m_bCmd decides the flag, and
			// any m_bCmd value other than 1 or 2 gets the same value as 1.
			if (PapagoJNI.m_bCmd == 1) {
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 7;
			} else if (PapagoJNI.m_bCmd == 2) {
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 14;
			} else {
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 7;
			}
			break;
		case 5:
			if (PapagoJNI.m_bCmd == 1) {
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 8;
			} else if (PapagoJNI.m_bCmd == 2) {
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 7;
			} else {
				PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMD.ordinal()] = 8;
			}
			break;

		}

		// Runs for every nFlag. When no candidate was matched in this call, it republishes
		// whatever m_nSelectCount already held.
		PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_VR_CMDPARAM.ordinal()] = PapagoJNI.m_nSelectCount;

	}

	/**
	 * Initialize the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses only the view fields and mActivity, which Init sets. Setup of the engine and
		// commands happens in Init, not here.
		super.onCreate(savedInstanceState);

		mHandler = new ActivityHandler();
		mSelectWaveDialog = new FilesDialog(mActivity, null,
				mOKOnClick,
				null,
				"Select a wave file...", "Cancel", "OK", 20, 10, "/", false);

		mCategory.setOnItemSelectedListener(mCategoryOnItemSelected);
		mPlayTTS.setOnClickListener(mPlayTTSOnClick);
		mTrainVoiceTag.setOnClickListener(mTrainVoiceTagOnClick);
		mDelVoiceTag.setOnClickListener(mDeleteVoiceTagOnClick);
		mRecognize8KCommand.setOnClickListener(mRecognize8KCommandOnClick);
		mRecognize16KCommand.setOnClickListener(mRecognize16KCommandOnClick);
		mList.setOnItemClickListener(mListOnItemClick);
	}

	@Override
	protected void onDestroy() {
		Debug.d(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Shown as an indeterminate dialog that the user cannot cancel; mDismissProgress closes it and
	 * clears the reference.
	 */
	Runnable mShowProgress = new Runnable() {
		public void run() {
			mRecogProgress = ProgressDialog.show(mActivity, null, "Recognizing...", true, false);
		}
	};

	Runnable mShowTrainProgress = new Runnable() {
		public void run() {
			mTrainProgress = ProgressDialog.show(mActivity, null, "Training...", true, false);
		}
	};

	/**
	 * Reads the command file from the host's assets and decodes it with the "Unicode" charset,
	 * which Java treats as UTF-16. Each section name becomes one spinner entry in file order. An
	 * IOException is logged, and mCommandIni may then stay null, which makes createRecognizer
	 * return 0.
	 */
	public void readFromFile() {
		try {
			InputStream instream = mActivity.getAssets().open("Commands_0404.txt");
			mCommandIni = new CommandIni(new InputStreamReader(instream, "Unicode"));

			mSpinAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item);
			mSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (CommandIni.Section sec : mCommandIni.values()) {
				mSpinAdapter.add(sec.getName());
			}
			instream.close();
		} catch (IOException ex) {
			Debug.e(LOG_TAG, ex.toString());
		}
	}

	/**
	 * Speaks the selected command's text once through the TTS stream, using the current category
	 * and list index.
	 */
	Runnable mLoopTest = new Runnable() {
		public void run() {
			if (!TextUtils.isEmpty(mCurrentCategory)) {
				CommandIni.Section sec = mCommandIni.get(mCurrentCategory);
				String strToSpeak = sec.get(mCurrentListItemIndex);
				mPlayStream.clearItems();
				mPlayStream.addTTSAudioItem(strToSpeak, 0);
				mPlayStream.play();
			}
		}
	};

	private void ShowToast(String msgstring) {
		CharSequence text = msgstring;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(mActivity, text, duration);
		toast.show();
	}

	private void showAlert(String strMessage, int iIconID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(strMessage);
		builder.setTitle(mActivity.getLocalClassName());
		builder.setPositiveButton("OK", null);
		builder.setIcon(iIconID);
		builder.show();
	}

	/**
	 * Checks for null so that a second dismiss, or a dismiss before any show, does nothing.
	 */
	Runnable mDismissProgress = new Runnable() {
		public void run() {
			if (mRecogProgress != null) {
				mRecogProgress.dismiss();
				mRecogProgress = null;
			}
		}
	};

	Runnable mDismissTrainProgress = new Runnable() {
		public void run() {
			if (mTrainProgress != null) {
				mTrainProgress.dismiss();
				mTrainProgress = null;
			}
		}
	};

	/**
	 * Formats the three recognized parts together with the N-best list from getNBest.
	 */
	private void showResult(String strPre, String strCmd, String strPost) {
		@SuppressWarnings("unused")
		String strResult = String.format("Recognition Result :\n%s %s %s\n\nN-Best :\n%s", strPre, strCmd, strPost, getNBest());
	}

	/**
	 * Joins the homonym labels with a comma after each one, so "x" and "y" become "x,y,".
	 */
	private void showResult(String strPre, String[] szCmd, String strPost) {
		String strCmd = "";
		for (int i = 0; i < szCmd.length; i++) {
			strCmd += szCmd[i] + ",";
		}
		@SuppressWarnings("unused")
		String strResult = String.format("Recognition Result (Homonym) :\nPre-Command : \n%s\nCentral Command : \n%s\nPost Command : \n%s\n\nN-Best : \n%s", strPre, strCmd, strPost, getNBest());
	}

	/**
	 * Collects up to five N-best paths. For each index, a first call with null buffers reports the
	 * three part sizes, and a second call fills buffers of exactly those sizes. An index whose
	 * first call does not return 0 is skipped.
	 */
	private String getNBest() {
		int[] nSize = new int[3];
		int[] nID = new int[3];
		String strNBest = "";
		char[] nBest_szPre, nBest_szCmd, nBest_szPost;
		for (int nBestIndex = 0; nBestIndex < 5; nBestIndex++) {
			short mResultHomonym[] = new short[1];
			nSize[0] = 0;
			if (Vsr.GetNBestPath(mVSR, nBestIndex, mResultHomonym, null, null, null, nSize, nID) == 0) {
				nBest_szPre = new char[nSize[0]];
				nBest_szCmd = new char[nSize[1]];
				nBest_szPost = new char[nSize[2]];
				Vsr.GetNBestPath(mVSR, nBestIndex, mResultHomonym, nBest_szPre, nBest_szCmd, nBest_szPost, nSize, nID);
				strNBest += String.copyValueOf(nBest_szPre) + String.copyValueOf(nBest_szCmd) + String.copyValueOf(nBest_szPost) + "\n";
			}
		}
		return strNBest;
	}

	/**
	 * Must be called before any other public method here. The order matters: the command file is
	 * read before the recognizer is built from it, and the lexicon is created before
	 * createRecognizer uses mLexMgr. The helpers are created after mVSR because VoiceTag takes the
	 * recognizer handle.
	 */
	public void Init(Papago act) {
		mActivity = act;
		mHandler = new ActivityHandler();
		readFromFile();

		for (int i = 0; i < mAdapterSet.length; i++) {
			mAdapterSet[i] = new CommandItemAdapter(mActivity);
		}

		String strNativePath = mActivity.getApplicationInfo().nativeLibraryDir;

		String strResourcesPath = Papago.NAVI_FOLDER + "prilaren/TTSEng/";
		CBSDKTool.specifyLanguage((byte) 4, (byte) 1);
		CBSDKTool.setLibResDir(strNativePath, strResourcesPath);
		mSupportEngine = CBSDKTool.getEngineSupported();
		// The engine is set to the supported value only when it reports 204; any other reported
		// value is left as it is.
		if (mSupportEngine == 204) {
			CBSDKTool.setEngineSupported(204);
		}

		mLexMgr = Lexicon.Create();
		mVSR = createRecognizer();

		mPlayStream = new PlayStreamAudio(mActivity, mHandler);
		mRecognizer = new Recognizer(mActivity, mHandler);
		mVoiceTag = new VoiceTag(mActivity, mVSR, mHandler);

		mPlayStream.init();
		int voiceVol = Papago.m_Voice_STREAM_TYPE;
		mActivity.setVolumeControlStream(voiceVol);

	}

	/**
	 * Stops any recognition already in progress before the beep and the new start. mAction is set
	 * to 2, the same value as ACTION_16K_VSR, so getResult code 1 reads the result.
	 */
	public void RecCmd() {
		mRecognizer.stop();
		PapagoJNI.PlayBeep();
		mAction = 2;
		mRecognizer.start(mVSR, ACTION_16K_VSR, "/data/data/");
	}

	/**
	 * Reacts to host command codes. Code 10 stops recognition; 7, 17 and 19 reload the candidate
	 * phrases for the current page; 6, 8, 9, 18 and 20 remove them; and 21 restarts recognition
	 * through the host's own instance. Other codes are ignored.
	 */
	public void SendVSRCmdToProcess(int vsrcmd) {
		switch (vsrcmd) {
		case 10:
			mRecognizer.stop();
			break;
		case 7:
		case 17:
		case 19:

			// Reset VR command
			if (PapagoJNI.m_nTotalPage == PapagoJNI.m_nPage) {
				// On the last page, only the leftover items get phrases. For example, 13 items
				// over 2 total pages gives 13 - 2 × 5 = 3. Every other page gets the full five.
				AddCommandEx(PapagoJNI.m_nItemVRCount - PapagoJNI.m_nTotalPage * 5);
			} else {
				AddCommandEx(5);
			}

			break;
		case 9:
		case 8:
		case 6:
			RemoveResultSelectCommand();
			break;
		case 21:
			mActivity.mCVR.RecCmd();
			break;
		case 20:
		case 18:
			RemoveResultSelectCommand();
			break;

		}

	}

	/**
	 * Deletes every ID in the candidate range, whether or not it is present, so the method can be
	 * called at any time.
	 */
	void RemoveResultSelectCommand() {
		for (int i = CFM_UID_CANDIDATE_S; i <= CFM_UID_CANDIDATE_E; i++) {
			Vsr.DelCommandByIDEx(mVSR, i, 1);
		}
	}

	/**
	 * Replaces the candidate phrases with nCount slots. Each slot registers five spoken variants
	 * under the same ID, so 3 slots add 15 phrases under IDs 100001 to 100003. nCount must be at
	 * most 5 because MapString has five entries. Zero or a negative count only clears the old
	 * phrases.
	 */
	void AddCommandEx(int nCount) {
		int i = 0;
		String[] MapString = { "一", "二", "三", "四", "五" };

		RemoveResultSelectCommand();
		for (i = 0; i < nCount; i++) {

			String strResult = "第" + MapString[i];
			Vsr.AddCommandEx(mVSR, strResult, true, CFM_UID_CANDIDATE_S + i, 1);

			strResult = "第" + MapString[i] + "筆";
			Vsr.AddCommandEx(mVSR, strResult, true, CFM_UID_CANDIDATE_S + i, 1);
			strResult = "第" + MapString[i] + "個";
			Vsr.AddCommandEx(mVSR, strResult, true, CFM_UID_CANDIDATE_S + i, 1);
			strResult = MapString[i] + "號";
			Vsr.AddCommandEx(mVSR, strResult, true, CFM_UID_CANDIDATE_S + i, 1);

			strResult = MapString[i];
			Vsr.AddCommandEx(mVSR, strResult, true, CFM_UID_CANDIDATE_S + i, 1);
		}

	}

	/**
	 * Passes straight to the player; it needs Init to have created mPlayStream.
	 */
	public void ResetVolume() {
		mPlayStream.ResetVolume();
	}

	/**
	 * Appends the text to the ring buffer at TTS_AddNum and wraps the index to 0 at TTS_MaxNum.
	 * Playback starts here only when TTS_Start marks the queue idle. Otherwise the text waits
	 * until the handler's playback-finished message reaches its slot. Empty text is ignored, and
	 * so is all text while the host is suspended.
	 */
	public void playPrilarenTTS(String text) {

		if (mPlayStream != null && text.length() > 0 && !Papago.bsuspend) {
			PapagoJNI.TTS_String[PapagoJNI.TTS_AddNum++] = text;
			if (PapagoJNI.TTS_AddNum == PapagoJNI.TTS_MaxNum)
				PapagoJNI.TTS_AddNum = 0;
			if (PapagoJNI.TTS_Start) {
				PapagoJNI.SandBrodCastMessageJNI(true, -1);
				PapagoJNI.TTS_Start = false;
				mPlayStream.stop(0);
				mPlayStream.clearItems();
				mPlayStream.addTTSAudioItem(text, 0);
				mPlayStream.play();

			}
		}
	}

	public void CleanTTSQueueList() {
		// AddNum at 0 with PlayNum at MaxNum - 1 is the wrapped form of "PlayNum directly behind
		// AddNum". The absolute-difference test below would not detect it, so it is checked first.
		if (PapagoJNI.TTS_AddNum == 0 && PapagoJNI.TTS_PlayNum == (PapagoJNI.TTS_MaxNum - 1))
			return;

		// Moves PlayNum to the slot just before AddNum, which drops all waiting items. For
		// example, with AddNum 6 and PlayNum 2, PlayNum becomes 5, and the next playback-finished
		// message finds the queue empty.
		if (Math.abs((PapagoJNI.TTS_AddNum - PapagoJNI.TTS_PlayNum)) > 1) {
			if (PapagoJNI.TTS_AddNum == 0)
				PapagoJNI.TTS_PlayNum = PapagoJNI.TTS_MaxNum - 1;
			else
				PapagoJNI.TTS_PlayNum = PapagoJNI.TTS_AddNum - 1;
		}

	}

	/**
	 * Stops the current clip without touching the queue indexes.
	 */
	public void stopplayPrilarenTTS() {
		mPlayStream.stop(0);
	}

	/**
	 * Frees the lexicon, then the recognizer, then the player. Every handle is checked before use,
	 * so calling Release more than once does not free anything twice.
	 */
	public void Release() {
		if (mLexMgr != 0) {
			Lexicon.Destroy(mLexMgr);
			mLexMgr = 0;
		}
		destroyRecognizer();

		if (null != mPlayStream) {
			mPlayStream.release();
		}

	}

	public static volatile int mLoop = 0;

	// Plays the trained voice tag if one exists, otherwise speaks the command with TTS
	View.OnClickListener mPlayTTSOnClick = new View.OnClickListener() {
		// Needs a category and item selected. If the item is trained and its WAV file exists, the
		// file is played synchronously, polling every 50 ms, so onClick returns only after
		// playback ends. The volume is set unless M_jstrPID equals the listed ID, and the player
		// is always reset and released. An untrained item is spoken by TTS instead.
		public void onClick(View v) {
			if (!TextUtils.isEmpty(mCurrentCategory)) {
				boolean modelExist = mCommandSet[mCurrentCategoryIndex][mCurrentListItemIndex].isTrained();
				int commandId = mCommandSet[mCurrentCategoryIndex][mCurrentListItemIndex].getID();
				mLoop = 1;
				if (modelExist) {
					String path = mVoiceTag.getFileName(commandId, mCurrentCategoryIndex);
					File file = mActivity.getFileStreamPath(path + ".wav");
					if (file.exists()) {
						MediaPlayer mp = new MediaPlayer();
						try {
							mp.setAudioStreamType(Papago.m_Voice_STREAM_TYPE);
							mp.setDataSource(file.getAbsolutePath());
							mp.prepare();
							if (Papago.M_jstrPID != null && !Papago.M_jstrPID.equals("SPHOM003"))
								mp.setVolume(PapagoJNI.mActivity.m_NowVolume, PapagoJNI.mActivity.m_NowVolume);
							mp.start();
							while (mp.isPlaying()) {
								Thread.sleep(50);
							}
						} catch (Exception ex) {
							Debug.e(LOG_TAG, "Fail to play trained wav file !");
						} finally {
							mp.reset();
							mp.release();
						}
					}
				} else {
					CommandIni.Section sec = mCommandIni.get(mCurrentCategory);
					String strToSpeak = sec.get(mCurrentListItemIndex);
					mPlayStream.clearItems();
					mPlayStream.addTTSAudioItem(strToSpeak, 0);
					mPlayStream.play();
				}
			}
		}
	};

	// Demonstrate how to train a Voice Tag
	View.OnClickListener mTrainVoiceTagOnClick = new View.OnClickListener() {
		// Only records the training action and opens the file dialog; the actual training happens
		// in mOKOnClick once a file is chosen.
		public void onClick(View v) {
			if (TextUtils.isEmpty(mCurrentCategory))
				return;
			final int itemIndex = mCurrentListItemIndex;
			if (itemIndex < 0)
				return;

			mAction = ACTION_TRAIN;
			mSelectWaveDialog.show();
		}
	};

	// Demonstrate how to delete a Voice Tag
	View.OnClickListener mDeleteVoiceTagOnClick = new View.OnClickListener() {
		// Deletes the stored tag for the selected item and clears its trained mark. It then
		// rebuilds the recognizer so that createRecognizer re-reads the model files. VoiceTag is
		// recreated because it holds the old recognizer handle.
		public void onClick(View v) {
			int itemId = getCommandID();
			mVoiceTag.delete(itemId, mCurrentCategoryIndex);
			mCurrentAdapter.setTrained(mCurrentListItemIndex, false);

			// Re-create the VR engine for reload the voicetag model file
			destroyRecognizer();
			mVSR = createRecognizer();
			// Re-create VoiceTag object
			mVoiceTag = new VoiceTag(mActivity, mVSR, mHandler);
		}
	};

	// Start recognition in 8 kHz mode
	View.OnClickListener mRecognize8KCommandOnClick = new View.OnClickListener() {
		// The Recognizer receives the same fixed path argument used by RecCmd, unlike the file
		// dialog, which passes the chosen wave file.
		public void onClick(View v) {
			mAction = ACTION_8K_VSR;
			mRecognizer.start(mVSR, mAction, "/data/data/");
		}
	};

	// Start recognition in 16 kHz mode
	View.OnClickListener mRecognize16KCommandOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			mAction = ACTION_16K_VSR;
			mRecognizer.start(mVSR, mAction, "/data/data/");
		}
	};

	// Process the command after the user pressed "OK" button in the FilesDialog
	DialogInterface.OnClickListener mOKOnClick = new DialogInterface.OnClickListener() {
		// Dispatches on mAction, which is set by whichever button opened the dialog. Training
		// switches the engine off its 16 kHz model and builds a tag from the selected command's
		// text, its ID and the chosen file. A NullPointerException is logged instead of being
		// thrown.
		public void onClick(DialogInterface dialog, int which) {
			try {
				String waveFile = mSelectWaveDialog.getSelectedFilePath(false);
				Log.d(LOG_TAG, String.format("Wave File Path = %s", waveFile));
				if (mAction == ACTION_8K_VSR) {
					mRecognizer.start(mVSR, mAction, waveFile);
				} else if (mAction == ACTION_16K_VSR) {
					mRecognizer.start(mVSR, mAction, waveFile);
				} else if (mAction == ACTION_TRAIN) {
					Vsr.SetVsrUse16kModel(false);
					CommandIni.Section sec = mCommandIni.get(mCurrentCategory);
					String text = sec.get(mCurrentListItemIndex);
					int itemId = getCommandID();
					mVoiceTag.build(text, itemId, mCurrentCategoryIndex, waveFile);
				}
			} catch (NullPointerException ex) {
				Debug.e(LOG_TAG, ex.toString());
			}
		}
	};

	// Demonstrate how to show all commands in the active grammar
	AdapterView.OnItemSelectedListener mCategoryOnItemSelected = new AdapterView.OnItemSelectedListener() {
		// Uses the spinner position as the category index. Only the central category enables the
		// voice-tag train and delete buttons, and the list selection resets to item 0. The
		// category's adapter is filled from mCommandSet only while it is empty, so later
		// selections reuse the items already in it.
		public void onItemSelected(AdapterView parent, View v, int position, long id) {
			mCurrentCategoryIndex = position;

			String category = (String) mCategory.getItemAtPosition(mCurrentCategoryIndex);
			mCurrentListItemIndex = 0;
			if (mCurrentCategoryIndex == CATEGORY_CENTRAL) {
				mTrainVoiceTag.setEnabled(true);
				mDelVoiceTag.setEnabled(true);
			} else {
				mTrainVoiceTag.setEnabled(false);
				mDelVoiceTag.setEnabled(false);
			}
			if (category != null) {
				mCurrentAdapter = mAdapterSet[position];
				mCurrentCategory = category;
				CommandIni.Section sec = mCommandIni.get(category);
				if (mCurrentAdapter.getCount() == 0) {
					for (int i = 0; i < sec.size(); i++) {
						mCurrentAdapter.addItem(mCommandSet[mCurrentCategoryIndex][i]);
					}
				}
				mList.setAdapter(mCurrentAdapter);
			}
		}

		public void onNothingSelected(AdapterView parent) {
			mAction = ACTION_NONE;
		}
	};

	AdapterView.OnItemClickListener mListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Records the tapped row; the play, train and delete actions all read this index.
			mCurrentListItemIndex = position;
		}
	};

	// Handles recognizer, training and TTS playback messages
	private final class ActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 33 sets the in-recording flag, 34 forwards arg1 to getResult, and 49 and 50
			// show and hide the training dialog. On message 50, an arg1 of 1 marks the selected
			// item as trained. Message 18 ends a TTS clip, message 2 is ignored, and any other
			// message goes to the default Handler.
			switch (msg.what) {

			case 33: {
				PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_VR_InRecording.ordinal(), 1);
			}
				break;
			case 34: {
				getResult(msg.arg1);
			}
				break;
			case 49:
				post(mShowTrainProgress);
				break;
			case 50: {
				post(mDismissTrainProgress);
				if (msg.arg1 == 1) {
					mCurrentAdapter.setTrained(mCurrentListItemIndex, true);
				}
			}
				break;

			case 18: {

				mPlayStream.stop(0);
				// The read index advances with the same wrap as the writer. When it catches up
				// with TTS_AddNum the queue is empty, and TTS_Start marks it idle for the next
				// playPrilarenTTS call.
				PapagoJNI.TTS_PlayNum++;
				if (PapagoJNI.TTS_PlayNum == PapagoJNI.TTS_MaxNum)
					PapagoJNI.TTS_PlayNum = 0;

				if (PapagoJNI.TTS_PlayNum == PapagoJNI.TTS_AddNum) {
					PapagoJNI.TTS_Start = true;
					PapagoJNI.SandBrodCastMessageJNI(false, -1);
				} else {
					if (null != mPlayStream) {
						mPlayStream.clearItems();
						mPlayStream.addTTSAudioItem(PapagoJNI.TTS_String[PapagoJNI.TTS_PlayNum], 0);
						mPlayStream.play();
					}
				}

				// The ready flag is set after every clip finishes, whether or not another clip
				// starts.
				PapagoJNI.jniSetSystemFlag(S1Def.SYSFLAG.EM_SYSFLAG_VR_Ready.ordinal(), 1);
			}
				break;
			case 2:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
}
