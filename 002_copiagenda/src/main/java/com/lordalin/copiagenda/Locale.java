/*
 * Loads the UI strings for the phone's language from a bundled resource file into a static
 * key/value table and formats timestamps for display. initialize() must run once, before
 * getInstance(), and before the static get() or getLocalizedDate() read the static locale and
 * table that the private constructor fills. The constructor reads the system locale, creates the
 * table and parses the matching file.
 */
package com.lordalin.copiagenda;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Contains UI texts and other localized data.
 */
public class Locale {

    // Singleton instance
    private static Locale sInstance;

    // Hashtable to contain locale strings.
    private static Hashtable iLocaleStrings;

    /* Language to use */
    private static String iLocale;
    
    /** English days */
    private static String[] DAYS_EN={"Sun","Mon","Tue","Wed","Thu","Sat"};
    /** Spanish days */
    private static String[] DAYS_ES={"Dom","Lun","Mar","Mie","Jue","Vie","Sab"};
        
    /** English months */
    private static String[] MONTHS_EN={"Jan","Feb","Mar","Apr","May","Jun","Jul",
                          "Aug","Sep","Oct","Nov","Dec"};
    /** Spanish months */
    private static String[] MONTHS_ES={"Ene","Feb","Mar","Abr","May","Jun","Jul",
                          "Ago","Sep","Oct","Nov","Dic"};

    /**
     * Retrieves the Singleton instance of this class.
     *
     * @return the Singleton instance shared by all objects
     * @throws IllegalStateException if initialize has not been called
     */
    public static synchronized Locale getInstance() {
        // Callers must have called initialize() first; there is no lazy creation here.
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    /**
     * Create the Singleton instance of this class.
     *
     * @throws IllegalStateException if already initialized
     */
    public static synchronized void initialize() {
        // A second initialize() is refused, so the resource file is parsed only once per run.
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new Locale();
    }

    /**
     * Parses a localisation file.
     */
    public void parseLocales() {
        InputStreamReader sReader = null;
        boolean done = false;
        InputStream is;
        // Any locale value beginning with "es" or "ES", such as "es-ES", selects the Spanish file;
        // every other value, including "en-US" or a mixed-case "Es", selects the English file.
        if (iLocale.startsWith("es") || iLocale.startsWith("ES")) {
            is = this.getClass().getResourceAsStream("/loc/es.loc");
        } else {
            is = this.getClass().getResourceAsStream("/loc/en.loc");
        }

        try {
            // Parse the file to a hashtable
            sReader = new InputStreamReader(is, "UTF-8");
            // Characters are collected until a '\n' arrives, so only lines ended by a newline
            // reach the table.
            StringBuffer line = new StringBuffer();

            while (!done) {
                int bytesRead = sReader.read();

                if (bytesRead == -1) {
                    done = true;
                } else {
                    if ((char) bytesRead == '\n') {
                        String s = line.toString().trim();

                        // Lines starting with '#' and lines of two characters or fewer after
                        // trimming are skipped. The key is the text before the first space,
                        // lowercased, and the value is the trimmed rest: "MENU_BACK  Back" gives
                        // key "menu_back" and value "Back".
                        if (s.startsWith("#") == false && s.length() > 2) {
                            String key = (s.substring(0, s.indexOf(' '))).trim()
                                         .toLowerCase();
                            String value = (s.substring(s.indexOf(' ') + 1))
                                           .trim();

                            // If a key appears twice, the later line replaces the earlier value.
                            iLocaleStrings.put(key, value);
                        }
                        line.setLength(0);
                    } else {
                        line.append((char) bytesRead);
                    }
                }
            }
        } catch (IOException ioe) {
            // A read failure is turned into an unchecked exception, so the constructor, and with
            // it initialize(), fails instead of leaving a partly filled table.
            throw new RuntimeException("File not found");
        } finally {
            try {
                if (sReader != null) {
                    sReader.close();
                    sReader = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Gets the corresponding localised string.
     * @param aKey Key used to search for the string
     */
    public static String get(final String aKey) {
        // Keys are stored lowercased, so lookups ignore case: get("Menu_Back") finds "menu_back".
        // A key that is not in the file throws rather than returning null.
        String value = (String) iLocaleStrings.get(aKey.toLowerCase());
        if (value == null) {
            throw new RuntimeException("LOCALE FAIL: " + aKey);
        }
        return value;
    }

    /**
     * Forces singleton usage
     */
    private Locale() {
        // MIDP exposes the device language through this system property.
        iLocale = System.getProperty("microedition.locale");
        // A phone that names no locale gets English.
        if (iLocale == null)
            iLocale = "en";
        // The table is static, so it is created here, before parseLocales() starts filling it.
        iLocaleStrings = new Hashtable();
        parseLocales();
    }


  /**
   * Retrieve the date/time as a String.
   * @param aDateToLocalize time-stamp to localize
   */
  public static final String getLocalizedDate(long aDateToLocalize) {
    StringBuffer date=new StringBuffer();
    Calendar calendarTime=Calendar.getInstance();
    calendarTime.setTime(new Date(aDateToLocalize));

    // The Spanish form is weekday, day of month, month and a 24-hour time. For a Monday, the 5th
    // of March, at 9:07, this gives "Lun 5 Mar 09:07".
    if (iLocale.startsWith("es") || iLocale.startsWith("ES")) { // Spanish
      int day=calendarTime.get(Calendar.DAY_OF_WEEK);
      // Calendar.SUNDAY through SATURDAY map in order to indexes 0 through 6 of the Spanish day
      // names.
      switch(day) {
        case Calendar.SUNDAY:
          date.append(DAYS_ES[0]);
          break;
        case Calendar.MONDAY:
          date.append(DAYS_ES[1]);
          break;
        case Calendar.TUESDAY:
          date.append(DAYS_ES[2]);
          break;
        case Calendar.WEDNESDAY:
          date.append(DAYS_ES[3]);
          break;
        case Calendar.THURSDAY:
          date.append(DAYS_ES[4]);
          break;
        case Calendar.FRIDAY:
          date.append(DAYS_ES[5]);
          break;
        case Calendar.SATURDAY:
          date.append(DAYS_ES[6]);
          break;
        default:
          break;
      }
      date.append(" ");
      date.append(calendarTime.get(Calendar.DATE));
      date.append(" ");
      int month=calendarTime.get(Calendar.MONTH);
      // Calendar.JANUARY through DECEMBER map in order to indexes 0 through 11 of the Spanish
      // month names.
      switch(month) {
        case Calendar.JANUARY:
          date.append(MONTHS_ES[0]);
          break;
        case Calendar.FEBRUARY:
          date.append(MONTHS_ES[1]);
          break;
        case Calendar.MARCH:
          date.append(MONTHS_ES[2]);
          break;
        case Calendar.APRIL:
          date.append(MONTHS_ES[3]);
          break;
        case Calendar.MAY:
          date.append(MONTHS_ES[4]);
          break;
        case Calendar.JUNE:
          date.append(MONTHS_ES[5]);
          break;
        case Calendar.JULY:
          date.append(MONTHS_ES[6]);
          break;
        case Calendar.AUGUST:
          date.append(MONTHS_ES[7]);
          break;
        case Calendar.SEPTEMBER:
          date.append(MONTHS_ES[8]);
          break;
        case Calendar.OCTOBER:
          date.append(MONTHS_ES[9]);
          break;
        case Calendar.NOVEMBER:
          date.append(MONTHS_ES[10]);
          break;
        case Calendar.DECEMBER:
          date.append(MONTHS_ES[11]);
          break;
        default:
          break;
      }
      date.append(" ");
      int hour=calendarTime.get(Calendar.HOUR_OF_DAY);
      // Hours and minutes are padded to two digits, so 9 becomes "09" and 7 becomes "07".
      if(hour<10)
        date.append("0");
      date.append(hour);
      date.append(":");

      int minute=calendarTime.get(Calendar.MINUTE);
      if(minute<10)
        date.append("0");
      date.append(minute);
      return date.toString();
    } else {
        String timeString=calendarTime.getTime().toString();
        // The text is cut three characters after the first ':', which keeps "hh:mm" and drops the
        // seconds and everything after them.
        timeString=timeString.substring(0,timeString.indexOf(":")+3);
        return timeString;
      }
  }
}
