/*
 * Checks that StringXORer's XOR coding undoes itself for byte arrays, coordinates and files, in
 * both the com.pelnevan.M7 class and the com.ixretix.stt2navi copy, and checks the form of
 * conver2HexStr's output.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StringXORerTest {
	@Test
	public void xorRunsBothWaysOnGivenData() throws Exception {
		byte[] data = "lon 121.5".getBytes("UTF-8");
		// Coded bytes read as a string no longer match the text.
		assertNotEquals("lon 121.5", StringXORer.bytes2String(StringXORer.encrypt(data)));
		assertArrayEquals(data, StringXORer.encrypt(StringXORer.encrypt(data)));
		assertArrayEquals(data, StringXORer.encrypt2(StringXORer.encrypt2(data)));
		assertEquals(121.5, StringXORer.decryptXY(StringXORer.getEncryptXY(121.5)), 0);
		// A string that does not parse decodes to 0.
		assertEquals(0, StringXORer.decryptXY("not a number"), 0);
		// Each byte becomes its unsigned binary digits with no leading zeros, joined by commas: 5
		// gives "101" and -1 gives "11111111".
		assertEquals("101,11111111", StringXORer.conver2HexStr(new byte[] { 5, -1 }));

		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File plain = new File(dir, "plain"), coded = new File(dir, "coded"), back = new File(dir, "back");
		Files.write(plain.toPath(), new byte[300]);
		byte[] key = { 1, 2, 3 };
		StringXORer.encryptFile(plain, coded, key);
		// With zero input, the coded bytes asserted are key[i] ^ i (1 ^ 0, and 3 ^ 2), so a byte's
		// position goes into the coding as well as the key.
		assertEquals(1 ^ 0, Files.readAllBytes(coded.toPath())[0]);
		assertEquals(3 ^ 2, Files.readAllBytes(coded.toPath())[2]);
		StringXORer.encryptFile(coded, back, key);
		// Coding the coded file with the same key gives back the 300 zero bytes.
		assertArrayEquals(new byte[300], Files.readAllBytes(back.toPath()));

		// the stt2navi copy: the same XOR with its own key, and the same file coding
		assertArrayEquals(data, com.ixretix.stt2navi.StringXORer.encrypt(com.ixretix.stt2navi.StringXORer.encrypt(data)));
		com.ixretix.stt2navi.StringXORer.encryptFile(plain, coded, key);
		assertEquals(2 ^ 1, Files.readAllBytes(coded.toPath())[1]);
		assertEquals(121.5, com.ixretix.stt2navi.StringXORer.decryptXY(
				com.ixretix.stt2navi.StringXORer.getEncryptXY(121.5)), 0);
	}
}
