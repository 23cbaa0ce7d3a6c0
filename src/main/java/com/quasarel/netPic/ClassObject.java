/*
 * Holds a category's ID, name and tags. Only the two-argument constructor creates the Tags list,
 * so the no-argument one leaves it null.
 */
package com.quasarel.netPic;

import java.util.ArrayList;

public class ClassObject {

	public int ID;
	public String Name;
	public ArrayList<Tag> Tags;

	public ClassObject() {

	}

	public ClassObject(int id, String name) {
		ID = id;
		Tags = new ArrayList<Tag>();
		Name = name;
	}

	public static class Tag {
		public int ID;
		public String Name;

		public Tag() {

		}

		public Tag(int id, String name) {
			ID = id;
			Name = name;
		}
	}
}
