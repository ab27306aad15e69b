/*
 * Holds one person's data as string entries in a HashMap under fixed keys, with typed getters and
 * setters that read and write those entries. Because it is a plain HashMap, any code can also
 * reach the values directly by key.
 */
package org.zenladex.treesfamilies;

import java.util.HashMap;

public class PersonAItem extends HashMap<String,String> {

	/**
	 * Needed because HashMap is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public static final String EXT_BIRTH	= "birth";
	public static final String EXT_DEATH	= "death";
	public static final String EXT_MANS		= "mans";
	public static final String EXT_GENDER	= "gender";
	public static final String EXT_FATHER	= "father";
	public static final String EXT_MOTHER	= "mother";
	public static final String EXT_PLACEB	= "placeb";
	public static final String EXT_PLACED	= "placed";
	public static final String EXT_FOTO		= "foto";

	/**
	 * Starts with no entries, so every getter returns null until a setter runs.
	 */
	public PersonAItem() {		
	}

	/**
	 * Stores each argument under its key even when it is null, and callers must pass the values in
	 * this exact order.
	 */
	public PersonAItem(String birth, String death, String mans, String gender,
			String father, String mother, String placeb, String placed) {		

		super.put(EXT_BIRTH, birth);
		super.put(EXT_DEATH, death);
		super.put(EXT_MANS, mans);
		super.put(EXT_GENDER, gender);
		super.put(EXT_FATHER, father);
		super.put(EXT_MOTHER, mother);
		super.put(EXT_PLACEB, placeb);
		super.put(EXT_PLACED, placed);
	}

	/**
	 * Like every getter here, this returns null both when the key is absent and when null was
	 * stored.
	 */
	public String getBirth() {
		return super.get(EXT_BIRTH);		
	}
	/**
	 * Like every setter here, this replaces any earlier value under the same key.
	 */
	public void setBirth(String birth) {
		super.put(EXT_BIRTH, birth);
	}

	public String getDeath() {
		return super.get(EXT_DEATH);		
	}
	public void setDeath(String death) {
		super.put(EXT_DEATH, death);
	}

	public String getMans() {
		return super.get(EXT_MANS);		
	}
	public void setMans(String mans) {
		super.put(EXT_MANS, mans);
	}

	public String getGender() {
		return super.get(EXT_GENDER);		
	}
	public void setGender(String gender) {
		super.put(EXT_GENDER, gender);
	}

	public String getFather() {
		return super.get(EXT_FATHER);		
	}
	public void setFather(String father) {
		super.put(EXT_FATHER, father);
	}

	public String getMother() {
		return super.get(EXT_MOTHER);		
	}
	public void setMother(String mother) {
		super.put(EXT_MOTHER, mother);
	}

	public String getPlaceb() {
		return super.get(EXT_PLACEB);		
	}
	public void setPlaceb(String placeb) {
		super.put(EXT_PLACEB, placeb);
	}

	public String getPlaced() {
		return super.get(EXT_PLACED);		
	}
	public void setPlaced(String placed) {
		super.put(EXT_PLACED, placed);
	}
}
