/*
 * Exercises the file helpers under the app's cache directory. It covers line-based text reads and
 * writes, copying, reading a binary file's info trailer, recursive copy, move and delete of
 * folders, and unzipping with progress notices. It also covers folder lookup by free space and
 * HelperUtil's conversions between engine integers and decimal strings.
 */
package tw.com.velrenia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.pelnevan.FileIOLib.FileUtility;
import com.pelnevan.FileIOLib.FindFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tw.com.velrenia.util.HelperUtil;
import tw.com.velrenia.util.Unzipper;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

	@Test
	public void writesCopiesMovesAndDeletes() throws Exception {
		String a = new File(dir, "a.txt").getPath(), b = new File(dir, "b.txt").getPath();
		assertTrue(FileUtility.WriteDataToFile("one\ntwo\n", a));
		FileUtility.copy(b, a); // to b, from a
		// ReadDataFromFile joins lines with CRLF and keeps no trailing line break, so "one\ntwo\n"
		// reads back as "one\r\ntwo". A missing file reads as an empty string.
		assertEquals("one\r\ntwo", FileUtility.ReadDataFromFile(b));
		assertEquals("", FileUtility.ReadDataFromFile(new File(dir, "none").getPath()));

		// a file that ends with its info trailer: width, model, major, minor, then ~width (little-endian)
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[10]);
		// DataOutputStream writes big-endian, so each value is byte-reversed to lay down the
		// little-endian trailer after ten zero bytes of content.
		for (int v : new int[] { 20, 7, 2, 5, ~20 })
			out.writeInt(Integer.reverseBytes(v));
		File map = new File(dir, "map.dat");
		Files.write(map.toPath(), bytes.toByteArray());
		// The constructor takes model, major and minor from the trailer at the end of the file.
		FileUtility info = new FileUtility(map.getPath());
		assertEquals("7.2.5", info.model + "." + info.major + "." + info.minor);

		File tree = new File(dir, "tree/sub");
		tree.mkdirs();
		FileUtility.WriteDataToFile("x", new File(tree, "f").getPath());
		AnyFileUtils.copyDir(new File(dir, "tree"), new File(dir, "copy"));
		assertEquals("x", FileUtility.ReadDataFromFile(new File(dir, "copy/sub/f").getPath()));
		// moveDir leaves no source folder behind, and delete removes a non-empty tree and returns
		// true.
		AnyFileUtils.moveDir(new File(dir, "copy"), new File(dir, "moved"));
		assertFalse(new File(dir, "copy").exists());
		assertTrue(new File(dir, "moved/sub/f").isFile());
		assertTrue(AnyFileUtils.delete(new File(dir, "moved")));
		assertFalse(new File(dir, "moved").exists());
	}

	@Test
	public void unzipsUnderItsRootAndTellsTheObserver() throws Exception {
		File zip = zip("ok.zip", "Maps/", "Maps/a.bin");
		File dest = new File(dir, "out");
		Unzipper u = new Unzipper(zip.getPath(), dest.getPath());
		// With a notice every 8192 bytes, the 20000-byte entry gives notices at 8192 and 16384 and
		// a last one at 20000, as the list below checks.
		u.setSizeEveryNotify(8192);
		List<Long> told = new ArrayList<>();
		u.addObserver((o, arg) -> told.add(((Unzipper) o).getCurrentSize()));
		assertEquals(2, u.getNumEntries());
		// unzip returns the name of the root directory entry.
		assertEquals("Maps/", u.unzip());
		assertEquals(20000, new File(dest, "Maps/a.bin").length());
		assertEquals(List.of(8192L, 16384L, 20000L), told);
		assertTrue(u.isFinish());
		assertThrows(IllegalArgumentException.class, () -> u.setSizeEveryNotify(100));
		Unzipper evil = new Unzipper(zip("evil.zip", "Maps/", "../evil.bin").getPath(), dest.getPath());
		// An entry whose name climbs out of the destination with .. must make unzip fail with
		// IOException and leave nothing outside dest.
		assertThrows(IOException.class, evil::unzip);
		assertFalse(new File(dir, "evil.bin").exists());
	}

	@Test
	public void findsFoldersWithEnoughSpaceInTheAppsStorage() {
		Context ctx = RuntimeEnvironment.getApplication();
		String files = ctx.getExternalFilesDir(null).getPath();
		ShadowStatFs.registerStats(files, 100, 50, 50); // 50 blocks of 4096 bytes free
		assertEquals(files, GetFreeSpace.getPath_with_EnoughSpace(1, ctx));
		new File(files, "NaviOBU").mkdirs();
		// getFullPath resolves the folder name under the external files folder once that folder
		// exists there.
		assertEquals(files + "/NaviOBU", GetFolder.getFullPath("NaviOBU", null, ctx));
		assertTrue(GetFolder.CheckWirteable(files));
		assertFalse(GetFolder.CheckWirteable(""));
		new File(Environment.getExternalStorageDirectory(), "NaviOBU").mkdirs();
		// With NaviOBU made under the external storage root, GetSDCardPath returns
		// FindFile.external_storage.
		assertEquals(FindFile.external_storage, FindFile.GetSDCardPath("/NaviOBU"));
	}

	@Test
	public void helperUtilConvertsEnginePointsAndDistances() {
		// Engine points are integers in millionths of a degree: 121500000 / 1,000,000 gives
		// "121.500000", with six decimals and the first value first.
		assertArrayEquals(new String[] { "121.500000", "25.000000" }, HelperUtil.EnginePointToString(121500000, 25000000));
		assertArrayEquals(new String[] { "0", "0" }, HelperUtil.EnginePointToString(12, 25)); // too few digits
		assertArrayEquals(new int[] { 121500000, 25033000 }, HelperUtil.iPOIPointToEnginePointString("121.5", "25.033"));
		// One coordinate that is not a number makes both results 0, even though "25.0" alone would
		// parse.
		assertArrayEquals(new int[] { 0, 0 }, HelperUtil.iPOIPointToEnginePointString("east", "25.0"));
		// 2340 m shows as 2.3km, while exactly 1000 m stays 1000m.
		assertEquals("2.3km 1000m", HelperUtil.GetDistanceString(2340) + " " + HelperUtil.GetDistanceString(1000));
		// countDigits counts digit characters, not runs: "a1b22" has 1 + 2 = 3.
		assertEquals(3, HelperUtil.countDigits("a1b22"));
	}

	/**
	 * Builds a two-entry zip: a directory entry for root, then one entry of 20000 zero bytes.
	 * putNextEntry closes the previous entry, and try-with-resources finishes the archive.
	 */
	private File zip(String name, String root, String entry) throws IOException {
		File f = new File(dir, name);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry(root));
			z.putNextEntry(new ZipEntry(entry));
			z.write(new byte[20000]);
		}
		return f;
	}
}
