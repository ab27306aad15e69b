/*
 * Links a person id to a father id under a record id. The three ints start at 0 with the
 * no-argument constructor and pass through accessors without any check.
 */
package org.zenladex.treesfamilies;

public class DBFather {
    int _field_Id;
    int _field_PersonId;
    int _field_FatherId;

    public DBFather(){}

    public DBFather(int id, int personId, int fatherId){
        this._field_Id = id;
        this._field_PersonId = personId;
        this._field_FatherId = fatherId;
    }

    public int getFieldID(){
        return _field_Id;
    }
    public void setFieldID(int id){
        this._field_Id = id;
    }

    public int getPersonID(){
        return _field_PersonId;
    }
    public void setPersonID(int personId){
        this._field_PersonId = personId;
    }

    /**
     * Returns the father id. The getter is spelled getFaterID, while the setter is setFatherID.
     */
    public int getFaterID(){
        return _field_FatherId;
    }
    public void setFatherID(int fatherId){
        this._field_FatherId = fatherId;
    }
}
