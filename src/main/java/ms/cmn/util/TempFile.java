/*
 * Creates a new directory in the system temporary folder when constructed and, as a File that is
 * also AutoCloseable, removes it through CmnUtil.deleteFileFolder on close.
 */
package ms.cmn.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import com.telrito.ms.tool.CmnUtil;

/**
 * A new temporary folder, deleted with all it holds on close.
 */
public class TempFile extends File implements AutoCloseable {
	private static final long serialVersionUID = 4770935418735146364L;

	public TempFile(String prefix) {
		super(createDir(prefix));
	}

	/**
	 * Static because it runs inside the super(...) call before the object exists; a try cannot
	 * wrap that call, so the checked IOException is rethrown unchecked here.
	 */
	private static String createDir(String prefix) {
		try {
			return Files.createTempDirectory(prefix).toFile().getAbsolutePath();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
		CmnUtil.deleteFileFolder(this);
	}
}
