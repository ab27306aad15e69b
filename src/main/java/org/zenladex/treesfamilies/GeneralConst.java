/*
 * Holds the shared keys, SQL schema text and integer codes that the rest of the program refers to
 * by name; the class has no methods and no behaviour of its own. Each CREATE statement is built
 * from table and column name constants declared before it, so a column name is written once and
 * reused across the Person, Family, Father, Mother, Spouse, Phenotype and DNA tables. The other
 * groups are plain values: EXT_ keys, preference keys, file names and extensions, list keys,
 * separators, date and place case numbers, frame and icon sizes, dialog ids and menu ids. The only
 * fields that can change at run time are the non-final PREF_ and DIALOG_ fields, which are
 * ordinary static variables.
 */
package org.zenladex.treesfamilies;

/**
 * Every member is static, so callers reach each value as GeneralConst.NAME and never need an
 * instance; the class has only the implicit public no-argument constructor.
 */
public class GeneralConst
{
	/**
	 * Each EXT_ value is a compile-time constant, so its text is copied into every class that uses
	 * it, and a change here reaches those classes only once they are recompiled. All the values
	 * are lowercase except EXT_HTML, so a case-sensitive comparison of EXT_HTML with "html" is
	 * false.
	 */
	public static final String EXT_BIRTH = "birth";
	public static final String EXT_CALL = "call";
	public static final String EXT_DEATH = "death";
	public static final String EXT_GENDER = "gender";
	public static final String EXT_FATHER = "father";
	public static final String EXT_MOTHER = "mother";
	public static final String EXT_SPOUSE = "spouse";
	public static final String EXT_FILE = "file";
	public static final String EXT_MANS = "mans";
	public static final String EXT_PATH = "path";
	public static final String EXT_NAME = "name";
	public static final String EXT_MASK = "mask";
	public static final String EXT_ZIP = "zip";
	public static final String EXT_PLACEB = "placeb";
	public static final String EXT_PLACED = "placed";
	public static final String EXT_PLACEL = "placel";
	public static final String EXT_PLACET = "placet";
	public static final String EXT_MAPSB = "mapsb";
	public static final String EXT_MAPSD = "mapsd";
	public static final String EXT_MAPSL = "mapsl";
	public static final String EXT_MAPST = "mapst";
	public static final String EXT_HTTP = "http";
	public static final String EXT_OCCU = "occu";
	public static final String EXT_RELIG = "relig";
	public static final String EXT_NATI = "nati";
	public static final String EXT_EDUCAT = "educat";
	public static final String EXT_CASEPL = "caseplace";
	public static final String EXT_EMAIL = "email";
	public static final String EXT_REZERV1 = "rezerv1";
	public static final String EXT_REZERV2 = "rezerv2";
	public static final String EXT_REZERV3 = "rezerv3";
	public static final String EXT_FIO = "fio";
	public static final String EXT_ID = "id";
	public static final String EXT_FNAME = "fname";
	public static final String EXT_FOTO = "foto";
	public static final String EXT_LOCMAP = "locationmap";
	public static final String EXT_TYPE = "type";
	public static final String EXT_HTML = "HTML";
	public static final String EXT_VIDEO = "video";
	public static final String EXT_FULL = "full";
	public static final String EXT_GEDCOM = "gedcom";
	public static final String EXT_FAMILYID = "familyid";
	public static final String EXT_FMS = "familys";
	public static final String EXT_NOTE = "note";
	public static final String EXT_TEMP = "temp";
	
	
	
	/**
	 * Unlike the EXT_ keys, the PREF_ fields are not final, so they are not compile-time
	 * constants: every use reads the field at run time, and an assignment anywhere changes the key
	 * that every later reader sees.
	 */
	public static String PREF_APPELOCALE = "prefapplocale";
	public static String PREF_APPEARANCE = "prefappearance";
	public static String PREF_APPEDATE = "prefappdate";
	public static String PREF_DIRECTITEMTREE = "prefdirectitemtree";
	public static String PREF_DIRDEFAULT = "prefdirdefault";
	public static String PREF_FACEBOOK = "preffacebook";
	public static String PREF_FORMATTREE = "prefformattree";
	public static String PREF_GEDCOMIMPORT = "prefgedcomimport";
	public static String PREF_GEDCOMEXPORT = "prefgedcomexport";
	public static String PREF_GEDCOMCHARSET = "prefgedcomcharset";
	public static String PREF_CHAT = "prefchatdefault";
	public static String PREF_OWNER = "prefowner";
	public static String PREF_OWNERNAME = "prefownername";
	public static String PREF_OWNERPHON = "prefownerphon";
	public static String PREF_OWNERMAIL = "prefownermail";
	public static String PREF_OWNERADRS = "prefowneradrs";
	public static String PREF_OWNERURLS = "prefownerurls";
	public static String PREF_OWNERSKYP = "prefownerskyp";
	public static String PREF_VIEWITEMTREE = "prefviewitemtree";
	public static String PREF_LISTITEMSIZE = "prefsizeitemlist";
	public static String PREF_REMINDERHOUR = "prefreminderhour";
	public static String PREF_REMINDERDAY = "prefreminderday";
	public static String PREF_REMINDERSWITCH = "prefreminderswitch";
	public static String PREF_TREEGENDER = "preftreegender";
	public static String PREF_UNZIP = "prefunzip";
	public static String PREF_ZIP = "prefzip";
	public static String PREF_MAPSTREE = "prefmapstree";
	/**
	 * From here on the key strings drop the "pref" prefix used above, so that prefix cannot be
	 * used to pick out the preference keys.
	 */
	public static String PREF_TREEALLFATHER = "treeallfather";
	public static String PREF_TREEALLMOTHER = "treeallmother";
	public static String PREF_TREEALLTREE = "treealltree";
	public static String PREF_MAPPLACEB = "globplaceb";
	public static String PREF_MAPPLACED = "globplaced";
	public static String PREF_MAPPLACEL = "globplacel";
	public static String PREF_MAPPLACET = "globplacet";
	public static String PREF_MAPPLACEW = "globplacew";
	public static String PREF_BGCOLORMAIN = "bgcolormain";
	public static String PREF_BGCOLORRICH = "bgcolorrich";
	public static String PREF_BILLINGBUY = "prefbillingbuy";
	
	/**
	 * The font keys come in three sets, main, rich and tree. The tree set has only name, style and
	 * size keys, with no color or type key.
	 */
	public static String PREF_FONTNAMEMAIN = "fontnamemain";
	public static String PREF_FONTCOLORMAIN = "fontcolormain";
	public static String PREF_FONTTYPEMAIN = "fonttypemain";
	public static String PREF_FONTSTYLEMAIN = "fontstylemain";
	public static String PREF_FONTSIZEMAIN = "fontsizemain";
	public static String PREF_FONTNAMERICH = "fontnamerich";
	public static String PREF_FONTCOLORRICH = "fontcolorrich";
	public static String PREF_FONTTYPERICH = "fonttyperich";
	public static String PREF_FONTSTYLERICH = "fontstylerich";
	public static String PREF_FONTSIZERICH = "fontsizerich";
	public static String PREF_FONTNAMETREE = "fontnametree";
	public static String PREF_FONTSTYLETREE = "fontstyletree";
	public static String PREF_FONTSIZETREE = "fontsizetree";

	/**
	 * DEFAULT_DIR is a bare folder name with no path separator. The three TEMPL_ names share the
	 * familytree stem, and their extensions equal MASKA_GED, MASKA_HTML and MASKA_ZIP.
	 */
	public static final String DEFAULT_DIR = "TreesFamilies";
	public static final String TEMPL_GED = "familytree.ged";
	public static final String TEMPL_HTM = "familytree.html";
	public static final String TEMPL_ZIP = "familytree.zip";
	
	
	
	/**
	 * The TABLE_ names are spliced unquoted into the CREATE statements below, so each must stay a
	 * valid bare SQL identifier.
	 */
	public static final String TABLE_PERSON = "Person";
	public static final String TABLE_DNA = "DNA";
	public static final String TABLE_FATHER = "Father";
	public static final String TABLE_FAMILY = "Family";

	public static final String TABLE_MOTHER = "Mother";
	public static final String TABLE_PHENOTYPE = "Phenotype";
	public static final String TABLE_SPOUSE = "Spouse";
	
	
	/**
	 * The column names share the field_ prefix and are reused across tables. For example,
	 * _field_Id names the primary key in all seven CREATE statements, and _field_Note is the last
	 * column in every table except Father and Mother.
	 */
	public static final String  _field_Id = "field_Id";
	public static final String  _field_FamilyId = "field_FamilyId";
	public static final String  _field_Name	= "field_Name";
	public static final String  _field_Gender = "field_Gender";
	public static final String  _field_Birth	= "field_Birth";
	public static final String  _field_Death	= "field_Death";
	public static final String  _field_Placeb = "field_Placeb";
	public static final String  _field_Placed	= "field_Placed";
	public static final String  _field_Placel	= "field_Placel";
	public static final String  _field_Placet	= "field_Placet";
	public static final String  _field_Mapsb	= "field_Mapsb";
	public static final String  _field_Mapsd	= "field_Mapsd";
	public static final String  _field_Mapsl	= "field_Mapsl";
	public static final String  _field_Mapst	= "field_Mapst";
	public static final String  _field_Nati	= "field_Nati";
	public static final String  _field_Occu	= "field_Occu";
	public static final String  _field_Reli	= "field_Reli";
	public static final String  _field_Educ	= "field_Educ";
	public static final String  _field_Phone	= "field_Phone";
	public static final String  _field_Email	= "field_Email";
	public static final String  _field_Http	= "field_Http";
	public static final String  _field_Rezerv1	= "field_Rezerv1";
	public static final String  _field_Rezerv2	= "field_Rezerv2";
	public static final String  _field_Rezerv3	= "field_Rezerv3";
	public static final String  _field_Foto	= "field_Foto";
	public static final String	_field_Note = "field_Note";
	
	
	
	/**
	 * Builds a 26-column Person table. _field_Id is INTEGER PRIMARY KEY AUTOINCREMENT,
	 * _field_FamilyId and _field_Gender are nullable INTEGERs, and the other 23 columns are TEXT
	 * NOT NULL with no DEFAULT, so an INSERT that omits any of them fails its NOT NULL constraint.
	 * Each fragment ends with a comma and only the last one ends with ");", so a new column has to
	 * go before _field_Note unless the closing text moves with it.
	 */
	public static final String CREATE_PERSON_TABLE = 
			"CREATE TABLE " + TABLE_PERSON+"("
			+	_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ 	_field_FamilyId + " INTEGER,"
			+ 	_field_Name + " TEXT NOT NULL,"
			+ 	_field_Gender + " INTEGER,"
			+ 	_field_Birth + " TEXT NOT NULL,"
			+ 	_field_Death + " TEXT NOT NULL,"
			+ 	_field_Placeb + " TEXT NOT NULL,"
			+ 	_field_Placed + " TEXT NOT NULL,"
			+ 	_field_Placel + " TEXT NOT NULL,"
			+ 	_field_Placet + " TEXT NOT NULL,"
			+ 	_field_Mapsb + " TEXT NOT NULL,"
			+ 	_field_Mapsd + " TEXT NOT NULL,"
			+ 	_field_Mapsl + " TEXT NOT NULL,"
			+ 	_field_Mapst + " TEXT NOT NULL,"
			+ 	_field_Nati + " TEXT NOT NULL,"
			+ 	_field_Occu + " TEXT NOT NULL,"
			+ 	_field_Reli + " TEXT NOT NULL,"
			+ 	_field_Educ + " TEXT NOT NULL,"
			+ 	_field_Phone + " TEXT NOT NULL,"
			+ 	_field_Email + " TEXT NOT NULL,"
			+ 	_field_Http + " TEXT NOT NULL,"
			+ 	_field_Rezerv1 + " TEXT NOT NULL,"
			+ 	_field_Rezerv2 + " TEXT NOT NULL,"
			+ 	_field_Rezerv3 + " TEXT NOT NULL,"
			+ 	_field_Foto + " TEXT NOT NULL,"
			+ 	_field_Note + " TEXT NOT NULL);";
	
	/**
	 * Reuses the Person column names for a 12-column Family table. It keeps only the name, birth
	 * and death, three place and map pairs (b, d, l), the photo and the note; every column except
	 * the id is TEXT NOT NULL. It has no Placet, Mapst, FamilyId or Gender column.
	 */
	public static final String CREATE_FAMILY_TABLE = 
			"CREATE TABLE " + TABLE_FAMILY + "("
			+ 		_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ 		_field_Name + " TEXT NOT NULL,"
			+ 		_field_Birth + " TEXT NOT NULL,"
			+ 		_field_Death + " TEXT NOT NULL,"
			+ 		_field_Placeb + " TEXT NOT NULL,"
			+ 		_field_Placed + " TEXT NOT NULL,"
			+ 		_field_Placel + " TEXT NOT NULL,"
			+ 		_field_Mapsb + " TEXT NOT NULL,"
			+ 		_field_Mapsd + " TEXT NOT NULL,"
			+ 		_field_Mapsl + " TEXT NOT NULL,"
			+ 		_field_Foto + " TEXT NOT NULL,"
			+ 		_field_Note + " TEXT NOT NULL);";
	
	//BLOB-тип	хранилище	Значение хранится как есть.
	//REAL-тип	число с плав.точкой	Значение хранится в формате числа 8 байт с плавающей точкой.
	//TEXT-тип	текст строки	Значение хранится в виде текста с применением кодировок хранения UTF (UTF-8 и UTF-16).
	//INTEGER-тип	целое число со знаком	Значение хранится в одном из целочисленных форматов 1,2,3,4,6 или 8 байт, в зависимости от величины числа.
	
	public static final String  _field_PersonId = "field_PersonId";
	/**
	 * Together with _field_PersonId just above, these two are the link columns of the Father and
	 * Mother tables. _field_PersonId is also reused by the Spouse, Phenotype and DNA tables.
	 */
	public static final String  _field_FatherId = "field_FatherId";
	public static final String  _field_MotherId = "field_MotherId";

	/**
	 * Each row pairs a person id with a father id, both as nullable INTEGERs. The statement
	 * declares no FOREIGN KEY or UNIQUE clause, so the database accepts any integer, or NULL, in
	 * either column.
	 */
	public static final String CREATE_FATHER_TABLE = 
				
				"CREATE TABLE " + TABLE_FATHER + "("
				+	_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ 	_field_PersonId + " INTEGER,"
				+ 	_field_FatherId + " INTEGER);";
	/**
	 * Matches the Father table column for column, with _field_MotherId in place of
	 * _field_FatherId.
	 */
	public static final String CREATE_MOTHER_TABLE = 
				"CREATE TABLE " + TABLE_MOTHER + "("
				+	_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ 	_field_PersonId + " INTEGER,"
				+ 	_field_MotherId + " INTEGER);";
	
	/**
	 * _field_Wedding, _field_Placew and _field_Mapsw appear only in the Spouse table, which is the
	 * only table holding wedding data.
	 */
	public static final String	_field_Wedding= "field_Wedding";
	public static final String	_field_SpouseId = "field_SpouseId";
	public static final String	_field_Placew = "field_Placew";
	public static final String	_field_Mapsw = "field_Mapsw";
	
	/**
	 * Links two person ids in each row and adds the wedding date, place, map and note as TEXT NOT
	 * NULL columns. The two link columns are nullable INTEGERs, as in Father and Mother.
	 */
	public static final String CREATE_SPOUSE_TABLE = 
				"CREATE TABLE " + TABLE_SPOUSE + "("
				+ 	_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ 	_field_PersonId + " INTEGER,"
				+ 	_field_SpouseId + " INTEGER,"
				+ 	_field_Wedding + " TEXT NOT NULL,"
				+ 	_field_Placew + " TEXT NOT NULL,"
				+ 	_field_Mapsw + " TEXT NOT NULL,"
				+ 	_field_Note + " TEXT NOT NULL);";
	
	/**
	 * The P columns are numbered from 0, so the last index is 19 and there are twenty of them.
	 */
	public static final String  _field_P0 = "field_P0";
	public static final String  _field_P1 = "field_P1";
	public static final String  _field_P2 = "field_P2";
	public static final String  _field_P3 = "field_P3";
	public static final String  _field_P4 = "field_P4";
	public static final String  _field_P5 = "field_P5";
	public static final String  _field_P6 = "field_P6";
	public static final String  _field_P7 = "field_P7";
	public static final String  _field_P8 = "field_P8";
	public static final String  _field_P9 = "field_P9";
	public static final String  _field_P10 = "field_P10";
	public static final String  _field_P11 = "field_P11";
	public static final String  _field_P12 = "field_P12";
	public static final String  _field_P13 = "field_P13";
	public static final String  _field_P14 = "field_P14";
	public static final String  _field_P15 = "field_P15";
	public static final String  _field_P16 = "field_P16";
	public static final String  _field_P17 = "field_P17";
	public static final String  _field_P18 = "field_P18";
	public static final String  _field_P19 = "field_P19";
	

	
	
/**
 * Creates a 23-column table: the id, the person id, P0 to P19 and the note. Every column after the
 * person id is TEXT NOT NULL.
 */
public static final String CREATE_PHENOTYPE_TABLE = 
			"CREATE TABLE " + TABLE_PHENOTYPE + "("
			+ 	_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ 	_field_PersonId + " INTEGER,"
			+ 	_field_P0 + " TEXT NOT NULL,"
			+ 	_field_P1 + " TEXT NOT NULL,"
			+ 	_field_P2 + " TEXT NOT NULL,"
			+ 	_field_P3 + " TEXT NOT NULL,"
			+ 	_field_P4 + " TEXT NOT NULL,"
			+ 	_field_P5 + " TEXT NOT NULL,"
			+ 	_field_P6 + " TEXT NOT NULL,"
			+ 	_field_P7 + " TEXT NOT NULL,"
			+ 	_field_P8 + " TEXT NOT NULL,"
			+ 	_field_P9 + " TEXT NOT NULL,"
			+ 	_field_P10+ " TEXT NOT NULL,"
			+ 	_field_P11+ " TEXT NOT NULL,"
			+ 	_field_P12+ " TEXT NOT NULL,"
			+ 	_field_P13+ " TEXT NOT NULL,"
			+ 	_field_P14+ " TEXT NOT NULL,"
			+ 	_field_P15+ " TEXT NOT NULL,"
			+ 	_field_P16+ " TEXT NOT NULL,"
			+ 	_field_P17+ " TEXT NOT NULL,"
			+ 	_field_P18+ " TEXT NOT NULL,"
			+ 	_field_P19+ " TEXT NOT NULL,"
			+ 	_field_Note+ " TEXT NOT NULL);";
	
	/**
	 * The X and Y columns come in 34 numbered pairs, 0 through 33. The CREATE statement below
	 * lists the X column before the Y column for each index.
	 */
	public static final String	_field_X0 = "field_X0";
	public static final String	_field_Y0 = "field_Y0";
	public static final String	_field_X1 = "field_X1";
	public static final String	_field_Y1 = "field_Y1";
	public static final String	_field_X2 = "field_X2";
	public static final String	_field_Y2 = "field_Y2";
	public static final String	_field_X3 = "field_X3";
	public static final String	_field_Y3 = "field_Y3";
	public static final String	_field_X4 = "field_X4";
	public static final String	_field_Y4 = "field_Y4";
	public static final String	_field_X5 = "field_X5";
	public static final String	_field_Y5 = "field_Y5";
	public static final String	_field_X6 = "field_X6";
	public static final String	_field_Y6 = "field_Y6";
	public static final String	_field_X7 = "field_X7";
	public static final String	_field_Y7 = "field_Y7";
	public static final String	_field_X8 = "field_X8";
	public static final String	_field_Y8 = "field_Y8";
	public static final String	_field_X9 = "field_X9";
	public static final String	_field_Y9 = "field_Y9";
	public static final String	_field_X10 = "field_X10";
	public static final String	_field_Y10 = "field_Y10";
	public static final String	_field_X11 = "field_X11";
	public static final String	_field_Y11 = "field_Y11";
	public static final String	_field_X12 = "field_X12";
	public static final String	_field_Y12 = "field_Y12";
	public static final String	_field_X13 = "field_X13";
	public static final String	_field_Y13 = "field_Y13";
	public static final String	_field_X14 = "field_X14";
	public static final String	_field_Y14 = "field_Y14";
	public static final String	_field_X15 = "field_X15";
	public static final String	_field_Y15 = "field_Y15";
	public static final String	_field_X16 = "field_X16";
	public static final String	_field_Y16 = "field_Y16";
	public static final String	_field_X17 = "field_X17";
	public static final String	_field_Y17 = "field_Y17";
	public static final String	_field_X18 = "field_X18";
	public static final String	_field_Y18 = "field_Y18";
	public static final String	_field_X19 = "field_X19";
	public static final String	_field_Y19 = "field_Y19";
	public static final String	_field_X20 = "field_X20";
	public static final String	_field_Y20 = "field_Y20";
	public static final String	_field_X21 = "field_X21";
	public static final String	_field_Y21 = "field_Y21";
	public static final String	_field_X22 = "field_X22";
	public static final String	_field_Y22 = "field_Y22";
	public static final String	_field_X23 = "field_X23";
	public static final String	_field_Y23 = "field_Y23";
	public static final String	_field_X24 = "field_X24";
	public static final String	_field_Y24 = "field_Y24";
	public static final String	_field_X25 = "field_X25";
	public static final String	_field_Y25 = "field_Y25";
	public static final String	_field_X26 = "field_X26";
	public static final String	_field_Y26 = "field_Y26";
	public static final String	_field_X27 = "field_X27";
	public static final String	_field_Y27 = "field_Y27";
	public static final String	_field_X28 = "field_X28";
	public static final String	_field_Y28 = "field_Y28";
	public static final String	_field_X29 = "field_X29";
	public static final String	_field_Y29 = "field_Y29";
	public static final String	_field_X30 = "field_X30";
	public static final String	_field_Y30 = "field_Y30";
	public static final String	_field_X31 = "field_X31";
	public static final String	_field_Y31 = "field_Y31";
	public static final String	_field_X32 = "field_X32";
	public static final String	_field_Y32 = "field_Y32";
	public static final String	_field_X33 = "field_X33";
	public static final String	_field_Y33 = "field_Y33";
	

	/**
	 * Creates a 71-column table: the id, the person id, 68 X/Y columns and the note. Only pair 0
	 * is TEXT NOT NULL; pairs 1 to 33 are nullable REAL, so a row may leave them empty. Under
	 * SQLite's REAL affinity, text that reads as a number is converted to a floating-point value
	 * when stored.
	 */
	public static final String CREATE_DNA_TABLE = 
				"CREATE TABLE " + TABLE_DNA + "("
				+ 	_field_Id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ 	_field_PersonId + " INTEGER,"
				+ 	_field_X0 + " TEXT NOT NULL,"
				+ 	_field_Y0 + " TEXT NOT NULL,"
				+ 	_field_X1 + " REAL,"
				+ 	_field_Y1 + " REAL,"
				+ 	_field_X2 + " REAL,"
				+ 	_field_Y2 + " REAL,"
				+ 	_field_X3 + " REAL,"
				+ 	_field_Y3 + " REAL,"
				+ 	_field_X4 + " REAL,"
				+ 	_field_Y4 + " REAL,"
				+ 	_field_X5 + " REAL,"
				+ 	_field_Y5 + " REAL,"
				+ 	_field_X6 + " REAL,"
				+ 	_field_Y6 + " REAL,"
				+ 	_field_X7 + " REAL,"
				+ 	_field_Y7 + " REAL,"
				+ 	_field_X8 + " REAL,"
				+ 	_field_Y8 + " REAL,"
				+ 	_field_X9 + " REAL,"
				+ 	_field_Y9 + " REAL,"
				+ 	_field_X10 + " REAL,"
				+ 	_field_Y10 + " REAL,"
				+ 	_field_X11 + " REAL,"
				+ 	_field_Y11 + " REAL,"
				+ 	_field_X12 + " REAL,"
				+ 	_field_Y12 + " REAL,"
				+ 	_field_X13 + " REAL,"
				+ 	_field_Y13 + " REAL,"
				+ 	_field_X14 + " REAL,"
				+ 	_field_Y14 + " REAL,"
				+ 	_field_X15 + " REAL,"
				+ 	_field_Y15 + " REAL,"
				+ 	_field_X16 + " REAL,"
				+ 	_field_Y16 + " REAL,"
				+ 	_field_X17 + " REAL,"
				+ 	_field_Y17 + " REAL,"
				+ 	_field_X18 + " REAL,"
				+ 	_field_Y18 + " REAL,"
				+ 	_field_X19 + " REAL,"
				+ 	_field_Y19 + " REAL,"
				+ 	_field_X20 + " REAL,"
				+ 	_field_Y20 + " REAL,"
				+ 	_field_X21 + " REAL,"
				+ 	_field_Y21 + " REAL,"
				+ 	_field_X22 + " REAL,"
				+ 	_field_Y22 + " REAL,"
				+ 	_field_X23 + " REAL,"
				+ 	_field_Y23 + " REAL,"
				+ 	_field_X24 + " REAL,"
				+ 	_field_Y24 + " REAL,"
				+ 	_field_X25 + " REAL,"
				+ 	_field_Y25 + " REAL,"
				+ 	_field_X26 + " REAL,"
				+ 	_field_Y26 + " REAL,"
				+ 	_field_X27 + " REAL,"
				+ 	_field_Y27 + " REAL,"
				+ 	_field_X28 + " REAL,"
				+ 	_field_Y28 + " REAL,"
				+ 	_field_X29 + " REAL,"
				+ 	_field_Y29 + " REAL,"
				+ 	_field_X30 + " REAL,"
				+ 	_field_Y30 + " REAL,"
				+ 	_field_X31 + " REAL,"
				+ 	_field_Y31 + " REAL,"
				+ 	_field_X32 + " REAL,"
				+ 	_field_Y32 + " REAL,"
				+ 	_field_X33 + " REAL,"
				+ 	_field_Y33 + " REAL,"
				+ 	_field_Note + " TEXT NOT NULL);";

	
	/**
	 * The date kinds are numbered from 0 without gaps: birth 0, death 1, wedding 2.
	 */
	public static final int DATE_BIRTH_ID = 0;
	public static final int DATE_DEATH_ID = 1;
	public static final int DATE_WEDDI_ID = 2;

	/**
	 * DB_NAME and DB_VERSION have no access modifier, so only classes in package
	 * org.zenladex.treesfamilies can read them. The extension in DB_NAME equals MASKA_DB.
	 */
	static final String DB_NAME = "FamilyTree.s3db";
	static final int DB_VERSION = 3;
	
	//ИНСТРУМЕНТАРИЙ=-------------------------------------------------------------------
	public static final int CountCol = 18;



	
	/**
	 * The EXTE_ values include the leading dot, so they can be appended straight to a base name:
	 * "a" + EXTE_JPG gives "a.jpg". The MASKA_ values further down omit the dot.
	 */
	public static final String EXTE_JPG = ".jpg";
	public static final String EXTE_TXT = ".txt";
	/**
	 * Each LST_ key is "lst" followed by four letters, seven characters in all, and no two of
	 * these keys are equal.
	 */
	public static final String LST_FATHER = "lstfath";
	public static final String LST_MOTHER = "lstmoth";
	public static final String LST_SPOUSE = "lstspou";
	public static final String LST_WEDDIN = "lstwedd";
	public static final String LST_BIRTH = "lstbirt";
	public static final String LST_DEATH = "lstdeat";
	public static final String LST_CALLED = "lstcall";
	public static final String LST_EMAILA = "lstmail";
	public static final String LST_PLACEW = "lstplcw";
	public static final String LST_PLACEB = "lstplcb";
	public static final String LST_PLACED = "lstplcd";
	public static final String LST_PLACEL = "lstplcl";
	public static final String LST_PLACET = "lstplct";
	public static final String LST_GENDER = "lstgend";
	public static final String LST_MANS = "lstmans";
	
	/**
	 * The frame is 180 wide by 60 high, three times as wide as it is tall.
	 */
	public static final int heigthFrame 		= 60;
	public static final int widthFrame 		= 180;
	public static final int depthLine 	= 2;
	/**
	 * These are eight one-character separators. rzd3 is a non-ASCII character, so its byte length
	 * depends on the charset it is encoded in. rzd8 is written as "\\" in Java source but holds a
	 * single backslash.
	 */
	public static final String rzd1 			= ";";
	public static final String rzd2 			= ":";
	public static final String rzd3 			= "±";
	public static final String rzd4 			= "/";
	public static final String rzd5 			= "[";
	public static final String rzd6 			= "]";
	public static final String rzd7 			= "|";
	public static final String rzd8 			= "\\";
	
	/**
	 * The place cases run from 1 to 5 with no zero, in the order B, W, L, D, T. This differs from
	 * the B, D, L, T order of the Person place columns; W corresponds to the Spouse table's Placew
	 * column.
	 */
	public static final int CASE_PLACEB 	= 1;
	public static final int CASE_PLACEW		= 2;
	public static final int CASE_PLACEL		= 3;
	public static final int CASE_PLACED 	= 4;
	public static final int CASE_PLACET	= 5;
	public static final String APP_ID			= "YOUR_FACEBOOK_APP_ID";
	
	//Общие изображения
	public static final int IconWidth=128;
	/**
	 * Each icon height equals the width declared just before it, so every size pair here is
	 * square: 128, 512, 256, 196, 32, 64 and 96.
	 */
	public static final int IconHeight=128;
	public static final int IconWidth512=512;
	public static final int IconHeight512=512;
	public static final int IconWidth256=256;
	public static final int IconHeight256=256;
	public static final int IconWidth196=196;
	public static final int IconHeight196=196;
	public static final int Icon32Width=32;
	public static final int Icon32Height=32;
	public static final int Icon64Width=64;
	public static final int Icon64Height=64;
	public static final int Icon96Width=96;
	public static final int Icon96Height=96;
	
	public static final int IconToSize=1;//На сколько уменьшать фото
	
	
	
	/**
	 * The dialog ids are not final. Their values 1 to 3 also occur among the IDM_ menu ids and the
	 * CASE_ codes, so an int alone does not show which group it came from.
	 */
	public static int DIALOG_LOADING		= 1;
	public static int DIALOG_SAVEING	= 2;	
	public static int DIALOG_SORTING	= 3;
	
	//Общие по проекту
	public final static int RESULT_DEL 	= -1; 
	
	//Меню
	public final static int IDM_LIST	= 1;
	/**
	 * No two menu ids are equal, but the values do not always follow declaration order: IDM_BOOK
	 * (9) is declared before IDM_RICH (8), and IDM_GOOG (121) before IDM_DROP (120). The values
	 * 116, 128 and 129 are not used.
	 */
	public final static int IDM_TREE	= 2;
	public final static int IDM_GLOB	= 3;
	public final static int IDM_GENR	= 4;	
	public final static int IDM_FOTO	= 5;
	public final static int IDM_KINO 	= 6;
	public final static int IDM_FILE 	= 7;
	public final static int IDM_BOOK 	= 9;
	public final static int IDM_RICH 	= 8;
	public final static int IDM_NEW 	= 101;
	public final static int IDM_OPEN 	= 102;
	public final static int IDM_EDIT 	= 103;
	public final static int IDM_SAVE	= 104;
	public final static int IDM_DELE	= 105;
	public final static int IDM_SORT	= 106;
	public final static int IDM_FIND	= 107;
	public final static int IDM_TUNE	= 108;
	public final static int IDM_ABOU	= 109;
	public final static int IDM_EXIT	= 110;
	public final static int IDM_FACE	= 111;	
	public final static int IDM_TWIT	= 112;
	public final static int IDM_PRIN	= 113;
	public final static int IDM_SEND	= 114;
	public final static int IDM_FEED	= 115;
	public final static int IDM_PDFE	= 117;
	public final static int IDM_JPEG	= 118;
	public final static int IDM_INST 	= 119;
	public final static int IDM_GOOG 	= 121;
	public final static int IDM_DROP 	= 120;
	public final static int IDM_ADD 	= 122;
	public final static int IDM_GEDI	= 123;	
	public final static int IDM_GEDE	= 124;
	public final static int IDM_ZIPI	= 125;
	public final static int IDM_ZIPE	= 126;
	public final static int IDM_MOVE	= 127;
	public final static int IDM_BROWSE	= 132;
	public final static int IDM_GALERY 	= 130;
	public final static int IDM_CAMERA 	= 131;	
	public final static int IDM_CALN 	= 133;
	public final static int IDM_CHAT 	= 134;
	public final static int IDM_HELP 	= 135;
	public final static int IDM_ERASE 	= 136;
	/**
	 * The ids from 1001 to 1007 sit well above the 1 to 136 range used above, so they cannot clash
	 * with those ids.
	 */
	public final static int IDM_BILLING 	= 1001;
	public final static int IDM_IMPORT 	= 1002;
	public final static int IDM_EXPORT 	= 1003;
	public final static int IDM_ZIP 	= 1004;
	public final static int IDM_UNZIP 	= 1005;
	public final static int IDM_MAPS 	= 1006;
	public final static int IDM_FIO 	= 1007;

	

	
	
	
	
	

	
	
	
	/**
	 * The MASKA_ extensions are lowercase and carry no dot. They match the text after the last dot
	 * of a file name: for "tree.ged" that text is "ged", which equals MASKA_GED.
	 */
	public final static String MASKA_PDF	= "pdf";
	public final static String MASKA_JPEG	= "jpeg";	
	public final static String MASKA_JPG	= "jpg";
	public final static String MASKA_PNG	= "png";
	public final static String MASKA_TXT	= "txt";
	public final static String MASKA_ZIP	= "zip";
	public final static String MASKA_GED	= "ged";
	public final static String MASKA_HTML	= "html";
	public final static String MASKA_HTM	= "htm";
	public final static String MASKA_DB		= "s3db";
	public final static String MASKA_MP4	= "mp4";
	public final static String MASKA_MOV	= "mov";
	public final static String MASKA_AVI	= "avi";
	public final static String MASKA_MPG	= "mpg";
	public final static String MASKA_3GP	= "3gp";
	
	/**
	 * Uppercase variants exist only for JPEG, JPG and PNG, so a case-sensitive match for any other
	 * extension finds only lowercase names.
	 */
	public final static String MASKB_JPEG	= "JPEG";	
	public final static String MASKB_JPG	= "JPG";
	public final static String MASKB_PNG	= "PNG";
	
	
	
}
