/*
 * Wraps java.io file work: creating a file together with its parent directories, deleting a
 * directory shallowly or recursively, and copying a folder tree or a single file. copyFolder walks
 * the source tree and passes each plain file to the path-based copyFile. The stream-based copyFile
 * writes any InputStream to a path. Both copy methods print I/O errors and swallow them, so
 * callers get no sign of failure.
 */
package com.telmera.foliolibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * The path must have a parent part, because getParentFile() returns null otherwise; mkdirs
	 * creates the whole missing chain before the file itself is created.
	 */
	public static void createNewFile(File file) throws Exception {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteFile(File file) {
		// Only the direct plain-file children are removed, so the final delete of the directory
		// succeeds only if it held no subdirectory.
		if (file.exists() && file.isDirectory()) {
			// 删除所有文件（不含子文件夹）
			File[] files = file.listFiles();
			for (File f : files) {
				if (!f.exists() || !f.isDirectory()) {
					if (f.exists() && f.isFile()) {
						f.delete();
					}
				}
			}
			// 然后删自己
			file.delete();
		} else if (file.exists() && file.isFile()) {
			file.delete();
		}
	}
	public static void deleteDir(File file) {
        // Works depth first: recursion empties each subdirectory before that subdirectory is
        // deleted, because File.delete removes only empty directories.
        if (file.exists() && file.isDirectory()) {
            // 删除所有子文夹 循环调用
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.exists() && f.isDirectory()) {
                	deleteDir(f);
                } else {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
            // 然后删自己
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

	/**
	 * 复制文件夹
	 */
	public static void copyFolder(String oldPath, String newPath) {
		File newFile = new File(newPath);
		if (!newFile.exists()) {
			// mkdir creates a single level only, so the parent of newPath must already exist;
			// otherwise every copy below it fails.
			newFile.mkdir();
		}
		File oldFile = new File(oldPath);
		File[] files = oldFile.listFiles();
		// A missing source, or a plain file, has nothing to copy.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String oldf = oldPath + "/" + file.getName();
			String newf = newPath + "/" + file.getName();
			if (file.isDirectory()) {
				copyFolder(oldf, newf);
			} else {
				copyFile(oldf, newf);
			}
		}
	}

	/**
	 * 复制文件，结束后关闭输入流
	 */
	public static void copyFile(InputStream in, String outPath) {
		// The caller's stream is closed in the finally block even when copying fails, so callers
		// must not reuse it afterwards.
		FileOutputStream fos = null;
		try {
			byte[] buf = new byte[1024 * 4];
			int l = 0;
			fos = new FileOutputStream(new File(outPath));
			// read returns -1 at end of stream; for example, a 10000-byte input is written as
			// 4096, then 4096, then 1808 bytes.
			while ((l = in.read(buf)) >= 0) {
				fos.write(buf, 0, l);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyFile(String oldFilePath, String newFilePath) {
		File oldFile = new File(oldFilePath);
		File newFile = new File(newFilePath);
		// A missing source makes this return without any message; an existing destination is
		// overwritten from its start.
		if (!oldFile.exists()) {
			return;
		}
		InputStream is = null;
		FileOutputStream os = null;
		try {
			byte[] buf = new byte[1024 * 4];
			int l = 0;
			is = new FileInputStream(oldFile);
			os = new FileOutputStream(newFile);
			while ((l = is.read(buf)) >= 0) {
				os.write(buf, 0, l);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
