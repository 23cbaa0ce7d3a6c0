/*
 * A lazily created single instance holding the loaded ClassObject list, plus a LoadedClass flag
 * that starts out false.
 */
package com.quasarel.netPic;

import java.util.ArrayList;

public class Classes {

	public ArrayList<ClassObject> Classes;
	public boolean LoadedClass;
	private static Classes obj = null;

	private Classes() {
	}

	public static Classes getInstance() {
		if (obj == null) {
			synchronized (Class.class) {
				if (obj == null) {
					obj = new Classes();
					obj.Classes = new ArrayList<ClassObject>();
					obj.LoadedClass = false;
				}
			}
		}
		return obj;
	}
}
