package org.zenladex.treesfamilies;

public class DBFamily {
    int id;
    String name;
    String birth;
    String death;
    String placeb;
    String placed;
    String placel;
    String mapsb;
    String mapsd;
    String mapsl;
    String foto;
    String note;

    public DBFamily(){}

    public DBFamily(int id, String name, String birth, String death, String placeb, String placed, String placel, String mapsb, String mapsd, String mapsl, String foto, String note){
        this.id = id;
        this.name = name;
        this.birth = birth;
        this.death = death;
        this.placeb = placeb;
        this.placed = placed;
        this.placel = placel;
        this.mapsb = mapsb;
        this.mapsd = mapsd;
        this.mapsl = mapsl;
        this.foto = foto;
        this.note = note;
    }

    public int getFieldID(){
        return id;
    }
    public void setFieldID(int id){
        this.id = id;
    }

    public String getFieldName(){
        return name;
    }
    public void setFieldName(String name){
        this.name = name;
    }

    public String getFieldBirth(){
        return birth;
    }
    public void setFieldBirth(String birth){
        this.birth = birth;
    }

    public String getFieldDeath(){
        return death;
    }
    public void setFieldDeath(String death){
        this.death = death;
    }

    public String getFieldPlaceb(){
        return placeb;
    }
    public void setFieldPlaceb(String placeb){
        this.placeb = placeb;
    }

    public String getFieldPlaced(){
        return placed;
    }
    public void setFieldPlaced(String placed){
        this.placed = placed;
    }

    public String getFieldPlacel(){
        return placel;
    }
    public void setFieldPlacel(String placel){
        this.placel = placel;
    }

    public String getFieldMapsb(){
        return mapsb;
    }
    public void setFieldMapsb(String mapsb){
        this.mapsb = mapsb;
    }

    public String getFieldMapsd(){
        return mapsd;
    }
    public void setFieldMapsd(String mapsd){
        this.mapsd = mapsd;
    }

    public String getFieldMapsl(){
        return mapsl;
    }
    public void setFieldMapsl(String mapsl){
        this.mapsl = mapsl;
    }

    public String getFieldFoto(){
        return foto;
    }
    public void setFieldFoto(String foto){
        this.foto = foto;
    }

    public String getFieldNote(){
        return note;
    }
    public void setFieldNote(String note){
        this.note = note;
    }
}
