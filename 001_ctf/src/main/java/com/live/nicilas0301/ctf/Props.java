/*
 * Stores string values as key=value lines in a text file under ./plugins/CTF/, named after the
 * given name plus ".file". No data is cached: each get, set or getKeys call re-reads the whole
 * file, and set rewrites all of it. Keys match regardless of case.
 */
package com.live.nicilas0301.ctf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Props {

	private PrintWriter pw = null;
	private BufferedReader br = null;
	private File f = null;
	boolean exists = true;
	
	/**
	 * Creates an empty file, and its missing folders, when it is missing; a failed create is ignored.
	 */
	public Props(String name) {
		f = new File("./plugins/CTF/" + name + ".file");
		if(!f.exists()) {
			f.getParentFile().mkdirs();
			try { f.createNewFile(); } catch(IOException ex) {}
		}
	
	}
	
	/**
	 * With create false, a missing file is left missing and exists turns false. With create true,
	 * it acts like the one-argument constructor.
	 */
	public Props(String name, boolean create) {
		f = new File("./plugins/CTF/" + name + ".file");
		if(!f.exists() && create) {
			f.getParentFile().mkdirs();
			try { f.createNewFile(); } catch(IOException ex) {}
		}
		if(!f.exists() && !create) exists = false;
	}
	
	/**
	 * Every stored key that matches, ignoring case, gets the new value and keeps its spelling; an
	 * unmatched key is appended last. For example, "a=1" and "B=2" with set("b","3") become "a=1"
	 * and "B=3".
	 */
	void set(String key, String msg) {
		try { br = new BufferedReader(new FileReader(f)); } catch(FileNotFoundException ex) {}
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> contents = new ArrayList<String>();
		String line = null;
		try { while((line = br.readLine()) != null) {
			// A line without '=' is skipped. The key is the text before the first one and the value
			// is everything after it.
			if(!line.contains("=")) continue;
			keys.add(line.substring(0, line.indexOf("=")));
			contents.add(line.substring(line.indexOf("=") + 1));
		} } catch(IOException ex) {}
		boolean done = false;
		for(int c = 0; c < keys.size(); c++) {
			if(keys.get(c).equalsIgnoreCase(key)) {
				contents.set(c, msg);
				done = true;
			}
		}
		if(!done) {
			keys.add(key);
			contents.add(msg);
		}
		// The reader is closed after the full read, and only then does FileWriter truncate the
		// file. Lines without '=' are not written back.
		try { br.close(); pw = new PrintWriter(new FileWriter(f)); } catch(Exception ex) {}
		pw.print("");
		// Lines are joined by "\n" with no trailing newline.
		for(int c = 0; c < keys.size(); c++) {
			pw.write(keys.get(c) + "=" + contents.get(c)); if(c != keys.size() - 1) pw.write("\n");
		}
		pw.close();
	}
	
   /**
    * When several lines match, the last one wins. With no match, or an empty file, the result is
    * the empty string.
    */
   String get(String key) {
	   String msg = "";
		try { br = new BufferedReader(new FileReader(f)); } catch(FileNotFoundException ex) {}
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> contents = new ArrayList<String>();
		String line = null;
		try { while((line = br.readLine()) != null) {
			if(!line.contains("=")) continue;
			keys.add(line.substring(0, line.indexOf("=")));
			contents.add(line.substring(line.indexOf("=") + 1));
		} } catch(IOException ex) {}
		for(int c = 0; c != keys.size(); c++) {
			if(keys.get(c).equalsIgnoreCase(key)) {
				msg = contents.get(c);
			}
		}
		try { br.close(); } catch(IOException ex) {}
		return msg;
	}
	
	/**
	 * Keys come back in file order with their stored case, and duplicates are kept.
	 */
	String[] getKeys() {
		try { br = new BufferedReader(new FileReader(f)); } catch(FileNotFoundException ex) {}
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> contents = new ArrayList<String>();
		String line = null;
		try { while((line = br.readLine()) != null) {
			if(!line.contains("=")) continue;
			keys.add(line.substring(0, line.indexOf("=")));
			contents.add(line.substring(line.indexOf("=") + 1));
		} } catch(IOException ex) {}
		String[] ret = new String[keys.size()];
		for(int c = 0; c != keys.size(); c++) {
			ret[c] = keys.get(c);
		}
		try { br.close(); } catch(IOException ex) {}
		return ret;
	}
	
}
