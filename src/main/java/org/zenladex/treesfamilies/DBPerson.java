/*
 * Holds one person record as plain mutable values: three int fields and twenty-three String
 * fields, each with a getter and setter that reads or writes it with no checks. An object is
 * either built empty and filled through setters, or built in one step by the all-argument
 * constructor, whose argument order mirrors the field order. No value is derived from another, so
 * a field changes only when its own setter, the constructor or code in the same package writes it.
 */
package org.zenladex.treesfamilies;

public class DBPerson {
    /**
     * Fields have package access, so other classes in org.zenladex.treesfamilies can read or
     * change them directly without going through the setters. Unset ints stay 0 and unset Strings
     * stay null.
     */
    int		_field_Id;
    int		_field_FamilyId;
    String	_field_Name;
    /**
     * Gender is kept as a bare int with no range limit, so any int value is stored and returned
     * unchanged.
     */
    int		_field_Gender;
    /**
     * Birth and Death are held as raw text rather than a date type, so no format is parsed or
     * checked, and an empty or null value is kept as is.
     */
    String	_field_Birth;
    String	_field_Death;
    /**
     * The Place and Maps fields are separate free-text Strings and none is computed from another,
     * so setting one leaves the others untouched.
     */
    String	_field_Placeb;
    String	_field_Placed;
    String	_field_Placel;
    String	_field_Placet;
    String	_field_Mapsb;
    String	_field_Mapsd;
    String	_field_Mapsl;
    String	_field_Mapst;
    String	_field_Nati;
    String	_field_Occu;
    String	_field_Reli;
    String	_field_Educ;
    String	_field_Phone;
    String	_field_Email;
    String	_field_Http;
    /**
     * The three Rezerv fields are only stored and returned here; no method in this class reads
     * them for anything else.
     */
    String	_field_Rezerv1;
    String	_field_Rezerv2;
    String	_field_Rezerv3;
    String	_field_Foto;
    String	_field_Note;

    /**
     * Leaves every field at its Java default, 0 for the ints and null for the Strings, so a caller
     * that needs values fills them in through the setters.
     */
    public DBPerson() {

    }

    /**
     * Copies each argument into the field of the same name, in declaration order. Most parameters
     * are adjacent Strings, so swapping two of them, for example passing the death text where the
     * birth text is expected, still compiles and silently stores each value in the wrong field.
     */
    public DBPerson(int field_Id, int field_FamilyId,
		    String field_Name, int field_Gender,
		    String field_Birth, String field_Death,
		    String field_Placeb, String field_Placed,
		    String field_Placel, String field_Placet,
		    String field_Mapsb, String field_Mapsd,
		    String field_Mapsl, String field_Mapst,
		    String field_Nati, String field_Occu, String field_Reli,
		    String field_Educ, String field_Phone, String field_Email,
		    String field_Http, String field_Rezerv1,
		    String field_Rezerv2, String field_Rezerv3,
		    String field_Foto, String field_Note) {
	_field_Id = field_Id;
	_field_FamilyId = field_FamilyId;
	_field_Name = field_Name;
	_field_Gender = field_Gender;
	_field_Birth = field_Birth;
	_field_Death = field_Death;
	_field_Placeb = field_Placeb;
	_field_Placed = field_Placed;
	_field_Placel = field_Placel;
	_field_Placet = field_Placet;
	_field_Mapsb = field_Mapsb;
	_field_Mapsd = field_Mapsd;
	_field_Mapsl = field_Mapsl;
	_field_Mapst = field_Mapst;
	_field_Nati = field_Nati;
	_field_Occu = field_Occu;
	_field_Reli = field_Reli;
	_field_Educ = field_Educ;
	_field_Phone = field_Phone;
	_field_Email = field_Email;
	_field_Http = field_Http;
	_field_Rezerv1 = field_Rezerv1;
	_field_Rezerv2 = field_Rezerv2;
	_field_Rezerv3 = field_Rezerv3;
	_field_Foto = field_Foto;
	_field_Note = field_Note;
    }

    /**
     * Returns the stored id as is; after the empty constructor and no setter call it is 0.
     */
    public int getField_Id() {
	return _field_Id;
    }

    /**
     * Setters store the value as given: ints get no range check and Strings get no null or empty
     * check, so passing null sets a text field back to null.
     */
    public void setField_Id(int field_Id) {
	this._field_Id = field_Id;
    }

    public int getField_FamilyId() {
	return _field_FamilyId;
    }

    /**
     * The family id is only an int here; nothing in this class checks that a matching family
     * exists.
     */
    public void setField_FamilyId(int field_FamilyId) {
	this._field_FamilyId = field_FamilyId;
    }

    public String getField_Name() {
	return _field_Name;
    }

    public void setField_Name(String field_Name) {
	this._field_Name = field_Name;
    }

    public int getField_Gender() {
	return _field_Gender;
    }

    public void setField_Gender(int field_Gender) {
	this._field_Gender = field_Gender;
    }

    public String getField_Birth() {
	return _field_Birth;
    }

    public void setField_Birth(String field_Birth) {
	this._field_Birth = field_Birth;
    }

    public String getField_Death() {
	return _field_Death;
    }

    public void setField_Death(String field_Death) {
	this._field_Death = field_Death;
    }

    public String getField_Placeb() {
	return _field_Placeb;
    }

    public void setField_Placeb(String field_Placeb) {
	this._field_Placeb = field_Placeb;
    }

    public String getField_Placed() {
	return _field_Placed;
    }

    public void setField_Placed(String field_Placed) {
	this._field_Placed = field_Placed;
    }

    public String getField_Placel() {
	return _field_Placel;
    }

    public void setField_Placel(String field_Placel) {
	this._field_Placel = field_Placel;
    }

    public String getField_Placet() {
	return _field_Placet;
    }

    public void setField_Placet(String field_Placet) {
	this._field_Placet = field_Placet;
    }

    public String getField_Mapsb() {
	return _field_Mapsb;
    }

    public void setField_Mapsb(String field_Mapsb) {
	this._field_Mapsb = field_Mapsb;
    }

    public String getField_Mapsd() {
	return _field_Mapsd;
    }

    public void setField_Mapsd(String field_Mapsd) {
	this._field_Mapsd = field_Mapsd;
    }

    public String getField_Mapsl() {
	return _field_Mapsl;
    }

    public void setField_Mapsl(String field_Mapsl) {
	this._field_Mapsl = field_Mapsl;
    }

    public String getField_Mapst() {
	return _field_Mapst;
    }

    public void setField_Mapst(String field_Mapst) {
	this._field_Mapst = field_Mapst;
    }

    public String getField_Nati() {
	return _field_Nati;
    }

    public void setField_Nati(String field_Nati) {
	this._field_Nati = field_Nati;
    }

    public String getField_Occu() {
	return _field_Occu;
    }

    public void setField_Occu(String field_Occu) {
	this._field_Occu = field_Occu;
    }

    public String getField_Reli() {
	return _field_Reli;
    }

    public void setField_Reli(String field_Reli) {
	this._field_Reli = field_Reli;
    }

    public String getField_Educ() {
	return _field_Educ;
    }

    public void setField_Educ(String field_Educ) {
	this._field_Educ = field_Educ;
    }

    public String getField_Phone() {
	return _field_Phone;
    }

    public void setField_Phone(String field_Phone) {
	this._field_Phone = field_Phone;
    }

    public String getField_Email() {
	return _field_Email;
    }

    public void setField_Email(String field_Email) {
	this._field_Email = field_Email;
    }

    public String getField_Http() {
	return _field_Http;
    }

    public void setField_Http(String field_Http) {
	this._field_Http = field_Http;
    }

    public String getField_Rezerv1() {
	return _field_Rezerv1;
    }

    public void setField_Rezerv1(String field_Rezerv1) {
	this._field_Rezerv1 = field_Rezerv1;
    }

    public String getField_Rezerv2() {
	return _field_Rezerv2;
    }

    public void setField_Rezerv2(String field_Rezerv2) {
	this._field_Rezerv2 = field_Rezerv2;
    }

    public String getField_Rezerv3() {
	return _field_Rezerv3;
    }

    public void setField_Rezerv3(String field_Rezerv3) {
	this._field_Rezerv3 = field_Rezerv3;
    }

    public String getField_Foto() {
	return _field_Foto;
    }

    public void setField_Foto(String field_Foto) {
	this._field_Foto = field_Foto;
    }

    public String getField_Note() {
	return _field_Note;
    }

    /**
     * Note is the last parameter of the all-argument constructor, so it is the final argument in
     * that call.
     */
    public void setField_Note(String field_Note) {
	this._field_Note = field_Note;
    }
}
