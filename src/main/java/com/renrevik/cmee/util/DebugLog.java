/*
 * Lazily created singleton that forwards text and stack traces to the DebugLog category at WARN
 * priority, but only while the debug flag, on by default, is set.
 */
package com.renrevik.cmee.util;

import com.renrevik.log4j.Category;
import com.renrevik.log4j.Priority;

import java.io.PrintStream;

public class DebugLog {
  private static DebugLog instance;

	private static Category sLog = Category.getInstance("DebugLog");

  boolean debug = true;
  PrintStream out = null;

  private DebugLog(){

  }

  public boolean getDebug(){ return debug; }
	public void setDebug(boolean pDebug) {debug = pDebug;}

  public static DebugLog getInstance(){
    if(instance == null){
      instance = new DebugLog();
    }
    return instance;
  }

  public void log(String text){
    if(debug){
      sLog.log(Priority.WARN, text);
    }
  }

  public void printStackTrace(Throwable e){
    if(debug){
			sLog.log(Priority.WARN, "Stacktrace", e);
    }
  }

}
