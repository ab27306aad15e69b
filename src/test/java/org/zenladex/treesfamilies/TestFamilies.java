package org.zenladex.treesfamilies;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Test data: FamilyTree.s3db made from GeneralConst's schema, and the app's folders as the
 * launcher's InitPrefs lays them out under a given root.
 *
 * The standard tree (ids in insertion order, from 1):
 * families 1 Smith, 2 Jones;
 * persons 1 John Smith (m, Smith), 2 Mary Jones (f, Jones), 3 Anna Smith (f, Smith),
 * 4 Peter Smith (m, Smith), 5 Tom Jones (m, Jones);
 * John and Mary are spouses (wedding 01.06.1970, London); Anna and Peter are their children;
 * Tom is Mary's father.
 */
public final class TestFamilies {
    public static final int JOHN = 1, MARY = 2, ANNA = 3, PETER = 4, TOM = 5;

    private TestFamilies() {
    }

    public static SQLiteDatabase createEmpty(Context context) {
        File file = context.getDatabasePath("FamilyTree.s3db");
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(GeneralConst.CREATE_FAMILY_TABLE);
        db.execSQL(GeneralConst.CREATE_PERSON_TABLE);
        db.execSQL(GeneralConst.CREATE_FATHER_TABLE);
        db.execSQL(GeneralConst.CREATE_MOTHER_TABLE);
        db.execSQL(GeneralConst.CREATE_SPOUSE_TABLE);
        db.execSQL(GeneralConst.CREATE_PHENOTYPE_TABLE);
        db.execSQL(GeneralConst.CREATE_DNA_TABLE);
        db.setVersion(3);
        return db;
    }

    /** The standard tree above; the database is closed again. */
    public static void createStandard(Context context) {
        SQLiteDatabase db = createEmpty(context);
        family(db, "Smith");
        family(db, "Jones");
        person(db, 1, "John Smith", 1, "12.03.1940", "", "[51.5|-0.12]");
        person(db, 2, "Mary Jones", 2, "05.07.1945", "", "[48.85|2.35]");
        person(db, 1, "Anna Smith", 2, "20.05.1972", "", "[40.71|-74.0]");
        person(db, 1, "Peter Smith", 1, "09.11.1975", "", "");
        person(db, 2, "Tom Jones", 1, "01.01.1915", "02.02.1990", "[52.52|13.4]");
        father(db, ANNA, JOHN);
        mother(db, ANNA, MARY);
        father(db, PETER, JOHN);
        mother(db, PETER, MARY);
        father(db, MARY, TOM);
        spouse(db, JOHN, MARY, "01.06.1970", "London");
        db.close();
    }

    public static long family(SQLiteDatabase db, String name) {
        ContentValues v = new ContentValues();
        v.put("field_Name", name);
        for (String c : new String[]{"Birth", "Death", "Placeb", "Placed", "Placel", "Mapsb", "Mapsd", "Mapsl", "Foto", "Note"}) {
            v.put("field_" + c, "");
        }
        return db.insert(GeneralConst.TABLE_FAMILY, null, v);
    }

    /** mapsb is the birth place's "[lat|lng]"; every other text column is empty. */
    public static long person(SQLiteDatabase db, int familyId, String name, int gender, String birth, String death, String mapsb) {
        ContentValues v = new ContentValues();
        v.put("field_FamilyId", familyId);
        v.put("field_Name", name);
        v.put("field_Gender", gender);
        for (String c : new String[]{"Placeb", "Placed", "Placel", "Placet", "Mapsd", "Mapsl", "Mapst", "Nati", "Occu",
                "Reli", "Educ", "Phone", "Email", "Http", "Rezerv1", "Rezerv2", "Rezerv3", "Foto", "Note"}) {
            v.put("field_" + c, "");
        }
        v.put("field_Birth", birth);
        v.put("field_Death", death);
        v.put("field_Mapsb", mapsb);
        return db.insert(GeneralConst.TABLE_PERSON, null, v);
    }

    public static void father(SQLiteDatabase db, int personId, int fatherId) {
        ContentValues v = new ContentValues();
        v.put("field_PersonId", personId);
        v.put("field_FatherId", fatherId);
        db.insert(GeneralConst.TABLE_FATHER, null, v);
    }

    public static void mother(SQLiteDatabase db, int personId, int motherId) {
        ContentValues v = new ContentValues();
        v.put("field_PersonId", personId);
        v.put("field_MotherId", motherId);
        db.insert(GeneralConst.TABLE_MOTHER, null, v);
    }

    public static void spouse(SQLiteDatabase db, int personId, int spouseId, String wedding, String place) {
        ContentValues v = new ContentValues();
        v.put("field_PersonId", personId);
        v.put("field_SpouseId", spouseId);
        v.put("field_Wedding", wedding);
        v.put("field_Placew", place);
        v.put("field_Mapsw", "");
        v.put("field_Note", "");
        db.insert(GeneralConst.TABLE_SPOUSE, null, v);
    }

    /** The folders and files of GeneralValues as the launcher sets them, under root. */
    public static void paths(File root) {
        String main = root.getPath() + File.separator;
        GeneralValues.SDCard0 = root.getPath();
        GeneralValues.dlgPath = root.getPath();
        GeneralValues.mainPath = main;
        GeneralValues.iconPath = main + "icon" + File.separator;
        GeneralValues.fotoPath = main + "foto" + File.separator;
        GeneralValues.textPath = main + "text" + File.separator;
        GeneralValues.fotosPath = main + "fotos" + File.separator;
        GeneralValues.videoPath = main + "kinos" + File.separator;
        GeneralValues.filePost = main + "TreesFamilies.html";
        GeneralValues.fileJpeg = main + "TreesFamilies.jpg";
        GeneralValues.fileTemp = main + "temp.html";
        for (String dir : new String[]{GeneralValues.iconPath, GeneralValues.fotoPath, GeneralValues.textPath,
                GeneralValues.fotosPath, GeneralValues.videoPath}) {
            new File(dir).mkdirs();
        }
    }
}
