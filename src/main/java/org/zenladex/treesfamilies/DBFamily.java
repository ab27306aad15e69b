/*
 * Holds one record made of an int id plus eleven String values: Name, Birth, Death, Placeb,
 * Placed, Placel, Mapsb, Mapsd, Mapsl, Foto and Note. It is filled either by the full constructor
 * or by setters after the no-argument constructor. Getters and setters pass values through
 * unchanged, without parsing Birth or Death and without any check between fields.
 */
package org.zenladex.treesfamilies;

public class DBFamily {
    int _field_Id;
    String _field_Name;
    /**
     * Birth and Death are plain strings, so any format, an empty string or null is accepted, and
     * no date comparison happens here.
     */
    String _field_Birth;
    String _field_Death;
    String _field_Placeb;
    String _field_Placed;
    String _field_Placel;
    String _field_Mapsb;
    String _field_Mapsd;
    String _field_Mapsl;
    String _field_Foto;
    String _field_Note;

    /**
     * Leaves the id at 0 and every String at null until setters fill them.
     */
    public DBFamily(){}

    /**
     * The twelve parameters follow field order. Eleven of them are String, so passing two in
     * swapped positions, such as placeb and placed, compiles and stores them under the wrong
     * fields.
     */
    public DBFamily(int id, String name, String birth, String death, String placeb, String placed, String placel, String mapsb, String mapsd, String mapsl, String foto, String note){
        this._field_Id = id;
        this._field_Name = name;
        this._field_Birth = birth;
        this._field_Death = death;
        this._field_Placeb = placeb;
        this._field_Placed = placed;
        this._field_Placel = placel;
        this._field_Mapsb = mapsb;
        this._field_Mapsd = mapsd;
        this._field_Mapsl = mapsl;
        this._field_Foto = foto;
        this._field_Note = note;
    }

    public int getFieldID(){
        return _field_Id;
    }
    public void setFieldID(int id){
        this._field_Id = id;
    }

    public String getFieldName(){
        return _field_Name;
    }
    public void setFieldName(String name){
        this._field_Name = name;
    }

    public String getFieldBirth(){
        return _field_Birth;
    }
    public void setFieldBirth(String birth){
        this._field_Birth = birth;
    }

    public String getFieldDeath(){
        return _field_Death;
    }
    public void setFieldDeath(String death){
        this._field_Death = death;
    }

    public String getFieldPlaceb(){
        return _field_Placeb;
    }
    public void setFieldPlaceb(String placeb){
        this._field_Placeb = placeb;
    }

    public String getFieldPlaced(){
        return _field_Placed;
    }
    public void setFieldPlaced(String placed){
        this._field_Placed = placed;
    }

    public String getFieldPlacel(){
        return _field_Placel;
    }
    public void setFieldPlacel(String placel){
        this._field_Placel = placel;
    }

    public String getFieldMapsb(){
        return _field_Mapsb;
    }
    public void setFieldMapsb(String mapsb){
        this._field_Mapsb = mapsb;
    }

    public String getFieldMapsd(){
        return _field_Mapsd;
    }
    public void setFieldMapsd(String mapsd){
        this._field_Mapsd = mapsd;
    }

    public String getFieldMapsl(){
        return _field_Mapsl;
    }
    public void setFieldMapsl(String mapsl){
        this._field_Mapsl = mapsl;
    }

    public String getFieldFoto(){
        return _field_Foto;
    }
    public void setFieldFoto(String foto){
        this._field_Foto = foto;
    }

    public String getFieldNote(){
        return _field_Note;
    }
    /**
     * Like every setter here, this overwrites the value without copying or checking it, and null
     * is kept.
     */
    public void setFieldNote(String note){
        this._field_Note = note;
    }
}
