/**
 * A packed archive of files that FGFileSystem searches before its own store and the jar. This
 * build ships no archive, so nothing adds a reader.
 */
abstract class FGPakReader
{
	/** The file's contents, or null if the archive does not hold it. */
	public abstract FGData getFile(String fileName);

	/** The file's length, or -1 if the archive does not hold it. */
	public abstract int getFileLength(String fileName);
}
