/*
 * Holds one phenotype record: an int id, an int person id, twenty text slots P0 to P19 and a note,
 * each kept exactly as set. Objects are built empty and filled through setters, or built in one
 * step by the constructor, whose arguments run Id, PersonId, P0 to P19, Note. The getter and
 * setter for the same field do not always share a name stem.
 */
package org.zenladex.treesfamilies;

public class DBPhenotype {
    /**
     * Package-access fields, so code in the same package can bypass the accessors. Defaults are 0
     * for the two ints and null for the Strings.
     */
    int		_field_Id;
    /**
     * The person id is a bare int. Nothing here checks it against a person record, and any number
     * of phenotype objects may hold the same value.
     */
    int		_field_PersonId;
    /**
     * The twenty P slots exist only as separately named fields, not an array, so code that walks
     * them has to call each getter by name in turn.
     */
    String	_field_P0;
    String	_field_P1;
    String	_field_P2;
    String	_field_P3;
    String	_field_P4;
    String	_field_P5;
    String	_field_P6;
    String	_field_P7;
    String	_field_P8;
    String	_field_P9;
    String	_field_P10;
    String	_field_P11;
    String	_field_P12;
    String	_field_P13;
    String	_field_P14;
    String	_field_P15;
    String	_field_P16;
    String	_field_P17;
    String	_field_P18;
    String	_field_P19;
    String	_field_Note;

    /**
     * Leaves every field at its default until setters run.
     */
    public DBPhenotype() {

    }

    /**
     * Assigns arguments to fields in their declared order. With twenty-one consecutive String
     * parameters, a shifted argument still compiles and lands one slot off, for example a value
     * meant for P5 ending up in P6.
     */
    public DBPhenotype(int field_Id, int field_PersonId,
		       String field_P0, String field_P1,
		       String field_P2, String field_P3,
		       String field_P4, String field_P5,
		       String field_P6, String field_P7,
		       String field_P8, String field_P9,
		       String field_P10, String field_P11,
		       String field_P12, String field_P13,
		       String field_P14, String field_P15,
		       String field_P16, String field_P17,
		       String field_P18, String field_P19,
		       String field_Note) {

	this._field_Id = field_Id;
	this._field_PersonId = field_PersonId;
	this._field_P0 = field_P0;
	this._field_P1 = field_P1;
	this._field_P2 = field_P2;
	this._field_P3 = field_P3;
	this._field_P4 = field_P4;
	this._field_P5 = field_P5;
	this._field_P6 = field_P6;
	this._field_P7 = field_P7;
	this._field_P8 = field_P8;
	this._field_P9 = field_P9;
	this._field_P10 = field_P10;
	this._field_P11 = field_P11;
	this._field_P12 = field_P12;
	this._field_P13 = field_P13;
	this._field_P14 = field_P14;
	this._field_P15 = field_P15;
	this._field_P16 = field_P16;
	this._field_P17 = field_P17;
	this._field_P18 = field_P18;
	this._field_P19 = field_P19;
	this._field_Note = field_Note;

    }

    /**
     * Returns _field_Id under the name getField_PID; this class has no getField_Id.
     */
    public int getField_PID() {
	return _field_Id;
    }

    /**
     * The parameter shares the field's name and hides it, so the this. prefix is what makes the
     * assignment reach the field. Without it the parameter would be assigned to itself and the
     * field would keep its old value.
     */
    public void setField_PID(int _field_Id) {
	this._field_Id = _field_Id;
    }

    public int getField_PPersonID() {
	return _field_PersonId;
    }

    /**
     * The parameter shadows the field in the same way as in setField_PID, so this. is needed for
     * the person id to be stored.
     */
    public void setField_PPersonID(int _field_PersonId) {
	this._field_PersonId = _field_PersonId;
    }

    /**
     * Reads P0 under the name getField_P_P0, while its setter is setField_P0.
     */
    public String getField_P_P0() {
	return _field_P0;
    }

    public void setField_P0(String field_P0) {
	this._field_P0 = field_P0;
    }

    public String getField_P1() {
	return _field_P1;
    }

    public void setField_P1(String field_P1) {
	this._field_P1 = field_P1;
    }

    public String getField_P2() {
	return _field_P2;
    }

    public void setField_P2(String field_P2) {
	this._field_P2 = field_P2;
    }

    public String getField_P3() {
	return _field_P3;
    }

    public void setField_P3(String field_P3) {
	this._field_P3 = field_P3;
    }

    public String getField_P4() {
	return _field_P4;
    }

    public void setField_P4(String field_P4) {
	this._field_P4 = field_P4;
    }

    public String getField_P5() {
	return _field_P5;
    }

    public void setField_P5(String field_P5) {
	this._field_P5 = field_P5;
    }

    public String getField_P6() {
	return _field_P6;
    }

    public void setField_P6(String field_P6) {
	this._field_P6 = field_P6;
    }

    public String getField_P7() {
	return _field_P7;
    }

    public void setField_P7(String field_P7) {
	this._field_P7 = field_P7;
    }

    public String getField_P8() {
	return _field_P8;
    }

    public void setField_P8(String field_P8) {
	this._field_P8 = field_P8;
    }

    public String getField_P9() {
	return _field_P9;
    }

    public void setField_P9(String field_P9) {
	this._field_P9 = field_P9;
    }

    public String getField_P10() {
	return _field_P10;
    }

    public void setField_P10(String field_P10) {
	this._field_P10 = field_P10;
    }

    public String getField_P11() {
	return _field_P11;
    }

    public void setField_P11(String field_P11) {
	this._field_P11 = field_P11;
    }

    public String getField_P12() {
	return _field_P12;
    }

    public void setField_P12(String field_P12) {
	this._field_P12 = field_P12;
    }

    public String getField_P13() {
	return _field_P13;
    }

    public void setField_P13(String field_P13) {
	this._field_P13 = field_P13;
    }

    public String getField_P14() {
	return _field_P14;
    }

    public void setField_P14(String field_P14) {
	this._field_P14 = field_P14;
    }

    public String getField_P15() {
	return _field_P15;
    }

    public void setField_P15(String field_P15) {
	this._field_P15 = field_P15;
    }

    public String getField_P16() {
	return _field_P16;
    }

    public void setField_P16(String field_P16) {
	this._field_P16 = field_P16;
    }

    public String getField_P17() {
	return _field_P17;
    }

    public void setField_P17(String field_P17) {
	this._field_P17 = field_P17;
    }

    public String getField_P18() {
	return _field_P18;
    }

    public void setField_P18(String field_P18) {
	this._field_P18 = field_P18;
    }

    public String getField_P19() {
	return _field_P19;
    }

    public void setField_P19(String field_P19) {
	this._field_P19 = field_P19;
    }

    public String getField_Note() {
	return _field_Note;
    }

    /**
     * The note setter is named set_field_Note, unlike the setField_ pattern used for the other
     * fields, while its getter is getField_Note.
     */
    public void set_field_Note(String field_Note) {
	this._field_Note = field_Note;
    }
}
