/*
 * Turns text into a SpannableStringBuilder in which each emotion token found by
 * UIHelper.emotionPattern shows as an image. The image is downloaded from the URL that the token
 * maps to in a JSON object. parseEmotion returns a cached result synchronously when its soft
 * reference still holds one. Otherwise it runs parseTask on a five-thread pool, which stores the
 * result in sbCache and posts the callback through the handler.
 */
package com.symerix.app.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class AsyEmotionParser {

     // 创建线程池
     private ExecutorService executorService = Executors.newFixedThreadPool(5);
     
     /**
      * Bound to the looper of the thread that creates the parser; that thread receives the
      * callbacks.
      */
     private final Handler handler = new Handler();
     
     public void parseEmotion(Context c,JSONObject emotion, String content, SpannableStringBuilderCallback callback) {
         String sbKey = content;
         // The cache key is the content text alone, so the same text with different emotion JSON
         // gets the earlier result.
         if(sbCache.containsKey(sbKey)) {
             SoftReference<SpannableStringBuilder> softReference = sbCache.get(sbKey);
             SpannableStringBuilder sb = softReference.get();
             if(sb != null) {
                 callback.sbLoaded(content,sb);
                 return;
             }
         }
         executorService.submit(new parseTask(c,content,emotion,callback));
     }
     
     class parseTask implements Runnable {
		 public parseTask(Context context,String content, JSONObject emotion, 
                 SpannableStringBuilderCallback callback) {
             super();
             this.context = context;
             this.emotionJson = emotion;
             this.content = content;
             this.callback = callback;
         }
         SpannableStringBuilder sb = null;
         String content;
         JSONObject emotionJson;
         SpannableStringBuilderCallback callback;
         Context context;
         @Override
         public void run() {
             try {

                 sb= parseFaceByText(context,content, emotionJson);
                 sbCache.put(content, new SoftReference<SpannableStringBuilder>(sb));
                 handler.post(new Runnable() {
                     public void run() {
                         callback.sbLoaded(content, sb);
                     }
                 });
             }catch(Exception e) {
                 // Because the task was submitted, this exception stays in the returned Future and
                 // no callback follows.
                 throw new RuntimeException(e);
             }
         }
     }

     // Filled by the pool threads and read by the callers' thread, so synchronized.
     private Map<String, SoftReference<SpannableStringBuilder>> sbCache = Collections
             .synchronizedMap(new HashMap<String, SoftReference<SpannableStringBuilder>>());
     public interface SpannableStringBuilderCallback {
         public void sbLoaded(String content, SpannableStringBuilder sb);
     }

     public static SpannableStringBuilder parseFaceByText(Context context, String contentText, JSONObject emotionJson) {
    	 SpannableStringBuilder sb = new SpannableStringBuilder(contentText);  
    	    // Each match is looked up verbatim as a key in emotionJson; its image is fetched
    	    // synchronously on the calling thread and sized to a 20 dip square.
    	    Matcher m = UIHelper.emotionPattern.matcher(contentText);   
    	    try {   
    	        while(m.find()) {  
                String key = m.group(0);
                String url = emotionJson.getString(key);
                URL resourceUrl =  new URL(url);
                InputStream in = resourceUrl.openStream();
                Drawable drawable = Drawable.createFromStream(in, FileUtils.getFileName(url));
                in.close();
                int px = ImageUtils.dip2px(context, 20);
                drawable.setBounds(0, 0, px, px);
    	        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);   
    	        sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   
    	    }
    	    return sb;
    	    }
    	    catch(Exception e){

                // A missing key or a failed download ends the loop, and the builder is returned
                // with only the spans set before the failure.
                e.printStackTrace();
    	    }
    	    return sb;
     }
}
