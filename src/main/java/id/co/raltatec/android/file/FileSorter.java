package id.co.raltatec.android.file;

import java.io.File;
import java.util.Comparator;

/**
 * File orderings for NFileUtils.FilterFiles. The int argument is the direction: 1 ascending,
 * 2 descending.
 */
public class FileSorter {

	private FileSorter() {
	}

	/**
	 * Orders by the rotation index, the number after the last '.' of the name (a name without one
	 * counts as -1). With 2, the highest index comes first.
	 */
	public static Comparator<File> BasedOnRotationIndex(final int aOrder) {
		return new Comparator<File>() {
			@Override
			public int compare(File aLhs, File aRhs) {
				int result = compareLong(rotationIndex(aLhs), rotationIndex(aRhs));
				return aOrder == 2 ? -result : result;
			}
		};
	}

	/**
	 * Orders by last modification time, equal times by rotation index. With 1, the oldest comes
	 * first.
	 */
	public static Comparator<File> BasedOnLastModifiedTime(final int aOrder) {
		return new Comparator<File>() {
			@Override
			public int compare(File aLhs, File aRhs) {
				int result = compareLong(aLhs.lastModified(), aRhs.lastModified());
				if (result == 0) result = compareLong(rotationIndex(aLhs), rotationIndex(aRhs));
				return aOrder == 2 ? -result : result;
			}
		};
	}

	private static long rotationIndex(File aFile) {
		String name = aFile.getName();
		try {
			return Long.parseLong(name.substring(name.lastIndexOf('.') + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int compareLong(long aLhs, long aRhs) {
		return aLhs < aRhs ? -1 : (aLhs == aRhs ? 0 : 1);
	}
}
