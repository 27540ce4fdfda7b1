/*
 * Downloads images from URLs into files in app storage and keeps decoded bitmaps in one shared map
 * of weak references; it also loads bitmaps and text from the app's assets. Each image URL is
 * URL-encoded into a single file name inside an IMAGE folder. That folder sits under the app's
 * external files directory when external storage is mounted, and under the internal files
 * directory otherwise. The background caching thread first looks in the map and then in the file,
 * downloads only what is missing, and then reads it back to fill the map. Asset lookups and
 * network-image lookups share the map, and both go through static synchronized methods that hold
 * the class lock.
 */
package cn.com.lanvezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	/**
	 * Keys are asset names or URL-encoded image URLs. Because bitmaps are held weakly, an entry
	 * can clear once memory is reclaimed, and the lookups then decode the bitmap again from the
	 * file or asset.
	 */
	private static Map<String,WeakReference<Bitmap>> mapImage = null;
	/**
	 * An empty string means the root has not been resolved yet; once it is set, later calls reuse
	 * it.
	 */
	private static String rootPath="";
	/**
	 * The storage state is checked only while rootPath is still empty, so the first choice made
	 * stays for the rest of the process.
	 */
	private static String getRootPath(Context context) {
		if (TextUtils.isEmpty(rootPath)) {
			if (Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
				rootPath = context.getExternalFilesDir(null)
						.getAbsolutePath();
			} else {
				rootPath = context.getFilesDir().getAbsolutePath();
			}
		}
		return rootPath;
	}
	/**
	 * Appends "/IMAGE" to the root and creates that one directory level if it is absent. When the
	 * root is empty it returns an empty string, and that makes cacheImageToLocal start no work.
	 */
	private static String getImageStorePath(Context context) {
		 rootPath = getRootPath(context);
		 String imgStorePath = "";
		 if (TextUtils.isEmpty(rootPath)){
			 imgStorePath = "";
		 }else{
			 imgStorePath = rootPath + "/" + "IMAGE";
			 File storePathFile = new File(imgStorePath);
			 if (!storePathFile.exists()){
				 storePathFile.mkdir();
			 }
		 }
		return imgStorePath;	
	}
	
	/**
	 * 保存指定产品的产品图及成分标题图到本地
	 * @param context 上下文环境
	 * @param obj 产品或者症状等对象
	 * @param objType 对象类型
	 */
	public static void cacheImageToLocal(Context context,Object obj,String objType){
		if (obj != null&&!TextUtils.isEmpty(objType)){
			List<String> listImageUrls = new ArrayList<String>();		
			if (listImageUrls!=null&&listImageUrls.size()!=0){
				cacheImageToLocal(context,listImageUrls);
			}		
		}
	}
	
	/**
	 * 在后台线程中保存listImageUrls这些图片到本地文件
	 * @param context 上下文
	 * @param listImageUrls 需要缓存的所有图片Url
	 */
	public static void cacheImageToLocal(Context context,final List<String> listImageUrls){
		// With an empty store path, or a null or empty list, no thread is started. Otherwise the
		// method returns at once and the caching finishes later, with no result reported to the
		// caller.
		final String localStorePath = getImageStorePath(context);
		if (!TextUtils.isEmpty(localStorePath)&&listImageUrls!=null&&listImageUrls.size()!=0){
			Thread imgCacheThread = new Thread(){
				public void run(){
					for (String imageUrl:listImageUrls){
						try{	
							String imageName = URLEncoder.encode(imageUrl,"UTF-8");
							String imageLocalFilePath = localStorePath + "/" + imageName;
							//如果url对应的图片在本地不存地，则网络获取并存储到本地
							Bitmap thisImage = FileUtils.getCacheImg(imageLocalFilePath,imageName);
							if (thisImage == null){
								storeImageToLocal(imageUrl,imageLocalFilePath);
								// Decodes the newly written file so that the map holds it; the
								// returned bitmap is not used here.
								FileUtils.getCacheImg(imageLocalFilePath,imageName);
							}
						}catch(Exception e){
							// The catch sits inside the loop, so a failed download or write is
							// logged and the next URL is still processed.
							e.printStackTrace();
						}						
					}
				}
			};
			imgCacheThread.start();		
		}
	}
	
	/**
	 * 从网络获取图片并存储到本地
	 * @param imgUrl 图片Url
	 * @param localStorePath 本地文件全路径
	 */
	private static void storeImageToLocal(String imgUrl,String localStorePath) throws Exception{
		URL url = new URL(imgUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20 * 1000);
			InputStream inStream = conn.getInputStream();
			// The whole response body is read into memory before the file is opened, so a failed
			// read leaves any file at that path untouched.
			byte[] data = readInputStream(inStream);	
			File imageFile = new File(localStorePath);
			if (!imageFile.exists()){
				imageFile.createNewFile();
			}
			// The output stream is closed in the inner finally, and the connection is disconnected
			// in the outer finally even if the write fails.
			FileOutputStream outStream = new FileOutputStream(imageFile);		
			try {
				outStream.write(data);
			} finally {
				outStream.close();	
			}
		} finally {
			conn.disconnect();
		}
	}
	
    /**
     * 从输入流中获取字节数组，读取完成后关闭输入流
     */
    public static  byte[] readInputStream(InputStream inStream) throws Exception{
        // Copies the input in chunks of up to 1024 bytes until read returns -1, then closes the
        // input.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len=inStream.read(buffer)) != -1 ){
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }
    
    
	/**
	 * Returns null when the file is missing (logged), when BitmapFactory cannot decode it, or when
	 * decoding throws OutOfMemoryError, which is caught here; the stream is closed in finally in
	 * every case.
	 */
	private static Bitmap getExistImg(File imgFile){
		Bitmap img = null;
		InputStream is = null;
		try {
			try{
				is = new FileInputStream(imgFile);
				img = BitmapFactory.decodeStream(is);
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(OutOfMemoryError e){
				if (img!=null&&img.isRecycled()==false){
					img.recycle();
					img = null;	
					System.gc();
				}
			}
		}finally{
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		return img;
	}
	
	/**
	 * 用于载入本地assets资源文件夹下面的指定图片，并进行图片缓冲（图片处理优化）
	 * @param context 上下文环境
	 * @param imgName 图片名称（带后缀，相对路径）
	 * @param justGet 为true时只读取，不放入缓存
	 * @return 对应的图片位图
	 */
	public static synchronized Bitmap getAssetsCacheImg(Context context,String imgName,boolean justGet){
		// An empty name gives null. A live map entry is returned even when justGet is true;
		// otherwise the asset is decoded and stored only when justGet is false. An IOException
		// gives null.
		Bitmap thisImage = null;
		if (TextUtils.isEmpty(imgName)){
			thisImage = null;
		}else{
			if (mapImage == null){
				mapImage = new HashMap<String, WeakReference<Bitmap>>();
			}
			WeakReference<Bitmap> wrBitmap = mapImage.get(imgName);
			if (wrBitmap!=null){
				thisImage = wrBitmap.get();
			}
			if (thisImage==null){
				InputStream is = null;
				try {
					is = context.getAssets().open(imgName);
					thisImage = BitmapFactory.decodeStream(is);	
					is.close();
					if (thisImage!=null){
						wrBitmap = new WeakReference<Bitmap>(thisImage);
						if (!justGet){
							mapImage.put(imgName,wrBitmap);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					thisImage = null;
				}					
			}
		}
		return thisImage;
	}
	
	/**
	 * 从本地缓存中获取网络图片
	 * @param context 上下文环境
	 * @param imgNetUrl 图片Url
	 * @param justGet 为true时直接读取本地文件，不经过缓存
	 * @return 图片的位图，不存在时为null
	 */
	public static Bitmap getCacheImg(Context context,String imgNetUrl,boolean justGet){
		// An empty URL gives null. With justGet true the file is decoded directly and the map is
		// neither read nor filled; with justGet false the map-backed lookup is used.
		Bitmap uiImg = null;
		if (TextUtils.isEmpty(imgNetUrl)){
			uiImg = null;
		}else{
			String localStorePath = getImageStorePath(context);
			try {
				String imageName = URLEncoder.encode(imgNetUrl,"UTF-8");
				String imageLocalFilePath = localStorePath + "/" + imageName;
				if (justGet){
					File imgFile = new File(imageLocalFilePath);
					uiImg = getExistImg(imgFile);
				}else{
					uiImg = getCacheImg(imageLocalFilePath,imageName);
				}				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				uiImg = null;
			}
		}
		return uiImg;
	}
	
	/**
	 * 获取缓存机制中的图片
	 * @param imgLocalPath 本地图片全路径
	 * @param imgName 本地图片名称
	 * @return 图片的位图
	 */
	private static synchronized Bitmap getCacheImg(String imgLocalPath,String imgName){
		// Holds the same class lock as getAssetsCacheImg, so the caching thread and UI callers
		// never touch the map at the same time. On a miss or a cleared reference it decodes the
		// file, and only non-null bitmaps are stored.
		Bitmap thisImage = null;
		if (mapImage == null){
			mapImage = new HashMap<String, WeakReference<Bitmap>>();
		}			
		WeakReference<Bitmap> wrBitmap = mapImage.get(imgName);
		if (wrBitmap!=null){
			thisImage = wrBitmap.get();
		}
		if (thisImage==null){				
			File imgFile = new File(imgLocalPath);
			thisImage = getExistImg(imgFile);	
			if (thisImage != null){
				wrBitmap = new WeakReference<Bitmap>(thisImage);
				mapImage.put(imgName,wrBitmap);
			}
		}
		return thisImage;
	}
	
	
	
	/**
	 * Reads the asset into a buffer sized by available() and decodes it as UTF-8. Any exception is
	 * logged and the result stays the empty string.
	 */
	public static String getFromAssets(Context conext, String fileName) { 
		String result = ""; 
		try { 
		InputStream in = conext.getResources().getAssets().open(fileName); 
		int lenght = in.available(); 
		byte[] buffer = new byte[lenght]; 
		in.read(buffer); 
		in.close(); 
		result = EncodingUtils.getString(buffer, "UTF8"); 
		} catch (Exception e) { 
		e.printStackTrace(); 
		} 
		return result; 
	} 
}
