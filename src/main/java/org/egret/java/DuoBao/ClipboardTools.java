/*
 * Static helpers that put plain text on the system clipboard and read it back, both through
 * DuoBao.instance, so they work only after that activity has set it.
 */
package org.egret.java.DuoBao;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

@SuppressLint("NewApi")
public class ClipboardTools {

	public static ClipboardManager clipboard = null;
	
	
	/*
	 * 拷贝文本 内容到剪切板
	 */
	public static void	copyTextToClipboard( String textCopy ) throws Exception{

		// The shared static field is fetched again on every call instead of being reused.
		clipboard = (ClipboardManager) DuoBao.instance.getSystemService(Context.CLIPBOARD_SERVICE);  

		ClipData textCd = ClipData.newPlainText("data", textCopy);
		
		clipboard.setPrimaryClip(textCd);

	}

	/*
	 * 获取剪切板上的内容返回 字符串 中 
	 */
	public static String getTextFromClipboard() {
		
		// When no plain-text clip is present, the result is the four-letter string "null", not a
		// Java null.
		String ClipBoardtext = "null";
		clipboard = (ClipboardManager) DuoBao.instance.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.hasPrimaryClip() &&			 
			(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
			// Only the first item of the clip is read.
			ClipData.Item item= clipboard.getPrimaryClip().getItemAt(0);
			ClipBoardtext = item.getText().toString();

		}
		
		return ClipBoardtext;
		
	}
	
	
	
}
