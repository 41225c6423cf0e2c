package de.melvodex.techfak.bibiserv;

import com.sun.org.apache.xerces.internal.dom.DOMImplementationImpl;

import de.melvodex.techfak.bibiserv.exception.UserInputException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Liefert BiBi - eigene Methoden und Variablen um bibiservkompatible webservices 
 * zu schreiben. nutzt dabei die properties file</p>
 * 
 */
public class WSSTools{
  /**
   * Log4jLogger
   */
  private static Logger log = Logger.getLogger(de.melvodex.techfak.bibiserv.WSSTools.class);
  
  /**
   * The id names the per-job spool and tmp directories and appears in the log prefix.
   */
  private String id;  
  private FileInputStream propStream;  
  private FileInputStream bibiPropStream;
  /**
   * These are created on first use and then reused.
   */
  private java.io.File spoolDir;
  private java.io.File tmpDir;
  /**
   * held the properties, from the tools properties file
   */
  private Properties props = new Properties();
  /**
   * held the properties, from the bibi properties file
   */
  private Properties bibiprops = new Properties();
  /**
   * not used yet?
   */
  private Properties logprops = new Properties();
  
  private final SimpleDateFormat logSdf = new SimpleDateFormat("yyyy-MM-dd");
  
  /**
   * This constructor leaves both property sets empty. Methods that read toolname or the directory
   * bases need them to be filled first, for example through setProperty.
   */
  public WSSTools() throws FileNotFoundException {          
  }
  /**
   * read in the two properties files 
   * check for existing dirs, else creates all necess dirs
   */
  public WSSTools(InputStream propStream) throws FileNotFoundException{
    log.debug("reading propStream...");
    readPropFile(propStream);
    log.debug("reading bibi.properties...");
    
    // bibi.properties must name a readable file. Both tool directories are built by plain
    // concatenation, so each base must end with a separator. For example, "/var/spool/" plus
    // "Hypr" gives "/var/spool/hypr/". These directories always use the bibi bases, even when the
    // tool properties define their own.
    bibiPropStream = new FileInputStream(props.getProperty("bibi.properties"));
    
    readBibiPropFile(bibiPropStream);
    log.debug("creating spooldir if not existing...");
    /**
     * Test/Create tool spool dir
     */
    java.io.File toolSpoolDir = new File(bibiprops.getProperty("spooldir.base") + props.getProperty("toolname").toLowerCase() + '/');
    log.debug("File toolSpoolDir : '"+toolSpoolDir.getPath()+"'");
    if (!toolSpoolDir.isDirectory()) {
      // mkdir creates only the last level, so the base directory must already exist.
      if (! toolSpoolDir.mkdir()) { 
        log.debug("could not create new tool spool dir "+toolSpoolDir.toString());
        throw new FileNotFoundException("could not create tool spool dir");
      }
      if( ! chmodDir(toolSpoolDir)){
        log.debug("could not chmod on new tool spool dir "+toolSpoolDir.toString());
        throw new FileNotFoundException("could not chmod on new tool spool dir");
      }
    }
    /**
     * Test/Create tool tmp dir
     */
    java.io.File toolTmpDir = new File(bibiprops.getProperty("tmpdir.base") + props.getProperty("toolname").toLowerCase() + '/');
    log.debug("File toolTmpDir : '"+toolTmpDir.getPath()+"'");
    if (!toolTmpDir.isDirectory()) {
      if (! toolTmpDir.mkdir()) { 
        log.debug("could not create new tool tmp dir "+toolTmpDir.toString());
        throw new FileNotFoundException("could not create tool tmp dir");
      }
      if( ! chmodDir(toolTmpDir)){
        log.debug("could not chmod new tool tmp dir "+toolTmpDir.toString());
        throw new FileNotFoundException("could not chmod new tool tmp dir");
      }   
    }
    log.debug("wsstools successfully initiated: "+getProperty("toolname"));
  }
  /**
   * the Id has to be set to identify the log entrys
   * @param submitted_id
   */
  public void setId(String submitted_id){
    this.id = submitted_id;
  }
  /**
   * delivers the tools log4jlogger
   * @return log4j.Logger
   */
  public Logger getLog(){
    return log;
  }
  /**
   * delivers the tools properties (from tools property file)
   * @return Properties props (local Variable)
   */
  public Properties getProperties(){
    return props;
  }
  /**
   * delivers the bibis common properties (from bibi properties file)
   * @return Properties bibiprops (local Variable)
   */
  public Properties getBibiProperties(){
    return bibiprops;
  }
  /**
   * delivers a single property from the tools properties file
   * @param propItem the property to be returned
   */
  public String getProperty(String propItem){
    return props.getProperty(propItem);
  }
  /**
   * writes a property to the Property Attribute
   * @param prop (Name of the Property)
   * @param value (value)
   */
  public void setProperty(String prop, String value){
    props.setProperty(prop, value);
  }
  /**
   * delivers a single property from the bibis common properties file
   * @param propItem the property to be returned
   */
  public String getBibiProperty(String propItem){
    return bibiprops.getProperty(propItem);
  }
  /**
   * writes a property to the bibi-property Attribute
   * @param prop (Name of the Property)
   * @param value (value)
   */
  public void setBibiProperty(String prop, String value){
    bibiprops.setProperty(prop, value);
  }
  /**
   * wsstools logging interface. 
   * logs to the log4jlogger
   * calling methods are able to set the loglevel by chosing the keyword 'level'
   * @param level (String) loglevel (debug | info | warn | error | fatal | mailfatal)
   * @param msg (String) the message to log
   */
  public void log(String level, String msg){
    if (id != "") {
      // Every message is prefixed as "toolname - id: ".
      msg = getProperty("toolname") + " - " + id + ": "+ msg;
    }
    else {
      msg = getProperty("toolname") + " - " + "no id: "+ msg;
    }
    // A level not in the list is dropped without any output.
    if (level.equalsIgnoreCase("debug"))
      log.debug(msg);
    else if (level.equalsIgnoreCase("info"))
      log.info(msg);
    else if (level.equalsIgnoreCase("warn"))
      log.warn(msg);
    else if (level.equalsIgnoreCase("error"))
      log.error(msg);
    else if (level.equalsIgnoreCase("fatal"))
      log.fatal(msg);
    else if (level.equalsIgnoreCase("mailfatal")) {
    	log.fatal(msg);
    	// mailfatal logs at fatal and also mails the message to mailfatal.email.
    	mail(bibiprops.getProperty("mailfatal.email"), "Fatal ERROR at " + bibiprops.getProperty("server"), msg);
    }
  }
  /**
   * logging replacement for status objects
   * just 'translates' the status object for this::log
   * @param level
   * @param status
   */
  public void log(String level, Status status) {
    this.log(level, status.toString());
  }
  /**
   * (log4jlogger on suite level)
   * wrapper-method for easy mailing
   * suite methods just have to submit the adresses and the status object
   * here all other things are taken care of
   * @param to
   * @param status
   */

  public boolean mail(String to, Status status) {
    String subject = "";
    String body = "";
    String url = "";
    // A null or empty address returns true without sending, so a job with no address is not
    // reported as a mail failure.
    if (to != null && !to.equals("")) {
      log.debug("sending notification mail to "+ to);
      // Codes of 700 and above send an error mail and 600 sends a completion mail. Any other code
      // still sends a mail, but with an empty subject and an empty body.
      if ( status.getStatuscode() >= 700) {   // error mail
        subject = "Error on processing BiBiServ Job " + status.getId();
        body = "Dear BiBiServ user\n" 
          + "On processing your submitted Job " + status.getId() 
          + " an error occoured:\n\n"
          + "\t" +  status.getDescription() + " (" + Integer.toString(status.getStatuscode()) + ")" + "\n"
          + "You are welcome to contact the BiBiServ Administrators via email: support@service.example\n\n" 
          + "Best Regards, the BiBiServ Administrators.";
      } else if ( status.getStatuscode() == 600) {
        subject = "BiBiserv Job " + status.getId() + " done.";
        // httpinterface must be present in the tool properties whenever the code is 600. The
        // server name "bibiwstest" selects the test host for the link.
        if (props.getProperty("httpinterface").equals("yes") && bibiprops.getProperty("server").equals("bibiwstest")) {
          url = "our http Interface:\n"+
            "\thttp://test.service.example/cgi-bin/" + props.getProperty("toolname").toLowerCase() + "_submit?bibiid=" 
            + status.getId() + "\n" + "or"; 
        } else if (props.getProperty("httpinterface").equals("yes")) {
          url = "our http Interface:\n"+
            "\thttp://www.service.example/cgi-bin/" + props.getProperty("toolname").toLowerCase() + "_submit?bibiid=" 
            + status.getId() + "\n" + "or"; 
        } else {
          url = "";
        }
        body = "Dear BiBiServ user\nYour Job " + status.getId() + " is finished. \n" 
          +"Access the result using " + url + "\n" 
          + "\tyour own WebService Client\n\n" 
          + "Best Regards, the BiBiServ Administrators.";
      }
      return mail(to, subject, body);
    }
    log.debug("not sent mail to no email adress");
    return true;
  }

  /**
   * sends a plain text mail
   * @param to recipient address
   * @param subject subject line
   * @param body mail text
   * @return true if the mail was sent
   */
  public boolean mail(String to, String subject, String body) {
    // get default Mail Session
    Session mailSession = null;
    try {
      // The mail.* keys in the bibi properties configure the session. getDefaultInstance returns
      // the same session for the whole JVM and uses the properties only on its first call, so
      // later changes to bibiprops do not reach the mail setup.
      mailSession = Session.getDefaultInstance(bibiprops, null);
      Message msg = new MimeMessage(mailSession);
      // -- Set the FROM and TO fields --
      msg.setFrom(new InternetAddress(bibiprops.getProperty("mail.from")));
      InternetAddress[] addresses = {new InternetAddress(to)};
      msg.setRecipients(Message.RecipientType.TO, addresses);
      msg.setSubject(subject);
      msg.setSentDate(new Date());
      Multipart parts = new MimeMultipart();
      MimeBodyPart mainBody = new MimeBodyPart();
      mainBody.setText(body);
      parts.addBodyPart(mainBody);
      msg.setContent(parts);
      Transport.send(msg);
      log.debug("mail send to: "+to);
      return true;
    } catch (AddressException e){
      log.error("wrongly formatted address: "+to);
    } catch (MessagingException e) {
      log.error("Messaging Failure: " + e.getMessage());
    }
    return false;
  }
  /**
     * checks the format of the address and whether its domain has an A or MX record
     * @param email
     * @return true if the address looks valid
     */
  public boolean checkemail(String email){   
    if (!email.matches("[\\w.]+@[a-zA-Z_\\-0-9.]+")) {        // Mail Address starts with ... not very strict, to allow more valid adresses
      log.error("checkmail failed: wrong format:'"+email+"'");
      return false;
    }
    log.info("Checking if email domain exists...");
    // Because of the single "@", element 1 always exists and holds the whole domain.
    String[] hostnamearray = email.split("@",2);
    String hostname = hostnamearray[1];           // everything after the '@ is passed'
    // The domain is looked up through JNDI DNS on the server in mail.dns.host. It passes if it has
    // an A or an MX record. Any lookup error counts as invalid.
    Hashtable env = new Hashtable();
    env.put("java.naming.factory.initial",
                "com.sun.jndi.dns.DnsContextFactory");
    env.put("java.naming.provider.url",
    "dns://"+bibiprops.getProperty("mail.dns.host"));
    try{
      log.debug("Constructing DirContext from environment...");
      DirContext ictx = new InitialDirContext( env );
      // Getting Attributes for the host
      log.debug("Fetching the attributes...");
      Attributes attrs = ictx.getAttributes(hostname, new String[] {"A", "MX"});
      // Getting A and MX values from the DNS -> list of servers responsible for dom
      log.debug("Checking the attributes...");
      // get A and MX entry
      if ((attrs.get("A")==null) && (attrs.get("MX")==null)) {
                // both entry's are not available -> bad email address
                log.error("checkmail failed: no a/mx record found: "+hostname);
                return false;
      }
    } catch (NamingException e) {
              log.error("checkmail failed: "+e.getMessage() + ": " + hostname);
                        return false;
    } catch (Exception e) {
      log.error("Unknown exception occured during email validation! "
          + "Message : \n" + e.getMessage() 
          + "\n-> hostname : '"
          + hostname
          + "'");
                        return false;
    }
    log.debug("checkmail: valid "+email);
    return true;
  }
  /**
   * this methods is for converting proprietary sequence formats to FASTA
   * 
   * @param type (for now just fasta)
   * @param uglySeq the 'organic' sequence should have no > in fronnt
   * @param alphabet (for replacing all nonalphab chars)
   * @param strict (if true (default) aborts on non char, if false tries clear-up)
   * @return header & nice sequence (including an header)
   */
  
   public String makeNiceSeq(String type, String uglySeq, String alphabet, boolean strict) {
    if (type.equals("fasta")) {
      String niceSeq = new String();
      // Only non-overlapping pairs are collapsed, so "\n\n\n" becomes "\n\n". The empty line that
      // remains is read as a sequence line and adds nothing.
      uglySeq = uglySeq.replaceAll("\\n\\n","\n");
      String[] splitUglySeq = uglySeq.split("\\n");
      String currentDescription = "";
      StringBuffer currentSeq = new StringBuffer(""); // to allow effective modifying without memory realloaction of String
      Pattern nonAlphab;
      // The alphabet is inserted directly as the body of a regex character class. For example,
      // "ACGT" gives "[^ACGT]". With a null alphabet this compiles "[^null]", which is never used
      // because both filtering branches require a non-null alphabet.
      nonAlphab = Pattern.compile("[^"+ alphabet +"]");
      for (int i = 0; i < splitUglySeq.length; i++) {
        String currentLine = splitUglySeq[i];
        if (currentLine.startsWith(">")) {
          if (currentDescription != "") {
            // Entries before the last one are wrapped at makeniceseq.fasta.split characters. That
            // property must parse as an integer, or a NumberFormatException is thrown.
            niceSeq = niceSeq.concat(currentDescription + "\n" + splitter(new Integer(this.getBibiProperty("makeniceseq.fasta.split")), "\n", currentSeq) + "\n");
          }
          currentDescription = currentLine;
          currentSeq.setLength(0);  // clear buffer
        } else {               // <- this is a sequence line
          // Input that begins with a blank line or with sequence text has no header yet and
          // returns null. An empty input string also returns null here.
          if (currentDescription == ""){
            log.error("cant interpret as FASTA (seq found before description, missing > ?)");
            return null;                               // seq b4 desc?
          }
          if (alphabet != null && strict) {
            Matcher seqMatcher = nonAlphab.matcher(currentLine);  // check if fits
            if (seqMatcher.find()) {
              log.error("makeNiceSeq (strict) found undef char within seq: "+currentLine);
              return null;                      //if not abort
            } else {
              currentSeq = currentSeq.append(currentLine);   // if yes Build up Buffer
            }
          } else if (alphabet != null && ! strict) {
            Matcher seqMatcher = nonAlphab.matcher(currentLine);
            currentSeq = currentSeq.append(seqMatcher.replaceAll(""));  // replace bad chars
          } else {
            currentSeq = currentSeq.append(currentLine);
          }
        } // end else
      } //end for
      // The last entry is written after the loop and is wrapped at 72 characters, not at the
      // property value. Unlike the earlier entries, it gets no trailing newline.
      niceSeq = niceSeq.concat(currentDescription + "\n" + splitter(72, "\n", currentSeq)); // 72 should be a choosable argument
      // haven't return the last entry yet...  
      log.debug( "makeNiceSeq(fasta) succ done" );
      return niceSeq;
    }
    log.error( "makeNiceSeq called with unknwon " + type );
    return null;
    }
   public String makeNiceSeq(String type, String uglySeq) {
        return makeNiceSeq(type, uglySeq, null, true);
   }
   public String makeNiceSeq(String type, String uglySeq, String alphabet){
     return makeNiceSeq(type, uglySeq, alphabet, true);
   }
    
  /**
   * Example: ">a\nACG\n>b\nAC" gives count 2, memcount 5, maxsize 3 and minsize 2. A header with
   * no sequence lines counts as length 0.
   */
  public HashMap seqInfo(String type, String seq) {
    if (type.equals("fasta")) {
      String[] splitseq = seq.split("\\n");
      int count=0;
      int memcount=0;
      int maxsize=0;
      // This is a start value that any real length replaces, since at least one entry is always
      // counted.
      int minsize=9999999;
      String currentDescription="";
      String currentSeq="";
      for (int i = 0; i < splitseq.length; i++) {
        log.debug("processing line "+i);
        String currentLine = splitseq[i];
        if (currentLine.startsWith(">")) {  // new entry
          log.debug("found desc on line "+i);
          if (currentDescription != "") {       // not first item -> stats
            log.debug("found item: "+"Desc'"+currentDescription+"' and seq:'"+currentSeq+"'");
            count++;
            memcount = memcount + currentSeq.length();
            if (currentSeq.length() > maxsize)
              maxsize = currentSeq.length();
            if (currentSeq.length() < minsize)
              minsize = currentSeq.length();
            log.debug("Stats are: "+"count"+count+" maxsize"+maxsize+" minsize"+minsize+" memcount"+memcount);
          }
          currentDescription = currentLine;
          currentSeq = "";
        } else {        // append seq for stats
          log.debug("found contd. item at line "+i);
          currentSeq = currentSeq.concat(currentLine);
        }
      } //processed last item for stats
      log.debug("found item "+"Desc:'"+currentDescription+";with seq:"+currentSeq);
      // The final entry is always counted, even when the input has no header at all. Its text is
      // then counted as one entry.
      count++;
      memcount = memcount + currentSeq.length();
      if (currentSeq.length() > maxsize)
        maxsize = currentSeq.length();
      if (currentSeq.length() < minsize)
        minsize = currentSeq.length();
      log.debug("Stats are: "+"count"+count+" maxsize"+maxsize+" minsize"+minsize+" memcount"+memcount);
      HashMap info = new HashMap();
      info.put("count", new Integer(count));
      info.put("memcount", new Integer(memcount));
      info.put("maxsize", new Integer(maxsize));
      info.put("minsize", new Integer(minsize));
      return info;
    }
    log.error( "makeNiceSeq called with unknwon " + type );
    return null;
  }
  /**
   * get a file object, that points to the root spool dir for this job
   * @return a java.io.File object (which is a directory)
   * @throws FileNotFoundException
   */
  public File getSpoolDir() throws FileNotFoundException{
    // The directory is created on the first call only.
    if (spoolDir == null){
      if (! generateSpoolDir()){
        log.error("Couldn't create SpoolDir...(possibly no Status existing?)");
        throw new FileNotFoundException("Couldn't create SpoolDir...(possibly no Status existing?)");
      }
    }
    return spoolDir;
  }
  /**
   * opens the given file, reads all bytes an return them as array of byte
   * @param filename
   * @return bytea
   */
  public byte[] readSpoolFile(String filename) throws FileNotFoundException {
    File f = childFile(this.getSpoolDir(), filename);
    return readSpoolFile(f);
  }
    /**
     * opens the given file, reads all bytes an return them as array of byte
     * @param file A Java File Object
     * @return bytea
     */
  
  public byte[] readSpoolFile(File file)
				throws FileNotFoundException
				{
    try {
      FileInputStream istr = new FileInputStream(file);
      BufferedInputStream bstr = new BufferedInputStream(istr);
      // The length is cast to int, so only files up to Integer.MAX_VALUE bytes fit in the array.
      int size = (int)file.length();
      log.debug("read file (length "+size+") "+file);
      byte[] data = new byte[size];
      if (bstr.read(data, 0, size) == -1)
        log.error( "Error while reading file " + file );
      bstr.close();
      return data;
    } catch (IOException e) {
      log.error("IOexecption while reading spoolfile "
                + file.toString()
                + ": "
                + e.getMessage());
      throw new FileNotFoundException(e.getMessage());
    } 
  }
  /**
   * this one reads all files from spools dir and stores them into a hashmap
   * @return hashmap, with values of the name of the file (key) as filename and as content
   * @throws FileNotFoundException
   */
  public HashMap readAllSpoolFiles()
							throws FileNotFoundException
							{
    HashMap content = new HashMap();
    String[] files = this.getSpoolDir().list();
    for (int i = 0; i < files.length; i++){
      String file = files[i];
      // Files whose names start with "<toolname>-<id>.std", for example "tool-42.stdout", are left
      // out. Files that cannot be read, including subdirectories, are logged and omitted rather
      // than ending the call.
      if (! file.startsWith(props.getProperty("toolname") + "-" +id + ".std")) {
        try {
          log.debug("Reading: " + file);
          byte[] filecontent = this.readSpoolFile(file);
          content.put(file, filecontent);
        } catch (FileNotFoundException e) {
          log.error("cannot access file "+file);
        }
      } else {
        log.debug("ignoring file "+file);
      }
    }
    return content;
  }
/**
 * writes a string as file in specified file
 *
 * @exception FileNotFoundException
 *
 * @param filename Name of the file to 
 *        be written
 * @param content Contents for thet file
 */
	  public void writeSpoolFile(String filename, String content)
		throws FileNotFoundException
		{
        try {
            // An existing file of the same name is overwritten.
            java.io.Writer w = new java.io.OutputStreamWriter (new java.io.FileOutputStream (childFile(this.getSpoolDir(), filename)), "UTF-8");
            w.write(content);
            w.flush();
            w.close();
			log.debug("file " + filename + " written");
        } catch (IOException e) {
			log.error("cant write " + filename);
            throw new FileNotFoundException ("Couldn't write File: " + filename);
        }
	  }
	  /**
	   * writes a string as file in specified file
	   *
	   * @exception FileNotFoundException
	   *
	   * @param file the file to 
	   *        be written
	   * @param content Contents for thet file
	   */
		  public void writeSpoolFile(File file , String content)
			throws FileNotFoundException
			{
	        try {
	            java.io.Writer w = new java.io.OutputStreamWriter (new java.io.FileOutputStream (file), "UTF-8");
	            w.write(content);
	            w.flush();
	            w.close();
				log.debug("file " + file.toString() + " written");
	        } catch (IOException e) {
				log.error("cant write " + file.toString());
	            throw new FileNotFoundException ("Couldn't write File: " + file.toString());
	        }
		  }

/**
 * server internal - writes a file into the spooldir
 * uses InputStreamReader to Read the Stream into the file
 * returns nothing
 *
 * @exception FileNotFoundException
 *
 * @param filename Name of the file to 
 *        be written
 * @param content Contents for thet file
 */
  public void writeSpoolFile(String filename, InputStream
				     content)
				throws FileNotFoundException
				{
        try {
            java.io.Writer w = new java.io.OutputStreamWriter (new java.io.FileOutputStream (childFile(this.getSpoolDir(), filename)), "UTF-8");
            // The stream is decoded as UTF-8 and written back as UTF-8.
            java.io.Reader r = new java.io.InputStreamReader (content, "UTF-8");
            int c=r.read();
            while (c != -1) {
                w.write((char)c);
                c=r.read();
            }
            w.flush();
            w.close();
						log.debug("file " + filename + " written");
        } catch (IOException e) {
						log.error("cant write " + filename);
            throw new FileNotFoundException ("Couldn't write File: " + filename);
        }
	  }
	/**
	* removes a file from spooldir
	*
	* @exception FileNotFoundException
	*
	* @param filename Name of the file to 
	*        be removed
	*/
	public void rmSpoolFile(String filename)
		throws FileNotFoundException
		{
		  	File file = childFile(this.getSpoolDir(), filename);
		    this.rmSpoolFile(file);
		}
		public void rmSpoolFile(File file)
		throws FileNotFoundException
		{
		   	// delete returns false both for a missing file and for a non-empty directory, and both
		   	// cases are thrown as FileNotFoundException.
		   	if (file.delete()) {
				    log.debug("file " + file + " deleted");
		  	} else {
					log.error("Could'nt delete File: " + file.toString());
		    	    throw new FileNotFoundException ("Couldn't delete File: " + file.toString());
		  }
		
		}
		public File getTmpDir() throws FileNotFoundException{
			if (tmpDir == null){
				if (! generateTmpDir()){
					log.error("Couldn't create TmpDir...(possibly no Status existing?)");
					throw new FileNotFoundException("Couldn't create TmpDir...(possibly no Status existing?)");
				}
			}
			return tmpDir;
		}
		/**
		 * opens the given file, reads all bytes an return them as array of byte
		 * @param filename
		 * @return bytea
		 */
		public byte[] readTmpFile(String filename) throws java.io.FileNotFoundException {
		  File f = childFile(this.getTmpDir(), filename);
		  return readTmpFile(f);
		}
		  /**
		   * opens the given file, reads all bytes an return them as array of byte
		   * @param file A Java File Object
		   * @return bytea
		   */
		 
		public byte[] readTmpFile(File file) throws java.io.FileNotFoundException {
		  try {
		    FileInputStream istr = new FileInputStream(file);
		    BufferedInputStream bstr = new BufferedInputStream(istr);
		    int size = (int)file.length();
		    byte[] data = new byte[size];
		    bstr.read(data, 0, size);
		    bstr.close();
		    return data;
		  } catch (IOException e) {
		    log.error("IOexecption while reading tmpfile "
		              + file.toString()
		              + ": "
		              + e.getMessage());
		    throw new FileNotFoundException(e.getMessage());
		  } 
		}
		/**
		 * this one reads all files from tmp dir and stores them into a hashmap
		 * @return hashmap, with values of the name of the file (key) as filename and as content
		 * @throws FileNotFoundException
		 */
		public HashMap readAllTmpFiles() throws FileNotFoundException{
		  HashMap content = new HashMap();
		  String[] files = this.getTmpDir().list();
		  for (int i = 0; i < files.length; i++){
		    String file = files[i];
		    if (! file.startsWith(props.getProperty("toolname") + "-" +id + ".std")) {
		      try {
		        log.debug("Reading: " + file);
		        byte[] filecontent = this.readTmpFile(file);
		        content.put(file, filecontent);
		      } catch (FileNotFoundException e) {
		        log.error("cannot access file "+file);
		      }
		    } else {
		      log.debug("ignoring file "+file);
		    }
		  }
		  return content;
		}
		/**
		 * writes a string as file in specified file
		 *
		 * @exception FileNotFoundException
		 *
		 * @param filename Name of the file to 
		 *        be written
		 * @param content Contents for thet file
		 */
			  public void writeTmpFile(String filename, String content)
				throws FileNotFoundException
				{
		        try {
		            java.io.Writer w = new java.io.OutputStreamWriter (new java.io.FileOutputStream (childFile(this.getTmpDir(), filename)), "UTF-8");
		            w.write(content);
		            w.flush();
		            w.close();
					log.debug("file " + filename + " written");
		        } catch (IOException e) {
					log.error("cant write " + filename);
		            throw new FileNotFoundException ("Couldn't write File: " + filename);
		        }
			  }
			  /**
			   * writes a string as file in specified file
			   *
			   * @exception FileNotFoundException
			   *
			   * @param file the file to 
			   *        be written
			   * @param content Contents for thet file
			   */
				  public void writeTmpFile(File file , String content)
					throws FileNotFoundException
					{
			        try {
			            java.io.Writer w = new java.io.OutputStreamWriter (new java.io.FileOutputStream (file), "UTF-8");
			            w.write(content);
			            w.flush();
			            w.close();
						log.debug("file " + file.toString() + " written");
			        } catch (IOException e) {
						log.error("cant write " + file.toString());
			            throw new FileNotFoundException ("Couldn't write File: " + file.toString());
			        }
				  }

		/**
		 * server internal - writes a file into the tmpdir
		 * uses InputStreamReader to Read the Stream into the file
		 * returns nothing
		 *
		 * @exception FileNotFoundException
		 *
		 * @param filename Name of the file to 
		 *        be written
		 * @param content Contents for thet file
		 */
		  public void writeTmpFile(String filename, InputStream
						     content)
						throws FileNotFoundException
						{
		        try {
		            java.io.Writer w = new java.io.OutputStreamWriter (new java.io.FileOutputStream (childFile(this.getTmpDir(), filename)), "UTF-8");
		            // The stream is decoded as UTF-8 and written back as UTF-8.
		            java.io.Reader r = new java.io.InputStreamReader (content, "UTF-8");
		            int c=r.read();
		            while (c != -1) {
		                w.write((char)c);
		                c=r.read();
		            }
		            w.flush();
		            w.close();
						log.debug("file " + filename + " written");
		        } catch (IOException e) {
						log.error("cant write " + filename);
		            throw new FileNotFoundException ("Couldn't write File: " + filename);
		        }
			  }
			/**
			* removes a file from tmpdir
			*
			* @exception FileNotFoundException
			*
			* @param filename Name of the file to 
			*        be removed
			*/
			public void rmTmpFile(String filename)
				throws FileNotFoundException
				{
				  	File file = childFile(this.getTmpDir(), filename);
				    this.rmTmpFile(file);
				}
				public void rmTmpFile(File file)
				throws FileNotFoundException
				{
				   	if (file.delete()) {
						    log.debug("file " + file + " deleted");
				  	} else {
							log.error("Could'nt delete File: " + file.toString());
				    	    throw new FileNotFoundException ("Couldn't delete File: " + file.toString());
				  }
				
				}
				public void rmAllTmpFiles(){
					try {
						// rmTmpFile throws on the first file it cannot delete. That ends the loop,
						// leaves the directory in place, and is reported by the catch below.
						String[] files = this.getTmpDir().list();
						for (int i = 0; i < files.length; i++){
							String file = files[i];
							this.rmTmpFile(file);
						}
						// File.delete removes a directory only when it is empty.
						if (this.getTmpDir().delete()){
							log.debug("Deleted Tmp dir " + this.getTmpDir());
						}
						else{
							log.error("NOT Deleted Tmp dir " + this.getTmpDir());
						}
					}
					catch (FileNotFoundException e){
						log.error("NOT Found Tmp dir for deletion");
					}
					
				}

	/**
	* finalises the spools file with correct chmod
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() {
	  // Temporary files are removed before the spool dir is chmodded.
	  rmAllTmpFiles();  
		try {
		  // This exec takes one string and splits it on whitespace, so chmodparams.spoolfiles may
		  // hold several options here. getSpoolDir may create the spool dir at this point. If it
		  // fails, its FileNotFoundException is an IOException and is handled by the second catch.
		  Process process = Runtime.getRuntime().exec(getBibiProperty("chmod") + " " + getBibiProperty("chmodparams.spoolfiles") + " " + this.getSpoolDir() + "/");
    		process.waitFor();
    	} catch (InterruptedException e) {
                    log.fatal("error on finalize chmod: "+e.getMessage());
                    mail(bibiprops.getProperty("mailfatal.email"), "Fatal ERROR at " + bibiprops.getProperty("server"), "error on finalize chmod: "+e.getMessage());
    	} catch (IOException e) {
                   log.fatal("error on finalize chmod: "+e.getMessage());
                   mail(bibiprops.getProperty("mailfatal.email"), "Fatal ERROR at " + bibiprops.getProperty("server"), "error on finalize chmod: "+e.getMessage());
    	}
	}
  /**
   * transforms a generic object array (which represents the parameters) into a hashtable
   * @param array the generic parameterset which may be ofr any size or null
   * @return hash hashtable which represents the parameters
   * @throws UserInputException if there are more or less then key-value-pairs there or even null is submitted
   */
  public Hashtable getHashtableFromArray(Object[] array) throws ArrayIndexOutOfBoundsException, UserInputException{
    if(array == null){
      throw new UserInputException("parameters have to be represented as array");
    }
    Hashtable hash = new Hashtable();
    // The array alternates key and value. For example, {"a",1,"b",2} gives {a=1,b=2}. A repeated
    // key keeps the later value. An empty array gives an empty table.
    for(int i=0; i<array.length; i=i+2){ 
      try{ 
        // This is called only to trigger the NullPointerException for a null key.
        array[i].toString();/* ignore */ }
      catch(NullPointerException e){
        log.error("got null for KEY at position "+i+" !");
        throw new UserInputException("null as key in params not allowed");
      }
      try{
        // Reading array[i+1] on an odd-length array throws before put, and that is reported as
        // UserInputException. Hashtable refuses null values with a NullPointerException, so such a
        // pair is logged and skipped.
        hash.put(array[i].toString(),array[i+1]);
        log.debug("got param: "+array[i].toString()+" --> "+array[i+1].toString());
      }
      catch(NullPointerException e){
        log.error("got null for value of: "+array[i].toString()+" IGNORING!");
        continue;
      }
      catch(ArrayIndexOutOfBoundsException e){
        log.fatal("got OutofBounds for value of: "+array[i].toString());
        throw new UserInputException("odd numbered array as params not allowed");
      }
    }
    return hash;
  }
  
  /**
   * transform the tools tools versioning from versionproperties to a Document
   * according this format: 
   * <pre>
   * &lt;?xml version='1.0'?&gt;
   * &lt;hobitVersion xmlns="http://hobit.sourceforge.net/xsds/hobitVersion" 
   *                xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
   *                xsi:schemaLocation="http://hobit.sourceforge.net/xsds/hobitVersion http://hobit.sourceforge.net/xsds/hobitVersion.xsd"
   *                version="0.1"&gt;
   *     &lt;hash&gt;4139031&lt;/hash&gt;
   *     &lt;element name="hypr" version="1.0"/&gt;
   *     &lt;element name="bibi2dot" version="2.01"/&gt;
   * &lt;/hobitVersion&gt;
   * </pre>
   * @return the version document
   */
  public Document getToolVersions(){
    String concatversioninfos = new String();
    DOMImplementation impl = new DOMImplementationImpl();
    Document dom = impl.createDocument(
        "http://hobit.sourceforge.net/xsds/hobitVersion", "hobitVersion", null);
    Element hobitVersion = dom.getDocumentElement();
    hobitVersion.setAttribute("xmlns", 
    "http://hobit.sourceforge.net/xsds/hobitVersion");
    hobitVersion.setAttribute("xmlns:xsi", 
    "http://www.w3.org/2001/XMLSchema-instance");
    hobitVersion.setAttribute("xsi:schemaLocation", 
     "http://hobit.sourceforge.net/xsds/hobitVersion" + 
     " http://hobit.sourceforge.net/xsds/hobitVersion.xsd");
    hobitVersion.setAttribute("version", "0.1");
    
    // The hash element is appended before the tool elements so it comes first, and its text is
    // filled in after the loop.
    Element eCRC32 = dom.createElement("hash");
    hobitVersion.appendChild(eCRC32);
    // Only the matched part of a key is used. For example, "version.hypr=1.0" produces name="hypr"
    // version="1.0".
    Pattern pattern = Pattern.compile("^version\\.[A-Za-z1-9]+");
    Enumeration p = props.propertyNames();
    while ( p.hasMoreElements() ) {
      String currentPropLine = (String) p.nextElement();
      Matcher matcher = pattern.matcher(currentPropLine);
      if (matcher.find()) {
        String foundProp = matcher.group();
        String foundVersion= props.getProperty(foundProp);
        log.debug("Found Tool "+foundProp.replace("version.","")+" with Version "+foundVersion);
        concatversioninfos = concatversioninfos.concat(foundProp.replace("version.","") + foundVersion);
        Element eElement = dom.createElement("element");
        hobitVersion.appendChild(eElement);
        eElement.setAttribute("name",foundProp.replace("version.",""));
        eElement.setAttribute("version",foundVersion);
      }
    }
    // The CRC32 is computed over the concatenated name and version pairs, taken in the order the
    // Properties enumeration returns the keys, and encoded with the platform charset.
    CRC32 crc = new CRC32();
    crc.update(concatversioninfos.getBytes());
    eCRC32.appendChild(dom.createTextNode(String.valueOf(crc.getValue())));
    log.debug("CRC32  is '"+crc.getValue()+"'");
    return dom;
  }
  /**
   * PRIVATE - methods
   */
  
  /**
   * inserts the delimiter after every block of length chars
   * @param length block size, 0 means no splitting
   * @param delimiter
   * @param sb
   * @return the delimited string
   */
  private String splitter(int length, String delimiter, StringBuffer sb) {
    // Length 0 returns the text unchanged.
    if (length == 0){     // don't split
      return sb.toString();
    }
    // Example: with length 4, "ACGTACGTAC" becomes "ACGT\nACGT\nAC". A length that divides the
    // input exactly leaves a trailing delimiter: "ACGTACGT" becomes "ACGT\nACGT\n".
    Pattern insertDelimiterP = Pattern.compile("(.{" + length + "})");
    Matcher m = insertDelimiterP.matcher(sb.toString());
    return m.replaceAll("$1"+delimiter);
  }
  private void readPropFile(InputStream propStream) {
    try{
      // A read error is only printed, and construction continues with whatever keys were loaded.
      props.load(propStream);
    } catch (IOException e) {
      System.err.println("wrong tool.properties" + e.getMessage() );
    }
  }
  private void readBibiPropFile(FileInputStream propStream) {
    try{
      bibiprops.load(propStream);
      propStream.close();
    }
    catch (IOException e) {
      System.err.println("wrong bibi.properties" + e.getMessage() );
    }
  }
  private boolean generateSpoolDir(){
    String toolSpoolBase;
    if (props.getProperty("spooldir.base") != null){ // if set use spooldir in tools home
      toolSpoolBase = props.getProperty("spooldir.base") + props.getProperty("toolname").toLowerCase() + '/';
    }
    else{
      toolSpoolBase = bibiprops.getProperty("spooldir.base") + props.getProperty("toolname").toLowerCase() + '/';
    } 
    // The id is appended as the last path element, so setId must be called before the first
    // getSpoolDir. The File is kept in spoolDir, so a later setId does not move it. A
    // spooldir.base in the tool properties takes precedence over the one in the bibi properties.
    spoolDir = new File(toolSpoolBase + id);
    if (!isInside(new File(toolSpoolBase), spoolDir)){
      log.error("spooldir not within tool spool dir..."+spoolDir);
      spoolDir = null;
      return false;
    }
    // mkdir succeeds only for a directory that did not exist before, so chmod runs only on newly
    // created directories. mkdir also fails when the parent tool directory is missing, and that
    // case falls through to the error branch.
    if (spoolDir.mkdir()){
      log.debug("generated spooldir..."+spoolDir);
      return chmodDir(spoolDir);
    }

    if (spoolDir.isDirectory()){
      log.debug("tried to create existing spoolDir "+spoolDir);
      return true;
    }
    else {
      log.error("coudn't create spooldir..."+spoolDir);
      return false;
    }   
  }
  private boolean generateTmpDir(){
    String toolTmpBase;
    if (props.getProperty("tmpdir.base") != null){ // if set use tmpdir in tools home
      toolTmpBase = props.getProperty("tmpdir.base") + props.getProperty("toolname").toLowerCase() + '/';
    }
    else{
      toolTmpBase = bibiprops.getProperty("tmpdir.base") + props.getProperty("toolname").toLowerCase() + '/';
    } 
    tmpDir = new File(toolTmpBase + id);
    if (!isInside(new File(toolTmpBase), tmpDir)){
      log.error("tmpdir not within tool tmp dir..."+tmpDir);
      tmpDir = null;
      return false;
    }
    if (tmpDir.mkdir()){
      log.debug("generated tmpdir..."+tmpDir);
      return chmodDir(tmpDir);
    }
    if (tmpDir.isDirectory()){
      log.debug("tried to create existing tmpDir "+tmpDir);
      return true;
    }
    else {
      log.error("coudn't create tmpdir..."+tmpDir);
      return false;
    }   
  } // end generateTmpDir
  /**
   * Both paths are made canonical first, so ".." parts and symbolic links are resolved before
   * comparing. The separator is added to the prefix so a sibling that merely shares the name is
   * refused: with base "/spool/hypr", the path "/spool/hypr2/x" does not start with "/spool/hypr/"
   * and gives false. A path equal to the base itself counts as inside. If either path cannot be
   * resolved, the answer is false.
   */
  private boolean isInside(File base, File f) {
    try {
      String basePath = base.getCanonicalPath();
      String path = f.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return path.equals(basePath) || path.startsWith(prefix);
    } catch (IOException e) {
      log.error("couldn't resolve path: "+e.getMessage());
      return false;
    }
  }
  /**
   * The base and name are joined with "/" and then checked with isInside, so a name such as
   * "../other/file" that resolves outside the base is refused. A refused name throws
   * FileNotFoundException, so callers handle it the same way as a missing file. An empty name
   * resolves to the base itself and is accepted.
   */
  private File childFile(File base, String filename) throws FileNotFoundException {
    File f = new File(base.toString() + "/" + filename);
    if (!isInside(base, f)) {
      log.error("file not within " + base + ": " + filename);
      throw new FileNotFoundException("File not within " + base + ": " + filename);
    }
    return f;
  }
  private boolean chmodDir(File dir) {
    Runtime runtime = Runtime.getRuntime();
    try{
      // The array form of exec passes each element as exactly one argument, so a path containing
      // spaces stays one argument. chmodparams.spooldir must also be a single token. Any non-zero
      // exit code counts as failure.
      Process process = runtime.exec(new String[]{bibiprops.getProperty("chmod"), bibiprops.getProperty("chmodparams.spooldir"), dir.toString()});
      if (process.waitFor() != 0) {
        log.error("couldn't chmod: "+process.getErrorStream());
        process.getErrorStream().close();
        return false;
      }
      log.debug("chmod for dir done: "+dir.toString());
      return true;
    }catch( InterruptedException e) {
      log.error("couldn't chmod: "+e.getMessage());
    }
    catch( IOException e) {
      log.error("couldn't chmod: "+e.getMessage());
    }
    return false;
  }// end chmodDir

}// end class wssTools
