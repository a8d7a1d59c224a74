/*
 * Static helpers for files and streams: a MIME-to-extension lookup, a serialization deep copy, and
 * copying, moving, writing and deleting files. Writes go through writeStreamToFile or
 * writeBytesToFile, which delete the destination, create its parent directories and write through
 * a buffered stream. copyFile and replaceFile feed writeStreamToFile, and saveBytes feeds
 * writeBytesToFile. copyStream is the chunk loop shared by writeStreamToFile and readBytes.
 * wipeDirectory and deleteDirectory recurse into each other, and moveFile relies on them. The
 * low-level writers throw IOException, while the wrappers catch failures and log them through
 * Logger.
 */
package com.sap.sports.mobile.android.util;

import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class StreamUtil {

  // maps MIME types to file extensions
  public static final Map MIME_EXTENSIONS = new HashMap<String, String>() {
     {
        // Filled once by the initializer block of an anonymous HashMap subclass; because the map
        // is declared as a raw Map, appendExtension has to cast lookups to String.
        put("application/coreldraw", "cdr");
        put("application/epub+zip", "epub");
        put("application/font-sfnt", "ttf");
        put("application/font-woff", "woff");
        put("application/gpx+xml", "gpx");
        put("application/gzip", "gz");
        put("application/illustrator", "ai");
        put("application/internet-shortcut", "url");
        put("application/java", "class");
        put("application/javascript", "js");
        put("application/json", "json");
        put("application/msaccess", "accdb");
        put("application/msonenote", "one");
        put("application/msword", "doc");
        put("application/pdf", "pdf");
        put("application/postscript", "ps");
        put("application/rss+xml", "rss");
        put("application/rtf", "rtf");
        put("application/sgf", "sgf");
        put("application/vnd.android.package-archive", "apk");
        put("application/vnd.garmin.tcx+xml", "tcx");
        put("application/vnd.google-earth.kml+xml", "kml");
        put("application/vnd.google-earth.kmz", "kmz");
        put("application/vnd.lotus-wordpro", "lwp");
        put("application/vnd.ms-access", "mdb");
        put("application/vnd.ms-excel", "xls");
        put("application/vnd.ms-excel.addin.macroEnabled.12", "xlam");
        put("application/vnd.ms-excel.sheet.binary.macroEnabled.12", "xlsb");
        put("application/vnd.ms-excel.sheet.macroEnabled.12", "xlsm");
        put("application/vnd.ms-excel.template.macroEnabled.12", "xltm");
        put("application/vnd.ms-fontobject", "eot");
        put("application/vnd.ms-powerpoint", "ppt");
        put("application/vnd.ms-powerpoint.addin.macroEnabled.12", "ppam");
        put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", "pptm");
        put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", "ppsm");
        put("application/vnd.ms-powerpoint.template.macroEnabled.12", "potm");
        put("application/vnd.ms-visio.drawing", "vsdx");
        put("application/vnd.ms-visio.drawing.macroEnabled.12", "vsdm");
        put("application/vnd.ms-visio.stencil", "vssx");
        put("application/vnd.ms-visio.stencil.macroEnabled.12", "vssm");
        put("application/vnd.ms-visio.template", "vstx");
        put("application/vnd.ms-visio.template.macroEnabled.12", "vstm");
        put("application/vnd.ms-word.document.macroEnabled.12", "docm");
        put("application/vnd.oasis.opendocument.formula", "odf");
        put("application/vnd.oasis.opendocument.graphics", "odg");
        put("application/vnd.oasis.opendocument.presentation", "odp");
        put("application/vnd.oasis.opendocument.spreadsheet", "ods");
        put("application/vnd.oasis.opendocument.text", "odt");
        put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
        put("application/vnd.openxmlformats-officedocument.presentationml.template", "potx");
        put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
        put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        put("application/vnd.visio", "vsd");
        put("application/vnd.wordperfect", "wpd");
        put("application/x-7z-compressed", "7z");
        put("application/x-bin", "bin");
        put("application/x-blender", "blend");
        put("application/x-bzip2", "bz2");
        put("application/x-cbr", "cbr");
        // Both application/gzip and application/x-compressed map to gz, so an extension does not
        // identify a single type.
        put("application/x-compressed", "gz");
        put("application/x-deb", "deb");
        put("application/x-fictionbook+xml", "fb2");
        put("application/x-font", "pfb");
        put("application/x-gimp", "xcf");
        put("application/x-iwork-keynote-sffkey", "key");
        put("application/x-iwork-numbers-sffnumbers", "numbers");
        put("application/x-iwork-pages-sffpages", "pages");
        put("application/x-krita", "kra");
        put("application/x-love-game", "love");
        put("application/x-mobipocket-ebook", "mobi");
        put("application/x-ms-dos-executable", "exe");
        put("application/x-msdos-program", "bat");
        put("application/x-msi", "msi");
        put("application/x-perl", "pl");
        put("application/x-photoshop", "psd");
        put("application/x-php", "php");
        put("application/x-rar-compressed", "rar");
        put("application/x-shockwave-flash", "swf");
        put("application/x-tar", "tar");
        put("application/x-tex", "tex");
        put("application/xml", "xml");
        put("application/yaml", "yaml");
        put("application/zip", "zip");
        put("audio/flac", "flac");
        put("audio/m4b", "m4b");
        put("audio/mp4", "m4a");
        put("audio/mpeg", "mp3");
        put("audio/mpegurl", "m3u");
        put("audio/ogg", "ogg");
        put("audio/wav", "wav");
        put("audio/x-scpls", "pls");
        put("image/bmp", "bmp");
        put("image/bpg", "bpg");
        put("image/gif", "gif");
        put("image/heic", "heic");
        put("image/heif", "heif");
        put("image/jp2", "jp2");
        put("image/jpeg", "jpg");
        put("image/png", "png");
        put("image/svg+xml", "svg");
        put("image/tiff", "tif");
        put("image/x-dcraw", "dng");
        put("text/calendar", "ical");
        put("text/css", "css");
        put("text/csv", "csv");
        put("text/html", "html");
        put("text/impress", "impress");
        put("text/markdown", "md");
        put("text/plain", "txt");
        put("text/reveal", "reveal");
        put("text/vcard", "vcf");
        put("text/x-c", "c");
        put("text/x-c++src", "cpp");
        put("text/x-h", "h");
        put("text/x-java-source", "java");
        put("text/x-ldif", "ldif");
        put("text/x-matlab", "m");
        put("text/x-python", "py");
        put("text/x-shellscript", "sh");
        put("video/3gpp", "3gp");
        // Keys match case-sensitively, so video/MP2T gives mts while video/mp2t below gives m2t.
        put("video/MP2T", "mts");
        put("video/dv", "dv");
        put("video/dvd", "vob");
        put("video/mp2t", "m2t");
        put("video/mp4", "mp4");
        put("video/mpeg", "mpg");
        put("video/ogg", "ogv");
        put("video/quicktime", "mov");
        put("video/webm", "webm");
        put("video/x-flv", "flv");
        put("video/x-matroska", "mkv");
        put("video/x-ms-wmv", "wmv");
        put("video/x-msvideo", "avi");
     }
  };

	/**
	 * Copies by writing the object graph into an in-memory byte array with Java serialization and
	 * reading it back. Transient fields come back as defaults, so a copied Error has null account
	 * fields until init is called.
	 */
	public static Object deepCopy(Serializable object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (Exception e) {
			// Any failure, such as a NotSerializableException from a nested field or a class
			// missing on read, gives null, the same result as a null input.
			return null;
		}
	}

	/**
	 * Closes a possibly null resource and discards any exception that close throws.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true only when the copy finishes without an exception; a null destination returns
	 * false without opening the source. writeStreamToFile removes any existing destination first.
	 */
	public static boolean copyFile(File source, File destination) {
		boolean result = false;
		if (destination != null) {
			try {
				FileInputStream inputStream = new FileInputStream(source);
				writeStreamToFile(destination, inputStream);
				inputStream.close();
				if (Logger.isDebugEnabled()) {
					String sourcePath = source.getAbsolutePath();
					String destinationPath = destination.getAbsolutePath();
					Logger.debug(StreamUtil.class, "did copy file "+sourcePath+" to "+destinationPath);
				}
				result = true;
			} catch (Exception e) {
				String sourcePath = source.getAbsolutePath();
				String destinationPath = destination.getAbsolutePath();
				Logger.exception(StreamUtil.class, "cannot copy file "+sourcePath+" to "+destinationPath, e);
			}
		}
		return result;
	}

  /**
   * Looks the content type up in MIME_EXTENSIONS: appendExtension("/tmp/photo", "image/jpeg")
   * returns "/tmp/photo.jpg", and an unknown or null type returns the path unchanged. It does not
   * check whether the path already has an extension.
   */
  public static String appendExtension(String filePath, String contentType) {
    String extension = (String) MIME_EXTENSIONS.get(contentType);
    if (extension == null) {
      return filePath;
    }
    return filePath + "." + extension;
  }

  /**
   * Returns true when the source does not exist, treating that as nothing to move. An existing
   * destination is cleared and deleted first because renameTo does not reliably replace it; a
   * plain-file destination passes wipeDirectory, which returns true for non-directories.
   */
  public static boolean moveFile(File source, File destination) {
		if (source.exists()) {
			String sourcePath = source.getAbsolutePath();
			String destinationPath = destination.getAbsolutePath();
			Logger.info(StreamUtil.class, "Attempting to move " + sourcePath + " to " + destinationPath);
			if (destination.exists()) {
				if (!wipeDirectory(destination)) {
					Logger.error(StreamUtil.class, "Cannot wipe " + destination.getAbsolutePath());
					return false;
				}
				if (!destination.delete()) {
					Logger.error(StreamUtil.class, "Cannot delete " + destination.getAbsolutePath());
					return false;
				}
			}
			// Unlike replaceFile there is no copy fallback, so a rename that fails, for example
			// across file systems, returns false after any old destination has already been
			// removed.
			if (!source.renameTo(destination)) {
				Logger.error(StreamUtil.class, "Cannot rename " + source.getAbsolutePath() + " to " + destination.getAbsolutePath());
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves source onto destination, trying renameTo first and falling back to copy then delete.
	 * It returns nothing, so the result is visible only in the files and the log. A missing source
	 * leaves destination untouched.
	 */
	public static void replaceFile(File source, File destination) {
		if (source.exists()) {
			if (destination.exists()) {
				// just delete existing file in order to ensure that destination can
				// be replaced by source
				destination.delete();
			}
			// ensure that parent directory for destination exists
			String parent = destination.getParent();
			if (parent != null) {
				new File(parent).mkdirs();
			} else {
				// Any existing destination has already been deleted at this point, and the source
				// stays where it is.
				return;
			}

			// try to rename the source into the destination
			if (source.renameTo(destination) && destination.exists()) {
				if (Logger.isDebugEnabled()) {
					String sourcePath = source.getAbsolutePath();
					String destinationPath = destination.getAbsolutePath();
					long bytes = destination.length();
					Logger.debug(StreamUtil.class, "did move file " + sourcePath + " to " + destinationPath + " with " + bytes + " bytes");
				}
			} else {
				// copy and delete if moving is not an option
				String sourcePath = source.getAbsolutePath();
				String destinationPath = destination.getAbsolutePath();
				Logger.info(StreamUtil.class, "cannot move file " + sourcePath + " to " + destinationPath);
				try {
					FileInputStream inputStream = new FileInputStream(source);
					writeStreamToFile(destination, inputStream);
					inputStream.close();
					if (Logger.isDebugEnabled()) {
						sourcePath = source.getAbsolutePath();
						destinationPath = destination.getAbsolutePath();
						Logger.debug(StreamUtil.class, "did copy/del file " + sourcePath + " to " + destinationPath);
					}
					// The source is deleted only after the copy returns normally; if
					// writeStreamToFile throws, the catch logs it and the source is kept.
					source.delete();
				} catch (Exception e) {
					sourcePath = source.getAbsolutePath();
					destinationPath = destination.getAbsolutePath();
					Logger.exception(StreamUtil.class, "cannot copy/del file " + sourcePath + " to " + destinationPath, e);
				}
			}
		}
	}

	/**
	 * Replaces destination with the stream's bytes. The caller keeps ownership of inputStream: it
	 * is read to its end but never closed here.
	 */
	public static void writeStreamToFile(File destination, InputStream inputStream) throws IOException {
		// delete any existing destination
		if (destination.exists()) {
			// This runs before the null check, so a null stream still removes an existing
			// destination and leaves no file.
			destination.delete();
		}
		// no need to write, if there is no content
		if (inputStream == null) {
			return;
		}
		// ensure that parent directory for destination exists
		String parent = destination.getParent();
		if (parent != null) {
			new File(parent).mkdirs();
		} else {
			// A bare relative name such as new File("out.bin") has no parent, so nothing is
			// written and no exception is thrown.
			return;
		}
		// write the content to the destination
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destination);
			// The buffered wrapper replaces the variable so the finally block closes it, which
			// flushes the buffered bytes before the file stream closes; closing only the
			// FileOutputStream could lose the last bytes.
			outputStream = new BufferedOutputStream(outputStream);
			copyStream(inputStream, outputStream);
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Follows the same delete, parent-directory and buffering steps as writeStreamToFile but
	 * writes an in-memory array. Null bytes only delete the destination, while an empty array
	 * creates an empty file.
	 */
	public static void writeBytesToFile(byte[] bytes, File destination) throws IOException {
		// delete any existing destination
		if (destination.exists()) {
			destination.delete();
		}
		// no need to write, if there is no content
		if (bytes == null) {
			return;
		}
		// ensure that parent directory for destination exists
		String parent = destination.getParent();
		if (parent != null) {
			new File(parent).mkdirs();
		} else {
			return;
		}
		// write the content to the destination
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destination);
			outputStream = new BufferedOutputStream(outputStream);
			outputStream.write(bytes, 0, bytes.length);
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Copies until read reports end of stream and neither flushes nor closes either stream, so
	 * callers handle both. Each call allocates a new buffer of 2*1024*1024 = 2,097,152 bytes.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		int size = 2*1024*1024;
		byte[] buffer = new byte[size];
		int read = inputStream.read(buffer, 0, size);
		// Under the InputStream contract, read with a non-zero length returns -1 at end of stream
		// and otherwise at least one byte, so the loop ends at end of stream.
		while (read > 0) {
			outputStream.write(buffer, 0, read);
			read = inputStream.read(buffer, 0, size);
		}
	}

	/**
	 * Drains the stream into a byte array: null input gives null, and an empty stream gives a
	 * zero-length array. The input is not closed, and closing the ByteArrayOutputStream has no
	 * effect.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		} else {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			copyStream(inputStream, outputStream);
			outputStream.close();
			return outputStream.toByteArray();
		}
	}

	/**
	 * Deletes everything inside directory but keeps the directory itself, recursing through
	 * deleteDirectory for subdirectories. It returns true only when every attempted deletion
	 * succeeded, and it keeps going after a failure.
	 */
	public static boolean wipeDirectory(File directory) {
		boolean result = true;
		// A null, missing or non-directory argument counts as success with nothing deleted, which
		// lets moveFile pass a plain-file destination through here.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] children = directory.listFiles();
			if (children != null) {
				for (File child : children) {
					boolean childResult;
					if (child.isDirectory()) {
						childResult = deleteDirectory(child);
					} else {
						if (!child.isFile()) {
							continue;
						}
						childResult = child.delete();
					}

					// Folding with &= means one false child makes the result false for good, while
					// the loop still visits the remaining children.
					result &= childResult;
				}
			}
		}
		return result;
	}

	/**
	 * Deletes only regular files directly inside directory whose names start with "feed-".
	 * Subdirectories are not searched, and failed deletions are ignored.
	 */
	public static void deleteFeedFiles(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] children = directory.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isFile() && child.getName().startsWith("feed-")) {
						child.delete();
					}
				}
			}
		}
	}

	public static boolean deleteDirectory(File directory) {
		// && binds tighter than ||, so this reads null || (wipe && delete): null counts as
		// deleted, and delete runs only after the contents are gone, because a non-empty directory
		// cannot be removed. A plain file passes wipeDirectory and is deleted, and a missing path
		// gives false.
		return directory == null || wipeDirectory(directory) && directory.delete();
	}

	/**
	 * Writes bytes to file and logs a failure instead of throwing it. Unlike writeBytesToFile, it
	 * ignores null bytes, so an existing file is left in place.
	 */
	public static void saveBytes(byte[] bytes, File file) {
		if (bytes != null && file != null) {
			try {
				writeBytesToFile(bytes, file);
				if (Logger.isDebugEnabled()) {
					String destinationPath = file.getAbsolutePath();
					Logger.debug(StreamUtil.class, "did copy content to " + destinationPath);
				}
			} catch (Exception e) {
				String destinationPath = file.getAbsolutePath();
				Logger.exception(StreamUtil.class, "cannot copy content to " + destinationPath, e);
			}
		}
	}
}
