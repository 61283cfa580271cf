package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Rotates a file: moves it aside under a rotated name and drops the rotated files beyond the
 * rotator's maximum.
 */
public interface IFileRotator {

	TError rotate(String aFilename);
}
