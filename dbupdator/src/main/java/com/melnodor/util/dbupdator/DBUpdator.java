package com.melnodor.util.dbupdator;

import com.melnodor.util.pref.IPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DBUpdator class is responsible for updating the user's Derby database located
 * on his file system with the text columns of the database contained in the program .jar file.
 * 
 *   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
 *     WARNING
 *     DO NOT update the unique column of each table in the code !!!
 *    as a row will be updated on this column and fail to replace the correct row
 *    in the jar file database.
 *  <br>
 *  An update is only done when the md5 of the jar database differs from the md5 stored
 *  in the registry through the <code>IPreferences</code> class. After an update the registry holds the new md5.
 */
public class DBUpdator {
	private static IPreferences pref = IPreferences.getInstance();
	private Connection derbyConnectionJar = null;
	private Connection derbyConnectionFolder = null;
	private String jarDbConnectionString = null;
	private String folderDbConnectionString = null;
	
	/* md5's of original databases */
	private static final String	ADM_MD5 = "9b68aacfd9342494e6c4f619fa486319";
	private static final String HR_DE_MD5 = "a74b7ba21c1a49b966c915733625afd5";
	private static final String PR_MD5 = "a9564bdd17b2b5ac075487ccb7e4f420";
	
	public static final String MD5_REGISTRY = "md5_sum";
	
	static String EMPTY = "empty";
	
	private DBUpdator(String jarDbConnectionString, String folderDbConnectionString) {
		this.jarDbConnectionString = jarDbConnectionString;
		this.folderDbConnectionString = folderDbConnectionString;
	}
	
	/**
	 * Checks if the userdb has to be updated
	 * @param jarDbConnectionString the connectionstring to the database located in the program .jar file
	 * @return False if no update needed, because<br>
	 * 		<ul>
	 * 			<li>the jar database file could not be read, or</li>
	 * 			<li>the jar database is an original program database (its md5 is then stored in the registry), or</li>
	 * 			<li>the md5 of the jar database equals the md5 in the registry</li>
	 * 		</ul>
	 * 	 True otherwise
	 */
	public static boolean hasToUpdate(String jarDbConnectionString) {
		String jarMd5 = getMD5(jarDbConnectionString);
		// Any read or parse failure in getMD5 makes this return null.
		if(jarMd5 == null){ //file could not be read because it was not found or error during reading
			return false;
		}
		if(isDbOriginal(jarMd5)){
			// Storing the md5 of an original database means a later jar with different content is
			// compared against it and triggers an update.
			pref.setString(DBUpdator.MD5_REGISTRY, jarMd5);
			return false;
		}
		
		// The default "empty" never equals a 32-character hex md5, so an empty registry always
		// leads to an update.
		String reg = pref.getString(MD5_REGISTRY, DBUpdator.EMPTY); 
		if(reg.equals(jarMd5)){
			return false;
		}

		return true;
	}
	
	private static String getMD5(String jar){
		try {
			return getFileMD5(new File(DBUpdator.getJarName(jar)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Updates the user database on the file system.
	 * @param jarDbConnectionString the connectionstring to the database located in the program .jar file
	 * @param folderDbConnectionString the connectionstring to the database located on the file system
	 * @return false when no update was necessary<br>
	 * 	true otherwise. After the updation the md5_sum in the registry is set to the md5 of the jar database.
	 */
	public static boolean update(String jarDbConnectionString, String folderDbConnectionString){
		DBUpdator updater = new DBUpdator(jarDbConnectionString, folderDbConnectionString);
		
		// The md5 is taken before the check, so the value stored afterwards belongs to the same
		// jar file that was compared.
		String jarMd5 = DBUpdator.getMD5(jarDbConnectionString);
		if(!hasToUpdate(jarDbConnectionString)){
			return false;
		}
		
		Db db = updater.getDBStructure();
		if(db != null){
			System.err.println("update DB");
			updater.initConnections();
			long start = System.currentTimeMillis();
			for(int i=0; i<db.tables.length; i++){
				System.err.println(db.tables[i].name);
				updater.updateTable(db.tables[i]);
			}
			System.err.println(System.currentTimeMillis() - start);
			updater.closeDerby();
			// The new md5 is stored only after every table has been written. An unknown program
			// node (db == null) stores nothing, yet the method still returns true.
			pref.setString(DBUpdator.MD5_REGISTRY, jarMd5);
		}
		return true;
	}
	
	private void fixTable(Table t){
		System.err.println("fix table");
		for(int i=0; i<t.columns.length; i++){
			fixColumn(t.name, t.uniqueColumn, t.columns[i]);
		}
		
	}
	
	private void fixColumn(String tableName, String unique, String column){
		try{
			ResultSet rs = derbyConnectionJar.createStatement().executeQuery("select " + unique + ", " + column + " from " + tableName);
			
			String s = "update " + tableName + " set " + column + " = ?  where " + unique + " = ? ";
			PreparedStatement ps = derbyConnectionFolder.prepareStatement(s);
			while(rs.next()){
				int id = rs.getInt(unique);
				String sContent = rs.getString(column);
				String userContent = getUserContent(tableName, unique, column, id);
				// getUserContent returns "" for a missing row or an error, so a non-empty jar
				// value counts as different and gets written.
				if(!sContent.equals(userContent)){
					ps.setString(1, sContent);
					ps.setInt(2, id);
					ps.execute();
				}
			}
			
		}catch(SQLException sql){
			sql.printStackTrace();
		}
	}
	
	private String getUserContent(String tableName, String unique, String column, int id){
		try{
			// The key comes from an int column, so it is placed straight into the statement text.
			ResultSet rs = derbyConnectionFolder.createStatement().executeQuery("select " + column + " from " + tableName + " where " + unique + " = " + id);
			if(!rs.next()){
				return "";
			}
			return rs.getString(column);
		}catch(SQLException sql){
			sql.printStackTrace();
			return "";
		}
		
	}
	
	private Db getDBStructure(){
		// The program node picks which tables and text columns are copied. Every table is keyed by
		// ID, and that key is never written.
		if("ADVM".equals(pref.getProgramNode())){
			Table media = new Table("MEDIA", "ID", new String[]{"NAME_EN", "NAME_FR", "NAME_NL", "NAME_DE", "DESCRIPTION_EN", "DESCRIPTION_FR", "DESCRIPTION_NL", "DESCRIPTION_DE"});
			Table instructions = new Table("INSTRUCTIONS", "ID", new String[]{"TEXT_EN", "TEXT_FR", "TEXT_NL", "TEXT_DE"});
			Table examples = new Table("EXAMPLES", "ID", new String[]{"TEXT_EN", "TEXT_FR", "TEXT_NL", "TEXT_DE"});
			return new Db(new Table[]{media, instructions, examples});
		}else if("PR".equals(pref.getProgramNode())){
			Table prescription = new Table("PR_PRESCRIPTION", "ID", new String[]{"NAME_EN", "NAME_FR", "NAME_HL", "NAME_DE", "DESCR_EN", "DESCR_FR", "DESCR_HL", "DESCR_DE"});
			Table instrument = new Table("PR_INSTRUMENTS", "ID", new String[]{"NAME_EN", "NAME_FR", "NAME_HL", "NAME_DE", "DESCR_EN", "DESCR_FR", "DESCR_HL", "DESCR_DE"});
			Table reminders = new Table("PR_REMINDERS", "ID", new String[]{"NAME_EN", "NAME_FR", "NAME_HL", "NAME_DE", "DESCR_EN", "DESCR_FR", "DESCR_HL", "DESCR_DE"});
			return new Db(new Table[]{prescription,instrument, reminders});
		}else if("HR".equals(pref.getProgramNode())){
			Table categories = new Table("TST_CATEGORIES", "ID", new String[]{"NAME", "DESCR"});			
			Table questionnaires = new Table("TST_QUESTIONNAIRES", "ID", new String[]{"NAME", "DESCR"});
			Table questions = new Table("TST_QUESTIONS", "ID", new String[]{"TEXT"});
			Table answers = new Table("TST_ANSWERS", "ID", new String[]{"TEXT"});
			Table templates = new Table("TST_TEMPLATES", "ID", new String[]{"NAME", "DESCR"});
			return new Db(new Table[]{categories, questionnaires, questions, answers, templates});
		}
		return null;
	}
	
	private void updateTable(Table t){
		System.err.println("updateTable");
		try{
			ResultSet rs = derbyConnectionJar.createStatement().executeQuery(getSelectColumnString(t));
			PreparedStatement ps = derbyConnectionFolder.prepareStatement(getUpdateColumnString(t));
			while(rs.next()){
				for(int i=0; i<t.columns.length; i++){
					ps.setString(i+1, rs.getString(i+1));
				}
				// Bind the text columns to parameters 1..n in select order, and the unique key,
				// which the select puts last, to n+1. With columns NAME and DESCR this reads
				// "select NAME, DESCR, ID" and writes "set NAME = ?, DESCR = ? where ID = ?", so
				// the key goes to index 3. Both strings must list the columns in the same order.
				ps.setInt(t.columns.length+1, rs.getInt(t.columns.length +1));
				ps.execute();
			}
		}catch(SQLException sql){
			sql.printStackTrace();
			// Any SQL failure ends the process, so the registry md5 is not updated and the next
			// start tries the whole update again.
			System.exit(0);
		}
	}
	
	private String getSelectColumnString(Table t){
		String s = "select ";
		for(int i=0; i<t.columns.length; i++){
			s += t.columns[i] + (i<t.columns.length-1?", ":"");
		}
		s += ", " + t.uniqueColumn + " from " + t.name;
		return s;
	}
	
	private String getUpdateColumnString(Table t){
		String s = "update " + t.name + " set ";
		for(int i=0; i<t.columns.length; i++){
			s += t.columns[i] + (i<t.columns.length-1?" = ?, ":" = ? ");
		}
		s += " where " + t.uniqueColumn + " = ? ";
		return s;
	}
	
	
	/* ---------------------- inner classes ------------------------*/
	
	private class Db {
		Table[] tables = null;
		Db(Table[] tables){ this.tables = tables; }
	}
	
	private class Table {
		String name = null;
		String[] columns = null;
		String uniqueColumn = null;
		public Table(String name, String uniqueColumn, String[] columns){
			this.name = name;
			this.columns = columns;
			this.uniqueColumn = uniqueColumn;
		}
	}
	
	private void initConnections(){
		try{
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			derbyConnectionJar = DriverManager.getConnection(jarDbConnectionString);
			derbyConnectionFolder = DriverManager.getConnection(folderDbConnectionString);
			// With autocommit on, each row update is committed on its own, so rows written before
			// a failure stay written.
			derbyConnectionFolder.setAutoCommit(true);
		}catch(Exception ex){
			ex.printStackTrace();
			System.exit(0);
		}
	}
	
	private void closeDerby(){
		try {
			// Closing the jar connection closes its statements and result sets too.
			derbyConnectionJar.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			//the shutdown=true attribute shuts down Derby
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			// A Derby shutdown request reports success by throwing an SQLException, so the empty
			// catch is expected here.
			DriverManager.getConnection("jdbc:derby:" + getFolderName()
					+ ";shutdown=true");
		} catch (Exception ex) {
		}
	}
	
	private String getFolderName(){
		// Returns the text between the last ':' and the next ';'. For example,
		// "jdbc:derby:userdb;create=true" gives "userdb". Without a ';' after that colon,
		// substring throws, and closeDerby swallows the exception.
		int i = folderDbConnectionString.lastIndexOf(":");
		int j = folderDbConnectionString.indexOf(";", i);
		return folderDbConnectionString.substring(i+1, j);
	}
	
	
	private static String getJarName(String jar){
		// Returns the path inside the last pair of parentheses. For example,
		// "jdbc:derby:jar:(lib/app.jar)db" gives "lib/app.jar". A missing ')' throws, and getMD5
		// turns that into null.
		int i = jar.lastIndexOf("(");
		int j = jar.indexOf(")", i);
		return jar.substring(i+1, j);
	}
	
	public static String getFileMD5(File f) throws Exception{
		// The whole file is read into memory in one array, so its length must fit in an int.
		byte[] data = new byte[(int)f.length()];
	    FileInputStream fis = new FileInputStream(f);
		fis.read(data);
		fis.close();
		    
	    byte[] digest = MessageDigest.getInstance("MD5").digest(data);
	    return getMD5String(digest);	
	}
	
	private static String getMD5String(byte[] digest){
		 String s = "";
		 String hex = "";
		    for (int i = 0; i < digest.length; i++) {
		        // The & 0xff maps the signed byte to 0..255, so -1 gives "ff" instead of a
		        // negative value. Single digits get padded, so 10 becomes "0a". Sixteen digest
		        // bytes give 32 hex characters.
		        hex = Integer.toHexString(digest[i] & 0xff);
		        s += ((hex.length() == 2) ? hex : "0" + hex);
		    }
		    return s;
	}
	
	/**
	 * Only the md5 listed for the current program node counts as original.
	 */
	private static boolean isDbOriginal(String dbMd5){
		if("ADVM".equals(pref.getProgramNode()) && ADM_MD5.equals(dbMd5)){
			return true;
		}else if("HR".equals(pref.getProgramNode()) && HR_DE_MD5.equals(dbMd5)){
			return true;
		}else if("PR".equals(pref.getProgramNode()) && PR_MD5.equals(dbMd5)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * This overload always returns false and touches neither the connection nor the registry.
	 */
	public static boolean update(Connection c){
		return false;
	}
}
