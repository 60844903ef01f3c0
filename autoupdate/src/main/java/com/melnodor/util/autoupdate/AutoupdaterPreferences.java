/*
 * Wraps a shared IPreferences instance to read and write the updater's settings: update host,
 * proxy address, port, credentials and flags, product name, serial, version and registration
 * email. getInstance creates one instance on first use and returns it from then on. Every getter
 * reads globalPrefs.getProgramProperties(), and the setters change that same Properties object, so
 * changes reach storage only when saveProperties is called. setProgramProperties also derives the
 * firstRun flag from the serial, and getProductRegisteredEmail consults that flag.
 */
package com.melnodor.util.autoupdate;

import com.melnodor.util.autoupdate.main.CheckForUpdateFrame;
import com.melnodor.util.pref.IPreferences;
import com.melnodor.util.pref.ValueNotSetException;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

public class AutoupdaterPreferences {

	 static ResourceBundle res     = ResourceBundle.getBundle("com.melnodor.util.autoupdate.Res");
	 /**
	  * Single shared instance, created on the first getInstance call and reused afterwards.
	  */
	 private static AutoupdaterPreferences prefs;
	 private IPreferences globalPrefs;
	 /**
	  * True when the serial was blank or unreadable at the last setProgramProperties call;
	  * setFirstRun can also change it directly.
	  */
	 private boolean firstRun =false;
	 
	 
	 
	 
	 public static AutoupdaterPreferences getInstance(){
		
		if (prefs==null)
		   prefs = new AutoupdaterPreferences();
		
		return prefs;
	}
	
	
	
	public void saveProperties(){
		globalPrefs.saveProgramProperties();
	}
	
	
	public boolean isAdministrator( ){
		return globalPrefs.isAdministrator();
	}
	
	 /**
	  * A failure while obtaining IPreferences is only printed, so construction always completes.
	  */
	 private AutoupdaterPreferences(){
		
		try {
 			globalPrefs = IPreferences.getInstance();
			System.err.println( "System.out.println(globalPrefs.getProgramNode()) --> "+globalPrefs.getProgramNode() );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	 
	 
	 
	
	
	public String getHostName() {
		
		try{
			// A missing key makes trim throw; the catch below turns that into "".
			String host = globalPrefs.getProgramProperties().getProperty("product.onlineupdate.host").trim();
			System.out.println("Update host found --> " +host);
			return (host);
		}catch (Exception ex){
			ex.printStackTrace()  ;
			return "";
		}
	}
	 
	 
	 
	public String getProxyServerAddress() {
		try{
		  return (globalPrefs.getProgramProperties().getProperty("product.onlineupdate.proxy.address").trim() );
		}catch(Exception ex){
			ex.printStackTrace();
			return "";    
		}
	
	
	
	}
	
	public String getProductName(){

		// Unlike the guarded getters, a missing key here is not caught, so the exception reaches
		// the caller.
		return (globalPrefs.getProgramProperties().getProperty("product.name").trim()  );
	}

	
	public String getSerial(){
		
		return (globalPrefs.getProgramProperties().getProperty("product.serial").trim() );
	}

	
	
	public void setProgramProperties( Properties properties ){
		globalPrefs.setProgramProperties(properties);
		// A blank serial means first run; a missing serial makes trim throw, and the catch also
		// treats that as first run.
		try{
			setFirstRun(getSerial().trim().equals(""));
		}catch(Exception ex){
			setFirstRun(true);
		}
		
	}
	
	
	
	/**
	 * return the email address the user used for the registration
	 */
	public String getProductRegisteredEmail(){
		// During a first run of an unregistered product, a fixed placeholder address is returned
		// without reading the registration info.
		if (isFirstRun() && !isProductRegistered()) {
			return "notregistered@updates.example&";
		}
		
		String search =  "email" +   "=";
		String registrationString= null;
		
		try{
			// The no-argument getRegInfo reports an absent value with ValueNotSetException, which
			// yields "".
			registrationString = globalPrefs.getRegInfo();
		} catch (ValueNotSetException ex1) {
			return "";
		}
		
		int i = registrationString.indexOf(search);

		//look for & after the marker
		int j = registrationString.indexOf("&", i);
		try{
		return  URLDecoder.decode(registrationString.substring(i+search.length(), j), "UTF-8");		
		}catch(Exception ex){
			return null;
		}
	}
	

	
	
	public boolean  useProxyServer(){
		try{
		 // Reads the same key that setUseProxyServer writes, and only the exact trimmed text
		 // "true" counts.
		 return	(globalPrefs.getProgramProperties().getProperty("product.onineupdate.proxy").trim().equals("true")  );
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	  
	}
	
	
	
	public boolean isNetworkSettingsConfigured(){
		try{
		  return(globalPrefs.getProgramProperties().getProperty("product.onlineupdate.configured").trim().equals("true")  );
		}catch(Exception ex){
			return(false);
		
		}
		
	}
	
	
	public String getVersion(){
		try{
			// Joins major and minor with a dot, so major "2" and minor "5" give "2.5"; if either
			// is missing, the result is "error".
			StringBuffer b=new StringBuffer() ;
			b.append(globalPrefs.getProgramProperties().getProperty("product.version.major").trim() );
			b.append(".");
			b.append(globalPrefs.getProgramProperties().getProperty("product.version.minor").trim() );
			return  b.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return  "error" ;
		
	}
	
	public int getProxyServerPort(){
		try{
			// "8080" parses to 8080; a missing or non-numeric value falls through to 0.
			return ( Integer.parseInt(globalPrefs.getProgramProperties().getProperty("product.onlineupdate.proxy.port"  ).trim() ));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return 0;
	}
	
	
	
	
	public void setProxyPropertiesDefined( boolean defined){
	
		globalPrefs.getProgramProperties().setProperty("product.onlineupdate.configured", Boolean.toString(defined));
	}
	
	public void setUseProxyServer( boolean useProxy ){
		globalPrefs.getProgramProperties().setProperty("product.onineupdate.proxy",  Boolean.toString( useProxy ));
		}
	
	public void setProxyServerAddress( String serverAddress ){
		globalPrefs.getProgramProperties().setProperty("product.onlineupdate.proxy.address",    serverAddress );	
	}
	
	public void setProxyServerPort (int  port) {
		globalPrefs.getProgramProperties().setProperty("product.onlineupdate.proxy.port",    Integer.toString( port) );
	}
	

	
	public void setAutoCheckForUpdateAtStartup(boolean check){
		globalPrefs.getProgramProperties().setProperty("product.onlineupdate.autocheck",   Boolean.toString(  check ));
	}
	
	public boolean autoCheckForUpdateAtStartup(){
		try {
			// The value is compared without trim, so " true" reads as false; a missing key throws
			// and gives false.
			return (globalPrefs.getProgramProperties().getProperty("product.onlineupdate.autocheck").equals("true"));
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	
	
	
	
	public boolean    isAutoCheckConfigured(){
		try {
			// True as soon as the key exists, whatever its value, so a stored "false" is told
			// apart from no choice at all.
			return (globalPrefs.getProgramProperties().getProperty("product.onlineupdate.autocheck") != null);
		}catch(Exception ex){
			return false;
		}	
	}

	
	/**
	 * Returns the email stored in the registration info, or an empty string if the product is not registered
	 */
	public String getProductRegisterEmail() {

 		// Passing "" as the default means an absent value fails the prefix test below and the
 		// method returns "".
 		String regString =globalPrefs.getRegInfo("");
		if (regString.toLowerCase().startsWith("registered")) {
			// Strips the case-insensitive "registered" prefix and parses the rest with
			// CheckForUpdateFrame.convertQueryString; for example, "Registered email=x" leaves
			// "email=x", and its email entry is returned.
			regString = regString.substring("registered".length()).trim();
			Hashtable regInfo = CheckForUpdateFrame.convertQueryString(regString);
			return (String)regInfo.get("email");		
			}
		 return "";
		
	}

	public boolean isProductRegistered(){
		// Uses the same case-insensitive prefix test as getProductRegisterEmail.
		return  globalPrefs.getRegInfo("").toLowerCase().startsWith("registered") ;
	}
	
	
	
	public boolean hasProxyAuthentification(){
		try{
			// Only the exact text "true" counts; a missing key throws and gives false.
			return (globalPrefs.getProgramProperties().getProperty("product.onlineupdate.proxy.auth").equals("true"));
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}		
					
	}
	
	public void    setProxyUseAuthentification(boolean use){
		globalPrefs.getProgramProperties().setProperty("product.onlineupdate.proxy.auth",   Boolean.toString( use ));	
	}
	
	public String getProxyUserName(){
		
		// Username and password are written through Base64.encodeBytes on the platform-default
		// bytes of the string, and each getter turns them back into a String through
		// Base64.decode.
		String userNameBase64 = globalPrefs.getProgramProperties().getProperty("product.onlineupdate.proxy.username");
		return new String (Base64.decode(userNameBase64) );
 
	}
	
	public void   setProxyUserName(String userName){
		String base64UserName = Base64.encodeBytes(userName.getBytes());
		globalPrefs.getProgramProperties().setProperty( "product.onlineupdate.proxy.username" ,base64UserName	   );
	}


	public String getProxyPassWord(){
		String passWordBase64 = globalPrefs.getProgramProperties().getProperty("product.onlineupdate.proxy.password");
		return new String (Base64.decode(passWordBase64) );	
	}
	
	public void   setProxyPassWord (String passWord ){
		 
		String base64Pass = Base64.encodeBytes(passWord.getBytes());
		globalPrefs.getProgramProperties().setProperty("product.onlineupdate.proxy.password"   ,base64Pass	   );	
	}
	
	public boolean isFirstRun() {
		return firstRun;
	}
	
	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
	
}
