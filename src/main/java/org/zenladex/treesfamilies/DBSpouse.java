/*
 * Holds one spouse link between two person ids, together with wedding text, Placew, Mapsw and a
 * note, each stored and returned through plain accessors with no checks.
 */
package org.zenladex.treesfamilies;

public class DBSpouse {
    int		_field_Id;
    int		_field_PersonId;
    /**
     * Nothing ties the two ids together: either order, equal values, or 0 from the empty
     * constructor are all stored as given. The class does not stop two objects from holding the
     * same pair with the ids swapped.
     */
    int		_field_SpouseId;
    String	_field_Wedding;
    String	_field_Placew;
    String	_field_Mapsw;
    String	_field_Note;

    public DBSpouse() {
    }

    /**
     * Arguments map to fields in order, with the person id before the spouse id. Swapping those
     * two int arguments still compiles and reverses the link.
     */
    public DBSpouse(int field_Id, int field_PersonId,
		    int field_SpouseId, String field_Wedding,
		    String field_Placew, String field_Mapsw,
		    String field_Note) {
	_field_Id = field_Id;
	_field_PersonId = field_PersonId;
	_field_SpouseId = field_SpouseId;
	_field_Wedding = field_Wedding;
	_field_Placew = field_Placew;
	_field_Mapsw = field_Mapsw;
	_field_Note = field_Note;
    }

    public int getFieldID() {
	return _field_Id;
    }

    public void setFieldID(int field_Id) {
	this._field_Id = field_Id;
    }

    public int getPersonID() {
	return _field_PersonId;
    }

    public void setPersonID(int field_PersonId) {
	this._field_PersonId = field_PersonId;
    }

    public int getSpouseID() {
	return this._field_SpouseId;
    }

    public void setSpouseID(int field_SpouseId) {
	this._field_SpouseId = field_SpouseId;
    }

    public String getWedding() {
	return _field_Wedding;
    }

    public void setWedding(String field_Wedding) {
	this._field_Wedding = field_Wedding;
    }

    public String getPlacew() {
	return _field_Placew;
    }

    public void setPlacew(String field_Placew) {
	this._field_Placew = field_Placew;
    }

    public String getMapsw() {
	return _field_Mapsw;
    }

    public void setMapsw(String field_Mapsw) {
	this._field_Mapsw = field_Mapsw;
    }

    public String getNote() {
	return _field_Note;
    }

    public void setNote(String field_Note) {
	this._field_Note = field_Note;
    }
}
