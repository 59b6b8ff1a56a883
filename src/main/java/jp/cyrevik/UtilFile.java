/*
 * Helpers for files on local storage: building the path of a send directory, deleting a directory
 * together with the files directly inside it, packing a list of files into one zip archive, and
 * copying a single file. Failures are logged through DebugLog. makeZipFile reports them as a null
 * path, while the delete and copy helpers return nothing and give the caller no sign of failure.
 */
package jp.cyrevik;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 
 * ファイル関係のUtil
 *
 */
class UtilFile {

	/**
	 * 一時ログファイル出力ディレクトリのパスを返す。
	 * @param ctx
	 * @return DirPath
	 */
	static String getLocalSendDir(Context ctx){

		if(ctx==null){
			throw new IllegalArgumentException("bad argument");
		}
		
		// The path sits under the app's private files directory, as <filesDir>/sendlog. Nothing
		// here creates the directory.
		return ctx.getFilesDir().getPath()+"/sendlog";
	}
	
	/**
	 * 引数のフォルダと配下のファイルを削除する。
	 * @param pathname
	 */
	static void removeDirectoryAndFile(String pathname) {
		DebugLog.debugLog("UtilFile","start - removeDirectoryAndFile(String)");
		
		if(pathname==null || pathname.equals("")){
			return;
		}
		File file = new File(pathname);
		
		if(!file.exists()){
			DebugLog.debugLog("UtilFile","end1 - removeDirectoryAndFile(String)");
			return;
		}

		// Only plain files directly inside the directory are deleted. A subdirectory is left in
		// place, so the directory stays non-empty and the delete below fails. A path that names a
		// plain file falls through without being deleted.
		if (file.isDirectory()) {

			File[] files = file.listFiles();
	
			if(files!=null){
				for (File f : files) {
					if (f.isFile()) {
						boolean result = f.delete();
						if (!result) {
							DebugLog.debugLog("UtilFile","end2 - removeDirectoryAndFile(String) file delete false");
						}
					}
				}
			}
			boolean result = file.delete();
			if (!result) {
				DebugLog.debugLog("UtilFile","end3 - removeDirectoryAndFile(String)");
				return;
			}
		}
		DebugLog.debugLog("UtilFile","end - removeDirectoryAndFile(String)");
	}

	/**
	 * 引数で指定されたファイルからZipファイルを作成する。
	 * Zipファイルは出力ディレクトリ配下に作成される。
	 * @param ctx
	 * @param logFileNames
	 * @param logEntryNames
	 * @param zipName
	 * @param outputDir
	 * @return zippath
	 */
	static String makeZipFile(Context ctx, String[] logFileNames,
			String[] logEntryNames, 
			String zipName, String outputDir){

		DebugLog.debugLog("UtilFile","start - makeZipFile(Context, String[], String[], String");

		if(ctx==null || logFileNames==null || logEntryNames==null
				|| zipName==null || zipName.equals("")){
			DebugLog.errorLog("UtilFile","makeZipFile : bad argument1");
			return null;
		}
		
		if(logFileNames.length != logEntryNames.length){
			DebugLog.errorLog("UtilFile","makeZipFile : bad argument2");
			return null;
		}
		
		// Copying first means the loop works on its own snapshot of names, not on arrays the
		// caller may change afterwards.
		String[] fileNames = new String[logFileNames.length];
		String[] entryNames = new String[logEntryNames.length];
		for(int i=0; i<logFileNames.length ;i++){
			fileNames[i] = logFileNames[i];
			entryNames[i] = logEntryNames[i];
		}
		// 入力ストリームを用意
		BufferedInputStream[] bis = new BufferedInputStream[fileNames.length];
		// 作成するZipファイルのパスを設定する。
		String zipPath = outputDir + "/"+ zipName;

		// 圧縮ファイルを生成
		try {

			byte[] buffer = new byte[1024];

			ZipOutputStream zos = new ZipOutputStream(
					new FileOutputStream(zipPath));

			try {
				for(int i =0 ;i<fileNames.length; i++){

					String fileName = fileNames[i];
					String entryName = entryNames[i];

					// Entry i reads the file at fileNames[i] and stores it in the archive under
					// entryNames[i], so the two arrays are matched by index.
					bis[i] = new BufferedInputStream(new FileInputStream(fileName));

					// ZIP ファイルの中のエントリーの名前を映す
					ZipEntry cEntry = new ZipEntry(entryName);

					zos.putNextEntry(cEntry);

					int count;
					// Data streams through the 1024-byte buffer. For example, a 2500-byte file is
					// written in chunks of 1024, 1024 and 452.
					while (-1 != (count = bis[i].read(buffer, 0, buffer.length))) {
						zos.write(buffer, 0, count);
					}
					zos.closeEntry();
				}


			} catch (IOException e) {
				// This catch receives a source file that cannot be opened (FileNotFoundException
				// is an IOException) and a repeated entry name, which makes putNextEntry throw.
				// The archive is still closed in finally, but its path is not returned.
				DebugLog.errorLog("UtilFile","IOException2", e);
				zipPath = null;

			} finally {

				try {
					for (BufferedInputStream bs : bis) {
						if (bs != null) {
							bs.close();
						}
					}
				} catch (IOException e) {
					DebugLog.errorLog("UtilFile","IOException3", e);
				}

				try {
					zos.close();
				} catch (IOException e) {
					DebugLog.errorLog("UtilFile","IOException4", e);
					zipPath = null;	// 中央ディレクトリが書けていないzipは返さない
				}
			}
		} catch (FileNotFoundException e) {
			// Reached only when the zip file itself cannot be created, for example when outputDir
			// does not exist. Source files that fail to open are handled by the inner catch.
			DebugLog.errorLog("UtilFile","FileNotFoundException1", e);
			DebugLog.debugLog("UtilFile","end1 - makeZipFile(Context, String[], String[], String");
			return null;
		}

		DebugLog.debugLog("UtilFile","end - makeZipFile : " + zipPath);
		return zipPath;
	}

	/**
	 * 引数で指定されたファイルを他のファイルにコピーする。
	 * @param inpath : コピー元ファイルパス
	 * @param outpath : コピー先ファイルパス
	 */
	static void copyFile(String inpath, String outpath){
		DebugLog.debugLog("UtilFile","start - copyFile");
		
		try {
           
			FileInputStream fis = new FileInputStream(inpath);
            FileChannel inFc = fis.getChannel();
            FileOutputStream fos = new FileOutputStream(outpath);
            FileChannel outFc = fos.getChannel();
            
            try {
                
                // Copies the whole source in one transferTo call starting at offset 0. An existing
                // destination has already been truncated by FileOutputStream.
                inFc.transferTo(0, inFc.size(), outFc);
                
            } finally {
            	fis.close();
            	inFc.close();
            	fos.close();
            	outFc.close();
               
            }
        } catch (FileNotFoundException e) {
        	// Open and copy errors are only logged, so a caller cannot tell a failed copy from a
        	// good one.
        	DebugLog.debugLog("UtilFile","FileNotFoundException");
        } catch (IOException e) {
        	DebugLog.debugLog("UtilFile","IOException");
        }
        
		
		DebugLog.debugLog("UtilFile","end - copyFile");
	}
	

	
}
