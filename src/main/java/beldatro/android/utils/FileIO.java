package beldatro.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

public class FileIO {
    /** 파일을 저장합니다.
	 * @param fileName : 저장경로
	 * @param fileData : 저장데이터
	 * @return 저장데이터 사이즈
	 */
	public static int fileSave(final String fileName, final byte[] fileData) {
		int saveFileSize = 0;
        
		// 동일한 파일이 존재하는지 파악한다.
        File saveFile = new File(fileName);
        
        // An existing file is left untouched and 0 is returned, so a saved tile is never
        // overwritten.
        if(true == saveFile.exists()) {
        	// 저장할 이름과 같은 파일이 존재하면,
        	@SuppressWarnings("unused")
        	byte[] saveData = null;
        } else {
        	// 저장할 이름과 같은 파일이 존재하지 않으면,
        	FileOutputStream fOutputStream = null;
        	try {
        		fOutputStream = new FileOutputStream(saveFile);
        		fOutputStream.write(fileData);
        		fOutputStream.flush();
                fOutputStream.close();
        		// The size is reported only once the whole file is written.
        		saveFileSize = fileData.length;
        	} catch (IOException e) {
        		// A failed write is closed and its partial file removed.
        		try {
        			if (fOutputStream != null) fOutputStream.close();
        		} catch (IOException closeError) {}
        		saveFile.delete();
        	}
        }
        
        return saveFileSize;
	}
	/** 파일을 저장합니다.
	 * @param filePath : 저장 베이스경로
	 * @param currentZoomlevel : 주제도 레벨
	 * @param saveFileName : 저장 파일명
	 * @param bitmapData : 저장데이터
	 */
	public static void fileSave(String filePath, final String currentZoomlevel,
			final String saveFileName, final byte[] bitmapData) {
		
        // zoomlevel별 폴더를 생성한다.
		checkFolder(filePath + currentZoomlevel);
        
		// filePath has to end with a separator, because the zoom level is appended to it directly.
		fileSave(filePath + currentZoomlevel + "/" + saveFileName, bitmapData);
	}
	/** 파일을 읽어들입니다.
	 * @param fileName : 경로
	 * @return 읽은값
	 */
	public static byte[] fileRead(final String fileName) {
		byte[] returnData = null;
        
		/* 파일이 존재하는지 유무부터 파악한다. */
        File readFile = new File(fileName);

        if(true == readFile.exists()) {
        	/* 파일이 존재하면, */
        	try{
                FileInputStream fInputStream = new FileInputStream(readFile);
               
                // available() is taken as the whole file length and one read() fills the array; a
                // short read leaves trailing zeros.
                returnData = new byte[fInputStream.available()];
                fInputStream.read(returnData);
               
                fInputStream.close();
            }catch (Exception e) {
            	returnData = null;
            }
        }
        
        return returnData;
	}
	/** 파일이 있는지 검사합니다.
	 * @param filePath : 경로
	 * @return 있으면 true
	 */
	public static boolean getExistFile(String filePath) {
		File readFile = new File(filePath);
        
        return (true==readFile.exists()) ? true : false;
	}
	/** 폴더 생성 유무를 확인하고, 없으면 생성합니다.
	 * @param folderPath : 경로
	 */
	public static void checkFolder(String folderPath) {
		File targetFolder = new File(folderPath);

		if(false == targetFolder.exists()){
			/* 해당 폴더가 존재하지 않으면, */
			/* 폴더를 생성한다. */
			targetFolder.mkdirs();
		}
	}
	
	public static File[] getListFiles(String folderPath) {
		return getListFiles(folderPath, false);
	}
	
	/** 파일 목록을 가져옵니다.
	 * @param folderPath : 경로
	 * @return 파일 목록
	 */
	public static File[] getListFiles(String folderPath, boolean isSort) {
		File targetFolder = new File(folderPath);
        
		if(false == targetFolder.exists()) {
			/* 해당 폴더가 존재하지 않으면, */
			
			/* 폴더를 생성한다. */
			targetFolder.mkdirs();
			
		}
		
       // listFiles returns null when the path is not a directory or cannot be read.
       File[] LocalFileArray = targetFolder.listFiles();
       
       // Sorts by File natural order, meaning by path name.
       if(isSort==true && LocalFileArray != null) Arrays.sort(LocalFileArray);

       return LocalFileArray;
	}
	/** 파일 목록을 가져옵니다.
	 * @param folderPath : 경로
	 * @return 파일 목록
	 */
	public static File[] getListFiles(String folderPath, final FilenameFilter filter) {
		File targetFolder = new File(folderPath);
        
		if(false == targetFolder.exists()) {
			/* 해당 폴더가 존재하지 않으면, */
			
			/* 폴더를 생성한다. */
			targetFolder.mkdirs();
			
		}
		
       File[] LocalFileArray = targetFolder.listFiles(filter);

       return LocalFileArray;
	}
	/** 파일을 삭제합니다.
	 * @param filePath : 경로
	 */
	public static void fileDelete(String filePath) {
		/* 파일 삭제 */
		File deleteFile = new File(filePath);
		deleteFile.delete();
	}
	/** 해당 경로내 파일의 총 사이즈를 구합니다.
	 * @param folderPath : 경로
	 * @return 전체 파일의 총 사이즈
	 */
	public static long checkFolderSize(String folderPath) {
		File targetFolder = new File(folderPath);
        
        long  returnSize = 0;
       
		if(true == targetFolder.exists()) {
		    /* 해당 폴더가 존재하면, */
			/* 해당 폴더에 존재하는 파일명을 구하여 배열형태로 담는 부분 */
		    File[] childFile = targetFolder.listFiles();  // 디렉토리내에 있는 모든 파일 얻기(배열형태로 생성됨)
		    
		    // listFiles returns null for a file or a folder that cannot be listed, which add nothing.
		    for(int i=0; childFile != null && i<childFile.length; i++) {
		        if(childFile[i].isFile()){
		            // 파일인 경우 파일 크기를 더한다
		            returnSize += childFile[i].length();
		        } else {
		            // 디렉토리인 경우 하위 폴더의 크기를 더한다
		            returnSize += checkFolderSize(childFile[i].getPath());
		        }
		    }
           
            return returnSize;
		}
		
		return 0;
	}
	/** 해당 경로내 파일을 삭제합니다.
	 * @param folderPath : 경로
	 * @param isTargetDelete : 폴더자체도 지울것인지
	 */
	public static void folderDelete(String folderPath, boolean isTargetDelete) {
		File targetFolder = new File(folderPath);
		
		if(true == targetFolder.exists()) {
		    /* 해당 폴더가 존재하면, */
		    
			/* 해당 폴더에 존재하는 파일명을 구하여 배열형태로 담는 부분 */
		    File[] childFile = targetFolder.listFiles();  // 디렉토리내에 있는 모든 파일 얻기(배열형태로 생성됨)
		    
		    // Sub-folders are always removed, whatever isTargetDelete says; that flag applies only
		    // to the top folder. A file or a folder that cannot be listed has no children.
		    for(int i=0; childFile != null && i<childFile.length; i++) {
		        if(childFile[i].isFile()) {
		            // 파일인 경우 삭제한다
		        	childFile[i].delete();
		        } else {
		            // 디렉토리인 경우 하위 폴더까지 삭제한다
		        	folderDelete(childFile[i].getPath(), true);
		        }
		    }
		    
		    // Runs after the children are deleted, since File.delete fails on a non-empty
		    // directory.
		    if(true == isTargetDelete) targetFolder.delete(); // 디렉토리를 삭제한다.
		}
	}
}
