/*
 * Builds two Derby databases in the working folder with the same three text tables. The one filled
 * with "new" texts is zipped into a jar, and the one filled with "old" texts serves as the user
 * database. The test expects DBUpdator.update to copy the jar's texts into the user database and
 * store the jar's MD5 under MD5_REGISTRY. Both hasToUpdate and update must then report false for
 * the same jar.
 */
package com.melnodor.util.dbupdator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodor.util.pref.IPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class DBUpdatorTest {
  /**
   * The databases, jar and properties file are written under the process's working folder and stay
   * there after the run; createDb deletes an existing folder first.
   */
  static final File WORK = new File(System.getProperty("user.dir"));

  /** A database with the ADVM tables and one row whose text columns all hold the given text. */
  static void createDb(File dir, String text) throws Exception {
    // Reverse order puts children before their parent directory, so files are deleted before the
    // folders that hold them.
    if (dir.exists())
      Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    Connection c = DriverManager.getConnection("jdbc:derby:" + dir.getAbsolutePath() + ";create=true");
    // Each row holds a table name followed by its text columns; ID INT is added as the first
    // column.
    String[][] tables = {
      {"MEDIA", "NAME_EN", "NAME_FR", "NAME_NL", "NAME_DE", "DESCRIPTION_EN", "DESCRIPTION_FR", "DESCRIPTION_NL", "DESCRIPTION_DE"},
      {"INSTRUCTIONS", "TEXT_EN", "TEXT_FR", "TEXT_NL", "TEXT_DE"},
      {"EXAMPLES", "TEXT_EN", "TEXT_FR", "TEXT_NL", "TEXT_DE"}};
    for (String[] t : tables) {
      // For INSTRUCTIONS this builds four VARCHAR(100) column clauses and four extra marks, so the
      // insert has five placeholders including ID.
      String columns = "", marks = "";
      for (int i = 1; i < t.length; i++) {
        columns += ", " + t[i] + " VARCHAR(100)";
        marks += ", ?";
      }
      c.createStatement().execute("CREATE TABLE " + t[0] + " (ID INT" + columns + ")");
      PreparedStatement ps = c.prepareStatement("INSERT INTO " + t[0] + " VALUES (?" + marks + ")");
      ps.setInt(1, 1);
      // Parameter 1 is ID, so column i takes parameter i + 1; its value is the text plus the
      // column name, for example "new NAME_EN".
      for (int i = 1; i < t.length; i++)
        ps.setString(i + 1, text + " " + t[i]);
      ps.execute();
    }
    c.close();
    // A Derby shutdown of a single database reports success by throwing SQLException, so the
    // exception is ignored. The shutdown leaves the files complete on disk before they are zipped
    // or reopened.
    try {
      DriverManager.getConnection("jdbc:derby:" + dir.getAbsolutePath() + ";shutdown=true");
    } catch (SQLException shutDown) {
    }
  }

  /**
   * Adds only file entries, prefixing each with the folder path, so the database sits under jardb/
   * to match the jar URL's database name.
   */
  static void zip(ZipOutputStream zo, File dir, String path) throws Exception {
    for (File f : dir.listFiles()) {
      if (f.isDirectory()) {
        zip(zo, f, path + f.getName() + "/");
      } else {
        zo.putNextEntry(new ZipEntry(path + f.getName()));
        zo.write(Files.readAllBytes(f.toPath()));
        zo.closeEntry();
      }
    }
  }

  @Test
  public void copiesTheJarTextsOnceForEachJarDatabase() throws Exception {
    // A properties file with only the product name, then cleared preferences, so the first check
    // is expected to find an update.
    FileWriter w = new FileWriter(IPreferences.PROGRAM_PROPERTIES_FILE);
    w.write("product.name=ADVM\n");
    w.close();
    IPreferences.getInstance().clear();

    File source = new File(WORK, "jardb");
    createDb(source, "new");
    File jar = new File(WORK, "program.jar");
    ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(jar));
    zip(zo, source, "jardb/");
    zo.close();
    File user = new File(WORK, "userdb");
    createDb(user, "old");

    // Derby's jar subprotocol opens the database named after the parenthesised archive path from
    // inside that archive.
    String jarDb = "jdbc:derby:jar:(" + jar.getAbsolutePath() + ")jardb";
    String userDb = "jdbc:derby:" + user.getAbsolutePath() + ";create=true";
    assertTrue(DBUpdator.hasToUpdate(jarDb));
    assertTrue(DBUpdator.update(jarDb, userDb));
    assertEquals(DBUpdator.getFileMD5(jar), IPreferences.getInstance().getString(DBUpdator.MD5_REGISTRY));

    Connection c = DriverManager.getConnection(userDb);
    ResultSet rs = c.createStatement().executeQuery("SELECT NAME_EN, DESCRIPTION_DE FROM MEDIA WHERE ID = 1");
    rs.next();
    assertEquals("new NAME_EN", rs.getString(1));
    assertEquals("new DESCRIPTION_DE", rs.getString(2));
    rs = c.createStatement().executeQuery("SELECT TEXT_NL FROM EXAMPLES WHERE ID = 1");
    rs.next();
    assertEquals("new TEXT_NL", rs.getString(1));
    c.close();

    // The jar is unchanged, so its MD5 matches the stored one and both calls return false.
    assertFalse(DBUpdator.hasToUpdate(jarDb));
    assertFalse(DBUpdator.update(jarDb, userDb));
  }
}
