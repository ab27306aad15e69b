package org.zenladex.treesfamilies;

public class DBFather {
    int id;
    int personId;
    int fatherId;

    public DBFather(){}

    public DBFather(int id, int personId, int fatherId){
        this.id = id;
        this.personId = personId;
        this.fatherId = fatherId;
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
        return fatherId;
    }
    public void setFatherID(int fatherId){
        this.fatherId = fatherId;
    }
}
