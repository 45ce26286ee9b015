/*
 * Static helpers for path strings, files, directories and free space on Android storage. The space
 * check walks up from a path to the nearest existing directory before asking StatFs, and the write
 * probe and space check build on that. Writing and creating files go through the parent-directory
 * helper first, copying prepares the target's parent with the directory helper, and recursive
 * deletion relies on the single-file delete. I/O errors are caught inside each helper and turn
 * into a false or null result instead of being thrown.
 */
package com.lanbevan.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * 文件操作类
 */
public class FileUtils {
	   
    // 如果文件名中有 "."（不在开头），则去掉最后一个 "." 及其后的内容，再取最后一个 "/" 之后的字符串；
    // 如果文件名中没有 "."，则原样返回
    /**
     * 获取文件基本名
     * 
     * @param resultStr
     * @return
     */
	public static String getFileBaseName(String resultStr) {
		int lastDot = resultStr.lastIndexOf(".");
		// The dot must follow the last slash, so "dir.x/file" is returned unchanged; "/a/b.txt"
		// becomes "/a/b" and then "b".
		if (lastDot > 0 && lastDot > resultStr.lastIndexOf("/")) {
			resultStr = resultStr.substring(0, lastDot);
			int lastSlash = resultStr.lastIndexOf("/");
			// A slash at index 0 is not stripped, so "/b.txt" yields "/b".
			if (lastSlash > 0) {
				resultStr = resultStr.substring(lastSlash + 1);
			}
		}
		return resultStr;
	}

    /**
     * 替换后缀名
     * 
     * @param url
     * @param extension
     * @return
     */
	public static String replaceExtension(String url, String extension) {
		String result = "";
		int lastDot = url.lastIndexOf(".");
		// The extension argument must carry its own dot: "a/b.txt" with ".png" gives "a/b.png".
		// With no dot, or only a leading one, the result is an empty string.
		if (lastDot > 0) {
			result = url.substring(0, lastDot) + extension;
		}
		return result;
	}

	/**
	 * 查找已存在的目录
	 * 
	 * @param dir
	 * @return
	 */
	public static File findExistingDirectory(File dir) {
		File tempDir = dir;
		if (tempDir != null) {
			// Climbs parent by parent, so "/sdcard/x/y" with only "/sdcard" present returns
			// "/sdcard". It returns null once getParentFile runs out, as with a relative path none
			// of whose ancestors exist.
			while (tempDir != null && (!tempDir.isDirectory() || !tempDir.exists())) {
				tempDir = tempDir.getParentFile();
			}
		}
		return tempDir;
	}

	/**
	 * 获取可用的存储空间
	 * 
	 * @param dir
	 * @return
	 */
	public static long getAvailableSpace(File dir) {
		long availableSpace = 0;
		if (dir != null) {
			File workDir = findExistingDirectory(dir);
			if (workDir != null && workDir.exists()) {
				StatFs statFs = new StatFs(workDir.getPath());
				// Four blocks are held back as a reserve: 1000 free blocks of 4096 bytes give 996
				// × 4096 = 4,079,616. The long cast keeps the product from overflowing int. With
				// fewer than four free blocks the result is negative.
				availableSpace = ((long) statFs.getAvailableBlocks() - 4) * statFs.getBlockSize();
			}
		}
		return availableSpace;
	}

	/**
	 * 检测空间是否足够
	 * 
	 * @param dir
	 *            指定的目录
	 * @param fileSize
	 *            所需存储空间
	 * @return
	 */
	public static boolean hasEnoughSpace(File dir, long fileSize) {
		// The comparison is strict, and a null or unusable directory counts as 0 bytes, so it
		// fails for any non-negative size.
		return getAvailableSpace(dir) > fileSize;
	}

    /**
     * 文件是否存在
     * 
     * @param filePath
     * @return
     */
	public static boolean fileExists(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		File file = new File(filePath);
		return file.exists();
	}
	
    /**
     * 获取文件大小
     * 
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        if (filePath == null) {
            return 0L;
        } else {
            File file = new File(filePath);
            // File.length() gives 0 for a missing file, so a missing file and an empty one look
            // the same.
            return file.length();
        }
    }

    /**
     * 删除文件
     * 
     * @param filePath
     * @return
     */
	public static boolean deleteFile(String filePath) {
		boolean result = false;
		if (!TextUtils.isEmpty(filePath) && filePath != null && filePath.length() != 0) {
			File file = new File(filePath);
			// Only regular files are removed. Directories and missing paths return false.
			if (file.isFile() && file.exists()) {
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * 删除文件夹及其下所有文件
	 * 
	 * @param directory
	 *            文件夹路径
	 */
	public static boolean deleteDirectory(String directory) {
		boolean isDelete = false;
		String directoryName = null;
		// Passing null throws here, before any check.
		if (!directory.endsWith(File.separator)) {
			directoryName = directory + File.separator;
		} else {
			directoryName = directory;
		}
		File file = new File(directoryName);
		if (!file.exists() || !file.isDirectory()) {
			return isDelete;
		}
		File listFile[] = file.listFiles();
		// listFiles returns null on an I/O error, which is reported as failure without deleting
		// anything.
		if (listFile != null) {
			isDelete = true;
			// Deletion stops at the first child that fails, so the remaining children and the
			// directory itself are left. An empty directory skips the loop and is deleted
			// directly.
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isFile()) {
					isDelete = deleteFile(listFile[i].getAbsolutePath());
					if (!isDelete)
						break;
				} else {
					isDelete = deleteDirectory(listFile[i].getAbsolutePath());
					if (!isDelete)
						break;
				}
			}
		} else {
			return isDelete;
		}
		if (isDelete) {
			isDelete = file.delete();
		}
		// 删除当前目录
		return isDelete;
	}

	/**
	 * 将 String 写入文件
	 * 
	 * @param file
	 * @param dataStr
	 * @return
	 */
	public static boolean writeString(File file, String dataStr) {
		// Overwrites rather than appends.
		return writeString(file, dataStr, false);
	}

	/**
	 * 将 String 写入文件
	 * 
	 * @param file
	 * @param dataStr
	 * @param append
	 * @return
	 */
	public static boolean writeString(File file, String dataStr, boolean append) {
		boolean successed = false;
		int writeSize = 0;
		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {
			// Creates missing parent directories along with the file.
			if (!file.exists()) {
				createFile(file);
			}
			if (file.exists()) {
				reader = new BufferedReader(new StringReader(dataStr));
				writer = new BufferedWriter(new FileWriter(file, append));
				char[] chars = new char[8192];
				int count = 0;
				while ((count = reader.read(chars, 0, chars.length)) != -1) {
					writer.write(chars, 0, count);
					writeSize += count;
				}
				writer.flush();

			}
			// Success compares characters passed to the writer against the string length. It
			// counts chars, not encoded bytes.
			if (dataStr.length() == writeSize) {
				successed = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The writer is closed first so its buffered output reaches the file.
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return successed;
	}

    /**
     * 创建文件，如果文件父目录不存在，会尝试建立父目录
     * 
     * @param file
     * @return
     */
	public static boolean createFile(File file) {
		// A file that already exists counts as created.
		boolean successed = ensureParentDirectory(file);
		if (successed) {
			if (!file.exists()) {
				try {
					successed = file.createNewFile();
				} catch (IOException e) {
					successed = false;
					e.printStackTrace();
				}
			} else {
				successed = true;
			}
		}
		return successed;
	}

	/**
	 * 确保文件可以写，如果目录不存在，会尝试建立目录
	 * 
	 * @param file
	 * @return
	 */
	public static boolean ensureParentDirectory(File file) {
		boolean successed = true;
		// An existing file returns true without checking its parent.
		if (!file.exists()) {
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				successed = parentFile.mkdirs();
			}
		}
		return successed;
	}

    /**
     * 修改文件的权限
     * 
     * @param file
     *            要修改权限的文件
     * @param mode
     *            传给 chmod 的权限参数
     */
	public static boolean chmod(File file, String mode) {
		boolean successed = false;
		try {
			if (file != null && file.exists()) {
				// Passing an argument array keeps a path with spaces as one argument to chmod.
				String[] command = new String[] {"chmod", mode, file.getAbsolutePath()};
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec(command);
				// waitFor blocks until chmod exits, and only exit code 0 counts as success. Any
				// exception, including an interrupt, leaves the result false.
				successed = process.waitFor() == 0;
				process.destroy();
			}

		} catch (Exception e) {
		}
		return successed;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param path
	 * @return
	 */
	public static boolean createDirectory(String path) {
		boolean successed = false;
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// An already existing path counts as success.
		if (!file.exists()) {
			successed = file.mkdirs();
		} else {
			successed = true;
		}
		return successed;
	}

    /**
     * 读取文件中指定位置的字节，长度为length
     * 
     * @param file
     * @param offset
     * @param length
     * @return
     */
	public static byte[] readBytes(File file, long offset, long length) {
		byte[] result = null;
		// Anything outside these bounds returns null. A read that starts inside the file but runs
		// past its end returns fewer bytes: a 10-byte file with offset 8 and length 5 gives 2
		// bytes.
		if (file.exists() && offset >= 0 && length > 0 && offset < file.length()) {
			long readCount = 0L;
			ByteArrayOutputStream os = null;
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				raf.seek(offset);
				os = new ByteArrayOutputStream();
				int readByte;
				while ((readByte = raf.read()) != -1 && readCount < length) {
					os.write(readByte);
					readCount++;
				}
				os.flush();
				result = os.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 验证md5值是否相等
	 * 
	 * @param filePath
	 * @param md5
	 * @return 如果一样返回true，否则返回false
	 */
	public static boolean checksumMatches(String filePath, String md5) {
		String matchesString = DigestUtils.getFileChecksum(filePath);
		// Compares case-insensitively against the string returned by DigestUtils.getFileChecksum.
		// An empty or null value on either side gives false.
		boolean checksum = !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(matchesString) && md5.compareToIgnoreCase(matchesString) == 0;
		return checksum;
	}
	
    /**
     * 从文件中读取字符串
     * 
     * @param file
     * @return
     */
	public static String readString(File file) {
		// With no charset name, InputStreamReader decodes with the platform default charset.
		return readString(file, null);
	}

	/**
	 * 从文件中读取字符串
	 * 
	 * @param file
	 * @param charsetName
	 * @return
	 */
	public static String readString(File file, String charsetName) {
		String result = null;
		if (file.exists()) {
			InputStreamReader isr = null;
			BufferedReader reader = null;
			BufferedWriter writer = null;
			StringWriter sw = new StringWriter();
			try {
				if (charsetName == null) {
					// An unknown charset name raises UnsupportedEncodingException, an IOException,
					// so the method returns null.
					isr = new InputStreamReader(new FileInputStream(file));
				} else {
					isr = new InputStreamReader(new FileInputStream(file), charsetName);
				}
				reader = new BufferedReader(isr);
				writer = new BufferedWriter(sw);

				char[] chars = new char[8192];
				int count = 0;
				while ((count = reader.read(chars, 0, chars.length)) != -1) {
					writer.write(chars, 0, count);
				}
				writer.flush();
				result = sw.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (isr != null) {
						isr.close();
					}
					sw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
    /**
     * 复制文件；目标文件已存在或无法创建其父目录时不复制，返回false
     * 
     * @param sourceFile
     * @param targetFile
     * @return 复制后两文件长度一致返回true
     */
	public static boolean copyFile(File sourceFile, File targetFile) {
		boolean successed = false;
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		String targetCanonicalPath = "";
		try {
			// If canonicalisation fails, the path stays empty, no separator is found, and nothing
			// is copied.
			targetCanonicalPath = targetFile.getCanonicalPath();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		boolean parentReady = false;
		// The parent is taken from the canonical path, so "/sdcard/a/b.bin" prepares "/sdcard/a".
		// A file directly under root gives an empty parent string, which createDirectory rejects,
		// so no copy happens.
		if (!targetFile.exists() && targetCanonicalPath.lastIndexOf(File.separator) >= 0) {
			String parentDir = targetCanonicalPath.substring(0, targetCanonicalPath.lastIndexOf(File.separator));
			parentReady = createDirectory(parentDir);
		}
		if (parentReady) {
			try {
				inBuff = new BufferedInputStream(new FileInputStream(sourceFile), 8 * 1024);
				outBuff = new BufferedOutputStream(new FileOutputStream(targetFile), 8 * 1024);

				byte[] b = new byte[8 * 1024];
				int len = 0;
				while ((len = inBuff.read(b, 0, b.length)) != -1) {
					outBuff.write(b, 0, len);
				}
				outBuff.flush();

				// Lengths are compared after the flush but before the streams close.
				if (sourceFile.length() == targetFile.length()) {
					successed = true;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (outBuff != null) {
						outBuff.close();
					}
					if (inBuff != null) {
						inBuff.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return successed;
	}
	
    /**
     * 查看指定目录是否可以写入，并具有指定空间的内存
     * 
     * @param dirPath
     *            指定目录
     * @param size
     *            所需空间
     * @return 可以写入该目录返回true，否则返回false
     */
    public static boolean canWriteTo(final String dirPath, final long size) {
        FileWriter writer = null;
        File tempFile = null;
        try {
            final File dir = new File(dirPath);
            if (dir.exists() && dir.canWrite()) {
                // A real probe file is written because canWrite alone may not prove that data can
                // be stored. An existing file of this name is overwritten and then removed.
                tempFile = new File(dir, "temp.tmp~");
                writer = new FileWriter(tempFile);
                writer.write("abc");
                // The return value is fixed before the finally block closes and deletes the probe
                // file.
                return hasEnoughSpace(dir, size);
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Throwable t) {
                    if (DebugLog.isDebugEnabled()) {
                        t.printStackTrace();
                    }
                }
            }
            if (tempFile != null) {
                // 最多尝试删除临时文件 4 次，每次间隔 100 毫秒
                try {
                    int tryCount = 0;
                    // A failed delete is followed by a sleep, including on the fourth try, so
                    // cleanup can take about 400 ms before giving up and leaving the file.
                    while (tempFile.exists()) {
                        if (tryCount >= 4) {
                            break;
                        }
                        tryCount++;
                        if (tempFile.delete()) {
                            break;
                        } else if (tempFile.exists()) {
                            try {
                                Thread.sleep(100);
                            } catch (Throwable t) {
                                // Stack traces print only when DebugLog.isDebugEnabled() returns
                                // true, and failures here never change the returned result.
                                if (DebugLog.isDebugEnabled()) {
                                    t.printStackTrace();
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Throwable t) {
                    if (DebugLog.isDebugEnabled()) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

}
