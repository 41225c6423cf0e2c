/*
 * Validates a table of submitted parameter values against the "param.<name>" definitions in the
 * tool properties taken from the WSSTools instance. Definitions cover the type, min/max bounds,
 * minlength/maxlength, a regexp, a default, and a status of required, recommended or optional.
 * getWSSProperties first sends each submitted name to the evaluate method for its declared type.
 * It then sweeps the definitions left over to add defaults or report missing required parameters.
 * The evaluate methods and the sweep all append to one shared message string and set two flags,
 * which decide at the end whether a UserInputException or a PropertyException is thrown.
 */
package de.melvodex.techfak.bibiserv;

import de.melvodex.techfak.bibiserv.exception.PropertyException;
import de.melvodex.techfak.bibiserv.exception.UserInputException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class WSSPropertiesParser {

    private WSSTools wsstools;

    /**
     * Tool definitions read by getWSSProperties; that method works on a clone, so entries removed
     * during a run stay here.
     */
    private Properties properties = new Properties();
    /**
     * Submitted name-to-value table; getWSSProperties changes it in place by adding defaults and
     * replacing boolean values with Boolean objects, then returns this same object. Being a
     * Hashtable, it can hold no null keys or values.
     */
    private Hashtable hashProps = new Hashtable();

    /**
     * Messages for the UserInputException, appended in several places mostly without separators;
     * it is never cleared, so a second run on the same instance keeps the earlier messages and
     * flags.
     */
    private String UserExceptListing = "";
    private String PropExceptListing = "";

    /**
     * userExceptFlag marks bad or missing user input and propExceptFlag marks faulty definitions;
     * neither is ever reset to false.
     */
    private boolean userExceptFlag = false;
    private boolean propExceptFlag = false;

    private Logger log = Logger.getLogger(this.getClass());

    public WSSPropertiesParser(WSSTools wsstools) {

        this.wsstools = wsstools;

        this.properties = wsstools.getProperties();

        // With this constructor no parameters are sent; getWSSProperties fills the table with the
        // defaults only.
        this.hashProps = new Hashtable();
    }


    /**
     * The given table is stored by reference, so the caller's own table receives the added
     * defaults and the Boolean conversions.
     */
    public WSSPropertiesParser(WSSTools wsstools, Hashtable hashProps) {

        this.wsstools = wsstools;
        this.properties = wsstools.getProperties();
        this.hashProps = hashProps;
    }


    public Hashtable getPropsHash() {

        return hashProps;
    }

    public java.util.Properties getProperties() {

        return this.properties;
    }


    /**
     * Adds up the lengths of each value's text form, not the number of entries: the values "ACGT"
     * and Integer 12 give 4 + 2 = 6.
     */
    public int getParameterSize() {

        int charCounter = 0;

        Enumeration e = hashProps.elements();

        while (e.hasMoreElements()) {
            charCounter = charCounter + e.nextElement().toString().length();
        }

        return charCounter;
    }


    /**
     * This Method evaluates the sent params according to their specific definitions in the properties.
     *
     * @return Hashtable with the parameters
     *
     * @throws UserInputException if a sent or required parameter is invalid or missing
     * @throws PropertyException if the properties don't define a sent parameter or its type properly
     */
    public Hashtable getWSSProperties() throws UserInputException, PropertyException {

        String currentProp = null;
        Enumeration e = null;

        // Processed definitions are removed from this copy only, so the tool properties stay whole.
        Properties propCopy = (Properties) this.properties.clone();

        //for every sent parameter we do:

        if (hashProps != null) {

            e = hashProps.keys();

            while (e.hasMoreElements()) {

                // Keys are cast to String, so a key of any other type stops the run with a
                // ClassCastException.
                currentProp = (String) e.nextElement();

                //if this property is defined
                if (propCopy.getProperty("param." + currentProp) != null) {
                    // If no ".type" entry exists, getProperty returns null and compareTo throws
                    // the NullPointerException handled below. These comparisons are
                    // case-sensitive, so "Int" is treated as an unknown type here although the
                    // defaults sweep accepts it.
                    try {

                        //is it integer ?
                        if (propCopy.getProperty("param." + currentProp + ".type").compareTo("int") == 0) {
                            log.debug("evaluating " + currentProp + " as int");
                            evaluateInt(currentProp, propCopy);
                        }
                        //is it a double ?
                        else if (propCopy.getProperty("param." + currentProp + ".type").compareTo("double") == 0) {
                            log.debug("evaluating " + currentProp + " as double");
                            evaluateDouble(currentProp, propCopy);
                        }
                        //is it a float ?
                        else if (propCopy.getProperty("param." + currentProp + ".type").compareTo("float") == 0) {
                            log.debug("evaluating " + currentProp + " as float");
                            evaluateFloat(currentProp, propCopy);
                        }
                        //is it a string ?
                        else if (propCopy.getProperty("param." + currentProp + ".type").compareTo("string") == 0) {
                            log.debug("evaluating " + currentProp + " as string");
                            evaluateString(currentProp, propCopy);
                        }
                        // is it a Boolean ?
                        else if (propCopy.getProperty("param." + currentProp + ".type").compareTo("boolean") == 0) {
                            log.debug("evaluating " + currentProp + " as boolean");
                            evaluateBoolean(currentProp, propCopy);
                        }
                        // otherwise - checking of parameters is not possible as the param type is unknown
                        else {
                            // An unknown type sets only the property flag; the sent value is kept
                            // unchecked.
                            log.fatal("cant evaluate " + currentProp + " as strange type " + 
                                    propCopy.getProperty("param." + currentProp + ".type"));
                            propExceptFlag = true;
                        }


                        //now the processed property has to be removed from the properties
                        propCopy.remove("param." + currentProp);

                    } catch (NullPointerException ex) {
                        // The definition is removed here as well, so the sweep below does not
                        // report this sent parameter as a missing required one.
                        propCopy.remove("param." + currentProp);
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + " there is no type defined ";
                    }

                } else {
                    // A sent name with no definition counts as a property error, not a user error,
                    // and its value stays in the table.
                    propExceptFlag = true;
                    log.error(currentProp + " doesn't exist ");
                }
            }
        }

        // Now we have to check if there are any unsent params specified by the properties:
        // recommended or optional ones with default are set in the hashProps,
        // missing required ones are reported
        Pattern pattern = Pattern.compile("^param\\.\\w+$");
        Matcher matcher = null;
        String currentPropLine = null;
        String foundProp = null;
        // Only base keys left in the copy can match the anchored pattern, because \w excludes
        // dots: "param.seq" matches but "param.seq.min" does not. Since sent parameters were
        // removed above, only unsent ones remain.
        e = propCopy.propertyNames();

        while (e.hasMoreElements()) {
            currentPropLine = (String) e.nextElement();

            matcher = pattern.matcher(currentPropLine);

            if (matcher.find()) {

                foundProp = matcher.group();
                // Index 6 skips the "param." prefix, and the end is the string's length because
                // the match is anchored at both ends: "param.seq" gives "seq".
                foundProp = foundProp.substring(6, matcher.end());

                log.debug("Checking unsent, but defined prop:" + foundProp);

                // The status is compared ignoring case and a ".default" key must exist. A
                // recommended or optional parameter without a default is simply left out, with no
                // error.
                if ((propCopy.getProperty("param." + foundProp).equalsIgnoreCase("recommended")
                    || propCopy.getProperty("param." + foundProp).equalsIgnoreCase("optional"))
                        && propCopy.containsKey("param." + foundProp + ".default")) {
                    
                    //now the default values are set

                    try {
                        // Defaults bypass the evaluate methods, so no range, length or regexp
                        // check applies to them. Numeric defaults are parsed into wrapper objects,
                        // while string and boolean defaults are stored as raw text and are not
                        // turned into Boolean.
                        if (propCopy.getProperty("param." + foundProp + ".type").equalsIgnoreCase("int")) {
                            Integer defaultInt = new Integer(propCopy.getProperty("param." + foundProp + ".default"));
                            this.hashProps.put(foundProp, defaultInt);
                            log.debug(foundProp + " is added as Integer with value " + defaultInt);
                        }
                        else if (propCopy.getProperty("param." + foundProp + ".type").equalsIgnoreCase("double")) {
                            Double defaultDouble = new Double(propCopy.getProperty("param." + foundProp + ".default"));
                            this.hashProps.put(foundProp, defaultDouble);
                            log.debug(foundProp + " is added as Double with value " + defaultDouble);
                        }
                        else if (propCopy.getProperty("param." + foundProp + ".type").equalsIgnoreCase("float")) {
                            Float defaultFloat = new Float(propCopy.getProperty("param." + foundProp + ".default"));
                            this.hashProps.put(foundProp, defaultFloat);
                            log.debug(foundProp + " is added as Float with value " + defaultFloat);
                        }
                        else if (propCopy.getProperty("param." + foundProp + ".type").equalsIgnoreCase("string")) {
                            log.debug("evaluating " + foundProp + " as string");
                            this.hashProps.put(foundProp, propCopy.getProperty("param." + foundProp + ".default"));
                            log.debug(foundProp + " is added with value " + 
                                    propCopy.getProperty("param." + foundProp + ".default"));
                        }
                        else if (propCopy.getProperty("param." + foundProp + ".type").equalsIgnoreCase("boolean")) {
                            log.debug("evaluating " + foundProp + " as boolean");
                            this.hashProps.put(foundProp, propCopy.getProperty("param." + foundProp + ".default"));
                            log.debug(foundProp + " is added with value " + 
                                    propCopy.getProperty("param." + foundProp + ".default"));
                        } else {
                            log.error("can't evaluate " + foundProp + " as strange type " + 
                                    propCopy.getProperty("param." + foundProp + ".type"));
                            propExceptFlag = true;
                        }

                    }
                    catch (NullPointerException def) {
                        // Reached when a null default reaches put or a number constructor. A
                        // boolean parameter then gets the text "false", and any other type stays
                        // unset.
                        if (propCopy.getProperty("param." + foundProp + ".type").equalsIgnoreCase("boolean")) {
                            this.hashProps.put(foundProp, "false");
                            log.debug(foundProp + " is added with value false ");
                        } else {
                            log.debug(foundProp + " there is no default-value specified ");
                        }
                    }

                } else if (propCopy.getProperty("param." + foundProp).compareTo("required") == 0) {
                    // Only the exact, case-sensitive value "required" is reported as missing; any
                    // other status without a default adds nothing.
                    userExceptFlag = true;
                    UserExceptListing = UserExceptListing + "required " + foundProp + " missing ";
                }
            }

        }

        log.debug("ParamsParsing UserMessages: " + UserExceptListing);
        log.debug("ParamsParsing PropMessages: " + PropExceptListing);

        // The user flag is checked first, so when both flags are set only the UserInputException
        // is thrown and the property problem appears only in the log.
        if (userExceptFlag) {
            throw new UserInputException(UserExceptListing);
        }
        if (propExceptFlag) {
            throw new PropertyException("see logs for details");
        }

        // This is the table given to the constructor, or the empty one it created, now with
        // defaults and converted booleans.
        return hashProps;

    }


    /**
     * Accepts only a value that is already an Integer and checks it against optional inclusive
     * bounds, recording each failure in the shared listing and flag.
     */
    private void evaluateInt(String currentProp, Properties properties) {

        try {
            Object obj = hashProps.get(currentProp);
            // The class is compared by exact name, so the text "5" is rejected: the caller must
            // put numbers into the table as Integer objects.
            if (obj.getClass().getName().equals("java.lang.Integer")) {

                int paramValue = ((Integer)obj).intValue();

                try {
                    // A missing ".min" makes new Integer(null) throw NumberFormatException, which
                    // skips this check. The bound is inclusive: with min 1, the value 1 passes and
                    // 0 fails.
                    Integer minValue = new Integer(properties.getProperty("param." + currentProp + ".min"));
                    if (minValue.intValue() > paramValue) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + " min is to low, it has to be at least " +
                                properties.getProperty("param." + currentProp + ".min") + " ";
                    }

                } catch (NullPointerException e) {
                    log.debug(currentProp + " min isn't specified in the Properties (NullPointerException) ");
                } catch (NumberFormatException e) {
                    log.debug(currentProp + " min isn't integer (or undef) in the Properties (NumberFormatException) ");
                } catch (ClassCastException e) {
                    log.debug(currentProp + " min isn't parseable in the Properties (ClassCastException) ");
                }

                try {

                    Integer maxValue = new Integer(properties.getProperty("param." + currentProp + ".max"));
                    // With ".max" 10, the value 12 fails and 10 passes.
                    if (maxValue.intValue() < paramValue) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + " max is to high, it has to be " +
                                properties.getProperty("param." + currentProp + ".max") + " ";
                    }

                } catch (NullPointerException e) {
                    log.debug(currentProp + " max isn't specified in the Properties (NullPointerException) ");
                } catch (NumberFormatException e) {
                    log.debug(currentProp + " max isn't integer (or undef) in the Properties (NumberFormatException) ");
                } catch (ClassCastException e) {
                    log.debug(currentProp + " max isn't specified in the Properties (ClassCastException) ");
                }

            } else {
                userExceptFlag = true;
                UserExceptListing = UserExceptListing + currentProp + " isn't parseable as int";
            }
        } catch (ClassCastException e) {
            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as int";
        }

    }


    /**
     * Same check as evaluateInt for a value that must be a Double, using the ordering of
     * Double.compareTo.
     */
    private void evaluateDouble(String currentProp, Properties properties) {

        try {
            Object obj = hashProps.get(currentProp);
            if (obj.getClass().getName().equals("java.lang.Double")) {

                Double paramValue = (Double)obj;

                try {
                    // A missing ".min" makes new Double(null) throw NullPointerException, caught
                    // below. With min 0.5, the value 0.3 gives compareTo > 0 and fails. Under
                    // compareTo, NaN ranks above every number, so a NaN value fails any max and
                    // passes any min.
                    Double minValue = new Double(properties.getProperty("param." + currentProp + ".min"));
                    if (minValue.compareTo(paramValue) > 0) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + "is to low, it has to be at least " +
                                properties.getProperty("param." + currentProp + ".min") + " ";
                    }

                } catch (NullPointerException e) {
                    log.debug(currentProp + " min isn't specified in the Properties (NullPointerException) ");
                } catch (NumberFormatException e) {
                    log.debug(currentProp + " min isn't double (or undef) in the Properties (NumberFormatException) ");
                } catch (ClassCastException e) {
                    log.debug(currentProp + " min isn't specified in the Properties (ClassCastException) ");
                }

                try {
                    Double maxValue = new Double(properties.getProperty("param." + currentProp + ".max"));
                    if (maxValue.compareTo(paramValue) < 0) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + " max is to high, it has to be " +
                                properties.getProperty("param." + currentProp + ".max") + " ";
                    }
                } catch (NullPointerException e) {
                    log.debug(currentProp + " max isn't specified in the Properties (NullPointerException) ");
                } catch (NumberFormatException e) {
                    log.debug(currentProp + " max isn't double (or undef) in the Properties (NumberFormatException) ");
                } catch (ClassCastException e) {
                    log.debug(currentProp + " max isn't specified in the Properties (ClassCastException) ");
                }

            } else {
                userExceptFlag = true;
                UserExceptListing = UserExceptListing + currentProp + " isn't parseable as double: " +
                        obj.getClass().getName();
            }
        } catch (ClassCastException e) {
            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as double (" +
                    hashProps.get(currentProp) + ")";
        } catch (NumberFormatException e) {
            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as double (" +
                    hashProps.get(currentProp) + ")";
        }

    }


    /**
     * Float counterpart of evaluateDouble, with the same compareTo ordering and inclusive bounds.
     */
    private void evaluateFloat(String currentProp, Properties properties) {

        try {
            Object obj = hashProps.get(currentProp);
            if (obj.getClass().getName().equals("java.lang.Float")) {

                Float paramValue = (Float)obj;

                try {
                    // A missing ".min" makes new Float(null) throw NullPointerException, caught
                    // below.
                    Float minValue = new Float(properties.getProperty("param." + currentProp + ".min"));
                    if (minValue.compareTo(paramValue) > 0) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + "is to low, it has to be at least " +
                                properties.getProperty("param." + currentProp + ".min") + " ";
                    }

                } catch (NullPointerException e) {
                    log.debug(currentProp + " min isn't specified in the Properties (NullPointerException) ");
                } catch (NumberFormatException e) {
                    log.debug(currentProp + " min isn't float (or undef) in the Properties (NumberFormatException) ");
                } catch (ClassCastException e) {
                    log.debug(currentProp + " min isn't specified in the Properties (ClassCastException) ");
                }

                try {
                    Float maxValue = new Float(properties.getProperty("param." + currentProp + ".max"));
                    // With ".max" 1.5, the value 1.6f fails and 1.5f passes.
                    if (maxValue.compareTo(paramValue) < 0) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + " max is to high, it has to be " +
                                properties.getProperty("param." + currentProp + ".max") + " ";
                    }
                } catch (NullPointerException e) {
                    log.debug(currentProp + " max isn't specified in the Properties (NullPointerException) ");
                } catch (NumberFormatException e) {
                    log.debug(currentProp + " max isn't float (or undef) in the Properties (NumberFormatException) ");
                } catch (ClassCastException e) {
                    log.debug(currentProp + " max isn't specified in the Properties (ClassCastException) ");
                }

            } else {
                userExceptFlag = true;
                UserExceptListing = UserExceptListing + currentProp + " isn't parseable as float: " +
                        obj.getClass().getName();
            }
        } catch (ClassCastException e) {
            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as float (" +
                    hashProps.get(currentProp) + ")";
        } catch (NumberFormatException e) {
            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as float (" +
                    hashProps.get(currentProp) + ")";
        }

    }


    /**
     * Turns the value into text and checks it against optional inclusive length bounds and a
     * regexp that must match the whole text.
     */
    private void evaluateString(String currentProp, Properties properties) {

        try {

            Object obj = hashProps.get(currentProp);

            String paramValue = null;

            // Integer, Double and Float values are turned into their text form; any other type,
            // such as Boolean, is recorded as an error and the method returns before any length or
            // regexp check.
            if (obj.getClass().getName().equals("java.lang.String")) {

                paramValue = (String)obj;

            }
            else if (obj.getClass().getName().equals("java.lang.Integer")) {

                paramValue = ((Integer)obj).toString();

            } else if (obj.getClass().getName().equals("java.lang.Double")) {

                // The length checks use this text: 2.5 becomes "2.5" (3 chars), and 1.0E7 stays
                // "1.0E7" (5 chars).
                paramValue = ((Double)obj).toString();

            } else if (obj.getClass().getName().equals("java.lang.Float")) {

                paramValue = ((Float)obj).toString();

            } else {

                userExceptFlag = true;
                UserExceptListing = UserExceptListing + currentProp + " can't be interpret as String";
                return;
            }

            try {
                // A missing ".minlength" makes new Integer(null) throw NumberFormatException and
                // skips the check. With minlength 3, "AC" fails and "ACG" passes.
                Integer minLength = new Integer(properties.getProperty("param." + currentProp + ".minlength"));
                if (minLength.intValue() > paramValue.length()) {
                    userExceptFlag = true;
                    UserExceptListing = UserExceptListing + currentProp + " minlength is to low, it has to be at "
                            + "least " + properties.getProperty("param." + currentProp + ".minlength") + " ";
                }

            } catch (NullPointerException e) {
                log.debug(currentProp + " minlength isn't xxx in the Properties (NullPointerException) ");
            } catch (NumberFormatException e) {
                log.debug(currentProp
                            + " minlength isn't integer (or undef)" + " in the Properties (NumberFormatException) ");
            } catch (ClassCastException e) {
                log.debug(currentProp + " minlength isn't xxx in the Properties (ClassCastException) ");
            }

            try {

                // With maxlength 1, the Integer 42, as "42", fails with a message naming length 2
                // and limit 1.
                Integer maxLength = new Integer(properties.getProperty("param." + currentProp + ".maxlength"));
                if (maxLength.intValue() < paramValue.length()) {
                    userExceptFlag = true;
                    UserExceptListing = UserExceptListing + currentProp + " maxlength has a value that is to high "
                            + paramValue.length() + " at most a value of " + maxLength.intValue() + " is allowed ";
                }

            } catch (NullPointerException e) {
                log.debug(currentProp + " maxlength isn't xxx in the Properties (NullPointerException) ");
            } catch (NumberFormatException e) {
                log.debug(currentProp
                            + " maxlength isn't integer (or undef) in" + " the Properties (NumberFormatException) ");
            } catch (ClassCastException e) {
                log.debug(currentProp + " maxlength isn't xxx in the Properties (ClassCastException) ");
            }

            try {

                // Without a ".regexp" entry, Pattern.compile(null) throws NullPointerException,
                // caught below, so no pattern check is made.
                Pattern pattern = Pattern.compile(properties.getProperty("param." + currentProp + ".regexp"));
                Matcher matcher = pattern.matcher(paramValue);

                // The whole value must match. With [ACGT]+, the value "ACGX" is rejected; with an
                // alternation such as a|ab, the value "ab" is accepted.
                if (matcher.matches()) {
                    if (matcher.group().compareTo(paramValue) != 0) {
                        userExceptFlag = true;
                        UserExceptListing = UserExceptListing + currentProp + " doesn't match to required regexp " +
                                properties.getProperty("param." + currentProp + ".regexp");
                    }
                } else {
                    userExceptFlag = true;
                    UserExceptListing = UserExceptListing + currentProp + " doesn't match to required regexp " +
                            properties.getProperty("param." + currentProp + ".regexp");
                }

            } catch (NullPointerException npr) {
                log.debug("no regexp defined");
            } catch (ClassCastException ccm) {
                log.error("regexp classcastexception ?!");
            }

        } catch (ClassCastException e) {
            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as String";
        }

    }


    /**
     * Replaces the sent value with a Boolean, based on its text form.
     */
    private void evaluateBoolean(String currentProp, Properties properties) {

        try {

            // Any value type is accepted through toString, so no type error can arise here.
            String boolValue = hashProps.get(currentProp).toString();

            // Exactly "null", "0", "" and "0.0", plus "undef" or "false" in any case, mean false;
            // everything else means true. For example, "FALSE" and Integer 0 give false, while
            // "no" and "1" give true.
            if (boolValue.compareTo("null") != 0 && !boolValue.equals("0") && !boolValue.equals("")
                    && !boolValue.equals("0.0") && !boolValue.equalsIgnoreCase("undef")
                    && !boolValue.equalsIgnoreCase("false")) {
                // The key is already in the table, so put only replaces its value while
                // getWSSProperties enumerates the keys.
                this.hashProps.put(currentProp, new Boolean(true));
                log.debug(currentProp + " is true");
            } else {
                this.hashProps.put(currentProp, new Boolean(false));
                log.debug(currentProp + " is false");
            }

        } catch (NullPointerException np) {

            log.error(currentProp + " false isn't specified in the Properties ");

        } catch (ClassCastException ccm) {

            userExceptFlag = true;
            UserExceptListing = UserExceptListing + currentProp + " isn't parseable as Boolean";

        }

    }
}
