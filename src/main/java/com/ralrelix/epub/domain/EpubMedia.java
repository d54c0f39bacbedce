package com.ralrelix.epub.domain;

import android.graphics.Rect;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EpubMedia  {
	private String textSrc;
	private String clipBegin;
	private String clipEnd;
	private String id;
	private String src;
	private String smileInfo;
	private String rect;
	private int currentNode;
	private List<Rect> paintRect;
	

	public void addPaintRect(Rect rect) {
		if (paintRect == null) {
			paintRect = new ArrayList<>();
		}
		paintRect.add(rect);
	}

	public String getClipBegin() {
		return clipBegin;
	}

	public int getClipBeginWithMs() {
		e_2.c(5, "ac");
		e_2.c(689, "r~zdWspqw'");
		int begin = 0;
		if (clipBegin.indexOf(":") > -1) { 
			DateFormat dateFormat = new SimpleDateFormat(e_2.c(4, "}|\u007f~%DG&hi.GX+\u007f~.fe9KJI"));
			TimeZone time = TimeZone.getTimeZone(e_2.c(136, "OD^"));  
			dateFormat.setTimeZone(time);
			try {
				begin = (int) dateFormat.parse(e_2.c(49, " +$$8&&5)+;") + clipBegin).getTime();
				e_2.c(63, "{%");
				e_2.c(97, "5\u007f");
			} catch (ParseException e) {
				e.printStackTrace();
				begin = parseClockMs(clipBegin);
			}
		}else{
			if (clipBegin.indexOf(e_2.c(5, "hu")) > -1) {
				begin = (int) Float.parseFloat(clipBegin.replace(e_2.c(-90, "kt"), ""));
			} else {
				float second = Float.parseFloat(clipBegin.replace("s", ""));
				begin = (int) (second * 1000.0F);
			}
		}

		return begin;
	}

	public String getClipEnd() {
		return clipEnd;
	}

	public int getClipEndWithMs() {
		d_2.k(6, "bb");
		d_2.k(185, "zvrlXp{}");
		int end = 0;
		if (clipEnd.indexOf(":") > -1) {
			DateFormat dateFormat = new SimpleDateFormat(d_2.k(-5, "\"%$'rML/g`%NO2dg1\u007f~ \\CB"));
			TimeZone time = TimeZone.getTimeZone(d_2.k(77, "\n\u0003\u001b"));
			dateFormat.setTimeZone(time);
			try {
				end = (int) dateFormat.parse(d_2.k(26, "+\"+-3/1,22$") + clipEnd).getTime();
				d_2.k(6, "bb");
				d_2.k(175, "{-");
			} catch (ParseException e) {
				e.printStackTrace();
				end = parseClockMs(clipEnd);
			}
		} else {
			if (clipEnd.indexOf(d_2.k(903, "j{")) > -1) {
				end = (int) Float.parseFloat(clipEnd.replace(d_2.k(131, "nw"), ""));
			} else {
				float second = Float.parseFloat(clipEnd.replace("s", ""));
				end = (int) (second * 1000.0F);
			}
		}

		return end;
	}

	private static int parseClockMs(String value) {
		double seconds = 0;
		try {
			for (String part : value.trim().split(":")) {
				seconds = seconds * 60 + Double.parseDouble(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return (int) (seconds * 1000);
	}

	public String getId() {
		return id;
	}

	public String getMediaSmile() {
		return smileInfo;
	}

	public int getNodeIndex() {
		return currentNode;
	}

	public List<Rect> getPaintRect() {
		return paintRect;
	}

	public String getRect() {
		return rect;
	}

	public String getSrc() {
		return src;
	}

	public String getTextSrc() {
		return textSrc;
	}


	public void setClipBegin(String clipBegin) {
		this.clipBegin = clipBegin;
	}
	
	public void setClipEnd(String clipEnd) {
		this.clipEnd = clipEnd;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setMediaSmile(String smile) {
		this.smileInfo = smile;
	}
	
	public void setNodeIndex(int currentNode) {
		this.currentNode = currentNode;
	}
	
	public void setRect(String rect) {
		this.rect = rect;
	}
	
	public void setSrc(String source) {
		this.src = source;
	}

	public void setTextSrc(String text) {
		this.textSrc = text.substring(text.indexOf("#") + 1);
	}
}
