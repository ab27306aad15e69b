/*
 * Holds one record keyed by an id and a person id. It carries a string pair X0 and Y0,
 * thirty-three numeric X and Y pairs numbered 1 through 33, and a free-text note. Values enter all
 * at once through the full constructor, or one by one through setters after the no-argument
 * constructor, and leave through matching getters. No method reads or combines any field other
 * than its own, so the class does no computation or validation and needs no order of calls. The
 * fields have package access, so other classes in org.zenladex.treesfamilies can read or change
 * them without going through the accessors.
 */
package org.zenladex.treesfamilies;

/**
 * Instances are mutable and unsynchronised. If one thread sets fields while another reads them,
 * the caller must provide its own locking.
 */
public class DBDNA {
    /**
     * Record id. It is an int, so it is 0 after the no-argument constructor until setFieldID or
     * the full constructor assigns it.
     */
    int _field_Id;
    /**
     * Id of the person this record belongs to. Nothing here checks that such a person exists or
     * that the value is positive.
     */
    int _field_PersonId;
    /**
     * Pair 0 is kept as text, unlike pairs 1 to 33, so it can hold null or any string. No parsing
     * happens in this class.
     */
    String _field_X0;
    String _field_Y0;

    /**
     * Pairs 1 through 33 are primitive doubles, so they cannot be null. A pair never set reads as
     * 0.0, which cannot be told apart from a stored zero. NaN and infinities are accepted as
     * given.
     */
    double _field_X1;
    double _field_Y1;

    double _field_X2;
    double _field_Y2;

    double _field_X3;
    double _field_Y3;

    double _field_X4;
    double _field_Y4;

    double _field_X5;
    double _field_Y5;

    double _field_X6;
    double _field_Y6;

    double _field_X7;
    double _field_Y7;

    double _field_X8;
    double _field_Y8;

    double _field_X9;
    double _field_Y9;

    double _field_X10;
    double _field_Y10;

    double _field_X11;
    double _field_Y11;

    double _field_X12;
    double _field_Y12;

    double _field_X13;
    double _field_Y13;

    double _field_X14;
    double _field_Y14;

    double _field_X15;
    double _field_Y15;

    double _field_X16;
    double _field_Y16;

    double _field_X17;
    double _field_Y17;

    double _field_X18;
    double _field_Y18;

    double _field_X19;
    double _field_Y19;

    double _field_X20;
    double _field_Y20;

    double _field_X21;
    double _field_Y21;

    double _field_X22;
    double _field_Y22;

    double _field_X23;
    double _field_Y23;

    double _field_X24;
    double _field_Y24;

    double _field_X25;
    double _field_Y25;

    double _field_X26;
    double _field_Y26;

    double _field_X27;
    double _field_Y27;

    double _field_X28;
    double _field_Y28;

    double _field_X29;
    double _field_Y29;

    double _field_X30;
    double _field_Y30;

    double _field_X31;
    double _field_Y31;

    double _field_X32;
    double _field_Y32;

    /**
     * Pair 33 is the last one. Nothing iterates over the pairs by index, so adding a pair takes a
     * new field, two more constructor parameters placed before note, and a getter and setter.
     */
    double _field_X33;
    double _field_Y33;

    /**
     * Free-text note, which may be null. Its setter is the only one named with the set_field_
     * prefix (set_field_Note) rather than setField_.
     */
    String _field_Note;


    /**
     * Leaves every int and double at 0 and every String, including X0, Y0 and the note, at null.
     * Callers fill the record through the setters.
     */
    public DBDNA(){}

    /**
     * Takes seventy-one parameters in declaration order: id, person id, X0 and Y0 as strings, then
     * X and Y doubles alternating for pairs 1 to 33, then the note. Sixty-six consecutive
     * parameters are all double, so swapping an X with its Y, or shifting a pair by one position,
     * still compiles and stores the wrong values. Callers must match the order exactly.
     */
    public DBDNA(int id, int personId, String x0, String y0, double x1, double y1, double x2, double y2, double x3,
                 double y3, double x4, double y4, double x5, double y5, double x6, double y6, double x7, double y7, double x8, double y8, double x9, double y9, double x10, double y10, double x11,
                 double y11, double x12, double y12, double x13, double y13, double x14, double y14, double x15,
                 double y15, double x16, double y16, double x17, double y17, double x18, double y18, double x19,
                 double y19, double x20, double y20, double x21, double y21, double x22, double y22, double x23,
                 double y23, double x24, double y24, double x25, double y25, double x26, double y26, double x27,
                 double y27, double x28, double y28, double x29, double y29, double x30, double y30, double x31,
                 double y31, double x32, double y32, double x33, double y33, String note) {
        // The assignments do not depend on one another, so their order has no effect. No argument
        // is checked or altered.
        this._field_Id = id;
        this._field_PersonId = personId;
        // The two string arguments are stored as given, and a null stays null.
        this._field_X0 = x0;
        this._field_Y0 = y0;
        // From here each double argument goes to the field with the same letter and number: x1 to
        // _field_X1 and y1 to _field_Y1, through to x33 and y33.
        this._field_X1 = x1;
        this._field_Y1 = y1;
        this._field_X2 = x2;
        this._field_Y2 = y2;
        this._field_X3 = x3;
        this._field_Y3 = y3;
        this._field_X4 = x4;
        this._field_Y4 = y4;
        this._field_X5 = x5;
        this._field_Y5 = y5;
        this._field_X6 = x6;
        this._field_Y6 = y6;
        this._field_X7 = x7;
        this._field_Y7 = y7;
        this._field_X8 = x8;
        this._field_Y8 = y8;
        this._field_X9 = x9;
        this._field_Y9 = y9;
        this._field_X10 = x10;
        this._field_Y10 = y10;
        this._field_X11 = x11;
        this._field_Y11 = y11;
        this._field_X12 = x12;
        this._field_Y12 = y12;
        this._field_X13 = x13;
        this._field_Y13 = y13;
        this._field_X14 = x14;
        this._field_Y14 = y14;
        this._field_X15 = x15;
        this._field_Y15 = y15;
        this._field_X16 = x16;
        this._field_Y16 = y16;
        this._field_X17 = x17;
        this._field_Y17 = y17;
        this._field_X18 = x18;
        this._field_Y18 = y18;
        this._field_X19 = x19;
        this._field_Y19 = y19;
        this._field_X20 = x20;
        this._field_Y20 = y20;
        this._field_X21 = x21;
        this._field_Y21 = y21;
        this._field_X22 = x22;
        this._field_Y22 = y22;
        this._field_X23 = x23;
        this._field_Y23 = y23;
        this._field_X24 = x24;
        this._field_Y24 = y24;
        this._field_X25 = x25;
        this._field_Y25 = y25;
        this._field_X26 = x26;
        this._field_Y26 = y26;
        this._field_X27 = x27;
        this._field_Y27 = y27;
        this._field_X28 = x28;
        this._field_Y28 = y28;
        this._field_X29 = x29;
        this._field_Y29 = y29;
        this._field_X30 = x30;
        this._field_Y30 = y30;
        this._field_X31 = x31;
        this._field_Y31 = y31;
        this._field_X32 = x32;
        this._field_Y32 = y32;
        this._field_X33 = x33;
        this._field_Y33 = y33;
        // The note is assigned last, matching its place as the final parameter.
        this._field_Note = note;
    }

    /**
     * Accessors come in get/set pairs, one pair per field. Each getter returns the stored value
     * unchanged. Each setter overwrites it without any check, so a setter call after the
     * constructor silently replaces what the constructor stored.
     */
    public int getFieldID(){
        return _field_Id;
    }
    public void setFieldID(int id){
        this._field_Id = id;
    }

    /**
     * Returns the person id as stored. A record built with the no-argument constructor and never
     * given one reports 0.
     */
    public int getFieldPersonID(){
        return _field_PersonId;
    }
    public void setFieldPersonID(int personId){
        this._field_PersonId = personId;
    }

    /**
     * Pair 0 accessors use String, so callers that treat X0 and Y0 as numbers must convert them
     * themselves. Null passes through in both directions.
     */
    public String getField_X0(){
        return _field_X0;
    }
    public void setField_X0(String x0){
        this._field_X0 = x0;
    }
    public String getField_Y0(){
        return _field_Y0;
    }
    public void setField_Y0(String y0){
        this._field_Y0 = y0;
    }

    /**
     * From pair 1 on, accessors take and return double. An int argument widens automatically, so
     * setField_X1(5) stores 5.0.
     */
    public double getField_X1(){
        return _field_X1;
    }
    public void setField_X1(double x1){
        this._field_X1 = x1;
    }
    public double getField_Y1(){
        return _field_Y1;
    }
    public void setField_Y1(double y1){
        this._field_Y1 = y1;
    }

    public double getField_X2(){
        return _field_X2;
    }
    public void setField_X2(double x2){
        this._field_X2 = x2;
    }
    public double getField_Y2(){
        return _field_Y2;
    }
    public void setField_Y2(double y2){
        this._field_Y2 = y2;
    }

    public double getField_X3(){
        return _field_X3;
    }
    public void setField_X3(double x3){
        this._field_X3 = x3;
    }
    public double getField_Y3(){
        return _field_Y3;
    }
    public void setField_Y3(double y3){
        this._field_Y3 = y3;
    }

    public double getField_X4(){
        return _field_X4;
    }
    public void setField_X4(double x4){
        this._field_X4 = x4;
    }
    public double getField_Y4(){
        return _field_Y4;
    }
    public void setField_Y4(double y4){
        this._field_Y4 = y4;
    }

    public double getField_X5(){
        return _field_X5;
    }
    public void setField_X5(double x5){
        this._field_X5 = x5;
    }
    public double getField_Y5(){
        return _field_Y5;
    }
    public void setField_Y5(double y5){
        this._field_Y5 = y5;
    }

    public double getField_X6(){
        return _field_X6;
    }
    public void setField_X6(double x6){
        this._field_X6 = x6;
    }
    public double getField_Y6(){
        return _field_Y6;
    }
    public void setField_Y6(double y6){
        this._field_Y6 = y6;
    }

    public double getField_X7(){
        return _field_X7;
    }
    public void setField_X7(double x7){
        this._field_X7 = x7;
    }
    public double getField_Y7(){
        return _field_Y7;
    }
    public void setField_Y7(double y7){
        this._field_Y7 = y7;
    }

    public double getField_X8(){
        return _field_X8;
    }
    public void setField_X8(double x8){
        this._field_X8 = x8;
    }
    public double getField_Y8(){
        return _field_Y8;
    }
    public void setField_Y8(double y8){
        this._field_Y8 = y8;
    }

    public double getField_X9(){
        return _field_X9;
    }
    public void setField_X9(double x9){
        this._field_X9 = x9;
    }
    public double getField_Y9(){
        return _field_Y9;
    }
    public void setField_Y9(double y9){
        this._field_Y9 = y9;
    }

    /**
     * Accessors for pairs 10 to 33 repeat the same pattern with two-digit suffixes, and each
     * touches only its own field.
     */
    public double getField_X10(){
        return _field_X10;
    }
    public void setField_X10(double x10){
        this._field_X10 = x10;
    }
    public double getField_Y10(){
        return _field_Y10;
    }
    public void setField_Y10(double y10){
        this._field_Y10 = y10;
    }

    public double getField_X11(){
        return _field_X11;
    }
    public void setField_X11(double x11){
        this._field_X11 = x11;
    }
    public double getField_Y11(){
        return _field_Y11;
    }
    public void setField_Y11(double y11){
        this._field_Y11 = y11;
    }

    public double getField_X12(){
        return _field_X12;
    }
    public void setField_X12(double x12){
        this._field_X12 = x12;
    }
    public double getField_Y12(){
        return _field_Y12;
    }
    public void setField_Y12(double y12){
        this._field_Y12 = y12;
    }

    public double getField_X13(){
        return _field_X13;
    }
    public void setField_X13(double x13){
        this._field_X13 = x13;
    }
    public double getField_Y13(){
        return _field_Y13;
    }
    public void setField_Y13(double y13){
        this._field_Y13 = y13;
    }

    public double getField_X14(){
        return _field_X14;
    }
    public void setField_X14(double x14){
        this._field_X14 = x14;
    }
    public double getField_Y14(){
        return _field_Y14;
    }
    public void setField_Y14(double y14){
        this._field_Y14 = y14;
    }

    public double getField_X15(){
        return _field_X15;
    }
    public void setField_X15(double x15){
        this._field_X15 = x15;
    }
    public double getField_Y15(){
        return _field_Y15;
    }
    public void setField_Y15(double y15){
        this._field_Y15 = y15;
    }

    public double getField_X16(){
        return _field_X16;
    }
    public void setField_X16(double x16){
        this._field_X16 = x16;
    }
    public double getField_Y16(){
        return _field_Y16;
    }
    public void setField_Y16(double y16){
        this._field_Y16 = y16;
    }

    public double getField_X17(){
        return _field_X17;
    }
    public void setField_X17(double x17){
        this._field_X17 = x17;
    }
    public double getField_Y17(){
        return _field_Y17;
    }
    public void setField_Y17(double y17){
        this._field_Y17 = y17;
    }

    public double getField_X18(){
        return _field_X18;
    }
    public void setField_X18(double x18){
        this._field_X18 = x18;
    }
    public double getField_Y18(){
        return _field_Y18;
    }
    public void setField_Y18(double y18){
        this._field_Y18 = y18;
    }

    public double getField_X19(){
        return _field_X19;
    }
    public void setField_X19(double x19){
        this._field_X19 = x19;
    }
    public double getField_Y19(){
        return _field_Y19;
    }
    public void setField_Y19(double y19){
        this._field_Y19 = y19;
    }

    public double getField_X20(){
        return _field_X20;
    }
    public void setField_X20(double x20){
        this._field_X20 = x20;
    }
    public double getField_Y20(){
        return _field_Y20;
    }
    public void setField_Y20(double y20){
        this._field_Y20 = y20;
    }

    public double getField_X21(){
        return _field_X21;
    }
    public void setField_X21(double x21){
        this._field_X21 = x21;
    }
    public double getField_Y21(){
        return _field_Y21;
    }
    public void setField_Y21(double y21){
        this._field_Y21 = y21;
    }

    public double getField_X22(){
        return _field_X22;
    }
    public void setField_X22(double x22){
        this._field_X22 = x22;
    }
    public double getField_Y22(){
        return _field_Y22;
    }
    public void setField_Y22(double y22){
        this._field_Y22 = y22;
    }

    public double getField_X23(){
        return _field_X23;
    }
    public void setField_X23(double x23){
        this._field_X23 = x23;
    }
    public double getField_Y23(){
        return _field_Y23;
    }
    public void setField_Y23(double y23){
        this._field_Y23 = y23;
    }

    public double getField_X24(){
        return _field_X24;
    }
    public void setField_X24(double x24){
        this._field_X24 = x24;
    }
    public double getField_Y24(){
        return _field_Y24;
    }
    public void setField_Y24(double y24){
        this._field_Y24 = y24;
    }

    public double getField_X25(){
        return _field_X25;
    }
    public void setField_X25(double x25){
        this._field_X25 = x25;
    }
    public double getField_Y25(){
        return _field_Y25;
    }
    public void setField_Y25(double y25){
        this._field_Y25 = y25;
    }

    public double getField_X26(){
        return _field_X26;
    }
    public void setField_X26(double x26){
        this._field_X26 = x26;
    }
    public double getField_Y26(){
        return _field_Y26;
    }
    public void setField_Y26(double y26){
        this._field_Y26 = y26;
    }

    public double getField_X27(){
        return _field_X27;
    }
    public void setField_X27(double x27){
        this._field_X27 = x27;
    }
    public double getField_Y27(){
        return _field_Y27;
    }
    public void setField_Y27(double y27){
        this._field_Y27 = y27;
    }

    public double getField_X28(){
        return _field_X28;
    }
    public void setField_X28(double x28){
        this._field_X28 = x28;
    }
    public double getField_Y28(){
        return _field_Y28;
    }
    public void setField_Y28(double y28){
        this._field_Y28 = y28;
    }

    public double getField_X29(){
        return _field_X29;
    }
    public void setField_X29(double x29){
        this._field_X29 = x29;
    }
    public double getField_Y29(){
        return _field_Y29;
    }
    public void setField_Y29(double y29){
        this._field_Y29 = y29;
    }

    public double getField_X30(){
        return _field_X30;
    }
    public void setField_X30(double x30){
        this._field_X30 = x30;
    }
    public double getField_Y30(){
        return _field_Y30;
    }
    public void setField_Y30(double y30){
        this._field_Y30 = y30;
    }

    public double getField_X31(){
        return _field_X31;
    }
    public void setField_X31(double x31){
        this._field_X31 = x31;
    }
    public double getField_Y31(){
        return _field_Y31;
    }
    public void setField_Y31(double y31){
        this._field_Y31 = y31;
    }

    public double getField_X32(){
        return _field_X32;
    }
    public void setField_X32(double x32){
        this._field_X32 = x32;
    }
    public double getField_Y32(){
        return _field_Y32;
    }
    public void setField_Y32(double y32){
        this._field_Y32 = y32;
    }

    /**
     * Accessors for the last pair. Like the rest, getField_X33 returns 0.0 if the field was never
     * set.
     */
    public double getField_X33(){
        return _field_X33;
    }
    public void setField_X33(double x33){
        this._field_X33 = x33;
    }
    public double getField_Y33(){
        return _field_Y33;
    }
    public void setField_Y33(double y33){
        this._field_Y33 = y33;
    }

    /**
     * Returns the note, or null if none was set.
     */
    public String getField_Note(){
        return _field_Note;
    }
    /**
     * The note setter uses the set_field_ prefix, unlike its getter getField_Note, so code that
     * finds accessors by name must look for this exact spelling.
     */
    public void set_field_Note(String note){
        this._field_Note = note;
    }
}
