/*
 * Links a person id to a mother id under a record id. The three ints start at 0 with the
 * no-argument constructor and pass through accessors unchecked.
 */
package org.zenladex.treesfamilies;

public class DBMother {
    int _field_Id;
    int _field_PersonId;
    int _field_MotherId;

    public DBMother(){}

    public DBMother(int id, int personId, int motherId){
        this._field_Id = id;
        this._field_PersonId = personId;
        this._field_MotherId = motherId;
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
     * Returns the mother id under the name getFaterID, the same name DBFather uses. The setter is
     * setMotherID.
     */
    public int getFaterID(){
        return _field_MotherId;
    }
    public void setMotherID(int motherId){
        this._field_MotherId = motherId;
    }
}
