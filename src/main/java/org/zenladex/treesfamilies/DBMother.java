package org.zenladex.treesfamilies;

public class DBMother {
    int id;
    int personId;
    int motherId;

    public DBMother(){}

    public DBMother(int id, int personId, int motherId){
        this.id = id;
        this.personId = personId;
        this.motherId = motherId;
    }

    public int getFieldID(){
        return id;
    }
    public void setFieldID(int id){
        this.id = id;
    }

    public int getPersonID(){
        return personId;
    }
    public void setPersonID(int personId){
        this.personId = personId;
    }

    public int getFaterID(){
        return motherId;
    }
    public void setMotherID(int motherId){
        this.motherId = motherId;
    }
}
